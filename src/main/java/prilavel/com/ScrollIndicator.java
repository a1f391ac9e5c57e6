/*
 * Draws a scroll-bar thumb whose size and position follow a vertical scroll offset over a list of
 * fixed-height lines. The offset is in pixels: 0 at the top, falling to the negative minOffset at
 * the last line; the scroll methods move it by a line and updateThumb turns it into a thumb
 * position. Thumb geometry comes from recalculate, which setContent and setBarSize call, as does
 * paint while the dirty flag set by the constructor is still on. The class also derives numeric
 * codes from input strings with BitMixer and, when a supplied code matches, writes flag records
 * through the book's RecordStoreHelper.
 */
package prilavel.com;

import javax.microedition.lcdui.Graphics;

public final class ScrollIndicator {

    /**
     * Set only by the constructor, so the first paint derives geometry from the defaults unless
     * setContent or setBarSize ran before it.
     */
    private boolean dirty;

    private int xPos;
    private int yPos;
    private int xSize;
    private int ySize;

    private int borderColor;
    private int fillColor;
    /**
     * Pixel offset of the first visible line: 0 at the top and negative when scrolled; the scroll
     * methods keep it between minOffset and 0.
     */
    private int scrollOffset;
    private int totalLines;
    private int visibleLines;
    private int lineHeight;

    /**
     * Lines that do not fit; at 0 or less, nothing is drawn and the offset is held at 0.
     */
    private int hiddenLines;
    private int minOffset;
    private int contentHeight;
    private int visibleHeight;
    /**
     * Thumb top relative to yPos; updateThumb clamps it so the thumb never runs past the bar's
     * end.
     */
    private int thumbPos;
    private int thumbSize;
    /**
     * Content pixels per bar pixel, rounded; at 2 or below the thumb moves by thumbStep per line,
     * above 2 by offset / scale.
     */
    private int scale;
    private int thumbStep;

    // The border is drawn only while this flag is set.
    private boolean borderShown;
    private MBook book;

    public ScrollIndicator(MBook book) {
        this.dirty = true;
        this.xPos = 0;
        this.yPos = 20;
        this.xSize = 4;
        this.ySize = 100;
        this.borderColor = Settings.scrollBorderColor;
        this.fillColor = Settings.scrollFillColor;
        this.scrollOffset = 0;
        this.totalLines = 20;
        this.visibleLines = 10;
        this.lineHeight = 20;
        this.scale = 1;
        this.thumbStep = 0;
        this.borderShown = false;
        this.book = book;
    }

    /**
     * Derives thumb size and step from the line counts and bar height, then clears the dirty flag.
     * Example: 20 lines of 20 px with 10 visible and a bar 100 high give 10 hidden lines,
     * minOffset -200, content 400, visible 200, scale 4, thumb 50 and step 0. When nothing is
     * hidden, there is nothing to scroll: the offset and minOffset are 0, and the other derived
     * fields keep their earlier values.
     */
    private void recalculate() {
        this.hiddenLines = this.totalLines - this.visibleLines;
        if (this.hiddenLines > 0) {
            this.minOffset = -(this.lineHeight * this.hiddenLines);
            this.contentHeight = this.lineHeight * this.totalLines;
            this.visibleHeight = this.lineHeight * this.visibleLines;
            this.scale = roundDiv(this.contentHeight, this.ySize);
            int correction;
            // The correction shortens the thumb to absorb rounding in scale: 30 lines of 20 px, 10
            // visible, bar 110 give scale 5, a 50 px remainder and correction 10, then divisor 200
            // / 10 = 20 and correction (10 - 0) / 5 = 2, so the thumb is 40 - 2 = 38.
            if ((correction = roundDiv(this.contentHeight - this.ySize * this.scale, this.scale)) != 0) {
                int divisor;
                // Keeping the divisor at 3 or more means at most a third is taken off the
                // correction, and a zero quotient cannot reach the division.
                if ((divisor = Math.abs(this.visibleHeight / correction)) < 3) {
                    divisor = 3;
                }

                correction = (correction - correction / divisor) / this.scale;
            } else {
                correction = 0;
            }

            // The thumb is never shorter than 3 pixels.
            this.thumbSize = (this.thumbSize = roundDiv(this.visibleHeight, this.scale) - correction) < 3 ? 3 : this.thumbSize;
            if (this.scale <= 2) {
                // At scale 2 or less the free travel is split evenly per hidden line: 12 lines of
                // 20 px, 10 visible, bar 100 give scale 2, thumb 91 and step (100 - 91) / 2 = 4.
                this.thumbStep = (this.ySize - this.thumbSize) / this.hiddenLines;
            } else {
                // Above scale 2, thumbStep is a per-line term in offset pixels taken from the gap
                // between bar and content: in the 110-high example the gap is -50, lineSpan -5 and
                // thumbStep roundDiv(20, -5) * 20 = -80.
                int lineSpan = roundDiv(this.ySize * this.scale - this.contentHeight, this.scale << 1);
                if (lineSpan != 0) {
                    this.thumbStep = roundDiv(this.hiddenLines, lineSpan) * this.lineHeight;
                } else {
                    this.thumbStep = 0;
                }
            }
        } else {
            // With nothing hidden the view is pinned to the top; the thumb fields keep their
            // values and paint skips drawing.
            this.scrollOffset = this.minOffset = 0;
        }

        this.dirty = false;
    }

