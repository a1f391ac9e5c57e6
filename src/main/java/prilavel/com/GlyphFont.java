package prilavel.com;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bitmap font and the text box that lays byte codes out in it. The font is an image strip of
 * 256 glyphs; glyphOffsets[c] to glyphOffsets[c + 1] is code c's span. Lines are right aligned
 * and run right to left. It serves both the title text (book.titleFont) and the body text
 * (book.bodyFont), which has two sizes picked by Settings.fontIndex.
 */
public final class GlyphFont {

    static final byte SPACE = (byte) 0xDF, NEWLINE = (byte) 0xE0;

    private final MBook book;
    private final Image[] images = new Image[2];
    private int size;
    public Image image;
    public int[] glyphOffsets = new int[257];
    public short[] glyphHeights = new short[2];
    public short[] fontHeights = new short[2];
    public byte lineSpacing;
    public int lineHeight;

    private byte[] text = new byte[0];
    private int textOff, textLen;
    int[] lineStarts = new int[0];
    private int[] lineEnds = new int[0];
    public int lineCount, firstLine, currentLine;
    private int lineLength, pageSize, maxLines;

    private Graphics graphics;
    private int x, y;

    public GlyphFont(MBook book) {
        this.book = book;
    }

    /**
     * Loads both sizes of the strip and selects the one that style names (0 small, 1 large).
     */
    public final void load(int style) {
        for (int i = 0; i < 2; i++) {
            images[i] = book.bitMixer.loadImage("/mth.fo/mth.f" + (i + 1));
            glyphHeights[i] = (short) images[i].getHeight();
            fontHeights[i] = (short) (glyphHeights[i] + 4);
        }
        select(style);
    }

    private void select(int index) {
        size = index;
        image = images[index];
        int glyphWidth = image.getWidth() / 256;
        for (int c = 0; c <= 256; c++) {
            glyphOffsets[c] = c * glyphWidth;
        }
        lineHeight = fontHeights[index];
        lineSpacing = (byte) lineHeight;
    }

    /**
     * Toggles the body size between small and large; the caller lays the text out again.
     */
    public final void switchFont() {
        Settings.fontIndex = 1 - Settings.fontIndex;
        select(Settings.fontIndex);
    }

    public final boolean isCompact() {
        return fontHeights[size] == glyphHeights[size];
    }

    private int glyphWidth(byte code) {
        return glyphOffsets[(code & 0xFF) + 1] - glyphOffsets[code & 0xFF];
    }

    public final int textWidth(byte[] codes, int off, int len) {
        int width = 0;
        for (int i = off; i < off + len; i++) {
            width += glyphWidth(codes[i]);
        }
        return width;
    }

    public final void setText(byte[] codes, int off, int len) {
        text = codes;
        textOff = off;
        textLen = len;
    }

    public final void setLineLength(int pixels) {
        lineLength = pixels;
    }

    public final void setPageSize(int pixels) {
        pageSize = pixels;
    }

    public final void setMaxLines(int lines) {
        maxLines = lines;
    }

    /**
     * Breaks the text into lines no wider than the line length, at the last space that fits, or
     * inside a word that is wider than a line; the new-line code always breaks. The reading
     * position goes back to the first line.
     */
    public final void format() {
        int[] starts = new int[textLen + 1];
        int[] ends = new int[textLen + 1];
        int count = 0;
        int start = textOff, end = textOff + textLen;
        while (start < end && (maxLines <= 0 || count < maxLines)) {
            int width = 0, i = start, lastSpace = -1;
            while (i < end && text[i] != NEWLINE) {
                int w = glyphWidth(text[i]);
                if (width + w > lineLength && i > start) {
                    break;
                }
                if (text[i] == SPACE) {
                    lastSpace = i;
                }
                width += w;
                i++;
            }
            int stop = (i < end && text[i] != NEWLINE && lastSpace > start) ? lastSpace : i;
            starts[count] = start;
            ends[count++] = stop;
            start = stop;
            if (start < end && (text[start] == NEWLINE || text[start] == SPACE)) {
                start++;
            }
        }
        lineStarts = starts;
        lineEnds = ends;
        lineCount = count;
        firstLine = 0;
        currentLine = 0;
    }

    public final void gotoLine(int line) {
        currentLine = line;
    }

    /**
     * The byte index where the current line starts.
     */
    public final int getPosition() {
        return currentLine < lineCount ? lineStarts[currentLine] : textOff;
    }

    public final void setGraphics(Graphics g) {
        graphics = g;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Draws every laid out line at the position, lineSpacing apart.
     */
    public final void draw() {
        drawLines(0, lineCount, lineSpacing);
    }

    /**
     * Draws the lines of one page, from the current line on.
     */
    public final void paint(Graphics g) {
        graphics = g;
        int visible = lineHeight > 0 ? pageSize / lineHeight : 0;
        drawLines(currentLine, Math.min(lineCount, currentLine + visible), lineHeight);
    }

    public final void endPaint() {
        graphics = null;
    }

    private void drawLines(int from, int to, int spacing) {
        int clipX = graphics.getClipX(), clipY = graphics.getClipY();
        int clipW = graphics.getClipWidth(), clipH = graphics.getClipHeight();
        int top = y;
        for (int line = from; line < to; line++, top += spacing) {
            int px = x + lineLength;
            for (int i = lineStarts[line]; i < lineEnds[line]; i++) {
                int c = text[i] & 0xFF;
                int w = glyphOffsets[c + 1] - glyphOffsets[c];
                px -= w;
                graphics.setClip(clipX, clipY, clipW, clipH);
                graphics.clipRect(px, top, w, image.getHeight());
                graphics.drawImage(image, px - glyphOffsets[c], top, Graphics.TOP | Graphics.LEFT);
            }
        }
        graphics.setClip(clipX, clipY, clipW, clipH);
    }
}
