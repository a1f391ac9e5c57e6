package prilavel.com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MBook once in MicroEmulator without a window (the large 240x320 device, memory record
 * stores, the JSR-75 file system) and the stand-ins of stubs/, for every test.
 */
final class Host {

    // Another port for a second run on the same machine: -Dstandins.port=N
    static final int STANDINS_PORT = Integer.getInteger("standins.port", 8765).intValue();
    private static MBook book;

    static synchronized MBook book() throws Exception {
        if (book == null) {
            prilavel.stubs.StandIns.start(STANDINS_PORT);
            String local = "http://localhost:" + STANDINS_PORT;
            System.setProperty("sms.centre", local + "/sms");
            Settings.url = local + "/activate";
            Settings.requestUrl = local + "/request";
            Headless.main(new String[]{"--device", "org/microemu/device/large/device.xml", "--rms", "memory",
                    "--impl", "org.microemu.cldc.file.FileSystem", "--appclassloader", "system", "prilavel.com.MBook"});
            waitFor(new Condition() {
                public boolean met() {
                    return MIDletBridge.getCurrentMIDlet() instanceof MBook;
                }
            });
            book = (MBook) MIDletBridge.getCurrentMIDlet();
            Image screen = Image.createImage(240, 320);
            waitFor(new Condition() {
                public boolean met() {
                    return book.getCurrentDisplay() instanceof BookPageCanvas;
                }
            });
            // The intro's first paint lays the screen out and makes the title font.
            paint((Canvas) book.getCurrentDisplay());
        }
        return book;
    }

    /**
     * Runs the end sequence (an intro with no pages) without registration, so the loading screen,
     * the main menu and the trial check have run; returns what it showed.
     */
    static Displayable endSequence() throws Exception {
        final MBook book = book();
        int codeA = Settings.codeA;
        Settings.codeA = Settings.codeB + 1;
        try {
            final Displayable before = book.getCurrentDisplay();
            BookPageCanvas intro = new BookPageCanvas(book, new String[0], 240, 320, new int[0]);
            intro.setColors(new int[]{0xFFFFFF});
            paint(intro);
            waitFor(new Condition() {
                public boolean met() {
                    Displayable now = book.getCurrentDisplay();
                    return now != before && (now == book.mainMenu || now instanceof BookCanvas);
                }
            });
            return book.getCurrentDisplay();
        } finally {
            Settings.codeA = codeA;
        }
    }

    /**
     * The main menu, made by a first-run end sequence when no test has made it yet.
     */
    static MainMenu menu() throws Exception {
        MBook book = book();
        if (book.mainMenu == null) {
            int mode = Settings.dateMode;
            short[] parts = Settings.dateParts;
            Settings.dateMode = 1;
            Settings.dateParts = new short[3];
            try {
                endSequence();
            } finally {
                Settings.dateMode = mode;
                Settings.dateParts = parts;
            }
        }
        return book.mainMenu;
    }

    static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    interface Condition {
        boolean met() throws Exception;
    }

    static void waitFor(Condition condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (condition.met()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting");
    }

    static Displayable shownAfter(final Class type) throws Exception {
        waitFor(new Condition() {
            public boolean met() {
                return type.isInstance(book.getCurrentDisplay());
            }
        });
        return book.getCurrentDisplay();
    }

    static Image paint(Canvas canvas) throws Exception {
        Image image = Image.createImage(240, 320);
        Graphics g = image.getGraphics();
        java.lang.reflect.Method paint = Canvas.class.getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        paint.invoke(canvas, g);
        return image;
    }
}
