package prilavel.com;

/**
 * Turns pointer presses, drags and releases into the gesture codes the canvases read: 20 a tap
 * in the body, 21 to 24 a drag up, right, down or left, 31 to 33 a tap on the left, middle or
 * right third of the soft key bar. 0 means no gesture.
 */
public final class PointerManager {

    private static final int THRESHOLD = 20;

    private int startX, startY;
    private boolean dragged;
    private byte gesture;

    public final void pressed(int x, int y) {
        startX = x;
        startY = y;
        dragged = false;
        gesture = 0;
    }

    /**
     * A move past the threshold gives one drag gesture and starts counting again from there.
     */
    public final void dragged(int x, int y) {
        int dx = x - startX, dy = y - startY;
        gesture = 0;
        if (Math.abs(dy) > THRESHOLD && Math.abs(dy) >= Math.abs(dx)) {
            gesture = (byte) (dy < 0 ? 21 : 23);
        } else if (Math.abs(dx) > THRESHOLD) {
            gesture = (byte) (dx > 0 ? 22 : 24);
        }
        if (gesture != 0) {
            dragged = true;
            startX = x;
            startY = y;
        }
    }

    /**
     * A release after a drag is no tap.
     */
    public final void released(int x, int y) {
        if (dragged) {
            gesture = 0;
        } else if (y >= Settings.screenHeight - Settings.softKeyHeight) {
            gesture = (byte) (31 + Math.min(2, x * 3 / Settings.screenWidth));
        } else {
            gesture = 20;
        }
    }

    public final byte getGesture() {
        return gesture;
    }
}
