/*
 * Drives the note screen through key presses and checks what reaches its note buffer and the saved
 * file. The first test reads the private keypad and note fields through Host.field and polls
 * KeypadInput's busy and pending flags to catch the commit timeout as it runs. The second test
 * blanks Settings.savePath so that saving has to pick a folder. It then reads back the settings
 * record, the newest matching file in that folder and that file's bytes, and restores the path in
 * finally.
 */
package prilavel.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.TimeZone;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The note on a page, typed by multi-tap and saved as a UTF-16 text file.
 */
public class NoteTest {

    @Test
    public void multiTapCyclesCommitsAndBlinksAndHashCyclesTheModes() throws Exception {
        // ReaderTest.open fires the note item on the main menu and waits until the display
        // changes, so the returned screen is the note editor.
        TextScreen screen = (TextScreen) ReaderTest.open(MainMenu.ITEM_NOTE);
        final KeypadInput keypad = (KeypadInput) Host.field(screen, "keypad");
        StringBuffer note = (StringBuffer) Host.field(screen, "note");
        screen.keyPressed('2');
        // charAt gives the character the pending key would commit now, so reading it after each
        // press captures the cycled letter before another key commits it.
        char first = keypad.charAt('2');
        screen.keyPressed('2');
        char second = keypad.charAt('2');
        assertTrue("the same key cycles its group", first != second);
        screen.keyPressed('3');
        assertEquals("another key commits", String.valueOf(second), note.toString());
        char third = keypad.charAt('3');
        // Waiting for busy to rise and fall, and then for nothing to be pending, lets the commit
        // timeout run out on its own before the note is read; reading sooner would race it.
        Host.waitFor(new Host.Condition() {
            public boolean met() {
                return keypad.isBusy();
            }
        });
        Host.waitFor(new Host.Condition() {
            public boolean met() {
                return !keypad.isBusy();
            }
        });
        Host.waitFor(new Host.Condition() {
            public boolean met() {
                return !keypad.isKeyPending();
            }
        });
        assertEquals("the timeout commits", "" + second + third, note.toString());

        // The asserts show successive '#' presses stepping the mode through 0, 1 and 2 for
        // lowercase, shift and uppercase.
        screen.keyPressed('#');
        assertEquals("lowercase", 0, keypad.getInputMode());
        screen.keyPressed('4');
        char fourth = keypad.charAt('4');
        screen.keyPressed('#');
        assertEquals("shift", 1, keypad.getInputMode());
        assertEquals("a mode change commits", "" + second + third + fourth, note.toString());
        // The sleep gives any commit timeout time to fire; the length staying at 3 shows that '#'
        // already committed the '4' and left nothing pending.
        Thread.sleep(1300);
        assertEquals("the timeout after '#' commits nothing more", 3, note.length());
        // In shift mode a digit key commits at once, taking the note from 3 to 4 characters with
        // nothing left pending.
        screen.keyPressed('5');
        assertFalse("shift hands the digit over at once", keypad.isKeyPending());
        assertEquals(4, note.length());
        screen.keyPressed('#');
        // In uppercase mode the same key stays pending so that it can still cycle.
        screen.keyPressed('5');
        assertEquals("uppercase", 2, keypad.getInputMode());
        assertTrue(keypad.isKeyPending());
    }

    @Test
    public void saveWritesPageNoteWithItsTimeAsUtf16WithTheMarkAndStoresThePath() throws Exception {
        // savePath is a static setting that every test shares, so it is kept here and restored in
        // finally; the empty value makes the save choose its own folder, which must end in
        // /others.
        String savePath = Settings.savePath;
        Settings.savePath = "";
        try {
            TextScreen screen = (TextScreen) ReaderTest.open(MainMenu.ITEM_NOTE);
            // Saved names start with the page number, e.g. Page2_ on page 2, followed by the time
            // stamp parsed below.
            String prefix = "Page" + Host.book().mainMenu.currentPage + "_";
            // Two '#' presses reach shift, where '7' is committed at once; a third '#' reaches
            // uppercase, so the '8' stays pending.
            screen.keyPressed('#');
            screen.keyPressed('#');
            screen.keyPressed('7');
            screen.keyPressed('#');
            screen.keyPressed('8');  // pending when saved
            // The expected text includes the pending '8', so the save must commit whatever is
            // still pending.
            String note = Host.field(screen, "note").toString() + ((KeypadInput) Host.field(screen, "keypad")).charAt('8');
            // Taken just before the save; the stamp in the file name must fall within a minute of
            // it.
            long now = System.currentTimeMillis();
            screen.keyPressed(-6);
            assertTrue(Settings.savePath, Settings.savePath.endsWith("/others"));

            // The chosen path must also persist: record 1 of the mbsettings store holds it as a
            // UTF string after 14 leading bytes.
            RecordStore store = RecordStore.openRecordStore("mbsettings", false);
            DataInputStream record = new DataInputStream(new java.io.ByteArrayInputStream(store.getRecord(1)));
            store.closeRecordStore();
            record.skip(14);
            assertEquals("the path is stored", Settings.savePath, record.readUTF());

            // Among names with this page's prefix, the greatest in string order is the newest,
            // because yyyyMMdd-HHmmss sorts by time; name starts empty, so any match beats it.
            String folder = Settings.savePath + "/" + Settings.bookFolder + "/", name = "";
            FileConnection file = (FileConnection) Connector.open(folder);
            for (Enumeration e = file.list(); e.hasMoreElements(); ) {
                String next = (String) e.nextElement();
                if (next.startsWith(prefix) && next.compareTo(name) > 0) {
                    name = next;
                }
            }
            file.close();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss'.txt'");
            // Parsing with a fixed GMT+03:30 zone turns the stamp into epoch milliseconds that can
            // be compared with currentTimeMillis.
            format.setTimeZone(TimeZone.getTimeZone("GMT+03:30"));
            long written = format.parse(name.substring(prefix.length())).getTime();
            assertTrue(name + " is now", Math.abs(written - now) < 60000);

            file = (FileConnection) Connector.open(folder + name);
            // The buffer is sized from fileSize, so readFully fails if fewer bytes arrive.
            byte[] bytes = new byte[(int) file.fileSize()];
            InputStream in = file.openInputStream();
            new DataInputStream(in).readFully(bytes);
            in.close();
            // Deleting the file after reading keeps repeated runs from piling up notes.
            file.delete();
            file.close();
            // 0xFE 0xFF is the big-endian byte order mark; Java's UTF-16 decoder consumes it, so
            // the decoded string must equal the note alone.
            assertEquals(0xFE, bytes[0] & 0xFF);
            assertEquals(0xFF, bytes[1] & 0xFF);
            assertEquals(note, new String(bytes, "UTF-16"));
        } finally {
            Settings.savePath = savePath;
        }
    }
}
