/*
 * Runs a page-turn animation for a BookPageCanvas on its own thread, one frame per delay, until a
 * frame counter taken from the canvas's segment count reaches zero. All animation state lives in
 * the canvas and is read and written through its static accessors, so the canvas's paint code sees
 * each frame's offsets and block sizes. Each frame moves an offset by one tile, shrinks a block
 * dimension to match the frames left, and repaints only the strip that changed. Advancing is
 * switched off for the whole run and switched back on, with a full repaint, once the counter is
 * spent.
 */
package prilavel.com;

final class AnimationThread extends Thread {

    /**
     * Cleared only when the counter reaches zero, which is the one exit from the loop in run.
     */
    private boolean running;

    /**
     * Frames still to play; each mode branch decrements it once per pass, and the block sizes are
     * derived from it.
     */
    private int frames;
    private final BookPageCanvas owner;


    public AnimationThread(BookPageCanvas owner) {
        this.owner = owner;
        this.running = true;
        this.frames = BookPageCanvas.getSegments(owner);
        // The canvas's advance flag is cleared before the thread starts and set again only after
        // run has played the last frame.
        BookPageCanvas.setCanAdvance(owner, false);
    }

    public final void run() {

        while(this.running) {
            try {
                // The sleep comes before the check, so the end also waits one interval: with 5
                // segments the thread sleeps 6 times, 5 frames plus the closing pass.
                Thread.sleep(BookPageCanvas.getDelay(this.owner));
                if (this.frames == 0) {
                    this.running = false;
                    BookPageCanvas.setCanAdvance(this.owner, true);
                    // A full repaint redraws the whole canvas once the strip-by-strip updates are
                    // over.
                    this.owner.repaint();
                    return;
                }

                int step;
                // Closes in from both sides, since the block keeps 2 * frames tiles: with tileW 10
                // and 5 segments the first frame leaves frames 4 and blockW 80, and the strip from
                // 0 to offsetX and the mirrored strip at the right edge are repainted.
                if (BookPageCanvas.getMode(this.owner) == BookPageCanvas.MODE_CENTER_COLUMN) {
                    BookPageCanvas.addOffsetX(this.owner, BookPageCanvas.getTileW(this.owner));
                    --this.frames;
                    BookPageCanvas.setBlockW(this.owner, 2 * this.frames * BookPageCanvas.getTileW(this.owner));
                    this.owner.repaint(0, 0, BookPageCanvas.getOffsetX(this.owner), BookPageCanvas.getCanvasHeight(this.owner));
                    // serviceRepaints makes the left strip paint before the right one is
                    // requested, so the two requests are not merged into one region spanning the
                    // full width.
                    this.owner.serviceRepaints();
                    this.owner.repaint(BookPageCanvas.getCanvasWidth(this.owner) - BookPageCanvas.getOffsetX(this.owner), 0, BookPageCanvas.getOffsetX(this.owner), BookPageCanvas.getCanvasHeight(this.owner));
                    this.owner.serviceRepaints();
                }

                // Block width is frames * tileW, and only the band from blockW to offsetX is
                // repainted.
                if (BookPageCanvas.getMode(this.owner) == BookPageCanvas.MODE_EDGE_COLUMNS) {
                    BookPageCanvas.addOffsetX(this.owner, BookPageCanvas.getTileW(this.owner));
                    --this.frames;
                    BookPageCanvas.setBlockW(this.owner, this.frames * BookPageCanvas.getTileW(this.owner));
                    this.owner.repaint(BookPageCanvas.getBlockW(this.owner), 0, BookPageCanvas.getOffsetX(this.owner) - BookPageCanvas.getBlockW(this.owner), BookPageCanvas.getCanvasHeight(this.owner));
                }

                // Vertical form of the centre-column mode: the strip above offsetY and everything
                // below offsetY + blockH are painted as two separate requests.
                if (BookPageCanvas.getMode(this.owner) == BookPageCanvas.MODE_CENTER_ROW) {
                    BookPageCanvas.addOffsetY(this.owner, BookPageCanvas.getTileH(this.owner));
                    --this.frames;
                    BookPageCanvas.setBlockH(this.owner, 2 * this.frames * BookPageCanvas.getTileH(this.owner));
                    this.owner.repaint(0, 0, BookPageCanvas.getCanvasWidth(this.owner), BookPageCanvas.getOffsetY(this.owner));
                    this.owner.serviceRepaints();
                    this.owner.repaint(0, BookPageCanvas.getOffsetY(this.owner) + BookPageCanvas.getBlockH(this.owner), BookPageCanvas.getCanvasWidth(this.owner), BookPageCanvas.getCanvasHeight(this.owner) - (BookPageCanvas.getOffsetY(this.owner) + BookPageCanvas.getBlockH(this.owner)));
                    this.owner.serviceRepaints();
                }

                // Repaints only the band between blockH and offsetY.
                if (BookPageCanvas.getMode(this.owner) == BookPageCanvas.MODE_EDGE_ROWS) {
                    BookPageCanvas.addOffsetY(this.owner, BookPageCanvas.getTileH(this.owner));
                    --this.frames;
                    BookPageCanvas.setBlockH(this.owner, this.frames * BookPageCanvas.getTileH(this.owner));
                    this.owner.repaint(0, BookPageCanvas.getBlockH(this.owner), BookPageCanvas.getCanvasWidth(this.owner), BookPageCanvas.getOffsetY(this.owner) - BookPageCanvas.getBlockH(this.owner));
                    this.owner.serviceRepaints();
                }

                // Every slice is repainted before the offset moves, so the widths use the previous
                // frame's blockW; slice n starts at n * stepW and spans stepW - blockW - tileW
                // pixels.
                if (BookPageCanvas.getMode(this.owner) == BookPageCanvas.MODE_COLUMN_SLICES) {
                    for(step = 0; step < BookPageCanvas.getSteps(this.owner); ++step) {
                        this.owner.repaint(step * BookPageCanvas.getStepW(this.owner), 0, BookPageCanvas.getStepW(this.owner) - BookPageCanvas.getBlockW(this.owner) - BookPageCanvas.getTileW(this.owner), BookPageCanvas.getCanvasHeight(this.owner));
                        this.owner.serviceRepaints();
                    }

                    BookPageCanvas.addOffsetX(this.owner, BookPageCanvas.getTileW(this.owner));
                    --this.frames;
                    BookPageCanvas.setBlockW(this.owner, this.frames * BookPageCanvas.getTileW(this.owner));
                }

                // Here the offset and block height change first, so the slices are repainted with
                // this frame's values.
                if (BookPageCanvas.getMode(this.owner) == BookPageCanvas.MODE_ROW_SLICES) {
                    BookPageCanvas.addOffsetY(this.owner, BookPageCanvas.getTileH(this.owner));
                    --this.frames;
                    BookPageCanvas.setBlockH(this.owner, this.frames * BookPageCanvas.getTileH(this.owner));

                    for(step = 0; step < BookPageCanvas.getSteps(this.owner); ++step) {
                        this.owner.repaint(0, step * BookPageCanvas.getStepH(this.owner), BookPageCanvas.getCanvasWidth(this.owner), BookPageCanvas.getStepH(this.owner) - BookPageCanvas.getBlockH(this.owner) - BookPageCanvas.getTileH(this.owner));
                        this.owner.serviceRepaints();
                    }
                }

                if (BookPageCanvas.getMode(this.owner) == BookPageCanvas.MODE_BOTTOM_ROWS) {
                    BookPageCanvas.addOffsetY(this.owner, BookPageCanvas.getTileH(this.owner));
                    --this.frames;
                    BookPageCanvas.setBlockH(this.owner, this.frames * BookPageCanvas.getTileH(this.owner));
                    // Repaints from the top down to the new offsetY.
                    this.owner.repaint(0, 0, BookPageCanvas.getCanvasWidth(this.owner), BookPageCanvas.getOffsetY(this.owner));
                }

                // offsetY is left unchanged, and a single tile-high band is repainted at y =
                // blockH - offsetY, which rises by one tile per frame.
                if (BookPageCanvas.getMode(this.owner) == BookPageCanvas.MODE_TOP_ROWS) {
                    --this.frames;
                    BookPageCanvas.setBlockH(this.owner, this.frames * BookPageCanvas.getTileH(this.owner));
                    this.owner.repaint(BookPageCanvas.getOffsetX(this.owner), BookPageCanvas.getBlockH(this.owner) - BookPageCanvas.getOffsetY(this.owner), BookPageCanvas.getCanvasWidth(this.owner), BookPageCanvas.getTileH(this.owner));
                }

                if (BookPageCanvas.getMode(this.owner) == BookPageCanvas.MODE_RIGHT_COLUMN) {
                    BookPageCanvas.addOffsetX(this.owner, BookPageCanvas.getTileW(this.owner));
                    --this.frames;
                    BookPageCanvas.setBlockW(this.owner, this.frames * BookPageCanvas.getTileW(this.owner));
                    // Repaints from the left edge up to the new offsetX.
                    this.owner.repaint(0, 0, BookPageCanvas.getOffsetX(this.owner), BookPageCanvas.getCanvasHeight(this.owner));
                }

                if (BookPageCanvas.getMode(this.owner) == BookPageCanvas.MODE_LEFT_COLUMN) {
                    --this.frames;
                    BookPageCanvas.setBlockW(this.owner, this.frames * BookPageCanvas.getTileW(this.owner));
                    // Repaints one tile-wide column at x = blockW - offsetX, starting at offsetY.
                    this.owner.repaint(BookPageCanvas.getBlockW(this.owner) - BookPageCanvas.getOffsetX(this.owner), BookPageCanvas.getOffsetY(this.owner), BookPageCanvas.getTileW(this.owner), BookPageCanvas.getCanvasHeight(this.owner));
                }

                // Moves eight coordinates by one tile per frame: the x values 0 and 1 grow while 2
                // and 3 shrink, the y values move the opposite way, and the whole canvas is
                // repainted.
                if (BookPageCanvas.getMode(this.owner) == BookPageCanvas.MODE_FAN) {
                    BookPageCanvas.addTx0(this.owner, BookPageCanvas.getTileW(this.owner));
                    BookPageCanvas.addTx1(this.owner, BookPageCanvas.getTileW(this.owner));
                    BookPageCanvas.subTx2(this.owner, BookPageCanvas.getTileW(this.owner));
                    BookPageCanvas.subTx3(this.owner, BookPageCanvas.getTileW(this.owner));
                    BookPageCanvas.subTy0(this.owner, BookPageCanvas.getTileH(this.owner));
                    BookPageCanvas.subTy1(this.owner, BookPageCanvas.getTileH(this.owner));
                    BookPageCanvas.addTy2(this.owner, BookPageCanvas.getTileH(this.owner));
                    BookPageCanvas.addTy3(this.owner, BookPageCanvas.getTileH(this.owner));
                    --this.frames;
                    this.owner.repaint();
                }
            } catch (InterruptedException e) {
                // An interrupted sleep is only logged; the loop goes on with the same frame count.
                e.printStackTrace();
            }
        }

    }



}
