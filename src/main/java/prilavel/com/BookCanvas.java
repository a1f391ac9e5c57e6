package prilavel.com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Full-screen page view. Each frame is drawn into an off-screen buffer kept on book.mainMenu, and
 * paint only copies that buffer to the screen. A two-item option popup sits on top of the page.
 */
public final class BookCanvas extends Canvas {
    private MBook book;
    private boolean initializing = true;
    private boolean menuOpen = false;
    private boolean loading = false;
    private int offsetY = 0;
    private int bottomOffset = 0;
    private int pageLength;
    private int lineLength;
    private int visibleHeight;
    private GlyphFont layout;
    private OptionList optionMenu;

    public BookCanvas(MBook book) {
        setFullScreenMode(true);
        this.book = book;
        this.layout = this.book.bodyFont;
        this.optionMenu = this.book.selectOption;
    }

    /**
     * The first paint lays out and renders the page while a loading indicator runs. After that,
     * paint shows either the expanded option menu alone or the buffer with the popup over it.
     */
    public final void paint(Graphics g) {
        if (initializing) {
            if (loading) {
                this.book.loading.paint(g);
                return;
            }
            // This is set before the work starts, so any repaint during layout only draws the
            // indicator and does not start the layout again.
            loading = true;
            this.book.loading.show(this, 4);
            this.book.loading.advance();
            layoutPage();
            this.book.loading.advance();
            renderPage();
            this.book.loading.advance();
            loading = false;
            initializing = false;
            // Now that initializing is false, this forces the first real frame to be drawn
            // straight away.
            repaint();
            serviceRepaints();
            return;
        } else if (optionMenu.isExpanded()) {
            optionMenu.paintExpanded(g);
            return;
        } else {
            g.drawImage(this.book.mainMenu.buffer, 0, 0, 0);
            if (menuOpen) {
                optionMenu.paintPopup(g);
                return;
            }
            return;
        }
    }

    /**
     * Keys are ignored until the first paint has built the page. Codes 35 and 42 are the MIDP '#'
     * and '*' keys; the digits in the same range do nothing here.
     */
    protected final void keyPressed(int keyCode) {
        if (initializing) {
            return;
        }
        if (keyCode >= KEY_POUND && keyCode <= KEY_NUM9) {
            switch (keyCode) {
                case KEY_POUND:
                    menuOpen = false;
                    toggleLayout();
                    break;
                case KEY_STAR:
                    menuOpen = false;
                    switchFontSize();
                    break;
            }
        }
        if (menuOpen) {
            // While the popup is open, -21, -6 and -5 confirm the selected item and -1 and -2 move
            // the selection. Any other code closes the popup and redraws the page without it.
            switch (keyCode) {
                case -21:
                case -6:
                case -5:
                    break;
                case -1:
                    optionMenu.moveUp();
                    repaint();
                    return;
                case -2:
                    optionMenu.moveDown();
                    repaint();
                    return;
                default:
                    optionMenu.close();
                    menuOpen = false;
                    renderPage();
                    repaint();
                    return;
            }
            short code = optionMenu.getSelectedIndex();
            optionMenu.close();
            menuOpen = false;
            // Item 0 and item 1 run the same actions as the '*' and '#' keys.
            switch (code) {
                case 0:
                    switchFontSize();
                    return;
                case 1:
                    toggleLayout();
                    return;
                default:
                    return;
            }
        } else if (keyCode == -6 || keyCode == -5 || keyCode == -21) {
            menuOpen = true;
            renderPage();
            repaint();
        } else if (keyCode == -7 || keyCode == -22) {
            optionMenu.close();
            this.book.finalexit();
        }
    }

    /**
     * The position is read before switchFont, because layoutPage sends the layout back to its
     * first line and sets the scrollbar to 0.
     */
    private void switchFontSize() {
        int current = this.layout.getPosition();
        this.layout.switchFont();
        layoutPage();
        this.book.bitMixer.restorePosition(current);
        this.book.scrollbar.scrollTo(this.layout.currentLine);
        renderPage();
        repaint();
    }

    /**
     * createBuffer runs here with the old visibleHeight. layoutPage then recomputes the margins
     * and builds the buffer again.
     */
    private void toggleLayout() {
        int current = this.layout.getPosition();
        Settings.landscape = !Settings.landscape;
        createBuffer();
        layoutPage();
        this.book.bitMixer.restorePosition(current);
        this.book.scrollbar.scrollTo(this.layout.currentLine);
        renderPage();
        repaint();
    }

