/*
 * Shows full-screen pages, each an image centered on a colored background under a black cover
 * whose shape depends on a per-page transition mode and which package classes change through the
 * static accessors. The first paint measures the screen, builds the off-screen buffer and calls
 * startPage, which draws the page into it, sets the cover's starting geometry and starts an
 * AnimationThread. Once canAdvance is set, a key or pointer press moves to the next page. After
 * the last page it switches to a loading screen, builds the main menu and runs the date and trial
 * checks.
 */
package prilavel.com;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BookPageCanvas extends Canvas {

    /**
     * Screen-sized off-screen image holding the current page's background and centered image; it
     * is rebuilt on each layout pass and released once the loading screen takes over.
     */
    private Image backBuffer;
    /**
     * Cover geometry: offsetX and offsetY place the cover, blockW and blockH give its size, tileW
     * and tileH are tile sizes, and stepW and stepH are the pitch between slices; segments is the
     * tile count per block.
     */
    private int width, height, offsetX, offsetY, tileW, tileH,
            stepW, stepH, segments = 10, blockW;
    /**
     * Slice count for the two slice modes; startPage adds one when the screen does not divide
     * evenly, and because this is a field the increase carries over to later pages.
     */
    private int blockH, steps = 5;
    /**
     * True at construction and after sizeChanged, so the next paint redoes the layout, which also
     * restarts the current page's transition.
     */
    private boolean layoutPending = true;

    private MBook book;
    /**
     * Read by other classes through getDelay; the constructor replaces the default 40 with 60.
     */
    private int delay = 40, idleTicks = 0;

    /**
     * Transition modes chosen per page from modes; each names a cover shape that startPage lays
     * out and paint draws, while MODE_NONE draws no cover and lets the page advance at once.
     */
    static int MODE_CENTER_COLUMN = 0, MODE_EDGE_COLUMNS = 1;
    static int MODE_CENTER_ROW = 2, MODE_EDGE_ROWS = 3, MODE_COLUMN_SLICES = 4, MODE_ROW_SLICES = 5;
    static int MODE_NONE = -1, MODE_RIGHT_COLUMN = 8, MODE_LEFT_COLUMN = 9, MODE_FAN = 10, MODE_BOTTOM_ROWS = 6, MODE_TOP_ROWS = 7;

    private int mode = MODE_NONE;
    /**
     * Transition mode per page, indexed like pageNames; it needs an entry for every page because
     * keyPressed reads modes[pageIndex + 1].
     */
    private int[] modes;
    private boolean perPageMode = false;

    /**
     * Free corner points of the eight fan triangles, one per triangle; startPage puts each at one
     * end of its half-edge and paint stops drawing once any leaves its range.
     */
    private int tx0;
    private int tx1;
    private int tx2;
    private int tx3;
    private int ty0;
    private int ty1;
    private int ty2;
    private int ty3;

    private short spare = 0;

    /**
     * Background color per page, indexed by pageIndex; setColors must supply it before the first
     * paint, which reads it outside any exception handler.
     */
    private int[] colors;
    private String[] pageNames;
    private short pageIndex = 0;
    /**
     * Fixed at construction; a count of zero makes the first layout skip page drawing and go
     * straight to the end-of-pages path.
     */
    private short pageCount;
    /**
     * Gates page changes in keyPressed; set for MODE_NONE pages in startPage and through
     * setCanAdvance, for example by AutoAdvanceTask.
     */
    private boolean canAdvance = false;
    /**
     * Once true, key presses are ignored and paint delegates entirely to book.loading.
     */
    private boolean loadingScreen = false;

    /**
     * Starts on page 0 with the first page's mode, or MODE_NONE when the page list is empty.
     */
    public BookPageCanvas(MBook book, String[] pageList, int width,
                           int height, int[] animationModes) {
        this.book = book;
        perPageMode = true;
        modes = animationModes;
        pageNames = pageList;
        pageCount = (short) pageList.length;

        if (pageCount != 0) {
            mode = animationModes[0];
        }

        segments = 10;
        delay = 60;

        setFullScreenMode(true);
        pageIndex = 0;
    }

    public final void setColors(int[] colorValues) {
        colors = colorValues;
    }

    protected final void paint(Graphics g) {

        // The first paint, and the first after a size change, publishes the size and pointer
        // support to Settings, recreates the buffer and title font, then restarts the current
        // page.
        if (layoutPending) {
            layoutPending = false;

            width = getWidth();
            height = getHeight();
            Settings.screenWidth = width;
            Settings.screenHeight = height;
            Settings.touchScreen = hasPointerEvents();
            BitMixer.init();

            backBuffer = Image.createImage(
                    Settings.screenWidth, Settings.screenHeight);

            book.titleFont = new GlyphFont(book);
            book.titleFont.load(Settings.titleStyle);
            startPage();

            // With no pages startPage has already started AutoAdvanceTask, so nothing is drawn.
            if (pageCount == 0) {
                return;
            }
        }

        if (loadingScreen) {
            book.loading.paint(g);
        } else {
            // The background is filled first so margins around a narrower buffer keep the page
            // color; the buffer is then centered horizontally.
            if (perPageMode) {
                g.setColor(colors[pageIndex]);
                g.fillRect(0, 0, width, height);
            } else {
                g.setColor(colors[pageIndex]);
                g.fillRect(0, 0, width, height);
            }

            try {
                g.drawImage(backBuffer, (width - backBuffer.getWidth()) / 2, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("" + loadingScreen);
            }

            // Center column: with width 240 and ten segments startPage gives offsetX 20 and blockW
            // 200, so x 20 to 220 is covered; a zero block size draws nothing in every mode.
            if (mode == MODE_CENTER_COLUMN && blockW > 0) {
                g.setColor(0);
                g.fillRect(offsetX, offsetY, blockW, height);
            }

            // One column from the left edge and one starting at offsetX; for width 240 they cover
            // x 0 to 100 and 140 to 240.
            if (mode == MODE_EDGE_COLUMNS && blockW > 0) {
                g.setColor(0);
                g.fillRect(0, 0, blockW, height);
                g.fillRect(offsetX, 0, blockW, height);
            }

            // Center row: for height 320 rows 20 to 300 are covered.
            if (mode == MODE_CENTER_ROW && blockH > 0) {
                g.setColor(0);
                g.fillRect(offsetX, offsetY, width, blockH);
            }

            // Top band plus a band starting at offsetY; for height 320 they cover rows 0 to 140
            // and 180 to 320.
            if (mode == MODE_EDGE_ROWS && blockH > 0) {
                g.setColor(0);
                g.fillRect(0, 0, width, blockH);
                g.fillRect(0, offsetY, width, blockH);
            }

            // steps columns, each blockW wide, repeated every stepW pixels from offsetX.
            if (mode == MODE_COLUMN_SLICES && blockW > 0) {
                g.setColor(0);
                for (int i = 0; i < steps; i++) {
                    g.fillRect(offsetX + i * stepW, 0, blockW, height);
                }
            }

            if (mode == MODE_ROW_SLICES) {
                drawRowSlices(g);
            }

            // The bottom cover starts at offsetY, the top cover at the top edge; both span the
            // full width.
            if (mode == MODE_BOTTOM_ROWS && blockH > 0) {
                g.setColor(0);
                g.fillRect(0, offsetY, width, blockH);
            }

            if (mode == MODE_TOP_ROWS && blockH > 0) {
                g.setColor(0);
                g.fillRect(0, 0, width, blockH);
            }

            // The right column starts at offsetX, the left column at the left edge.
            if (mode == MODE_RIGHT_COLUMN && blockW > 0) {
                g.setColor(0);
                g.fillRect(offsetX, 0, blockW, height);
            }

            if (mode == MODE_LEFT_COLUMN && blockW > 0) {
                g.setColor(0);
                g.fillRect(0, 0, blockW, height);
            }

            // At their starting points the eight triangles meet at the screen center and together
            // fill the whole screen; as each free point moves along its half-edge, that triangle
            // narrows.
            if (mode == MODE_FAN) {
                g.setColor(0);

                // The eight triangles are only drawn while every edge point is still in range
                if (tx0 > width / 2 || tx1 > width
                        || tx2 < width / 2 | tx3 < 0 | ty0 < height / 2
                        || ty1 <= 0 | ty2 > height / 2 | ty3 > height) {
                } else {
                    g.fillTriangle(width / 2, 0, width / 2, height / 2, tx0, 0);
                    g.fillTriangle(width, 0, width / 2, height / 2, tx1, 0);
                    g.fillTriangle(width / 2, height, width / 2,
                            height / 2, tx2, height);
                    g.fillTriangle(0, height, width / 2, height / 2, tx3, height);
                    g.fillTriangle(0, ty0, width / 2, height / 2, 0, height / 2);
                    g.fillTriangle(0, 0, width / 2, height / 2, 0, ty1);
                    g.fillTriangle(width, ty2, width / 2, height / 2, width,
                            height / 2);
                    g.fillTriangle(width, ty3, width / 2, height / 2, width, height);
                }
            }

        }
    }

    /**
     * Draws the current page into the buffer, then sets the cover's starting geometry for the
     * current mode; an exception while drawing is only printed and the transition still starts.
     */
    private void startPage() {
        try {
            int textX;
            int textY;
            String pagePath;
            Image pageImage;

            // Offsets and tile sizes are cleared so values from the previous page's mode do not
            // carry into this one.
            offsetX = 0;
            offsetY = 0;
            tileW = 0;
            tileH = 0;
            stepW = 0;
            tileH = 0;

            if (pageCount == 0) {
                // AutoAdvanceTask sets canAdvance and presses a key, which leads directly into the
                // end-of-pages path in keyPressed.
                new Thread(new AutoAdvanceTask(this)).start();
                return;
            }

            if (pageIndex == modes.length - 1) {
                pagePath = pageNames[pageIndex];

                pageImage = book.bitMixer.loadImage(pagePath);
                // Centers the image in the buffer; an image larger than the buffer gets negative
                // coordinates and is clipped on both sides.
                textX = (backBuffer.getWidth() - pageImage.getWidth()) / 2;
                textY = (backBuffer.getHeight() - pageImage.getHeight()) / 2;

                Graphics g;
                (g = backBuffer.getGraphics()).setColor(colors[pageIndex]);
                g.fillRect(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
                g.drawImage(pageImage, textX, textY, 0);
            } else {
                pagePath = pageNames[pageIndex];

                pageImage = book.bitMixer.loadImage(pagePath);

                textX = (backBuffer.getWidth() - pageImage.getWidth()) / 2;
                textY = (backBuffer.getHeight() - pageImage.getHeight()) / 2;


                Graphics g;
                (g = backBuffer.getGraphics()).setColor(colors[pageIndex]);
                g.fillRect(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
                g.drawImage(pageImage, textX, textY, 0);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each mode sets its geometry and starts its own AnimationThread; only MODE_NONE makes the
        // page advanceable here.
        if (mode != MODE_NONE) {

            if (mode == MODE_CENTER_COLUMN) {
                // segments + 1 << 1 is (segments + 1) * 2, since + binds tighter than <<. For
                // width 240 and ten segments: tileW = 240 / 22 = 10, 240 % 200 = 40, halved to
                // offsetX 20, and blockW is 200. tileW must be nonzero for the modulus, so width
                // needs at least 22 pixels.
                tileW = width / (segments + 1 << 1);
                offsetX = width % (segments * tileW << 1);
                offsetX /= 2;
                offsetY = 0;
                blockW = 2 * tileW * segments;
                new AnimationThread(this).start();
            }

            if (mode == MODE_EDGE_COLUMNS) {
                tileW = width / (segments + 1 << 1);
                offsetX = width % (segments * tileW << 1);
                // offsetX becomes the left edge of a right-aligned half: for width 240, (240 - 40)
                // / 2 + 40 = 140, and blockW 100 makes that column end at 240.
                offsetX = (width - offsetX) / 2 + offsetX;
                offsetY = 0;
                blockW = tileW * segments;

                new AnimationThread(this).start();
            }

            if (mode == MODE_CENTER_ROW) {
                // Same arithmetic on the height: for height 320, tileH = 14, 320 % 280 = 40, so
                // offsetY is 20 and blockH is 280.
                tileH = height / (segments + 1 << 1);
                offsetY = height % (segments * tileH << 1);
                offsetY /= 2;
                offsetX = 0;
                blockH = 2 * tileH * segments;
                new AnimationThread(this).start();
            }

            if (mode == MODE_EDGE_ROWS) {
                tileH = height / (segments + 1 << 1);
                offsetY = height % (segments * tileH << 1);
                // For height 320: (320 - 40) / 2 + 40 = 180 with blockH 140.
                offsetY = (height - offsetY) / 2 + offsetY;
                offsetX = 0;
                blockH = tileH * segments;
                new AnimationThread(this).start();
            }

            if (mode == MODE_COLUMN_SLICES) {
                offsetX = 0;
                // A remainder adds one slice to cover the leftover strip. For width 176: 176 / 5 =
                // 35 remainder 1, so steps becomes 6, stepW 35, tileW 3 and blockW 30.
                tileW = width / steps;

                if (width % steps != 0) {
                    steps++;
                }

                stepW = tileW;
                tileW /= segments;
                offsetY = 0;
                blockW = tileW * segments;
                new AnimationThread(this).start();
            }

            if (mode == MODE_ROW_SLICES) {
                // For height 320: 320 / 5 = 64 divides evenly, so steps stays 5 with stepH 64,
                // tileH 6 and blockH 60; offsetY stays at the 0 set above.
                tileH = height / steps;

                if (height % steps != 0) {
                    steps++;
                }

                stepH = tileH;
                tileH /= segments;
                offsetX = 0;
                blockH = tileH * segments;
                new AnimationThread(this).start();
            }

            if (mode == MODE_BOTTOM_ROWS) {
                // An uneven split adds a row so the block reaches the bottom: height 208 gives
                // tileH 20, remainder 8, segments 11 and blockH 220.
                tileH = height / segments;

                if (height % segments != 0) {
                    // segments is a field, so the extra row stays for later pages and for
                    // getSegments.
                    segments++;
                }
                offsetX = 0;
                blockH = tileH * segments;
                new AnimationThread(this).start();
            }

            if (mode == MODE_TOP_ROWS) {
                tileH = height / segments;

                if (height % segments != 0) {
                    segments++;
                }

                offsetX = 0;
                blockH = tileH * segments;
                new AnimationThread(this).start();
            }

            if (mode == MODE_RIGHT_COLUMN) {
                offsetX = 0;
                // Width 240 gives tileW 24 and blockW 240, a full-width cover whose left edge is
                // offsetX.
                tileW = width / segments;

                if (width % segments != 0) {
                    segments++;
                }

                offsetY = 0;
                blockW = tileW * segments;
                new AnimationThread(this).start();
            }

            if (mode == MODE_LEFT_COLUMN) {
                tileW = width / segments;

                if (width % segments != 0) {
                    segments++;
                }

                offsetY = 0;
                blockW = tileW * segments;
                new AnimationThread(this).start();
            }

            if (mode == MODE_FAN) {
                // Each half-edge divided into segments parts, 12 and 16 pixels for a 240 by 320
                // screen; each free point starts at one end of its half-edge.
                tileW = width / 2 / segments;
                tileH = height / 2 / segments;
                tx0 = 0;
                tx1 = width / 2;
                tx2 = width;
                tx3 = width / 2;
                ty0 = height;
                ty1 = height / 2;
                ty2 = 0;
                ty3 = height / 2;
                new AnimationThread(this).start();
            }
        } else {
            // No transition: the page can be left at once and is only repainted.
            canAdvance = true;
            repaint();
        }
    }

    /**
     * Draws steps black bands, each blockH tall and stepH apart from offsetY; a zero block height
     * draws nothing.
     */
    private void drawRowSlices(Graphics g) {
        if (blockH > 0) {
            g.setColor(0);

            for (int i = 0; i < steps; i++) {
                g.fillRect(0, offsetY + i * stepH, width, blockH);
            }
        }
    }

    /**
     * The key code is never examined, so pointerPressed reuses this method. Presses do nothing
     * until canAdvance is set; before the last page the next page's mode is taken from modes
     * before startPage lays it out.
     */
    protected final void keyPressed(int keyCode) {

        if (loadingScreen) {
            return;
        }

        if (pageIndex + 1 < pageNames.length && canAdvance) {
            // The constructor sets perPageMode, so the next mode always comes from modes.
            if (perPageMode) {
                mode = modes[pageIndex + 1];
            }

            pageIndex++;
            startPage();
        } else if (pageIndex + 1 >= pageNames.length && canAdvance) {
            // The buffer is released and loadingScreen set before the loading screen and main menu
            // are built, so later presses and paints go to the loading screen.
            Image logoImage = book.bitMixer.loadImage("/mth.mm/mth.od");
            backBuffer = null;
            loadingScreen = true;
            book.loading = new LoadingScreen(this, book, 8);
            book.loading.setLogo(logoImage, Settings.loadX, Settings.loadY, Settings.loadW);
            book.loading.startLoading();
            book.mainMenu = new MainMenu(book);
            book.mainMenu.init();

            // With dateMode 1 today's date is written into Settings.dateParts, so the trial check
            // below sees a gap of zero days.
            if (Settings.dateMode == 1) {
                Settings.dateParts[0] = (short) Calendar.getInstance().get(Calendar.YEAR);
                Settings.dateParts[1] = (short) (Calendar.getInstance().get(Calendar.MONTH) + 1);
                Settings.dateParts[2] = (short) Calendar.getInstance().get(Calendar.DATE);
            }

            // When codeA equals codeB in that mode, a ChunkController is opened with an identifier
            // built from a fixed prefix, Settings.version and the microedition.platform property,
            // and shown instead of the menu; the method returns before saving.
            if (Settings.dateMode == 1 && Settings.codeA == Settings.codeB) {
                String platform = System.getProperty("microedition.platform");
                ChunkController registration;
                (registration = new ChunkController(book))
                        .open("KatebVer1_2" + Settings.version + "@" + platform, this, true);
                book.setCurrent(registration);
                return;
            }

            // Otherwise the captured date is saved and dateMode cleared, so later passes through
            // this method skip the date capture.
            if (Settings.dateMode == 1) {
                book.SaveData();
            }
            Settings.dateMode = 0;

            // Trial values 0 and -1 skip the check and leave timeOk true.
            boolean timeOk = true;

            // Trial period: the days since the stored date must not exceed the allowed count
            if (Settings.trialDays != 0 && Settings.trialDays != -1) {

                BitMixer lgc = book.bitMixer;

                timeOk = false;

                int totalDaysNow;

                short[] today = new short[3];
                today[0] = (short) Calendar.getInstance().get(Calendar.YEAR);
                today[1] = (short) (Calendar.getInstance().get(Calendar.MONTH) + 1);
                today[2] = (short) Calendar.getInstance().get(Calendar.DATE);

                short[] apparent = today;
                short[] real = Settings.dateParts;

                short monthnow, monthapp, daynow, dayapp,
                        yearnow, yearapp, dateTargetValue = 0;

                // Compares the stored and current dates field by field; a stored date later than
                // today gives -1 and fails the trial outright.
                if ((yearapp = real[0]) > (yearnow = apparent[0])) {
                    dateTargetValue = -1;
                } else if (yearapp < yearnow) {
                    dateTargetValue = 1;
                } else if ((monthapp = real[1]) > (monthnow = apparent[1])) {
                    dateTargetValue = -1;
                } else if (monthapp < monthnow) {
                    dateTargetValue = 1;
                } else if ((dayapp = real[2]) > (daynow = apparent[2])) {
                    dateTargetValue = -1;
                } else if (dayapp < daynow) {
                    dateTargetValue = 1;
                }

                int totalDaysReal;

                if (dateTargetValue == -1) {
                    timeOk = false;
                } else {
                    // Running totals of days before each following month, so monthDaysWithLeap[m -
                    // 2] is the days before month m: month 3 uses index 1, 59 days. Each year
                    // counts as 365 days.
                    int[] monthDaysWithLeap = {31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334,
                            365
                    };

                    int year2 = Settings.dateParts[0];
                    int month2 = Settings.dateParts[1];
                    int day2 = Settings.dateParts[2];
                    int day1 = today[2];
                    int year1 = today[0];
                    int month1 = today[1];

                    System.out.println(year2 + "-" + month2 + "-" + day2);

                    if (month2 == 1) {
                        totalDaysReal = year2 * 365 + day2;
                    } else {
                        totalDaysReal = year2 * 365 + monthDaysWithLeap[month2 - 2] + day2;
                    }

                    if (month1 == 1) {
                        totalDaysNow = year1 * 365 + day1;
                    } else {
                        totalDaysNow = year1 * 365 + monthDaysWithLeap[month1 - 2] + day1;
                    }

                    // Only a gap of at most trialDays passes: with trialDays 30 a 30-day gap
                    // passes and 31 fails, and the same day passes.
                    if (totalDaysNow < totalDaysReal) {
                        timeOk = false;
                    } else if (totalDaysNow > totalDaysReal) {
                        if (totalDaysNow - totalDaysReal > Settings.trialDays) {
                            timeOk = false;
                        } else {
                            timeOk = true;
                        }
                    } else {
                        timeOk = totalDaysNow == totalDaysReal;
                    }

                }
            }

            // A failed check shows BookCanvas instead of the main menu.
            if (!timeOk) {
                BookCanvas bookPage = new BookCanvas(book);
                book.setCurrent(bookPage);
                return;
            }

            book.setCurrent(book.mainMenu);
        }
    }

    /**
     * Only reacts while this canvas is shown: during loading it resizes the loading screen,
     * otherwise the next paint redoes the layout, redrawing the page and starting a new
     * transition.
     */
    protected final void sizeChanged(int width, int height) {
        if (book.getCurrentDisplay() == this) {
            if (loadingScreen) {
                book.loading.resize(width, height);
            } else {
                Settings.screenHeight = height;
                Settings.screenWidth = width;
                layoutPending = true;
            }

            repaint();
        }
    }

    protected final void pointerPressed(int x, int y) {
        // Any touch acts as a key press; the code passed is not examined.
        keyPressed(60);
    }

    /**
     * Static accessors give other package classes read and write access to the private state;
     * setters and the add and sub forms return the new value.
     */
    static boolean setCanAdvance(BookPageCanvas canvas, boolean value) {
        return canvas.canAdvance = value;
    }

    static int getSegments(BookPageCanvas canvas) {
        return canvas.segments;
    }

    static int getDelay(BookPageCanvas canvas) {
        return canvas.delay;
    }

    static int getMode(BookPageCanvas canvas) {
        return canvas.mode;
    }

    static int addOffsetX(BookPageCanvas canvas, int delta) {
        return canvas.offsetX += delta;
    }

    static int getTileW(BookPageCanvas canvas) {
        return canvas.tileW;
    }

    static int setBlockW(BookPageCanvas canvas, int value) {
        return canvas.blockW = value;
    }

    static int getOffsetX(BookPageCanvas canvas) {
        return canvas.offsetX;
    }

    static int getCanvasHeight(BookPageCanvas canvas) {
        return canvas.height;
    }

    static int getCanvasWidth(BookPageCanvas canvas) {
        return canvas.width;
    }

    static int getBlockW(BookPageCanvas canvas) {
        return canvas.blockW;
    }

    static int addOffsetY(BookPageCanvas canvas, int delta) {
        return canvas.offsetY += delta;
    }

    static int getTileH(BookPageCanvas canvas) {
        return canvas.tileH;
    }

    static int setBlockH(BookPageCanvas canvas, int value) {
        return canvas.blockH = value;
    }

    static int getOffsetY(BookPageCanvas canvas) {
        return canvas.offsetY;
    }

    static int getBlockH(BookPageCanvas canvas) {
        return canvas.blockH;
    }

    static int getSteps(BookPageCanvas canvas) {
        return canvas.steps;
    }

    static int getStepW(BookPageCanvas canvas) {
        return canvas.stepW;
    }

    static int getStepH(BookPageCanvas canvas) {
        return canvas.stepH;
    }

    static int addTx0(BookPageCanvas canvas, int delta) {
        return canvas.tx0 += delta;
    }

    static int addTx1(BookPageCanvas canvas, int delta) {
        return canvas.tx1 += delta;
    }

    static int subTx2(BookPageCanvas canvas, int delta) {
        return canvas.tx2 -= delta;
    }

    static int subTx3(BookPageCanvas canvas, int delta) {
        return canvas.tx3 -= delta;
    }

    static int subTy0(BookPageCanvas canvas, int delta) {
        return canvas.ty0 -= delta;
    }

    static int subTy1(BookPageCanvas canvas, int delta) {
        return canvas.ty1 -= delta;
    }

    static int addTy2(BookPageCanvas canvas, int delta) {
        return canvas.ty2 += delta;
    }

    static int addTy3(BookPageCanvas canvas, int delta) {
        return canvas.ty3 += delta;
    }
}
