/*
 * Keeps one message at a time: show records its title, text, buttons and mark type, marks it
 * shown, asks the owning canvas to repaint and may arm a one-shot timer that calls dismiss.
 * isShown lets the owner decide whether to call paint, which draws the box centred on the screen.
 */
package prilavel.com;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A message box drawn over the canvas that shows it. type picks the mark beside the text: 1 an
 * error, 2 a warning, 4 a wait; buttons is how many buttons sit under the text. With a timeout the
 * box goes away by itself.
 */
public final class MessageDialog {

    /**
     * type is taken modulo 5, so 1 picks red, 2 amber, 4 blue and 7 amber again; type must not be
     * negative, since the remainder keeps its sign.
     */
    private static final int[] MARK_COLORS = {0x808080, 0xC02020, 0xE0A000, 0x808080, 0x2060C0};

    private final MBook book;
    private Canvas owner;
    private byte title, buttons, type;
    private byte[] text;
    private boolean shown;

    public MessageDialog(MBook book) {
        this.book = book;
    }

    public final void show(Canvas owner, byte title, byte[] text, byte buttons, byte type, int timeoutMs) {
        this.owner = owner;
        this.title = title;
        this.text = text;
        this.buttons = buttons;
        this.type = type;
        shown = true;
        // A timeout of zero or less leaves the box up until dismiss is called.
        if (timeoutMs > 0) {
            new Timer().schedule(new TimerTask() {
                public void run() {
                    dismiss();
                }
            }, timeoutMs);
        }
        owner.repaint();
    }

    public final void dismiss() {
        shown = false;
        // owner is set only by show, so show must come before dismiss.
        owner.repaint();
    }

    public final boolean isShown() {
        return shown;
    }

    public final void paint(Graphics g) {
        int w = Settings.screenWidth - 2 * Settings.sideMargin;
        // With the 240 by 320 defaults and a side margin of 12, the box is 216 by 106 at y 107.
        int h = Settings.screenHeight / 3;
        int x = Settings.sideMargin, y = (Settings.screenHeight - h) / 2;
        g.setColor(Settings.menuBackColor);
        g.fillRect(x, y, w, h);
        g.setColor(Settings.borderColor);
        g.drawRect(x, y, w, h);
        book.mainMenu.drawTitle(g, title);
        g.setColor(MARK_COLORS[type % MARK_COLORS.length]);
        g.fillArc(x + w - 24, y + 8, 16, 16, 0, 360);
        GlyphFont font = book.titleFont;
        font.setLineLength(w - 40);
        font.setMaxLines(0);
        font.setText(text, 0, text.length);
        font.format();
        font.setGraphics(g);
        font.setPosition(x + 8, y + 8);
        font.draw();
        int buttonW = w / 3;
        g.setColor(Settings.borderColor);
        for (int i = 0; i < buttons; i++) {
            // Buttons are centred: with w 216, buttonW is 72, and two buttons start 36 and 108
            // pixels in from x.
            int bx = x + (w - buttons * buttonW) / 2 + i * buttonW;
            g.drawRect(bx + 4, y + h - 24, buttonW - 8, 18);
        }
    }
}
