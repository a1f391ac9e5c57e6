/*
 * Rewrites a range of byte codes in place so that each letter takes the medial, initial or final
 * form its neighbours call for. shape walks the range while tracking three positions: the previous
 * letter, the current one and the next one. Mark codes from -23 to -1 are stepped over. For each
 * letter, shape tests whether the letter before joins forward and whether the one after accepts a
 * join. baseForm first reduces a code to its base through two lookup tables, and the shaping
 * switches and setFinalForm then map that base to the chosen form.
 */
package prilavel.com;

public final class ArabicShaper {
    /**
     * The array being shaped, which shape points at the caller's codes before its first write.
     * setFinalForm reads and writes only through this field, so it must be set before that method
     * runs. Because it is instance state, calls to shape on one instance must not overlap.
     */
    private byte[] text = null;
    /**
     * Indexed by a code from 0 to 118, gives the base code that every shaping switch matches on.
     * Shaped codes lead back to their base and a base leads to itself: entries 4, 5, 6 and 41 all
     * hold 4.
     */
    private final byte[] shapeTable = {0, 0, 35, 38, 4, 4, 4, 7, 7, 56, 10, 10, 12, 12, 65, 65, 67, 82, 93, 108, 20, 20, 20, 23, 23, 23, 26, 26, 28, 28, 30, 30, 30, 30, 34, 35, 35, 35, 38, 38, 38, 4, 42, 42, 42, 42, 7, 7, 48, 48, 48, 48, 52, 52, 52, 52, 56, 56, 56, 59, 59, 61, 61, 63, 63, 65, 65, 67, 67, 67, 70, 70, 70, 70, 74, 74, 74, 74, 78, 78, 78, 78, 82, 82, 82, 85, 85, 85, 85, 89, 89, 89, 89, 93, 93, 93, 96, 96, 96, 96, 100, 100, 100, 100, 104, 104, 104, 104, 108, 108, 108, 20, 23, 28, 28, 115, 116, 116, 116};
    /**
     * Plays the same role for codes -31 to -24, indexed by code + 31, in pairs: -31 and -30 both
     * give -31, -29 and -28 give -29, and so on.
     */
    private final byte[] extraShapeTable = {-31, -31, -29, -29, -27, -27, -25, -25};

    /**
     * Returns the base code for b. Codes outside both table ranges, such as marks and codes of 119
     * and above, come back unchanged and so match no case in the shaping switches. Example:
     * baseForm(-30) reads extraShapeTable[1] and returns -31.
     */
    private byte baseForm(byte b) {
        if (b >= 0 && b < 119) {
            return this.shapeTable[b];
        }
        return (b < -31 || b > -24) ? b : this.extraShapeTable[b + 31];
    }