    public final void paint(Graphics graphics) {
        if (this.dirty) {
            this.recalculate();
        }

        // The border, when shown, is drawn after the fill and so lies over it.
        if (this.hiddenLines > 0) {
            graphics.setColor(this.fillColor);
            graphics.fillRect(this.xPos, this.thumbPos + this.yPos, this.xSize, this.thumbSize);
            if (this.borderShown) {
                graphics.setColor(this.borderColor);
                graphics.drawRect(this.xPos, this.yPos, this.xSize, this.ySize);
            }
        }

    }

    public final void hideBorder(boolean hidden) {
        // The argument is inverted: true hides the border.
        this.borderShown = !hidden;
    }

    /**
     * Places the bar on screen; the scroll offset is not touched.
     */
    public final void setOffset(int x, int y) {
        this.xPos = x;
        this.yPos = y;
    }

    public final boolean setBarSize(int width, int height) {
        this.xSize = width;
        this.ySize = height;
        // Scale, thumb size and step depend on the bar height, so they are recomputed before the
        // thumb moves.
        this.recalculate();
        this.updateThumb();
        return true;
    }

    public final void setFillColor(int color) {
        this.fillColor = color;
    }

    public final boolean setContent(int total, int visible, int lineHeight) {
        this.totalLines = total;
        this.visibleLines = visible;
        this.lineHeight = lineHeight;
        // The current offset is kept unless every line now fits, in which case recalculate resets
        // it to 0; updateThumb then places the thumb for it.
        this.recalculate();
        this.updateThumb();
        return true;
    }

    public final boolean scrollBack() {
        // Returns false at the top; otherwise moves up a line, snapping to 0 with the thumb at the
        // top when one line or less remains.
        if (this.scrollOffset == 0) {
            return false;
        } else {
            if (this.scrollOffset + this.lineHeight < 0) {
                this.scrollOffset += this.lineHeight;
                this.updateThumb();
            } else {
                this.scrollOffset = 0;
                this.thumbPos = 0;
            }

            return true;
        }
    }

    public final boolean scrollForward() {
        // Same as scrollBack, toward minOffset, with the thumb put flush with the bar's end on the
        // last step.
        if (this.scrollOffset == this.minOffset) {
            return false;
        } else {
            if (this.scrollOffset - this.lineHeight > this.minOffset) {
                this.scrollOffset -= this.lineHeight;
                this.updateThumb();
            } else {
                this.scrollOffset = this.minOffset;
                this.thumbPos = this.ySize - this.thumbSize;
            }

            return true;
        }
    }

