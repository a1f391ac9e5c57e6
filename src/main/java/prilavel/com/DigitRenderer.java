package prilavel.com;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fixed-width text drawn from a glyph sheet. Columns are charWidth apart, and the mode argument
 * picks the row.
 */
public final class DigitRenderer {
    private final byte[] widths = new byte[]{7, 12};
    private final byte[] heights = new byte[]{11, 17};
    private byte charWidth = 7;
    private byte charHeight = 11;
    private final byte[][] glyphMap = new byte[][]{new byte[]{0, 58}, new byte[]{1, 47}};
    private int glyphCount = 0;
    private Image glyphImage = null;

    public DigitRenderer(MBook book) {
        // numberFontIndex must be 0 or 1, the only indexes in widths and heights. The sheet file
        // name ends in index + 1.
        this.glyphImage = book.bitMixer.loadImage(new StringBuffer().append("/mth.fo/mth.nuf/mth.nf").append(Settings.numberFontIndex + 1).toString());
        this.charWidth = this.widths[Settings.numberFontIndex];
        this.charHeight = this.heights[Settings.numberFontIndex];
        this.glyphCount = this.glyphMap.length;
    }

    public final void drawText(Graphics g, String text, int dx, int dy,byte sz, byte mode) {
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char ch;
            int index;
            int digitBlock;
            ch = text.charAt(i);
            // digitBlock is always 1: digits come from the second block of ten, e.g. '3' at width 7
            // starts at x = 13 * 7 = 91.
            digitBlock = 1;
            int sx = 0;
            index = 0;
            while (true) {
                if (index >= this.glyphCount) {
                    index = -1;
                    break;
                } else if (ch == this.glyphMap[index][1]) {
                    break;
                } else {
                    index++;
                }
            }
            // Plain digits come from the sheet's digit rows, mapped symbols follow after slot 20
            if (index == -1) {
                // A character that is neither mapped nor a decimal digit gets -1 here, which lands
                // on slot 9.
                int digit = Character.digit(ch, 10);
                switch (digitBlock) {
                    case 0:
                        sx = digit * this.charWidth;
                        break;
                    case 1:
                        sx = (digit + 10) * this.charWidth;
                        break;
                }
            } else {
                // Mapped entries start at slot 20, e.g. entry 1 at width 7 starts at x = 147.
                sx = (index + 20) * this.charWidth;
            }
            g.drawRegion(this.glyphImage, sx, mode * this.charHeight, this.charWidth, this.charHeight, 0, dx + (i * this.charWidth), dy, 0);
        }
    }

    public final int measureText(String text) {
        // Every character has the same width, e.g. 5 characters at width 12 give 60.
        return text.length() * this.charWidth;
    }

    public final byte getHeight() {
        return this.charHeight;
    }
}