    /**
     * True when b is a listed code that does not join the letter after it. shape applies this test
     * to the previous letter, which it has already rewritten, so the list holds shaped codes too,
     * such as both 10 and 11.
     */
    private static boolean isNonJoining(byte b) {
        byte[] nonJoining = {34, 0, 1, 10, 11, 59, 60, 12, 13, 61, 62, 63, 64, 26, 27, 115, -31, -30, -27, -26, -25, -24};
        for (byte i = 0; i < nonJoining.length; i++) {
            if (nonJoining[i] == b) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for 115. shape applies this test to the following letter, so a letter followed by
     * 115 gets no medial or initial form. 115 is also in the non-joining list, so it breaks the
     * join on both of its sides.
     */
    private static boolean isSpecialBreak(byte b) {
        byte[] breaks = {115};
        for (byte i = 0; i < breaks.length; i++) {
            if (breaks[i] == b) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rewrites text[i] to the final form of its base, for a letter joined only to the one before
     * it. A base with no case, such as 34, or a code outside the tables takes the default and
     * keeps its byte. Example: text[i] = 5 has base 4, so it becomes 41.
     */
    private void setFinalForm(int i) {
        byte b;
        switch (baseForm(this.text[i])) {
            case -31:
                b = -30;
                break;
            case -29:
                b = -28;
                break;
            case -27:
                b = -26;
                break;
            case -25:
                b = -24;
                break;
            case 0:
                b = 1;
                break;
            case 4:
                b = 41;
                break;
            case 7:
                b = 46;
                break;
            case 10:
                b = 11;
                break;
            case 12:
                b = 13;
                break;
            case 20:
                b = 111;
                break;
            case 23:
                b = 112;
                break;
            case 26:
                b = 27;
                break;
            case 28:
                b = 113;
                break;
            case 30:
                b = 31;
                break;
            case 35:
                b = 36;
                break;
            case 38:
                b = 39;
                break;
            case 42:
                b = 43;
                break;
            case 48:
                b = 49;
                break;
            case 52:
                b = 53;
                break;
            case 56:
                b = 57;
                break;
            case 59:
                b = 60;
                break;
            case 61:
                b = 62;
                break;
            case 63:
                b = 64;
                break;
            case 65:
                b = 14;
                break;
            case 67:
                b = 16;
                break;
            case 70:
                b = 71;
                break;
            case 74:
                b = 75;
                break;
            case 78:
                b = 79;
                break;
            case 82:
                b = 83;
                break;
            case 85:
                b = 86;
                break;
            case 89:
                b = 90;
                break;
            case 93:
                b = 94;
                break;
            case 96:
                b = 97;
                break;
            case 100:
                b = 101;
                break;
            case 104:
                b = 105;
                break;
            case 108:
                b = 109;
                break;
            default:
                return;
        }
        this.text[i] = b;
    }

    /**
     * Shapes codes[0..length) in place, so length must not exceed codes.length. Codes from -23
     * to -1 are stepped over when finding the next letter, so they do not break a join between the
     * letters around them. Codes of 119 and above, or -32 and below, break joining on both sides.
     */
    public final void shape(byte[] codes, int length) {
        // Position of the letter shaped just before current. The step after the loop reads it to
        // decide the last letter's form.
        int previous = 0;
        // Marks at the end of the range are left as they are, so the search for the next letter
        // below never runs past the range.
        while (length > 1 && codes[length - 1] >= -23 && codes[length - 1] < 0) {
            length--;
        }
        // A range of zero or one code is returned untouched, even when trimming made it that
        // short, and in that case the text field is not assigned.
        if (length <= 1) {
            return;
        }
        this.text = codes;
        int current = 0;
        // prevJoins starts false because the first letter has nothing before it. nextJoins starts
        // true and is cleared just below if the follower breaks joining.
        boolean prevJoins = false;
        boolean nextJoins = true;
        int next = 1;
        // The first letter has no predecessor, so only its follower decides its form. Marks are
        // skipped to find it, as below; the last byte in range is not a mark.
        while (this.text[next] >= -23 && this.text[next] < 0) {
            next++;
        }
        // The follower refuses a join when it lies outside the shaping ranges or is 115. With both
        // flags false, the first letter then keeps its code, since no branch of the loop rewrites
        // it.
        if (this.text[next] >= 119 || this.text[next] <= -32 || isSpecialBreak(this.text[next])) {
            nextJoins = false;
        }
        // Each pass shapes current from the two flags, then moves current to next and recomputes
        // both flags for the new position. Example with {4, 4, 4} and length 3: position 0 becomes
        // initial 5, position 1 becomes medial 6, and the step after the loop makes position 2
        // final 41.
        while (current < length - 1) {
            // In the medial branch, a code whose base has no case, such as 34, is left as it is.
            if (prevJoins && nextJoins) {
                // joined on both sides
                switch (baseForm(this.text[current])) {
                    case -31:
                        this.text[current] = -30;
                        break;
                    case -29:
                        this.text[current] = -28;
                        break;
                    case -27:
                        this.text[current] = -26;
                        break;
                    case -25:
                        this.text[current] = -24;
                        break;
                    case 0:
                        this.text[current] = 1;
                        break;
                    case 4:
                        this.text[current] = 6;
                        break;
                    case 7:
                        this.text[current] = 47;
                        break;
                    case 10:
                        this.text[current] = 11;
                        break;
                    case 12:
                        this.text[current] = 13;
                        break;
                    case 20:
                        this.text[current] = 22;
                        break;
                    case 23:
                        this.text[current] = 25;
                        break;
                    case 26:
                        this.text[current] = 27;
                        break;
                    case 28:
                        this.text[current] = 114;
                        break;
                    case 30:
                        this.text[current] = 33;
                        break;
                    case 35:
                        this.text[current] = 37;
                        break;
                    case 38:
                        this.text[current] = 40;
                        break;
                    case 42:
                        this.text[current] = 45;
                        break;
                    case 48:
                        this.text[current] = 51;
                        break;
                    case 52:
                        this.text[current] = 55;
                        break;
                    case 56:
                        this.text[current] = 58;
                        break;
                    case 59:
                        this.text[current] = 60;
                        break;
                    case 61:
                        this.text[current] = 62;
                        break;
                    case 63:
                        this.text[current] = 64;
                        break;
                    case 65:
                        this.text[current] = 66;
                        break;
                    case 67:
                        this.text[current] = 69;
                        break;
                    case 70:
                        this.text[current] = 73;
                        break;
                    case 74:
                        this.text[current] = 77;
                        break;
                    case 78:
                        this.text[current] = 81;
                        break;
                    case 82:
                        this.text[current] = 17;
                        break;
                    case 85:
                        this.text[current] = 88;
                        break;
                    case 89:
                        this.text[current] = 92;
                        break;
                    case 93:
                        this.text[current] = 95;
                        break;
                    case 96:
                        this.text[current] = 99;
                        break;
                    case 100:
                        this.text[current] = 103;
                        break;
                    case 104:
                        this.text[current] = 107;
                        break;
                    case 108:
                        this.text[current] = 110;
                        break;
                    case 116:
                        this.text[current] = 118;
                        break;
                }
            } else if (!prevJoins && nextJoins) {
                // joined to the following letter only
                switch (baseForm(this.text[current])) {
                    case 4:
                        this.text[current] = 5;
                        break;
                    case 7:
                        this.text[current] = 8;
                        break;
                    case 20:
                        this.text[current] = 21;
                        break;
                    case 23:
                        this.text[current] = 24;
                        break;
                    case 28:
                        this.text[current] = 29;
                        break;
                    case 30:
                        this.text[current] = 32;
                        break;
                    case 35:
                        this.text[current] = 2;
                        break;
                    case 38:
                        this.text[current] = 3;
                        break;
                    case 42:
                        this.text[current] = 44;
                        break;
                    case 48:
                        this.text[current] = 50;
                        break;
                    case 52:
                        this.text[current] = 54;
                        break;
                    case 56:
                        this.text[current] = 9;
                        break;
                    case 65:
                        this.text[current] = 15;
                        break;
                    case 67:
                        this.text[current] = 68;
                        break;
                    case 70:
                        this.text[current] = 72;
                        break;
                    case 74:
                        this.text[current] = 76;
                        break;
                    case 78:
                        this.text[current] = 80;
                        break;
                    case 82:
                        this.text[current] = 84;
                        break;
                    case 85:
                        this.text[current] = 87;
                        break;
                    case 89:
                        this.text[current] = 91;
                        break;
                    case 93:
                        this.text[current] = 18;
                        break;
                    case 96:
                        this.text[current] = 98;
                        break;
                    case 100:
                        this.text[current] = 102;
                        break;
                    case 104:
                        this.text[current] = 106;
                        break;
                    case 108:
                        this.text[current] = 19;
                        break;
                    case 116:
                        this.text[current] = 117;
                        break;
                }
            } else if (prevJoins && !nextJoins) {
                // This gives the final form when only the previous letter joins. When neither side
                // joins, no branch runs and the byte is left unchanged.
                setFinalForm(current);
            }
            // previous must take current before current advances, because prevJoins below is
            // computed from the letter just shaped.
            previous = current;
            current = next;
            // Once next reaches length, current is the last letter in range, and the code after the
            // loop handles it.
            if (++next >= length) {
                // Leaving here skips the flag update, so the step after the loop repeats the join
                // test on previous directly.
                break;
            }
            // skip marks that do not take part in joining
            while (this.text[next] >= -23 && this.text[next] < 0) {
                next++;
            }
            // Tested on the already rewritten previous byte, against range and the non-joining
            // list.
            prevJoins = !(this.text[previous] >= 119 || this.text[previous] <= -32 || isNonJoining(this.text[previous]));
            // Tested on the raw follower against range and 115 only. So a follower such as 10,
            // which does not join forward, still accepts a join from the letter before it.
            nextJoins = this.text[next] < 119 && this.text[next] > -32 && !isSpecialBreak(this.text[next]);
        }
        // The last letter has no follower, so it can only take its final form, and only when the
        // letter before it joins forward. For example, with length = 2 and two joining letters,
        // position 0 gets its initial form inside the loop and position 1 gets its final form
        // here.
        if (this.text[previous] < 119 && this.text[previous] > -32 && !isNonJoining(this.text[previous])) {
            setFinalForm(current);
        }
    }
}
