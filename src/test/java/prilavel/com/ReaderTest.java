/*
 * Exercises the contents list, the page reader and its timer, the Arabic shaper and the digit
 * renderer against the shared MBook. open is the helper the other test classes use to reach a
 * main-menu screen: it records the current display, opens the item and waits until the display
 * differs. The reader test walks from the list to the reader and checks page turns against a
 * disabled page. The shaper test compares bytes shaped in place, and the digit test loads a
 * synthetic glyph sheet by reflection and reads pixels back.
 */
package prilavel.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The contents list, the reader, its shaping, page number and automatic turning.
 */
public class ReaderTest {

    /** Opens a main menu item as fire on it does (the end sequence makes the menu first). */
    static Displayable open(int item) throws Exception {
        final MBook book = Host.book();
        Host.menu();
        // Captured after Host.menu, so the wait below ends only once the item's own screen has
        // replaced the menu.
        final Displayable before = book.getCurrentDisplay();
        book.mainMenu.open(item);
        Host.waitFor(new Host.Condition() {
            public boolean met() {
                return book.getCurrentDisplay() != before;
            }
        });
        return book.getCurrentDisplay();
    }

    @Test
    public void aTypedPageOpensInTheReaderWhichScrollsTurnsAndTurnsByItselfToTheLast() throws Exception {
        final MBook book = Host.book();
        // fontIndex 0 is the small size; switchFont toggles between the two sizes, so a second
        // call in finally undoes the first.
        boolean small = Settings.fontIndex == 0;
        if (small) {
            book.bodyFont.switchFont();  // in the large size page 2 is longer than the screen
        }
        try {
            readerFromTheContents(book);
        } finally {
            if (small) {
                book.bodyFont.switchFont();
            }
        }
    }

    private static void readerFromTheContents(final MBook book) throws Exception {
        ListScreen list = (ListScreen) open(MainMenu.ITEM_CONTENTS);
        // A typed digit picks a page by number. Page 3 is disabled, so fire shows a dialog while
        // the list stays current, and the next fire closes that dialog.
        list.keyPressed('3');
        list.keyPressed(-5);
        assertTrue("page 3 is disabled: the dialog", ((MessageDialog) Host.field(list, "dialog")).isShown());
        assertSame(list, book.getCurrentDisplay());
        list.keyPressed(-5);
        list.keyPressed('2');  // 32 is past the last page: 2 alone
        list.keyPressed(-5);
        PageReader reader = (PageReader) Host.shownAfter(PageReader.class);
        assertEquals(2, book.mainMenu.currentPage);

        // thumbPos is read by reflection to prove that a one-line scroll moves the scroll bar.
        int thumb = ((Integer) Host.field(book.scrollbar, "thumbPos")).intValue();
        reader.keyPressed(-2);
        assertEquals("down scrolls a line", 1, book.bodyFont.currentLine);
        assertTrue("the scroll bar follows", thumb != ((Integer) Host.field(book.scrollbar, "thumbPos")).intValue());
        // -4 turns forward and -3 turns back; forward from page 2 to the disabled page 3 is
        // refused.
        reader.keyPressed(-4);
        assertEquals("page 3 is disabled: no turn", 2, book.mainMenu.currentPage);
        reader.keyPressed(-3);
        assertEquals(1, book.mainMenu.currentPage);
        assertEquals("a new page starts at its top", 0, book.bodyFont.currentLine);
        reader.keyPressed(-4);
        assertEquals("right turns to an enabled page", 2, book.mainMenu.currentPage);
        reader.keyPressed(-3);

        // Started from page 1, the timer must turn to page 2 and stop there because page 3 is
        // disabled; the 300 ms sleep gives it time to attempt another turn before expired and
        // isLastPage are checked.
        PageTimer timer = new PageTimer(reader, 1);
        timer.start();
        Host.waitFor(new Host.Condition() {
            public boolean met() {
                return book.mainMenu.currentPage == 2;
            }
        });
        Thread.sleep(300);
        timer.cancel();
        assertTrue("the countdown stops before the disabled page", timer.expired && reader.isLastPage());
    }

    private static void assertShaped(byte[] text, int length, byte[] shaped) {
        // shape rewrites the array in place over its first length bytes, so the same array is
        // compared afterwards.
        new ArabicShaper().shape(text, length);
        assertArrayEquals(shaped, text);
    }

    @Test
    public void eachLetterTakesTheFormItsNeighboursAllowWithinTheRange() {
        // initial, medial, final; a non-joining 34 leaves the next 4 isolated; a mark is stepped over
        assertShaped(new byte[]{4, 4, 4, -33, 4, 34, 4, -33, 7, -5, 7}, 11, new byte[]{5, 6, 41, -33, 5, 34, 4, -33, 8, -5, 46});
        // the last letter in range is final; nothing past the range is read or written
        assertShaped(new byte[]{4, 4, 4, 4}, 3, new byte[]{5, 6, 41, 4});
        // A mark at the end of the range does not stop the letter before it from taking its final
        // form, and the byte past the range is left as it was.
        assertShaped(new byte[]{4, 4, -5, 4}, 3, new byte[]{5, 41, -5, 4});
        assertShaped(new byte[]{4, 4, -5}, 3, new byte[]{5, 41, -5});
    }

    @Test
    public void digitsMappedAndUnknownCharactersComeFromTheirSlots() throws Exception {
        DigitRenderer digits = new DigitRenderer(Host.book());
        // The sheet holds 22 slots of 7 by 11 pixels side by side, 154 pixels wide. p % 154 / 7 is
        // the pixel's slot, e.g. column 150 is slot 21, and its colour is slot times 0x0A0B0C, so
        // a drawn pixel reveals its source slot.
        int[] sheet = new int[22 * 7 * 11];
        for (int p = 0; p < sheet.length; p++) {
            sheet[p] = 0xFF000000 | (p % 154 / 7) * 0x0A0B0C;
        }
        // glyphImage is replaced by reflection so that drawText copies from this sheet.
        Field image = DigitRenderer.class.getDeclaredField("glyphImage");
        image.setAccessible(true);
        image.set(digits, Image.createRGBImage(sheet, 154, 11, false));
        Image out = Image.createImage(28, 11);
        digits.drawText(out.getGraphics(), "7:/x", 0, 0, (byte) 0, (byte) 0);
        // One expected slot per character of "7:/x", in order.
        int[] slots = {17, 20, 21, 9};
        int[] pixel = new int[1];
        for (int k = 0; k < slots.length; k++) {
            // Each character is 7 pixels wide, so x = k * 7 + 3 and y = 5 sample the middle of
            // character k; the mask drops the alpha.
            out.getRGB(pixel, 0, 1, k * 7 + 3, 5, 1, 1);
            assertEquals("character " + k, slots[k] * 0x0A0B0C, pixel[0] & 0xFFFFFF);
        }
    }
}