    private void layoutPage() {
        this.offsetY = (Settings.topMargin);
        this.bottomOffset = (Settings.bottomMargin);
        // visibleHeight is the screen height minus topMargin and bottomMargin, e.g. 320 - 20 - 30
        // = 270.
        this.visibleHeight = ((Settings.screenHeight - this.offsetY) - this.bottomOffset);
        // This must follow the visibleHeight update, because the view sizes are derived from it.
        createBuffer();
        this.optionMenu.setTextColor(Settings.menuTextColor);
        this.optionMenu.setBackColor(Settings.menuBackColor);
        // There are two entries, in the order the selection switch in keyPressed expects.
        byte[][] menuItems = new byte[][]{new byte[]{5, 92, 33, 33, 13, -33, 18, 27, 24, 41, -33, -57, -56, -58}, new byte[]{50, 13, 9, 16, -33, 21, 6, 112, -33, -57, -63, -58}};
        this.optionMenu.setRows(this, menuItems.length, false, true);
        this.optionMenu.reset();
        this.optionMenu.setItems(menuItems);
        // In both orientations a line runs lineLength pixels and the page pageLength.
        this.layout.setLineLength(this.lineLength);
        this.layout.setPageSize(this.pageLength);
        byte[] codes = new byte[]{21, 11, 4, -33, 61, 21, 1, 23, -33, 0, 15, 6, 95, 1, 10, 28, -33, 0, 61, -33, 24, 13, 20, -33, 0, 18, 62, 0, 12, -33, 2, 113, -33, 0, 5, 22, 1, 20, -33, 12, 15, 33, 11, 28, -33, 0, 15, 41, -51, -33, 19, 81, 95, 1, -33, 2, 13, 0, 30, -33, 10, 12, 32, 1, 18, 41, -33, 24, 66, 58, 113, -33, 8, 11, 32, 11, 5, 13, -33, 26, -33, 12, 0, 32, 107, 1, 23, -33, 24, 13, 20, -33, 0, 18, 62, 0, 12, -33, 2, 113, -33, 15, 1, 32, 41, -33, 21, 13, 0, 8, 88, 113, -33, 24, 22, 1, 32, 33, 11, -51};
        byte[] text = new byte[codes.length];
        System.arraycopy(codes, 0, text, 0, text.length);
        this.layout.setText(text, 0, text.length);
        // format() and then gotoLine(firstLine) reset the reading position, so callers that want
        // to keep it must restore it afterwards.
        this.layout.format();
        this.layout.gotoLine(this.layout.firstLine);
        this.book.scrollbar.scrollTo(0);
        if (Settings.landscape) {
            this.book.scrollbar.setFillColor(Settings.scrollbarColor);
            this.book.scrollbar.hideBorder(false);
            this.book.scrollbar.setOffset(0, Settings.sideMargin);
            this.book.scrollbar.setBarSize(4, Settings.screenWidth - (Settings.sideMargin << 1));
            // The thumb spans pageLength / lineHeight lines, e.g. 270 / 18 = 15 visible lines.
            this.book.scrollbar.setContent(this.layout.lineCount, this.pageLength / this.layout.lineHeight, this.layout.lineHeight);
            this.book.scrollbar.scrollTo(this.layout.currentLine);
            return;
        }
        this.book.scrollbar.setFillColor(Settings.scrollbarColor);
        this.book.scrollbar.hideBorder(false);
        // The bar is placed inside the left margin, e.g. a sideMargin of 12 gives x = 4 + 3 = 7.
        this.book.scrollbar.setOffset(((Settings.sideMargin - 4) / 2) + 3, Settings.topMargin);
        this.book.scrollbar.setBarSize(4, this.visibleHeight);
        this.book.scrollbar.setContent(this.layout.lineCount, this.pageLength / this.layout.lineHeight, this.layout.lineHeight);
        this.book.scrollbar.scrollTo(this.layout.currentLine);
    }

