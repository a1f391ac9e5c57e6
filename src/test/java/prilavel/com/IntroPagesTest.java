/*
 * Builds intro canvases from page paths and their cover modes. Checks that a key is ignored until
 * the cover animation ends and that the column-slice mode draws its first cover block.
 */
package prilavel.com;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The intro pages show in order, each behind its cover animation.
 */
public class IntroPagesTest {

    @Test
    public void aKeyMovesOnOnlyOnceTheCoverAnimationHasFinished() throws Exception {
        MBook book = Host.book();
        BookPageCanvas intro = new BookPageCanvas(book, new String[]{"/mth.mm/mth.p1", "/mth.mm/mth.p2"}, 240, 320, new int[]{0, 10});
        intro.setColors(new int[]{0xFFFFFF, 0xFFFFFF});
        Host.paint(intro);
        intro.keyPressed(-5);
        assertEquals("a key during the animation does nothing", 0, BookPageCanvas.getMode(intro));
        // 1.5 s is taken to outlast the first page's cover animation; the second key then shows
        // page two in the mode given second in the mode array.
        Thread.sleep(1500);
        intro.keyPressed(-5);
        assertEquals("the second page's fan mode", BookPageCanvas.MODE_FAN, BookPageCanvas.getMode(intro));
    }

    @Test
    public void theColumnSliceModeDrawsItsCoverBlocks() throws Exception {
        BookPageCanvas intro = new BookPageCanvas(Host.book(), new String[]{"/mth.mm/mth.p1"}, 240, 320, new int[]{BookPageCanvas.MODE_COLUMN_SLICES});
        intro.setColors(new int[]{0xFFFFFF});
        int[] pixel = new int[1];
        Host.paint(intro).getRGB(pixel, 0, 1, 20, 100, 1, 1);
        assertEquals("the first slice covers x 0 to 40 when the page starts", 0, pixel[0] & 0xFFFFFF);
    }
}
