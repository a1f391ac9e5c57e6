/*
 * Runnable that marks the canvas ready to advance, then simulates a key press on it.
 */
package prilavel.com;

final class AutoAdvanceTask implements Runnable {

    private final BookPageCanvas owner;

    AutoAdvanceTask(BookPageCanvas canvas) {
        owner = canvas;
    }

    public final void run() {
        BookPageCanvas.setCanAdvance(owner, true);
        owner.keyPressed(-5);
    }
}
