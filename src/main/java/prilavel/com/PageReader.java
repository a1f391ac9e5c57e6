package prilavel.com;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The reader: one page of the book, shaped and laid out in the body font with a scroll bar and the
 * page number. Left and right turn the page, '*' starts or stops turning by itself.
 */
public final class PageReader extends Canvas {
    // Seconds a page stays before it turns by itself
    private static final int TURN_SECONDS = 10;

    private MBook book;
    private GlyphFont layout;
    private DigitRenderer digits;
    private PageTimer timer;
    private final PageFlagReader flags = new PageFlagReader();
    private int page;
    private int pageCount;
    private int visibleLines;

    public PageReader(MBook book, int page) {
        setFullScreenMode(true);
        this.book = book;
        this.layout = book.bodyFont;
        this.digits = new DigitRenderer(book);
        this.pageCount = countPages();
        showPage(page);
    }

    /**
     * The book's page count: one flag byte a page in /mth.da/3/info.
     */
    static int countPages() {
        try {
            InputStream stream = PageReader.class.getResourceAsStream("/mth.da/3/info");
            int count = stream.available();
            stream.close();
            return count;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private byte[] readPage(int page) {
        try {
            InputStream stream = this.getClass().getResourceAsStream("/mth.da/3/p" + page);
            byte[] bytes = new byte[stream.available()];
            stream.read(bytes);
            stream.close();
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    /**
     * Loads, shapes and lays out the page from its first line, and sets the scroll bar to it.
     */
    private synchronized void showPage(int page) {
        this.page = page;
        book.mainMenu.currentPage = page;
        byte[] bytes = readPage(page);
        new ArabicShaper().shape(bytes, bytes.length);
        int visibleHeight = Settings.screenHeight - Settings.topMargin - Settings.bottomMargin;
        layout.setText(bytes, 0, bytes.length);
        layout.setLineLength(Settings.screenWidth - (Settings.sideMargin << 1) - 4);
        layout.setPageSize(visibleHeight);
        layout.format();
        layout.gotoLine(layout.firstLine);
        visibleLines = visibleHeight / layout.lineHeight;
        book.scrollbar.setFillColor(Settings.scrollbarColor);
        book.scrollbar.setOffset(((Settings.sideMargin - 4) / 2) + 3, Settings.topMargin);
        book.scrollbar.setBarSize(4, visibleHeight);
        book.scrollbar.setContent(layout.lineCount, visibleLines, layout.lineHeight);
        book.scrollbar.scrollTo(0);
        repaint();
    }

    final void nextPage() {
        showPage(page + 1);
    }

    /**
     * True on the book's last page, and before a page that the flags disable: turning stops there.
     */
    public final boolean isLastPage() {
        return page >= pageCount || !flags.isPageEnabled(page + 1);
    }

    protected final synchronized void paint(Graphics g) {
        book.mainMenu.paintBackground(g, false);
        layout.setPosition(Settings.sideMargin, Settings.topMargin);
        book.scrollbar.paint(g);
        layout.paint(g);
        layout.endPaint();
        String number = Integer.toString(page);
        digits.drawText(g, number, (Settings.screenWidth - digits.measureText(number)) / 2,
                (Settings.topMargin - digits.getHeight()) / 2, (byte) 0, (byte) 0);
        book.mainMenu.paintSoftKeys(g, (byte) 0, (byte) 0, (byte) 3);
    }

    /**
     * Up and down scroll a line, left and right turn the page, '*' starts or stops the automatic
     * turning and the right soft key goes back to the main menu.
     */
    protected final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -1:
                if (layout.currentLine > 0) {
                    layout.gotoLine(layout.currentLine - 1);
                    book.scrollbar.scrollBack();
                }
                break;
            case -2:
                if (layout.currentLine + visibleLines < layout.lineCount) {
                    layout.gotoLine(layout.currentLine + 1);
                    book.scrollbar.scrollForward();
                }
                break;
            case -3:
                if (page > 1) {
                    showPage(page - 1);
                }
                break;
            case -4:
                if (!isLastPage()) {
                    nextPage();
                }
                break;
            case KEY_STAR:
                // A countdown that has run out on the last page counts as stopped.
                boolean running = timer != null && !timer.expired;
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (!running) {
                    timer = new PageTimer(this, TURN_SECONDS);
                    timer.start();
                }
                break;
            case -7:
            case -22:
                if (timer != null) {
                    timer.cancel();
                }
                book.mainMenu.show();
                return;
        }
        repaint();
    }
}