    public final boolean scrollTo(int line) {
        // The line is capped at hiddenLines, so scrollTo(15) with 10 hidden lines of 20 px sets
        // the offset to -200; a negative line changes nothing and returns false.
        if ((line = line > this.hiddenLines ? this.hiddenLines : line) < 0) {
            return false;
        } else {
            this.scrollOffset = -(line * this.lineHeight);
            this.updateThumb();
            return true;
        }
    }

    private void updateThumb() {
        if (this.scale <= 2) {
            // Division truncates, so a partial line counts toward 0; with the 4-pixel step from
            // recalculate, offset -20 is line -1 and puts the thumb at 4.
            int line = this.scrollOffset / this.lineHeight;
            this.thumbPos = -(this.thumbStep * line);
        } else {
            // Larger scales map the offset proportionally and then apply thumbStep: with scale 5,
            // step -80 and offset -200 the thumb lands at 40 - 2 = 38.
            this.thumbPos = roundDiv(-this.scrollOffset, this.scale);
            if (this.thumbStep != 0) {
                this.thumbPos -= this.scrollOffset / this.thumbStep;
            }
        }

        // Overshoot is clamped, and the last scroll position puts the thumb flush with the bar's
        // end whatever rounding gave.
        if (this.thumbPos + this.thumbSize > this.ySize || this.scrollOffset == this.minOffset) {
            this.thumbPos = this.ySize - this.thumbSize;
        }

    }

    // Integer division rounded to the nearest value; a zero divisor yields 0.
    private static int roundDiv(int dividend, int divisor) {
        if (divisor == 0) {
            return 0;
        }
        int quotient = dividend / divisor;
        int remainder;
        // Only a positive remainder above half the divisor rounds away from zero, so exact halves
        // go toward zero (roundDiv(7, 2) is 3) and a negative dividend is only truncated
        // (roundDiv(-5, 3) is -1).
        if ((remainder = dividend % divisor) > Math.abs(divisor) / 2) {
            quotient = divisor > 0 ? quotient + 1 : quotient - 1;
        }
        return quotient;
    }

    /**
     * Builds a decimal string from base plus a BitMixer value times 1000, both mixed from the
     * input's bytes at positions taken from the offsets table.
     */
    public final String computeCode(String input) {
        byte[] offsets = null;
        byte[] bytes = input.getBytes();
        int first = BitMixer.mix(BitMixer.mix(BitMixer.mix(BitMixer.mix(bytes[offsets[15]], bytes[offsets[7]], offsets[3]), Math.abs(BitMixer.mix(bytes[offsets[7]], bytes[offsets[8]], offsets[4])), offsets[0]), bytes[offsets[4]], offsets[0]), BitMixer.mix(bytes[offsets[9]], offsets[9], offsets[1]), offsets[0]);
        int base = 1341823 + BitMixer.mix(BitMixer.mix(BitMixer.mix(BitMixer.mix(bytes[offsets[3]], bytes[offsets[1]], offsets[1]), BitMixer.mix(bytes[offsets[13]], offsets[14], offsets[3]), offsets[0]), BitMixer.mix(bytes[offsets[2]], first, offsets[3]), offsets[0]), first, offsets[0]);
        BitMixer mixer = this.book.bitMixer;
        RecordStoreHelper manager = this.book.managePass;
        String text = null;
        String upper = text.toUpperCase();
        int[] chars = new int[upper.length()];
        byte[] digitFlags = new byte[upper.length()];

        // Flags each character of the upper-cased text as a digit, '0' to '9', or not; the first
        // three flags choose the group below.
        for(int pos = 0; pos < upper.length(); ++pos) {
            char ch;
            if ((ch = upper.charAt(pos)) < ':' & ch > '/') {
                chars[pos] = ch;
                digitFlags[pos] = 1;
            } else {
                chars[pos] = ch;
                digitFlags[pos] = 0;
            }
        }

        int group;
        // Each of the eight digit patterns of the first three characters picks its own offsets
        // entry plus one; the final else is the one pattern left, digit, non-digit, digit, and
        // fewer than three characters cannot be classified.
        if (digitFlags[0] == 0 && digitFlags[1] == 0 && digitFlags[2] == 0) {
            group = offsets[8] + 1;
        } else if (digitFlags[0] == 1 && digitFlags[1] == 1 && digitFlags[2] == 1) {
            group = offsets[4] + 1;
        } else if (digitFlags[0] == 0 && digitFlags[1] == 0 && digitFlags[2] == 1) {
            group = offsets[1] + 1;
        } else if (digitFlags[0] == 1 && digitFlags[1] == 1 && digitFlags[2] == 0) {
            group = offsets[11] + 1;
        } else if (digitFlags[0] == 0 && digitFlags[1] == 1 && digitFlags[2] == 1) {
            group = offsets[0] + 1;
        } else if (digitFlags[0] == 1 && digitFlags[1] == 0 && digitFlags[2] == 0) {
            group = offsets[2] + 1;
        } else if (digitFlags[0] == 0 && digitFlags[1] == 1 && digitFlags[2] == 0) {
            group = offsets[16] + 1;
        } else {
            group = offsets[9] + 1;
        }

        // The group seeds a last mix with more input bytes, which is scaled by 1000 before base is
        // added.
        int seed = BitMixer.mix(group, offsets[7], offsets[0]);
        return Integer.toString(base + (BitMixer.mix(BitMixer.mix(seed, Math.abs(BitMixer.mix(bytes[offsets[7]], bytes[offsets[0]], offsets[4])), offsets[3]), BitMixer.mix(BitMixer.mix(bytes[offsets[2]], bytes[offsets[0]], offsets[3]), bytes[offsets[7]], offsets[2]), offsets[0]) * 1000));
    }

