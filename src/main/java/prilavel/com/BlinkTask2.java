package prilavel.com;

import java.util.TimerTask;

final class BlinkTask2 extends TimerTask {
    private final KeypadInput owner;

    /**
     * Flips the busy flag, so the pending entry shows and hides in turn, marks the input active
     * and repaints the owner.
     */
    public final void run() {
        KeypadInput.setBusy(this.owner, !KeypadInput.peekBusy(this.owner));
        KeypadInput.activate(this.owner, true);
        KeypadInput.repaintOwner(this.owner);
    }

    public BlinkTask2(KeypadInput owner) {
        this.owner = owner;
    }
}
