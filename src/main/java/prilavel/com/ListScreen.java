package prilavel.com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The contents list: one row a page of the book. Up and down or a typed number select a page,
 * fire opens it in the reader if it is enabled, the right soft key goes back to the main menu.
 */
public final class ListScreen extends Canvas {
    // The row label before the page number (hidden)
    private static final byte[] LABEL = new byte[]{};

    private MBook book;
    private KeypadInput keypad;
    private PageFlagReader flags;
    private DigitRenderer digits;
    private MessageDialog dialog;
    private int pageCount;
    private int selected;
    private int typed;

    public ListScreen(MBook book) {
        setFullScreenMode(true);
        this.book = book;
        this.flags = new PageFlagReader();
        this.digits = new DigitRenderer(book);
        this.dialog = new MessageDialog(book);
        this.pageCount = PageReader.countPages();
        this.keypad = new KeypadInput(book);
        this.keypad.setTarget(this, KeypadInput.TARGET_LISTSCREEN);
        // Shift mode hands each digit key over at once.
        this.keypad.applyMode(KeypadInput.KEYPAD_SHIFT);
    }

    /**
     * Takes a typed digit ('0' to '9'): the digits typed so far name a page, e.g. 1 then 2 is
     * page 12; a number past the last page starts again from this digit alone.
     */
    public final void selectIndex(int key, boolean flag) {
        int digit = key - '0';
        typed = typed * 10 + digit;
        if (typed < 1 || typed > pageCount) {
            typed = digit;
        }
        if (typed >= 1 && typed <= pageCount) {
            selected = typed - 1;
        }
    }

    protected final void paint(Graphics g) {
        book.mainMenu.paintBackground(g, false);
        GlyphFont font = book.titleFont;
        int rowHeight = Math.max(font.lineSpacing, digits.getHeight()) + 4;
        int width = Settings.screenWidth - (Settings.sideMargin << 1);
        int rows = (Settings.screenHeight - Settings.titleTop - Settings.softKeyHeight) / rowHeight;
        // The list scrolls so that the selected row stays on screen.
        int first = selected < rows ? 0 : selected - rows + 1;
        for (int i = first; i < pageCount && i < first + rows; i++) {
            int y = Settings.titleTop + (i - first) * rowHeight;
            if (i == selected) {
                g.setColor(Settings.selectedColor);
                g.fillRect(Settings.sideMargin, y, width, rowHeight);
            }
            font.setText(LABEL, 0, LABEL.length);
            font.setLineLength(width - (Settings.padding << 1));
            font.format();
            font.setGraphics(g);
            font.setPosition(Settings.sideMargin + Settings.padding, y + 2);
            font.draw();
            digits.drawText(g, Integer.toString(i + 1), Settings.sideMargin + Settings.padding, y + 2, (byte) 0, (byte) 0);
        }
        book.mainMenu.paintSoftKeys(g, (byte) 0, (byte) 0, (byte) 3);
        if (dialog.isShown()) {
            dialog.paint(g);
        }
    }

    /**
     * Any key closes the dialog. Digit keys go to the keypad entry, which hands them to
     * selectIndex.
     */
    protected final void keyPressed(int keyCode) {
        if (dialog.isShown()) {
            dialog.dismiss();
            return;
        }
        switch (keyCode) {
            case -1:
                if (selected > 0) {
                    selected--;
                }
                typed = 0;
                break;
            case -2:
                if (selected < pageCount - 1) {
                    selected++;
                }
                typed = 0;
                break;
            case -5:
                if (flags.isPageEnabled(selected + 1)) {
                    book.setCurrent(new PageReader(book, selected + 1));
                } else {
                    dialog.show(this, (byte) 14, new byte[]{}, (byte) 1, (byte) 1, 0);
                }
                return;
            case -7:
            case -22:
                book.mainMenu.show();
                return;
            default:
                if (keyCode >= '0' && keyCode <= '9') {
                    keypad.handleKey(keyCode);
                }
                return;
        }
        repaint();
    }
}