    private void createBuffer() {
        if (Settings.landscape) {
            // Example: visibleHeight 270 and top margin 20 give 281. The 5 matches the x origin
            // that renderPage uses in landscape.
            this.lineLength = ((this.visibleHeight + this.offsetY) - 4) - 5;
            this.pageLength = Settings.screenWidth - (Settings.sideMargin << 1);
        } else {
            // Example: screen width 240 and sideMargin 12 give 240 - 24 - 4 = 212.
            this.lineLength = (Settings.screenWidth - (Settings.sideMargin << 1)) - 4;
            this.pageLength = this.visibleHeight;
        }
        this.book.mainMenu.buffer = null;
        // The landscape buffer has swapped dimensions because the page is drawn sideways and then
        // rotated.
        if (Settings.landscape) {
            this.book.mainMenu.buffer = Image.createImage(Settings.screenHeight, Settings.screenWidth);
        } else {
            this.book.mainMenu.buffer = Image.createImage(Settings.screenWidth, Settings.screenHeight);
        }
    }

    private void renderPage() {
        int gap = 0;
        if (!this.layout.isCompact()) {
            // gap is half the difference between line height and glyph height, e.g. (18 - 14) / 2
            // = 2. The origin is shifted up by that amount.
            gap = (this.layout.fontHeights[Settings.fontIndex] - this.layout.glyphHeights[Settings.fontIndex]) / 2;
        }
        if (Settings.landscape) {
            // A new image is created on every render, so nothing from the previous page survives.
            this.book.mainMenu.buffer = Image.createImage(Settings.screenHeight, Settings.screenWidth);
        } else {
            this.book.mainMenu.buffer = Image.createImage(Settings.screenWidth, Settings.screenHeight);
        }
        Graphics g = this.book.mainMenu.buffer.getGraphics();
        this.book.mainMenu.paintBackground(g, Settings.landscape);
        if (Settings.landscape) {
            this.layout.setPosition(5, Settings.sideMargin - gap);
        } else {
            this.layout.setPosition(Settings.sideMargin, this.offsetY - gap);
        }
        this.book.scrollbar.paint(g);
        this.layout.paint(g);
        this.layout.endPaint();
        Graphics mg;
        // In landscape the page is drawn sideways and then rotated into the buffer
        if (Settings.landscape) {
            this.book.mainMenu.buffer = BitMixer.rotate(this.book.mainMenu.buffer, Sprite.TRANS_ROT90);
        }
        // The Graphics is fetched again because rotation may have replaced the buffer. The frame
        // and soft keys are drawn after rotation so they come out upright.
        mg = this.book.mainMenu.buffer.getGraphics();
        if (!Settings.landscape) {
            this.book.mainMenu.paintFrame(mg, 15);
        }
        if (menuOpen) {
            this.book.mainMenu.paintSoftKeys(mg, (byte) 5, (byte) 0, (byte) 3);
        } else {
            this.book.mainMenu.paintSoftKeys(mg, (byte) 4, (byte) 0, (byte) 1);
        }
    }

    protected final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    protected final void pointerPressed(int x, int y) {
        this.book.pointerManager.pressed(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        this.book.pointerManager.released(x, y);
        // Pointer actions are replayed as key codes so that touch and keys share one path.
        switch (this.book.pointerManager.getGesture()) {
            case 20:
                if (menuOpen) {
                    short sel = optionMenu.getSelectedIndex();
                    int tapped = optionMenu.itemAt(x, y);
                    if (tapped != -1) {
                        // Tapping a different item only repaints. Tapping the item already
                        // selected confirms it, the same as the fire key.
                        if (tapped != sel) {
                            repaint();
                            return;
                        } else {
                            keyPressed(-5);
                            return;
                        }
                    }
                    return;
                }
                return;
            case 31:
                keyPressed(-6);
                return;
            case 32:
                keyPressed(-5);
                return;
            case 33:
                keyPressed(-7);
                return;
            default:
                return;
        }
    }

    protected final void pointerDragged(int x, int y) {
        this.book.pointerManager.dragged(x, y);
        switch (this.book.pointerManager.getGesture()) {
            case 21:
                // These directions are sent as key codes. -3 and -4 have no case in keyPressed, so
                // with the popup open they close it.
                keyPressed(-2);
                return;
            case 22:
                keyPressed(-4);
                return;
            case 23:
                keyPressed(-1);
                return;
            case 24:
                keyPressed(-3);
                return;
            default:
                return;
        }
    }
}
