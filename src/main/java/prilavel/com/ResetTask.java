package prilavel.com;

import java.util.TimerTask;

final class ResetTask extends TimerTask {
    private final KeypadInput owner;

    /**
     * Releases the held key, notifies the owner, puts the cursor back to 0 and repaints, in that
     * order.
     */
    public final void run() {
        KeypadInput.releaseKey(this.owner, false);
        KeypadInput.notifyOwner(this.owner);
        KeypadInput.resetCursorOf(this.owner, 0);
        KeypadInput.repaintOwner(this.owner);
    }

    public ResetTask(KeypadInput owner) {
        this.owner = owner;
    }
}
