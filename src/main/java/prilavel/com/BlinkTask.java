/*
 * Timer callback that flips the owning form's blink flag and repaints its canvas on every tick,
 * driving the blinking display.
 */
package prilavel.com;

import java.util.TimerTask;

final class BlinkTask extends TimerTask {

    private final InputForm owner;

    private BlinkTask(InputForm owner, byte unused) {
        this.owner = owner;
    }

    public final void run() {
        InputForm.setBlinkState(this.owner, !InputForm.isBlinkState(this.owner));
        InputForm.getCanvas(this.owner).repaint();
    }

    BlinkTask(InputForm owner) {
        this(owner, (byte) 0);
    }

}