    /**
     * Checks a code against a value mixed from the three strings' bytes and, on a match, writes
     * flag records; the canvas refresh at the end runs either way.
     */
    public final void activate(String code, String first, String second, String third) {
        byte[] firstBytes = first.getBytes();
        byte[] secondBytes = second.getBytes();
        byte[] thirdBytes = third.getBytes();
        // The last character is the check digit and the rest the body; an empty code makes
        // substring throw.
        String checkDigit = code.substring(code.length() - 1, code.length());
        String body = code.substring(0, code.length() - 1);
        byte[] offsets = null;
        int headLast = BitMixer.mix(Math.abs(BitMixer.mix(BitMixer.mix(BitMixer.mix(BitMixer.mix(secondBytes[offsets[5]], secondBytes[offsets[3]], offsets[0]), secondBytes[offsets[6]], offsets[0]), secondBytes[offsets[0]], offsets[0]), BitMixer.mix(firstBytes[offsets[2]], firstBytes[offsets[4]], offsets[0]), offsets[4])), BitMixer.mix(BitMixer.mix(thirdBytes[offsets[9]], thirdBytes[offsets[6]], offsets[0]), thirdBytes[offsets[5]], offsets[0]), offsets[0]);
        int headSecond = BitMixer.mix(BitMixer.mix(BitMixer.mix(BitMixer.mix(BitMixer.mix(thirdBytes[offsets[15]], firstBytes[offsets[4]], offsets[0]), secondBytes[offsets[15]], offsets[0]), BitMixer.mix(BitMixer.mix(thirdBytes[offsets[13]], firstBytes[offsets[2]], offsets[0]), secondBytes[offsets[1]], offsets[0]), offsets[2]), thirdBytes[offsets[10]], offsets[3]), BitMixer.mix(BitMixer.mix(thirdBytes[offsets[7]], firstBytes[offsets[5]], offsets[0]), secondBytes[offsets[5]], offsets[0]), offsets[0]);
        int headStart = BitMixer.mix(BitMixer.mix(BitMixer.mix(BitMixer.mix(secondBytes[offsets[2]], secondBytes[offsets[13]], offsets[0]), secondBytes[offsets[9]], offsets[0]), BitMixer.mix(thirdBytes[offsets[7]], thirdBytes[offsets[15]], offsets[0]), offsets[1]), BitMixer.mix(BitMixer.mix(firstBytes[offsets[7]], offsets[6], offsets[1]), offsets[4], offsets[0]), offsets[3]);
        int headThird = BitMixer.mix(BitMixer.mix(BitMixer.mix(firstBytes[offsets[8]], thirdBytes[offsets[17]], offsets[3]), BitMixer.mix(secondBytes[offsets[8]], secondBytes[offsets[3]], offsets[0]), offsets[2]), firstBytes[offsets[13]], offsets[0]);
        // head, and the tail built below, are each the absolute value of chained mixes written in
        // decimal; joined, they form the expected body.
        String head = String.valueOf(Math.abs(BitMixer.mix(BitMixer.mix(BitMixer.mix(headStart, headSecond, offsets[0]), headThird, offsets[0]), headLast, offsets[4])));
        int tailSecond = BitMixer.mix(Math.abs(BitMixer.mix(BitMixer.mix(firstBytes[offsets[10]], secondBytes[offsets[3]], offsets[3]), BitMixer.mix(thirdBytes[offsets[5]], secondBytes[offsets[13]], offsets[3]), offsets[4])), secondBytes[offsets[1]], offsets[0]);
        int tailLast = BitMixer.mix(BitMixer.mix(BitMixer.mix(thirdBytes[offsets[4]], secondBytes[offsets[11]], offsets[0]), BitMixer.mix(firstBytes[offsets[7]], secondBytes[offsets[0]], offsets[0]), offsets[1]), thirdBytes[offsets[9]], offsets[0]);
        int tailThird = BitMixer.mix(BitMixer.mix(Math.abs(BitMixer.mix(BitMixer.mix(secondBytes[offsets[2]], firstBytes[offsets[15]], offsets[3]), secondBytes[offsets[5]], offsets[2])), thirdBytes[offsets[1]], offsets[0]), firstBytes[offsets[13]], offsets[0]);
        int tailStart = BitMixer.mix(Math.abs(BitMixer.mix(BitMixer.mix(thirdBytes[offsets[4]], thirdBytes[offsets[1]], offsets[0]), secondBytes[offsets[5]], offsets[4])), offsets[offsets[11]], offsets[3]);
        String expected;
        // A match also needs the check digit to be the expected string's first and last digits
        // summed modulo 10: expected 12345 needs (1 + 5) % 10 = 6, so the code is 123456.
        if ((expected = new StringBuffer().append(head).append(String.valueOf(Math.abs(BitMixer.mix(BitMixer.mix(BitMixer.mix(tailStart, tailSecond, offsets[0]), tailThird, offsets[0]), tailLast, offsets[4])))).toString()).equals(body)
                && Integer.toString((Integer.parseInt(expected.substring(0, 1)) + Integer.parseInt(expected.substring(expected.length() - 1, expected.length()))) % 10).equals(checkDigit)) {
            RecordStoreHelper manager = this.book.managePass;
            manager.updateStringRecord(manager.store, "1", offsets[0]);
            // The payload is copied one place right so that a flag byte of 1 can lead it.
            byte[] flagged = new byte[manager.payload.length + 1];
            flagged[0] = 1;
            System.arraycopy(manager.payload, 0, flagged, 1, manager.payload.length);
            manager.updateBytesRecord(manager.store, flagged, offsets[3]);
            // Two records are read, have one byte set to 1 (the second-last, then index 2) and are
            // written back with the rest unchanged.
            byte[] record = manager.readBytesRecord(manager.store, offsets[2]);
            record[record.length - 2] = 1;
            manager.updateBytesRecord(manager.store, record, offsets[2]);
            byte[] state = manager.readBytesRecord(manager.store, offsets[1]);
            state[2] = 1;
            manager.updateBytesRecord(manager.store, state, offsets[1]);
            manager.updateBytesRecord(manager.store, Settings.activeStateText.getBytes(), offsets[4]);
            manager.updateBytesRecord(manager.store, Settings.activeFlagText.getBytes(), offsets[5]);
            // Startup runs only after every record has been written, so it reads the new values.
            this.book.managePass.startup();
        }

        // The refresh is skipped when the helper holds no canvas.
        if (this.book.managePass.canvas != null) {
            this.book.managePass.canvas.refresh();
        }

    }
}
