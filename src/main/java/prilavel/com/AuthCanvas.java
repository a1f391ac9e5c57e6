/*
 * Runs a full-screen activation screen with four states: a startup text (2), a list of two
 * activation methods (4), a one-field form that sends the code by SMS (6), and a three-field form
 * handed to book.scrollbar.activate (5). Setting pendingInit makes the next paint call render(),
 * which draws the static parts once into book.mainMenu.buffer and builds the live list or form;
 * later paints copy that buffer and draw the live parts over it. A dialog, when shown, is painted
 * instead of the screen and takes every key, with the form stopped until closeDialog. Touch input
 * becomes key codes through book.pointerManager gestures and the on-screen keypad.
 * setActivationCode must run before state 5 or 6 is laid out, since render reads payload and the
 * validators read email.
 */
package prilavel.com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AuthCanvas extends Canvas {

    private MBook book;
    private VirtualKeypad keypad;
    private MessageDialog dialog;
    private InputForm form;
    private OptionList optionList;
    /**
     * The three field labels, measured with book.bitMixer for the label column and drawn beside
     * the form fields.
     */
    private final byte[] line1 = {};
    private final byte[] line2 = {};
    private final byte[] line3 = {};
    /**
     * One-based method chosen in the list: 1 leads to state 6, 2 to state 5.
     */
    private int choice = 1;
    private boolean dialogShown = false;
    /**
     * Field column widths from updateForm, for 16 and 15 characters per field, each capped to the
     * space between the margins.
     */
    private int width1;
    private int width2;
    private int lineHeight;
    private String userName = "";
    private String email;
    /**
     * Screen state: 2 startup text, 4 method list, 5 three-field form, 6 one-field form; paint,
     * keyPressed and handleOk all branch on it.
     */
    private byte state = 4;
    private int margin = 9;
    private int topY = Settings.titleTop;
    private boolean resetFlag = true;
    private byte[] payload;
    private boolean keypadVisible = false;
    /**
     * Title font line spacing held while it is forced to 16 in layout mode 0; render and paint
     * restore it from here.
     */
    private byte savedSpacing;
    private int payloadWidth;
    /**
     * Zero-based list row re-selected each time state 4 is laid out again, so going back from a
     * form keeps the earlier choice.
     */
    private short selectedIndex = 0;
    /**
     * While true, paint shows only the loading screen; render clears it when layout ends.
     */
    private boolean loading = false;
    /**
     * Tells paint to rebuild the layout before anything else is drawn.
     */
    private boolean pendingInit = true;
    private int iconX;
    private int iconY;
    /**
     * Kind of the open dialog, 0 when none; values 1 to 4 come from showDialog, and showWaiting
     * uses 3 so the cancel keys also stop the request.
     */
    private byte dialogType = 0;

    public AuthCanvas(MBook mBook) {
        setFullScreenMode(true);
        book = mBook;
        // The keypad and option list belong to book and are reused, so their mode and bounds are
        // set again on each layout.
        keypad = book.virtualKeypad;
        optionList = book.selectOption;
        new ViewHelper();
    }

    public final void showStartup() {
        showDialog((byte) 4, new byte[]{});
    }

    private void render() {
        // Each layout makes a new screen-sized image in the shared main menu buffer, so nothing
        // from an earlier state stays drawn.
        book.mainMenu.buffer = Image.createImage(Settings.screenWidth, Settings.screenHeight);
        Graphics g = book.mainMenu.buffer.getGraphics();
        book.mainMenu.paintBackground(g, false);
        book.mainMenu.drawTitle(g, 13);
        // Steps the loading screen on; it is stepped again once layout ends.
        book.loading.advance();
        if (state == 4) {
            byte[] title;
            if (Settings.layoutMode == 0) {
                title = new byte[]{};
            } else {
                title = new byte[]{};
            }
            drawText(title);
            book.titleFont.setGraphics(g);
            // In layout mode 0 the title is drawn ten pixels higher with spacing 16, then the
            // font's own spacing is put back so later text is not affected.
            if (Settings.layoutMode == 0) {
                byte spacing = book.titleFont.lineSpacing;
                book.titleFont.lineSpacing = 16;
                book.titleFont.setPosition(margin, topY - 10);
                book.titleFont.draw();
                book.titleFont.lineSpacing = spacing;
            } else {
                book.titleFont.setPosition(margin, topY);
                book.titleFont.draw();
            }
            book.mainMenu.paintSoftKeys(g, (byte) 5, (byte) 0, (byte) 3);
            optionList.setFont(Settings.listFont);
            optionList.setTextColor(Settings.listColor);
            // Two methods, single field and three fields; their labels stay hidden
            byte[][] options = {new byte[]{}, new byte[]{}};
            // List width is 180 in other modes, otherwise the screen less both side margins; e.g.
            // width 240 and sideMargin 10 give 220, placed at x = (240 - 220) / 2 = 10.
            short width = Settings.layoutMode != 0 ?
                    (short) 180 : (short) (Settings.screenWidth - (Settings.sideMargin << 1));
            if (Settings.layoutMode == 0) {
                optionList.setBounds(this, (short)
                                ((Settings.screenWidth - width) / 2),
                        (short) (book.titleFont.lineSpacing + topY + 10),
                        width, (short) 100, false, true);
            } else {
                optionList.setRows(this, options.length, false, true);
            }
            // Reset, then items, then selection, so the saved row is chosen from the new item set.
            optionList.reset();
            optionList.setItems(options);
            optionList.select(selectedIndex);
        } else if (state == 2) {
            byte[] modeText = {};
            drawText(modeText);
            book.titleFont.setGraphics(g);
            book.titleFont.setPosition(margin, topY);
            book.titleFont.draw();
            book.mainMenu.paintSoftKeys(g, (byte) 1, (byte) 0, (byte) 2);
        } else if (state == 5) {
            // state 5: three-field form
            updateForm();
            byte[] instruction = {};
            drawText(instruction);
            book.titleFont.setGraphics(g);
            int formTop;
            if (Settings.layoutMode == 0) {
                book.titleFont.setPosition(margin, topY - 10);
                book.titleFont.draw();
                // formTop is the first line under the wrapped instruction text, from the line
                // count that drawText's format left in the font.
                formTop = topY - 10 + (book.titleFont.lineCount * book.titleFont.lineSpacing);
            } else {
                book.titleFont.setPosition(margin, topY);
                book.titleFont.draw();
                formTop = topY + (book.titleFont.lineCount * book.titleFont.lineSpacing);
            }
            // The payload line gets the full screen width so it is not wrapped at the margins;
            // drawText sets the narrower length again for the labels.
            book.titleFont.setLineLength(Settings.screenWidth);
            book.titleFont.setText(payload, 0, payload.length);
            // The x given is minus the half of the free width, e.g. width 240 and payloadWidth 100
            // give -70.
            book.titleFont.setPosition((-((Settings.screenWidth - payloadWidth) / 2)),
                    formTop);
            book.titleFont.draw();
            // Vertical space left under three label lines, above the soft keys and one spare line,
            // is split into four equal gaps; e.g. height 320, softKeyHeight 30, spacing 16,
            // formTop 100 give (320 - 46 - 148) / 4 = 31.
            int fieldSpacing = (Settings.screenHeight - (Settings.softKeyHeight
                    + book.titleFont.lineSpacing)
                    - (formTop + (book.titleFont.lineSpacing * 3))) / 4;
            int shift;
            g.setFont(form.getFont());
            int divider = 5;
            int line1Width = book.bitMixer.stringWidth(line1, 0, line1.length);
            int line2Width = book.bitMixer.stringWidth(line2, 0, line2.length);
            int line3Width = book.bitMixer.stringWidth(line3, 0, line3.length);
            // labelWidth is the widest of the three labels, so all fields start in one column.
            int labelWidth = line1Width < line2Width ?
                    line2Width : line1Width;
            labelWidth = labelWidth < line3Width ?
                    line3Width : labelWidth;
            int fieldColumnWidth = width2 > width1 ? width2 : width1;
            // If labels, a 5-pixel gap and fields overflow the margins, the field column shrinks
            // by the excess; e.g. width 240 leaves 222, and 200 + 40 + 5 = 245 cuts the fields to
            // 177.
            if (fieldColumnWidth + labelWidth + divider >
                    (Settings.screenWidth - (margin << 1))) {
                fieldColumnWidth -= fieldColumnWidth + labelWidth +
                        divider - (Settings.screenWidth - (margin << 1));
            }
            // divider is reused as the left offset that centers labels plus fields; with the
            // example above, (240 - 217) / 2 = 11 in integer division.
            divider = (Settings.screenWidth - (labelWidth + fieldColumnWidth)) / 2;
            drawText(line1);
            book.titleFont.setGraphics(g);
            book.titleFont.setPosition((-divider + (labelWidth / 2)),
                    formTop + (fieldSpacing * 1) + book.titleFont.lineSpacing);
            book.titleFont.draw();
            drawText(line2);
            book.titleFont.setPosition((-divider + (labelWidth / 2)),
                    formTop + (fieldSpacing * 2) + (2 * book.titleFont.lineSpacing));
            book.titleFont.draw();
            drawText(line3);
            book.titleFont.setPosition((-divider + (labelWidth / 2)),
                    formTop + (fieldSpacing * 3) + (3 * book.titleFont.lineSpacing));
            book.titleFont.draw();
            form.setFieldCount(3);
            form.setTitle("");
            form.setFocus(0);
            int fieldShift;
            // Difference between a text line and a field box (lineHeight + 4), halved and made
            // positive; e.g. spacing 16 and lineHeight 14 give (16 - 18) / 2 = -1, so fields move
            // down 1 pixel.
            shift = (book.titleFont.lineSpacing - lineHeight - 4) / 2;
            fieldShift = shift < 0 ? -shift : shift;
            // Field n sits on the row of label n, fieldSpacing * n plus n text lines under
            // formTop; the numbers 16, 15 and 11 passed here match the widths chosen above.
            form.addField(1, divider,
                    formTop + (fieldSpacing * 1) + book.titleFont.lineSpacing +
                            fieldShift,
                    fieldColumnWidth, lineHeight + 4, 16,
                    1);
            // Previous entries from Settings are put back in the first and third fields so a
            // return to this form keeps them.
            form.setText(Settings.serialCode, 0);
            form.addField(2, divider,
                    formTop + (fieldSpacing * 2) + (2 * book.titleFont.lineSpacing) +
                            fieldShift,
                    fieldColumnWidth, lineHeight + 4, 15,
                    1);
            form.addField(3, divider,
                    formTop + (fieldSpacing * 3) + (3 * book.titleFont.lineSpacing) +
                            fieldShift,
                    fieldColumnWidth, lineHeight + 4, 11,
                    1);
            form.setText(Settings.phoneNumber, 2);
            form.start();
            // Ends the forced spacing that updateForm began.
            if (Settings.layoutMode == 0) {
                book.titleFont.lineSpacing = savedSpacing;
            }
            book.mainMenu.paintSoftKeys(g, (byte) 1, (byte) 0, (byte) 3);
            // On touch screens the keypad icon is centered in the soft key bar, where taps can
            // reach it, and the keypad is put in mode 0 for this form.
            if (Settings.touchScreen) {
                iconX =
                        ((Settings.screenWidth - Settings.keypadIcon.getWidth()) / 2);
                iconY =
                        (Settings.screenHeight - Settings.softKeyHeight +
                                ((Settings.softKeyHeight - Settings.keypadIcon.getHeight()) / 2));
                keypad.setMode((byte) 0, this, false);
                g.drawImage(Settings.keypadIcon, iconX, iconY, 0);
            }
        } else if (state == 6) {
            // state 6: single-field form
            updateForm();
            byte[] note = {};
            drawText(note);
            book.titleFont.setGraphics(g);
            book.titleFont.setPosition(margin, topY);
            book.titleFont.draw();
            int formTop = topY +
                    (book.titleFont.lineCount * book.titleFont.lineSpacing);
            book.titleFont.setLineLength(Settings.screenWidth);
            book.titleFont.setText(payload, 0, payload.length);
            book.titleFont.setPosition(
                    (-((Settings.screenWidth - payloadWidth) / 2)), formTop
            );
            book.titleFont.draw();
            g.setFont(form.getFont());
            // One field here, so the space under the payload, less two lines with 4 pixels each
            // and fixed gaps, is split into three parts and the first part places the label and
            // field.
            int fieldSpacing = (Settings.screenHeight - (Settings.softKeyHeight + 6) - formTop -
                    ((book.titleFont.lineSpacing + 4) << 1) - 8) / 3;
            int labelWidth = book.bitMixer.stringWidth(line1, 0, line1.length);
            // Same overflow rule as the three-field form, with the 5-pixel gap written inline.
            int fieldWidth = width2 > width1 ? width2 : width1;
            if (fieldWidth + labelWidth + 5 >
                    Settings.screenWidth - (margin << 1)) {
                fieldWidth -= fieldWidth + labelWidth + 5 -
                        (Settings.screenWidth - (margin << 1));
            }
            int xShift = (Settings.screenWidth - (labelWidth + fieldWidth)) / 2;
            drawText(line1);
            book.titleFont.setGraphics(g);
            book.titleFont.setPosition(
                    -xShift + labelWidth / 2,
                    formTop +
                            book.titleFont.lineSpacing + fieldSpacing - 5
            );
            book.titleFont.draw();
            form.setFieldCount(1);
            form.setFocus(0);
            int fieldShift;
            int shift = (book.titleFont.lineSpacing - lineHeight - 4) / 2;
            fieldShift = shift < 0 ? -shift : shift;
            form.addField(1, xShift,
                    formTop +
                            book.titleFont.lineSpacing + fieldSpacing + fieldShift - 5,
                    fieldWidth, lineHeight + 4, 16,
                    1);
            form.setText(Settings.serialCode, 0);
            form.start();
            if (Settings.layoutMode == 0) {
                book.titleFont.lineSpacing = savedSpacing;
            }
            book.mainMenu.paintSoftKeys(g, (byte) 1, (byte) 0, (byte) 3);
            if (Settings.touchScreen) {
                iconX = (
                        (Settings.screenWidth - Settings.keypadIcon.getWidth()) / 2);
                iconY = (
                        (Settings.screenHeight - Settings.softKeyHeight) +
                                ((Settings.softKeyHeight - Settings.keypadIcon.getHeight()) / 2));
                keypad.setMode((byte) 1, this, false);
                g.drawImage(Settings.keypadIcon, iconX, iconY, 0);
            }
        }
        // Clearing loading and pendingInit before the forced repaint lets paint copy the new
        // buffer rather than lay out again.
        book.loading.advance();
        loading = false;
        pendingInit = false;
        repaint();
        serviceRepaints();
    }

    private void updateForm() {
        // A new InputForm on each layout, so fields from an earlier state never remain; width1,
        // width2 and lineHeight are read from it right after.
        form = new InputForm(book);
        form.setOwner(this);
        if (Settings.layoutMode == 0) {
            savedSpacing = book.titleFont.lineSpacing;
            book.titleFont.lineSpacing = 16;
        }
        // e.g. a maxLength of 16 gives 5 + 256 = 261, capped to 222 on a 240-pixel screen with
        // margin 9.
        width1 = 5 + (16 * form.maxLength());
        if (width1 > Settings.screenWidth - (margin << 1)) {
            width1 = Settings.screenWidth - (margin << 1);
        }
        width2 = 5 + (15 * form.maxLength());
        if (width2 > Settings.screenWidth - (margin << 1)) {
            width2 = Settings.screenWidth - (margin << 1);
        }
        lineHeight = form.fieldHeight();
    }

    /**
     * Only changes the state; the caller must ask for a repaint or layout for it to show.
     */
    public final void showMainMenu() {
        state = 2;
    }

    /**
     * Takes the activation code that startup read back (kept in email, which the SMS and the
     * activation send) and shows the method list.
     */
    public final void setActivationCode(String email) {
        this.email = email;
        // A nonzero bluetoothBusy adds two fixed bytes after the code, and in handleOk it also
        // drops the dot before the code in the SMS.
        byte alterMode = book.managePass.bluetoothBusy;
        if (alterMode == 0) {
            byte[] label = {};
            byte[] value = TextCodec.encode(email);
            payload = new byte[label.length + value.length];
            System.arraycopy(label, 0, payload, 0, label.length);
            System.arraycopy(value, 0, payload, label.length, value.length);
        } else {
            byte[] label = {};
            byte[] suffix = {-122, -122};
            byte[] value = TextCodec.encode(email);
            payload = new byte[label.length + value.length + suffix.length];
            System.arraycopy(label, 0, payload, 0, label.length);
            System.arraycopy(value, 0, payload, label.length, value.length);
            System.arraycopy(suffix, 0, payload,
                    label.length + value.length, suffix.length);
        }
        // Measured once here so render can center the payload line with payloadWidth.
        payloadWidth = book.bitMixer.stringWidth(payload, 0, payload.length);
        state = 4;
        // The method list is laid out anew on the next paint, with the new payload.
        pendingInit = true;
        repaint();
    }

    protected final void paint(Graphics g) {
        // Paint order: loading screen, then a pending layout, then a dialog, then the buffered
        // screen with its live parts.
        if (loading) {
            book.loading.paint(g);
            return;
        }
        if (pendingInit) {
            // loading is set before render so repaints it asks for in the meantime only draw the
            // loading screen.
            loading = true;
            book.loading.show(this, 6);
            render();
            return;
        }
        if (dialogShown) {
            dialog.paint(g);
            return;
        }
        if (state == 4) {
            g.drawImage(book.mainMenu.buffer, 0, 0, 0);
            optionList.paintPopup(g);
        } else if (state == 2) {
            g.drawImage(book.mainMenu.buffer, 0, 0, 0);
        } else if (state == 5) {
            g.drawImage(book.mainMenu.buffer, 0, 0, 0);
            // The form paints with the same forced spacing it was laid out with, and the font's
            // own spacing is put back after.
            if (Settings.layoutMode == 0) {
                savedSpacing = book.titleFont.lineSpacing;
                book.titleFont.lineSpacing = 16;
            }
            form.paint(g);
            if (Settings.layoutMode == 0) {
                book.titleFont.lineSpacing = savedSpacing;
            }
        } else if (state == 6) {
            g.drawImage(book.mainMenu.buffer, 0, 0, 0);
            if (Settings.layoutMode == 0) {
                savedSpacing = book.titleFont.lineSpacing;
                book.titleFont.lineSpacing = 16;
            }
            form.paint(g);
            if (Settings.layoutMode == 0) {
                book.titleFont.lineSpacing = savedSpacing;
            }
        }
        // Keypad goes last, over the form.
        if (keypadVisible) {
            keypad.paint(g);
        }
    }

    public final void showWarning() {
        showDialog((byte) 2, new byte[]{});
    }

    public final void showNoCodeWarning() {
        showDialog((byte) 2, new byte[]{});
    }

    /**
     * The wait box while LoadingThread asks the server; the right soft key cancels the request.
     */
    public final void showWaiting() {
        dialog = new MessageDialog(book);
        dialogShown = true;
        dialogType = 3;
        // The form is stopped so it takes no input while the wait box is up; closeDialog starts it
        // again.
        form.stop();
        dialog.show(this, (byte) 14, new byte[]{}, (byte) 1, (byte) 4, 0);
    }

    /**
     * Takes the wait box away, unless the user already closed it.
     */
    public final void hideWaiting() {
        // A cancel key may already have closed the dialog, in which case there is nothing to take
        // away.
        if (dialogShown) {
            dialog.dismiss();
            closeDialog();
        }
    }

    /**
     * Lays the screen out again, after an activation.
     */
    public final void refresh() {
        pendingInit = true;
        repaint();
    }

    private void drawText(byte[] text) {
        // Wraps at the screen width less both margins and keeps no more lines than fit the screen;
        // callers then set graphics, position and draw.
        book.titleFont.setLineLength((Settings.screenWidth - (margin << 1)));
        book.titleFont.setMaxLines(Settings.screenHeight / book.titleFont.lineSpacing);
        book.titleFont.setText(text, 0, text.length);
        book.titleFont.format();
    }

    private void updateKeypad() {
        // After a focus change the touch keypad goes back to mode 1 with its first key selected.
        if (Settings.touchScreen) {
            keypad.setMode((byte) 1, this, false);
            keypad.select(0);
        }
    }

    protected final void keyPressed(int key) {
        // While a dialog is shown every key goes to it and nothing reaches the screen below.
        if (dialogShown) {
            switch (dialogType) {
                case 1:
                case 2:
                case 3:
                    switch (key) {
                        // For types 1 to 3 these keys dismiss the dialog and stop the pending
                        // request with stopLoading; -6, -5 and -21 only close it.
                        case -7:
                        case -11:
                        case -22:
                            dialog.dismiss();
                            book.managePass.stopLoading();
                            closeDialog();
                            repaint();
                            return;
                        case -6:
                        case -5:
                        case -21:
                            closeDialog();
                            repaint();
                            return;
                    }
                    return;
                case 4:
                    switch (key) {
                        case -7:
                        case -5:
                        case -11:
                        case -22:
                            dialog.dismiss();
                            closeDialog();
                            repaint();
                            return;
                    }
                    return;
            }
            return;
        }
        // -1 and -2 move through the list in state 4 or between form fields in states 5 and 6.
        if (key == -1) {
            if (state == 4) {
                optionList.moveUp();
                repaint();
            } else if (state == 6 || state == 5) {
                form.handleKey(-1);
                updateKeypad();
            }
            repaint();
            return;
        }
        if (key == -2) {
            if (state == 4) {
                optionList.moveDown();
                repaint();
            } else if (state == 6 || state == 5) {
                form.handleKey(-2);
                updateKeypad();
            }
            repaint();
            return;
        }
        // -7 goes back: from startup text or the list to the main menu, from a form to the list
        // with a new layout.
        if (key == -7) {
            if (state == 2) {
                book.setCurrent(book.mainMenu);
            } else if (state != 4) {
                if (state == 6 || state == 5) {
                    pendingInit = true;
                    form.stop();
                    form = null;
                    if (form != null) {
                        form.stop();
                        form = null;
                    }
                    resetFlag = true;
                    state = 4;
                    keypadVisible = false;
                    repaint();
                }
            } else {
                // pendingInit is set so the list is laid out again when this screen is next shown.
                pendingInit = true;
                book.setCurrent(book.mainMenu);
            }
            return;
        } else if (key == -5) {
            // On touch screens -5 in a form shows or hides the keypad, so there the form is
            // confirmed with -6, -11 or a soft key gesture.
            if (Settings.touchScreen && (state == 5 || state == 6)) {
                keypadVisible = !keypadVisible;
                updateKeypad();
            } else {
                handleOk();
                return;
            }
        } else if (key == -6 || key == -11) {
            handleOk();
            return;
        } else if (key > 0 || key == -8) {
            if (state == 6 || state == 5) {
                form.handleKey(key);
            }
        } else {
            return;
        }
        repaint();
    }

    private void handleOk() {
        if (state == 2) {
            // From the startup text, OK hands control back to book.managePass.startup.
            book.managePass.startup();
            repaint();
        } else if (state == 4) {
            resetFlag = true;
            // The list index is zero-based; choice is one-based and selectedIndex keeps the row
            // for the next layout.
            choice = optionList.getSelectedIndex() + 1;
            selectedIndex = (short) (choice - 1);
            if (choice == 1) {
                pendingInit = true;
                state = 6;
                if (Settings.touchScreen) {
                    keypad.setMode((byte) 0, this, false);
                }
            } else if (choice == 2) {
                pendingInit = true;
                state = 5;
                if (Settings.touchScreen) {
                    keypad.setMode((byte) 0, this, false);
                }
            }
            repaint();
        } else {
            SmsSender smsSender;
            if (state == 5) {
                // Three-field checks in order: the code from validateCode, at least 6 characters
                // in the second field, then a third field of 11 characters that begins with "09"
                // or of more than 11 characters.
                if (!validateCode()) {
                    showDialog((byte) 1, new byte[]{});
                } else if (form.getText(1).length() < 6) {
                    showDialog((byte) 2, new byte[]{});
                } else if (form.getText(2).length() < 11 || (form.getText(2).length() == 11
                        && form.getText(2).substring(0, 2).compareTo("09") != 0)) {
                    if (form.getText(2).length() < 11) {
                        showDialog((byte) 3, new byte[]{});
                    } else {
                        showDialog((byte) 3, new byte[]{});
                    }
                    form.stop();
                } else {
                    if (form.getText(1).length() < 6) return;
                    // Only after every check are the name upper-cased, the code stored in Settings
                    // and all four values passed to activate.
                    userName = form.getText(1).toUpperCase();
                    email = email.trim();
                    Settings.phoneNumber = form.getText(2);
                    Settings.serialCode = form.getText(0).toUpperCase();
                    book.scrollbar.activate(userName, email, Settings.serialCode,
                            form.getText(2));
                }
            } else if (state == 6) {
                if (!validateCode()) {
                    showDialog((byte) 1, new byte[]{});
                    return;
                }
                // One-field method: the code goes out as an SMS, with book.managePass as listener,
                // to Settings.smsNumber on Settings.smsPort.
                try {
                    smsSender = new SmsSender();
                    RecordStoreHelper managePass = book.managePass;
                    smsSender.setListener(managePass, (byte) 0);
                    smsSender.setHost(Settings.smsNumber);
                    String code = form.getText(0).toUpperCase();
                    Settings.serialCode = code.toUpperCase();
                    // This local email shadows the field; emailName below reads this.email, the
                    // activation code from setActivationCode.
                    String email = new StringBuffer().append("Kateb$$").
                            append(code).toString();
                    byte alterMode = book.managePass.bluetoothBusy;
                    // Text sent is a fixed prefix, the code, a dot only when bluetoothBusy is 0,
                    // this.email, "@" and Settings.appCode; e.g. code ABCD and this.email 1234
                    // give the prefix, ABCD.1234@ and appCode.
                    String emailName = alterMode == 0
                            ? new StringBuffer().append(".").append(this.email).append("@").
                            append(Settings.appCode).toString()
                            :
                            new StringBuffer().append("").append(this.email).append("@").
                                    append(Settings.appCode).toString();
                    smsSender.setPayload(
                            new StringBuffer().
                                    append(email).append(emailName).toString());
                    smsSender.setPort(Settings.smsPort);
                    smsSender.start();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Codes shorter than 16 characters fail; at exactly 16, characters 3, 6, 9 and 12 must match
     * the first four of the stored code, e.g. stored 1234 needs positions 3, 6, 9, 12 to read 1,
     * 2, 3, 4.
     */
    private boolean validateCode() {
        RecordStoreHelper managePass = book.managePass;
        boolean validRecord = true;
        String storedCode = email.toUpperCase();
        String inputCode = form.getText(0).toUpperCase();
        if (inputCode.length() < 16) {
            return false;
        }
        if (inputCode.length() == 16 &&
                (inputCode.charAt(3) != storedCode.charAt(0) ||
                        inputCode.charAt(6) != storedCode.charAt(1) ||
                        inputCode.charAt(9) != storedCode.charAt(2) ||
                        inputCode.charAt(12) != storedCode.charAt(3))) {
            validRecord = false;
        }
        return validRecord;
    }

    private void showDialog(byte type, byte[] message) {
        dialog = new MessageDialog(book);
        dialogShown = true;
        dialogType = type;
        // Only the form states have a live form to stop; it takes no input until closeDialog
        // restarts it.
        if (state == 6 || state == 5) {
            form.stop();
        }
        // Type 1 is the bad-code message, 2 and 3 share one button setup, 4 is the startup
        // message; each gets a different pair of show arguments.
        switch (type) {
            case 1:
                dialog.show(this, (byte) 14, message, (byte) 2, (byte) 1, 0);
                break;
            case 2:
            case 3:
                dialog.show(this, (byte) 14, message, (byte) 1, (byte) 1, 0);
                break;
            case 4:
                dialog.show(this, (byte) 14, message, (byte) 2, (byte) 2, 0);
                break;
        }
    }

    /**
     * Resets the dialog fields so paint and keyPressed go back to the screen, and starts the form
     * again.
     */
    public final void closeDialog() {
        dialog = null;
        dialogType = 0;
        dialogShown = false;
        form.start();
    }

    protected final void pointerPressed(int x, int y) {
        // Every press goes to pointerManager first so it can later tell a tap from a drag or soft
        // key gesture.
        book.pointerManager.pressed(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        book.pointerManager.released(x, y);
        // A keypad key other than hide, shift or space is sent on as a key press and ends the
        // event; those three fall through to gesture handling.
        if (keypadVisible) {
            short key = keypad.keyAt(x, y);
            if (key != VirtualKeypad.HIDE) {
                if (key != VirtualKeypad.SHIFT) {
                    if (key != VirtualKeypad.SPACE) {
                        keyPressed(key);
                        return;
                    }
                }
            }
        }
        switch (book.pointerManager.getGesture()) {
            // Gesture 20 is a tap: on the list a tap on the selected row acts as -5, a tap on
            // another row only repaints, and a tap outside any row, where itemAt gives -1, does
            // nothing.
            case 20:
                if (state == 4) {
                    short selected = optionList.getSelectedIndex();
                    int clickedIndex = optionList.itemAt(x, y);
                    if (clickedIndex != -1) {
                        if (clickedIndex == selected) {
                            keyPressed(-5);
                        } else {
                            repaint();
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    // In a form, tapping field n focuses it at index n - 1, or, if it already has
                    // focus, acts as -5 and so toggles the keypad on touch screens.
                    int fieldX1 = form.getFieldX(1);
                    int fieldY1 = form.getFieldY(1);
                    if (x > fieldX1 && y > fieldY1
                            && x < fieldX1 + form.getFieldWidth(1)
                            && y < fieldY1 + form.getFieldHeight(1)) {
                        if (form.getFocus() + 1 == 1) {
                            keyPressed(-5);
                        } else {
                            form.setFocus(0);
                            updateKeypad();
                        }
                        return;
                    }
                    int fieldX2 = form.getFieldX(2);
                    int fieldY2 = form.getFieldY(2);
                    if (x > fieldX2 && y > fieldY2
                            && x < fieldX2 + form.getFieldWidth(2)
                            && y < fieldY2 + form.getFieldHeight(2)) {
                        if (form.getFocus() + 1 == 2) {
                            keyPressed(-5);
                        } else {
                            form.setFocus(1);
                            updateKeypad();
                        }
                        return;
                    }
                    int fieldX3 = form.getFieldX(3);
                    int fieldY3 = form.getFieldY(3);
                    if (x > fieldX3 && y > fieldY3
                            && x < fieldX3 + form.getFieldWidth(3)
                            && y < fieldY3 + form.getFieldHeight(3)) {
                        if (form.getFocus() + 1 == 3) {
                            keyPressed(-5);
                        } else {
                            form.setFocus(2);
                            updateKeypad();
                        }
                        return;
                    }
                }
                return;
            // Gestures 31, 32 and 33 stand for -6, -5 and -7 and take the same paths as those
            // keys.
            case 31:
                keyPressed(-6);
                return;
            case 32:
                keyPressed(-5);
                return;
            case 33:
                keyPressed(-7);
                return;
        }
    }

    protected final void pointerDragged(int x, int y) {
        book.pointerManager.dragged(x, y);
        // Drag gestures 21 to 24 become the key codes -2, -4, -1 and -3; only -1 and -2 have an
        // effect in keyPressed.
        switch (book.pointerManager.getGesture()) {
            case 21:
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
        }
    }

    protected final void sizeChanged(int w, int h) {
        // Layout is redone only if this screen is current, no layout is pending, and the new size
        // swaps the stored width and height, e.g. 240 by 320 becoming 320 by 240.
        if (book.getCurrentDisplay() != this || w != Settings.screenHeight ||
                h != Settings.screenWidth || pendingInit) return;
        loading = true;
        // The main menu is resized first so render builds the new buffer at the new size.
        book.mainMenu.resize(w, h, this);
        book.loading.advance();
        render();
        loading = false;
        repaint();
        serviceRepaints();
    }
}
