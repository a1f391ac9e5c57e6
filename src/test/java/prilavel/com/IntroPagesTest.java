package prilavel.com;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 1: the intro pages show in order, each behind its cover animation.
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
        Thread.sleep(1500);
        intro.keyPressed(-5);
        assertEquals("the second page's fan mode", BookPageCanvas.MODE_FAN, BookPageCanvas.getMode(intro));
    }
}
