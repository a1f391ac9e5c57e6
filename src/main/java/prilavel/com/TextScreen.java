package prilavel.com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The note on a page: typed with the multi-tap keypad entry, whose pending entry blinks, and saved
 * as a text file with the left soft key.
 */
public final class TextScreen extends Canvas {
    private MBook book;
    private KeypadInput keypad;
    private MessageDialog dialog;
    private StringBuffer note = new StringBuffer();
    private int page;

    public TextScreen(MBook book, int page) {
        setFullScreenMode(true);
        this.book = book;
        this.page = page;
        this.dialog = new MessageDialog(book);
        this.keypad = new KeypadInput(book);
        this.keypad.setTarget(this, KeypadInput.TARGET_TEXTSCREEN);
    }

    /**
     * Commits the keypad's entry for key to the note.
     */
    public final void selectIndex(int key, boolean flag) {
        note.append(keypad.charAt(key));
    }

    protected final void showNotify() {
        keypad.startBlink();
    }

    protected final void hideNotify() {
        keypad.stopBlink();
    }

    protected final void paint(Graphics g) {
        book.mainMenu.paintBackground(g, false);
        // The note's chars are the font's byte codes.
        byte[] codes = new byte[note.length()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = (byte) note.charAt(i);
        }
        GlyphFont font = book.titleFont;
        font.setText(codes, 0, codes.length);
        font.setLineLength(Settings.screenWidth - (Settings.sideMargin << 1));
        font.format();
        font.setGraphics(g);
        font.setPosition(Settings.sideMargin, Settings.titleTop);
        font.draw();
        // The blink hides the pending entry while busy.
        if (keypad.isKeyPending() && !keypad.isBusy()) {
            keypad.paint(g);
        }
        book.mainMenu.paintSoftKeys(g, (byte) 1, (byte) 0, (byte) 3);
        if (dialog.isShown()) {
            dialog.paint(g);
        }
    }

    /**
     * Digits and '#' go to the keypad entry, -8 deletes the last character, the left soft key
     * saves the note and the right soft key goes back to the main menu.
     */
    protected final void keyPressed(int keyCode) {
        if (dialog.isShown()) {
            dialog.dismiss();
            return;
        }
        switch (keyCode) {
            case -8:
                if (note.length() > 0) {
                    note.setLength(note.length() - 1);
                }
                repaint();
                break;
            case -6:
            case -21:
                // Applying the mode again commits the pending entry, as a mode change does.
                keypad.applyMode((byte) keypad.getInputMode());
                PageFileWriter writer = new PageFileWriter(book);
                writer.setPageData(note.toString(), page);
                byte result = writer.save();
                dialog.show(this, (byte) 14, new byte[]{}, (byte) 1, result == 0 ? (byte) 0 : (byte) 1, 2000);
                break;
            case -7:
            case -22:
                book.mainMenu.show();
                break;
            default:
                if ((keyCode >= '0' && keyCode <= '9') || keyCode == '#') {
                    keypad.handleKey(keyCode);
                    // handleKey stops the blink; it starts again from the shown phase.
                    KeypadInput.setBusy(keypad, false);
                    keypad.startBlink();
                }
                break;
        }
    }
}
