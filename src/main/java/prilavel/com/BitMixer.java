package prilavel.com;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared helpers: the code-mixing step of the licence algorithm, image loading and rotation,
 * text width in the title font, and putting the body text back at a saved reading position.
 */
public final class BitMixer {

    private final MBook book;

    public BitMixer(MBook book) {
        this.book = book;
    }

    /**
     * Mixes two values; op picks the operation: 0 add, 1 subtract, 2 multiply, 3 exclusive or,
     * anything else the remainder of a by b (a itself when b is 0).
     */
    public static int mix(int a, int b, int op) {
        switch (op) {
            case 0:
                return a + b;
            case 1:
                return a - b;
            case 2:
                return a * b;
            case 3:
                return a ^ b;
            default:
                return b == 0 ? a : a % b;
        }
    }

    /**
     * Loads what every screen shares once the screen size is known.
     */
    public static void init() {
        Settings.keypadIcon = loadResource("/mth.mm/mth.kp");
        String platform = System.getProperty("microedition.platform");
        Settings.phoneModel = platform == null ? "" : platform;
    }

    /**
     * transform is a Sprite transform, e.g. 5 (Sprite.TRANS_ROT90) turns the image a quarter
     * clockwise, swapping its width and height. The result is mutable, so it can be drawn on.
     */
    public static Image rotate(Image image, int transform) {
        boolean swap = (transform & 4) != 0;
        Image rotated = Image.createImage(swap ? image.getHeight() : image.getWidth(), swap ? image.getWidth() : image.getHeight());
        rotated.getGraphics().drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, 0, 0, Graphics.TOP | Graphics.LEFT);
        return rotated;
    }

    public final Image loadImage(String path) {
        return loadResource(path);
    }

    // A missing image is printed and replaced by a blank one, so the screens still draw.
    private static Image loadResource(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            e.printStackTrace();
            return Image.createImage(1, 1);
        }
    }

    /**
     * Width in pixels of len byte codes from off in the title font.
     */
    public final int stringWidth(byte[] text, int off, int len) {
        return book.titleFont.textWidth(text, off, len);
    }

    /**
     * Moves the body text to the line that holds byte position, as read by getPosition before a
     * new layout.
     */
    public final void restorePosition(int position) {
        GlyphFont font = book.bodyFont;
        int line = 0;
        while (line + 1 < font.lineCount && font.lineStarts[line + 1] <= position) {
            line++;
        }
        font.gotoLine(line);
    }
}
