package prilavel.com;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main menu and the program's hub. Its items stand in a row and slide left and right with
 * ScrollTask; a key pressed during a slide is queued and played after it. Fire opens the selected
 * item. It also keeps the off-screen buffer and the background, title, frame and soft keys that
 * the other screens draw.
 */
public final class MainMenu extends Canvas {

    static final int ITEM_CONTENTS = 0, ITEM_NOTE = 1, ITEM_ACTIVATION = 2, ITEM_SEND = 3, ITEM_MUSIC = 4, ITEM_EXIT = 5;
    private static final int ITEMS = 6;

    public Image buffer;
    public int currentPage = 1;

    private final MBook book;
    private final Image[] icons = new Image[ITEMS];
    private int selected;
    private int itemWidth;
    private int current, target;
    private boolean scrollingBack, scrollingForward, animating, refreshPending;
    private final Vector pendingKeys = new Vector();
    private final Timer timer = new Timer();
    private ScrollTask task;
    private SoundPlayer music;
    private boolean playing;

    public MainMenu(MBook book) {
        this.book = book;
        setFullScreenMode(true);
    }

    /**
     * Loads the item icons, one loading step each, and draws the menu's background.
     */
    public final void init() {
        for (int i = 0; i < ITEMS; i++) {
            icons[i] = book.bitMixer.loadImage("/mth.mm/mth.m" + i);
            book.loading.advance();
        }
        render();
    }

    public final void show() {
        if (animating) {
            refreshPending = true;
        } else {
            render();
        }
        book.setCurrent(this);
    }

    private void render() {
        itemWidth = Settings.screenWidth / 2;
        current = target = selected * itemWidth;
        buffer = Image.createImage(Settings.screenWidth, Settings.screenHeight);
        Graphics g = buffer.getGraphics();
        paintBackground(g, false);
        drawTitle(g, 0);
        paintSoftKeys(g, (byte) 1, (byte) 0, (byte) 2);
        repaint();
    }

