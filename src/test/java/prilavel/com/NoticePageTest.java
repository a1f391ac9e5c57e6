/*
 * Checks key handling on the notice BookCanvas: '*' swaps between two fonts while keeping the
 * reading place, and '#' flips Settings.landscape. Key -6 opens the option popup, where -2 moves,
 * fire confirms and other keys close it. Both tests change static Settings and put them back in
 * finally, since later tests read the same values.
 */
package prilavel.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The notice page shown when the trial is over.
 */
public class NoticePageTest {

    /**
     * Host.menu runs first, and then the new canvas is painted once so that it has laid-out text
     * before any key reaches it.
     */
    private static BookCanvas openNotice() throws Exception {
        Host.menu();
        BookCanvas notice = new BookCanvas(Host.book());
        Host.paint(notice);
        return notice;
    }

    @Test
    public void starSwitchesTheFontKeepingThePlaceAndHashTurnsThePage() throws Exception {
        int fontIndex = Settings.fontIndex;
        try {
            BookCanvas notice = openNotice();
            GlyphFont text = Host.book().bodyFont;
            text.gotoLine(2);
            int position = text.getPosition();
            notice.keyPressed('*');
            // fontIndex takes only 0 and 1 here, so 1 minus the old index is the other font.
            assertEquals(1 - fontIndex, Settings.fontIndex);
            // lineStarts holds each line's first position; the right line starts at or before the
            // old position, and the next line, if there is one, starts after it.
            assertTrue("the line holding the old place", text.lineStarts[text.currentLine] <= position
                    && (text.currentLine + 1 == text.lineCount || text.lineStarts[text.currentLine + 1] > position));
            assertTrue(text.currentLine > 0);
            notice.keyPressed('#');
            assertTrue(Settings.landscape);
            notice.keyPressed('#');
            assertFalse(Settings.landscape);
        } finally {
            Settings.fontIndex = fontIndex;
            Settings.landscape = false;
            // Reloading the old font restores the layout that the tests that follow expect.
            Host.book().bodyFont.load(fontIndex);
        }
    }

    @Test
    public void thePopupMovesConfirmsAndClosesOnAnyOtherKey() throws Exception {
        try {
            BookCanvas notice = openNotice();
            OptionList popup = Host.book().selectOption;
            notice.keyPressed(-6);
            notice.keyPressed(-2);
            assertEquals(1, popup.getSelectedIndex());
            // '5' closes the popup without choosing anything; the next fire only reopens it, so
            // landscape stays false until a second fire confirms item 1.
            notice.keyPressed('5');
            notice.keyPressed(-5);
            assertFalse("the closed popup confirms nothing; fire opened it again", Settings.landscape);
            notice.keyPressed(-5);
            assertTrue("item 1 turns the page", Settings.landscape);
        } finally {
            Settings.landscape = false;
        }
    }
}
