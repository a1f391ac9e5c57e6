package prilavel.com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The on-screen keypad of touch screens: the phone keys and its own keys in a grid of four
 * columns just above the soft key bar.
 */
public final class VirtualKeypad {

    static final short HIDE = 300, SHIFT = 301, SPACE = 302;
    private static final short[] KEYS = {
            '1', '2', '3', -8,
            '4', '5', '6', HIDE,
            '7', '8', '9', SHIFT,
            '*', '0', '#', SPACE};
    private static final String LABELS = "123<456x789^*0#_";
    private static final int ROW_HEIGHT = 28;

    private int selected = -1;

    public VirtualKeypad(MBook book) {
    }

    /**
     * Readies the keypad for owner's form with nothing selected; every mode shows the same keys.
     */
    public final void setMode(byte mode, Canvas owner, boolean flag) {
        selected = -1;
    }

    /**
     * Marks the key at index (row by row) as the selected one.
     */
    public final void select(int index) {
        selected = index;
    }

    private int top() {
        return Settings.screenHeight - Settings.softKeyHeight - 4 * ROW_HEIGHT;
    }

    public final void paint(Graphics g) {
        int keyWidth = Settings.screenWidth / 4;
        for (int i = 0; i < KEYS.length; i++) {
            int x = (i % 4) * keyWidth, y = top() + (i / 4) * ROW_HEIGHT;
            g.setColor(i == selected ? Settings.selectedColor : Settings.menuBackColor);
            g.fillRect(x, y, keyWidth, ROW_HEIGHT);
            g.setColor(Settings.borderColor);
            g.drawRect(x, y, keyWidth, ROW_HEIGHT);
            g.drawChar(LABELS.charAt(i), x + keyWidth / 2, y + 4, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * The code of the key under the point: a character code, -8 delete or the keypad's own
     * 300 hide, 301 shift, 302 space; 300 also for a point outside the keypad.
     */
    public final short keyAt(int x, int y) {
        if (y < top() || y >= top() + 4 * ROW_HEIGHT || x < 0 || x >= Settings.screenWidth) {
            return HIDE;
        }
        return KEYS[((y - top()) / ROW_HEIGHT) * 4 + x * 4 / Settings.screenWidth];
    }
}
