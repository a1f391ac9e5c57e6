package prilavel.com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A list of byte-coded items with one selected: a popup over a canvas, or expanded over the
 * whole screen. The selection wraps at the ends when wrap is set.
 */
public final class OptionList {

    private final MBook book;
    private Canvas canvas;
    private byte[][] items = new byte[0][];
    private short selected;
    private int x, y, width, rowHeight;
    private boolean expanded, wrap;
    private int textColor, backColor, font;

    public OptionList(MBook book) {
        this.book = book;
    }

    public final void setTextColor(int color) {
        textColor = color;
    }

    public final void setBackColor(int color) {
        backColor = color;
    }

    /**
     * 0 draws the items in the title font, anything else in the body font.
     */
    public final void setFont(int style) {
        font = style;
    }

    private GlyphFont font() {
        return font == 0 ? book.titleFont : book.bodyFont;
    }

    public final void setBounds(Canvas canvas, short x, short y, short width, short height, boolean expanded, boolean wrap) {
        this.canvas = canvas;
        this.x = x;
        this.y = y;
        this.width = width;
        this.expanded = expanded;
        this.wrap = wrap;
        rowHeight = font().lineHeight + 4;
    }

    /**
     * A popup of rows items at the bottom left, above the soft key bar.
     */
    public final void setRows(Canvas canvas, int rows, boolean expanded, boolean wrap) {
        rowHeight = font().lineHeight + 4;
        setBounds(canvas, (short) 0, (short) (Settings.screenHeight - Settings.softKeyHeight - rows * rowHeight),
                (short) (Settings.screenWidth / 2), (short) (rows * rowHeight), expanded, wrap);
    }

    public final void reset() {
        items = new byte[0][];
        selected = 0;
    }

    public final void setItems(byte[][] items) {
        this.items = items;
    }

    public final void select(int index) {
        selected = (short) index;
    }

    public final void moveUp() {
        if (selected > 0) {
            selected--;
        } else if (wrap) {
            selected = (short) (items.length - 1);
        }
    }

    public final void moveDown() {
        if (selected < items.length - 1) {
            selected++;
        } else if (wrap) {
            selected = 0;
        }
    }

    public final short getSelectedIndex() {
        return selected;
    }

    /**
     * The row under the point, which becomes the selected one, or -1 outside the list.
     */
    public final int itemAt(int px, int py) {
        int top = expanded ? 0 : y;
        int left = expanded ? 0 : x;
        int right = expanded ? Settings.screenWidth : x + width;
        if (px < left || px >= right || py < top || py >= top + items.length * rowHeight) {
            return -1;
        }
        selected = (short) ((py - top) / rowHeight);
        return selected;
    }

    public final boolean isExpanded() {
        return expanded;
    }

    public final void paintPopup(Graphics g) {
        paintRows(g, x, y, width);
    }

    public final void paintExpanded(Graphics g) {
        g.setColor(backColor);
        g.fillRect(0, 0, Settings.screenWidth, Settings.screenHeight);
        paintRows(g, 0, 0, Settings.screenWidth);
    }

    private void paintRows(Graphics g, int left, int top, int w) {
        GlyphFont f = font();
        g.setColor(backColor);
        g.fillRect(left, top, w, items.length * rowHeight);
        for (int i = 0; i < items.length; i++) {
            if (i == selected) {
                g.setColor(Settings.selectedColor);
                g.fillRect(left, top + i * rowHeight, w, rowHeight);
            }
            f.setLineLength(w - 8);
            f.setMaxLines(1);
            f.setText(items[i], 0, items[i].length);
            f.format();
            f.setGraphics(g);
            f.setPosition(left + 4, top + i * rowHeight + 2);
            f.draw();
        }
        f.setMaxLines(0);
        g.setColor(textColor);
        g.drawRect(left, top, w - 1, items.length * rowHeight);
    }

    /**
     * Closes the list; the canvas repaints without it.
     */
    public final void close() {
        expanded = false;
        if (canvas != null) {
            canvas.repaint();
        }
    }

    /**
     * A typed key closes an open list, so the entry goes to the screen under it.
     */
    public final void onKeyInput() {
        close();
    }
}
