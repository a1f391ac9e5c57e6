/*
 * Presses arrow keys on the shared main menu and follows its current offset, target offset and
 * queue of pending keys through static accessors. It checks that keys pressed mid-slide wait and
 * play in turn, that a queued key which cannot move is dropped, and that fire opens the selected
 * item.
 */
package prilavel.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.device.DeviceFactory;

/**
 * The main menu's sliding items and queued keys.
 */
public class MainMenuTest {

    private static MainMenu settledMenu() throws Exception {
        final MainMenu menu = Host.menu();
        // Six -3 presses, each waited out until the slide ends and the queue is empty, bring the
        // menu back to item 0 from wherever an earlier test left it.
        for (int i = 0; i < 6; i++) {
            menu.keyPressed(-3);
            Host.waitFor(new Host.Condition() {
                public boolean met() {
                    return MainMenu.currentOffset(menu) == MainMenu.targetOffset(menu) && MainMenu.pendingKeys(menu).isEmpty();
                }
            });
        }
        return menu;
    }

    @Test
    public void keysPressedDuringASlideArePlayedAfterItAndFireOpensTheItem() throws Exception {
        final MainMenu menu = settledMenu();
        assertEquals(0, MainMenu.currentOffset(menu));
        menu.keyPressed(-4);
        menu.keyPressed(-4);
        menu.keyPressed(-4);
        assertTrue("the second and third presses wait", MainMenu.pendingKeys(menu).size() > 0);
        // Items are half the screen width apart, so three items are 360 pixels on the
        // 240-pixel-wide screen.
        final int three = 3 * (Settings.screenWidth / 2);
        Host.waitFor(new Host.Condition() {
            public boolean met() {
                return MainMenu.currentOffset(menu) == three;
            }
        });
        // The 200 ms wait shows that no fourth slide starts.
        Thread.sleep(200);
        assertEquals("three items on, no further", three, MainMenu.currentOffset(menu));
        menu.keyPressed(-5);
        assertTrue(Host.shownAfter(DownloadTask.class) instanceof DownloadTask);
    }

    @Test
    public void theSelectedItemIsHighlightedAfterASlideAndAQueuedKeyThatCannotMoveIsDropped() throws Exception {
        final MainMenu menu = settledMenu();
        // show puts the menu on the display, so the pixel is read from the emulator's screen image
        // after the menu has painted.
        menu.show();
        Host.shownAfter(MainMenu.class);
        final int one = Settings.screenWidth / 2;
        menu.keyPressed(-4);
        Host.waitFor(new Host.Condition() {
            public boolean met() {
                return MainMenu.currentOffset(menu) == one;
            }
        });
        Thread.sleep(300);
        int[] pixel = new int[1];
        DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()
                .getRGB(pixel, 0, 1, one - 29, Settings.screenHeight / 2 - 29, 1, 1);
        assertEquals("the highlight on the screen", Settings.selectedColor, pixel[0] & 0xFFFFFF);

        menu.keyPressed(-3);
        menu.keyPressed(-3);  // can't move at item 0: dropped
        menu.keyPressed(-4);
        Thread.sleep(1500);
        assertEquals("the key after the dropped one plays", one, MainMenu.currentOffset(menu));
        assertEquals(0, MainMenu.pendingKeys(menu).size());
    }
}
