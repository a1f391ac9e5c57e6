package prilavel.com;

import java.util.TimerTask;

final class ToggleTask extends TimerTask {
    private final Popup owner;

    /**
     * Each run flips the blink state and marks the popup for redraw, so it alternates every timer
     * period.
     */
    public final void run() {
        Popup.setBlinkOn(this.owner, !Popup.isBlinkOn(this.owner));
        Popup.setRedrawNeeded(this.owner, true);
        this.owner.repaint();
    }

    public ToggleTask(Popup owner) {
        this.owner = owner;
    }
}