    protected final void paint(Graphics g) {
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        int centre = Settings.screenWidth / 2, middle = Settings.screenHeight / 2;
        for (int i = 0; i < ITEMS; i++) {
            int x = centre + i * itemWidth - current;
            if (i == selected && !animating) {
                g.setColor(Settings.selectedColor);
                g.fillRect(x - 30, middle - 30, 60, 60);
            }
            g.drawImage(icons[i], x, middle, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    protected final void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        if (keyCode == -3 || action == LEFT) {
            slide(0);
        } else if (keyCode == -4 || action == RIGHT) {
            slide(1);
        } else if (keyCode == -5 || keyCode == -6 || action == FIRE) {
            open(selected);
        }
    }

    /**
     * 0 slides to the previous item, 1 to the next; during a slide the move waits in the queue.
     */
    private void slide(int direction) {
        if (animating) {
            pendingKeys.addElement(new Integer(direction));
        } else if (direction == 0) {
            startPrevious(this);
        } else {
            startNext(this);
        }
    }

    final void open(int item) {
        switch (item) {
            case ITEM_CONTENTS:
                book.setCurrent(new ListScreen(book));
                break;
            case ITEM_NOTE:
                book.setCurrent(new TextScreen(book, currentPage));
                break;
            case ITEM_ACTIVATION:
                AuthCanvas auth = new AuthCanvas(book);
                auth.showMainMenu();
                book.setCurrent(auth);
                break;
            case ITEM_SEND:
                book.setCurrent(new DownloadTask(book));
                break;
            case ITEM_MUSIC:
                if (music == null) {
                    music = new SoundPlayer(book);
                }
                if (playing) {
                    music.stop();
                } else {
                    music.load();
                    music.play();
                }
                playing = !playing;
                break;
            default:
                book.finalexit();
        }
    }

    public final void paintBackground(Graphics g, boolean landscape) {
        g.setColor(Settings.menuBackColor);
        if (landscape) {
            g.fillRect(0, 0, Settings.screenHeight, Settings.screenWidth);
        } else {
            g.fillRect(0, 0, Settings.screenWidth, Settings.screenHeight);
        }
    }

    /**
     * The soft key bar with three slots; the labels (left, middle, right) are hidden like the
     * program's other labels, so only the slots are drawn.
     */
    public final void paintSoftKeys(Graphics g, byte left, byte middle, byte right) {
        int top = Settings.screenHeight - Settings.softKeyHeight, third = Settings.screenWidth / 3;
        g.setColor(Settings.scrollbarColor);
        g.fillRect(0, top, Settings.screenWidth, Settings.softKeyHeight);
        g.setColor(Settings.menuBackColor);
        for (int slot = 0; slot < 3; slot++) {
            if ((slot == 0 ? left : slot == 1 ? middle : right) != 0) {
                g.drawRect(slot * third + 4, top + 4, third - 8, Settings.softKeyHeight - 8);
            }
        }
    }

    public final void drawTitle(Graphics g, int title) {
        g.setColor(Settings.scrollbarColor);
        g.fillRect(0, 0, Settings.screenWidth, Settings.titleTop / 2);
    }

    /**
     * A rounded frame round the page, corner the arc size.
     */
    public final void paintFrame(Graphics g, int corner) {
        g.setColor(Settings.borderColor);
        g.drawRoundRect(Settings.sideMargin / 2, Settings.topMargin / 2, Settings.screenWidth - Settings.sideMargin,
                Settings.screenHeight - Settings.topMargin / 2 - Settings.bottomMargin / 2, corner, corner);
    }

    public final void resize(int width, int height, Canvas canvas) {
        Settings.screenWidth = width;
        Settings.screenHeight = height;
        buffer = Image.createImage(width, height);
    }

    // What ScrollTask calls. The offset grows to the right; an item is itemWidth wide.

    static Vector pendingKeys(MainMenu menu) {
        return menu.pendingKeys;
    }

    static void startPrevious(MainMenu menu) {
        if (menu.selected > 0) {
            menu.selected--;
            menu.scrollingBack = true;
            menu.startAnimation();
        } else {
            menu.playNextKey();
        }
    }

    static void startNext(MainMenu menu) {
        if (menu.selected < ITEMS - 1) {
            menu.selected++;
            menu.scrollingForward = true;
            menu.startAnimation();
        } else {
            menu.playNextKey();
        }
    }

    // A move that can't be made at an end is dropped; the next queued key plays in its place.
    private void playNextKey() {
        if (!pendingKeys.isEmpty()) {
            int direction = ((Integer) pendingKeys.elementAt(0)).intValue();
            pendingKeys.removeElementAt(0);
            slide(direction);
        }
    }

    private void startAnimation() {
        target = selected * itemWidth;
        animating = true;
        task = new ScrollTask(this);
        timer.schedule(task, 30, 30);
    }

    static void stopAnimation(MainMenu menu) {
        if (menu.task != null) {
            menu.task.cancel();
            menu.task = null;
        }
        // The last frame was painted while animating: paint again with the highlight.
        menu.repaint();
    }

    static boolean isRefreshPending(MainMenu menu) {
        return menu.refreshPending;
    }

    static void setRefreshPending(MainMenu menu, boolean pending) {
        menu.refreshPending = pending;
    }

    static void refresh(MainMenu menu) {
        menu.render();
    }

    static boolean isScrollingBack(MainMenu menu) {
        return menu.scrollingBack;
    }

    static void setScrollingBack(MainMenu menu, boolean value) {
        menu.scrollingBack = value;
    }

    static boolean isScrollingForward(MainMenu menu) {
        return menu.scrollingForward;
    }

    static void setScrollingForward(MainMenu menu, boolean value) {
        menu.scrollingForward = value;
    }

    static void setAnimating(MainMenu menu, boolean value) {
        menu.animating = value;
    }

    static int divide(MainMenu menu, int value, int divisor) {
        return value / divisor;
    }

    static int targetOffset(MainMenu menu) {
        return menu.target;
    }

    static int currentOffset(MainMenu menu) {
        return menu.current;
    }

    static void setCurrentOffset(MainMenu menu, int offset) {
        menu.current = offset;
    }

    // A back step is negative and moves the offset left; a forward step is negative too and is
    // taken away, moving it right.
    static void moveBack(MainMenu menu, int step) {
        menu.current += step;
    }

    static void moveForward(MainMenu menu, int step) {
        menu.current -= step;
    }
}
