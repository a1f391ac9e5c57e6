package prilavel.com;

import java.util.TimerTask;

final class ToggleTask extends TimerTask {
    private final ChunkController owner;

    /**
     * Each run flips the blink state and marks the popup for redraw, so it alternates every timer
     * period.
     */
    public final void run() {
        ChunkController.setBlinkOn(this.owner, !ChunkController.isBlinkOn(this.owner));
        ChunkController.setRedrawNeeded(this.owner, true);
        this.owner.repaint();
    }

    public ToggleTask(ChunkController owner) {
        this.owner = owner;
    }
}
