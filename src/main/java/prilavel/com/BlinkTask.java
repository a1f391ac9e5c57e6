package prilavel.com;

import java.util.TimerTask;

final class BlinkTask extends TimerTask {

    private final CursorCanvas owner;

    private BlinkTask(CursorCanvas owner, byte unused) {
        this.owner = owner;
    }

    /**
     * Flips cursor visibility and repaints, so the cursor blinks once per timer period.
     */
    public final void run() {
        CursorCanvas.setCursorVisible(this.owner, !CursorCanvas.isCursorVisible(this.owner));
        CursorCanvas.getCanvas(this.owner).repaint();
    }

    BlinkTask(CursorCanvas owner) {
        this(owner, (byte) 0);
    }

}
