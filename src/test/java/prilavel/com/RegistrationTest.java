/*
 * Drives first-run registration through the intro's end sequence and ChunkController, with SMS
 * sent over HTTP to whatever the sms.centre property names. The first test builds a 1000-character
 * text to force two chunks and reads them back from StandIns.messages. The second points
 * sms.centre at a closed port so that sending fails. The third points it at a socket that accepts
 * but never answers, holding a chunk in flight while the blink state is sampled. Each test
 * restores the static Settings or property it changed.
 */
package prilavel.com;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.util.Vector;

import org.junit.Test;

import prilavel.stubs.StandIns;

/** First-run registration by SMS chunks; ToggleTask blinks the mark while a chunk goes. */
public class RegistrationTest {

    /** A key after the last page of a one-page intro without animation: the end sequence. */
    static void endIntro(MBook book) throws Exception {
        BookPageCanvas intro = new BookPageCanvas(book, new String[]{"/mth.mm/mth.p1"}, 240, 320, new int[]{-1});
        intro.setColors(new int[]{0xFFFFFF});
        Host.paint(intro); // not shown, so the event thread does not lay it out at the same time
        intro.keyPressed(-5);
    }

    @Test
    public void theEndSequenceSendsTheTextIn960CharacterChunksSavesAndOpensTheMenu() throws Exception {
        MBook book = Host.book();
        int mode = Settings.dateMode, a = Settings.codeA, b = Settings.codeB, result = Settings.resultCode;
        String version = Settings.version;
        short[] date = Settings.dateParts.clone();
        // The sent text is KatebVer1_2, then the version, then this tail; padding the version to
        // 989 minus the tail's length makes 11 + 989 = 1000 characters whatever the platform
        // string is.
        String tail = "@" + System.getProperty("microedition.platform");
        Settings.version = new String(new char[989 - tail.length()]).replace('\0', '7');
        String text = "KatebVer1_2" + Settings.version + tail;
        Settings.dateMode = 1;
        // resultCode starts at 5 so that the check below can see it reset to 0 by the end
        // sequence.
        Settings.codeA = Settings.codeB = Settings.resultCode = 5;
        Vector sms = StandIns.messages();
        // messages is shared across tests, so only the entries after this count belong to this
        // run.
        int before = sms.size();
        try {
            endIntro(book);
            Host.waitFor(() -> book.getCurrentDisplay() == book.mainMenu);
            assertEquals(0, Settings.resultCode);
            assertEquals("1000 characters in full mode: 960 + 40", before + 2, sms.size());
            // Both chunks go to the same number and port; the first holds 960 characters, the
            // second the remaining 40, and joined they give back the text.
            String[] first = (String[]) sms.get(before), second = (String[]) sms.get(before + 1);
            assertEquals(Settings.smsNumber, first[0]);
            assertEquals(Settings.smsPort, second[1]);
            assertEquals(960, first[2].length());
            assertEquals(text, first[2] + second[2]);
        } finally {
            Settings.dateMode = mode;
            Settings.codeA = a;
            Settings.codeB = b;
            Settings.resultCode = result;
            Settings.version = version;
            Settings.dateParts = date;
        }
    }

    @Test
    public void aFailedSendShowsTheErrorAndKeepsTheResult() throws Exception {
        MBook book = Host.book();
        int result = Settings.resultCode;
        String centre = System.getProperty("sms.centre");
        // Binding to port 0 and closing at once yields a local port with, most likely, no
        // listener, so the POST cannot connect and send throws IOException.
        ServerSocket gone = new ServerSocket(0);
        gone.close();
        System.setProperty("sms.centre", "http://localhost:" + gone.getLocalPort() + "/sms");
        try {
            ChunkController c = new ChunkController(book);
            c.open("registration", null, true);
            // Polled until the controller's dialog exists and is shown; an unchanged resultCode
            // shows that a failed send records no result.
            Host.waitFor(() -> Host.field(c, "dialog") != null && ((MessageDialog) Host.field(c, "dialog")).isShown());
            assertEquals(result, Settings.resultCode);
            // A key here quits (finalexit), which would end the MIDlet the tests share.
        } finally {
            System.setProperty("sms.centre", centre);
        }
    }

    @Test
    public void theMarkBlinksWhileAChunkIsUnansweredAndStopsAfter() throws Exception {
        MBook book = Host.book();
        String centre = System.getProperty("sms.centre");
        // This socket accepts the POST but never replies, so the chunk stays unanswered; the 5 s
        // accept timeout makes a controller that never sends fail the test instead of hanging it.
        ServerSocket silent = new ServerSocket(0);
        System.setProperty("sms.centre", "http://localhost:" + silent.getLocalPort() + "/sms");
        try {
            ChunkController c = new ChunkController(book);
            c.open("registration", null, true);
            silent.setSoTimeout(5000);
            java.net.Socket call = silent.accept();
            boolean on = false, off = false;
            // Fourteen samples 100 ms apart span 1.4 s, enough to see both states if the mark
            // flips every 500 ms.
            for (int i = 0; i < 14; i++) {
                Thread.sleep(100);
                on |= ChunkController.isBlinkOn(c);
                off |= !ChunkController.isBlinkOn(c);
            }
            assertTrue("ToggleTask flips the mark every 500 ms", on && off);
            // Closing the accepted socket ends the request so that the controller can finish; the
            // 700 ms wait that follows is longer than one flip.
            call.close();
            silent.close();
            Host.waitFor(() -> !ChunkController.isRunning(c));
            Thread.sleep(700);
            assertFalse("finish stops the blinking", ChunkController.isBlinkOn(c));
        } finally {
            // A second close is harmless, since ServerSocket.close does nothing on a closed
            // socket.
            silent.close();
            System.setProperty("sms.centre", centre);
        }
    }
}
