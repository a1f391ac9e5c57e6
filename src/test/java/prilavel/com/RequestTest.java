/*
 * Opens the send item from the main menu, types two fields into DownloadTask and sends them to the
 * local /request endpoint. It checks the fields recorded there, the reply as the app's font codes
 * and the reply dialog's four-second life. -2 moves to the second field, -6 sends and -7 goes back
 * to the main menu.
 */
package prilavel.com;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

import prilavel.stubs.StandIns;

/** The main menu's send item sends two fields and shows the reply for 4 s. */
public class RequestTest {

    @Test
    public void theTwoFieldsGoAndTheReplyShowsForFourSeconds() throws Exception {
        Host.menu().open(MainMenu.ITEM_SEND);
        DownloadTask task = (DownloadTask) Host.shownAfter(DownloadTask.class);
        Vector requests = StandIns.requests();
        // requests is shared with other tests, so the new entry is read at the old size.
        int before = requests.size();
        for (char k : "A b&c".toCharArray()) {
            task.keyPressed(k);
        }
        task.keyPressed(-2);
        task.keyPressed('\u06CC');
        task.keyPressed(-6);
        Host.waitFor(() -> DownloadTask.getDialog(task) != null && DownloadTask.getDialog(task).isShown());
        assertFalse("the wait image is gone", DownloadTask.isBusy(task));
        assertArrayEquals("fields encoded whole", new String[]{"A b&c", "\u06CC"}, (String[]) requests.get(before));
        // "received: A b&c / \u06CC" in the font's codes
        assertArrayEquals(new byte[]{-94, -107, -109, -107, -103, -90, -107, -108, 58, -33, -111, -33, -110, 38, -109, -33,
                47, -33, (byte) 0xCC}, DownloadTask.getMessage(task));
        // Checks at 3 s and at 4.5 s bracket the 4 s display time.
        Thread.sleep(3000);
        assertTrue(DownloadTask.getDialog(task).isShown());
        Thread.sleep(1500);
        assertFalse("gone after 4 s", DownloadTask.getDialog(task).isShown());
        task.keyPressed(-7);
        Host.shownAfter(MainMenu.class);
    }
}
