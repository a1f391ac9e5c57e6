/*
 * Drives the activation canvas through the emulator. Helpers build an AuthCanvas that already
 * holds the activation code, clear and type fields key by key, and check which dialog the OK key
 * raises. The tests cover the single-field serial and its SMS, an SMS that cannot be delivered,
 * the three-field form, touch taps and drags, and InputForm's cursor blink. Book and Settings are
 * shared with every test class, so each changed Settings field is put back in a finally block.
 */
package prilavel.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;


import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Activation (the licence stays in force), and InputForm's blinking cursor.
 */
public class ActivationTest {

    /**
     * SERIAL is 16 characters, so its first 15 make the too-short case; CODE is what behindStartup
     * hands to setActivationCode.
     */
    private static final String CODE = "7319", SERIAL = "abc7de3fg1hi9jkl"; // 3,6,9,12 give the code
    private static MBook book;

    @BeforeClass
    public static void start() throws Exception {
        // Started before Host.book(), so it is running before the emulator starts MBook.
        com.intel.bluetooth.rmi.Server.start(null);
        book = Host.book();
        // The intro's end builds the main menu and loading screen that AuthCanvas draws on.
        Host.menu();
    }

    // What startup does once it has the activation code: the method list.
    static AuthCanvas behindStartup() throws Exception {
        AuthCanvas auth = new AuthCanvas(book);
        book.managePass.canvas = auth;
        auth.setActivationCode(CODE);
        Host.paint(auth);
        return auth;
    }

    static void type(AuthCanvas auth, String text) {
        // Sixteen deletes (-8) empty a field as long as the serial, so each call replaces the text
        // rather than adding to it; each character then goes in as its own key code.
        for (int i = 0; i < 16; i++) {
            auth.keyPressed(-8);
        }
        for (int i = 0; i < text.length(); i++) {
            auth.keyPressed(text.charAt(i));
        }
    }

    static void okGivesDialog(AuthCanvas auth, int type, String why) throws Exception {
        // -6 is OK; the dialog flag and type are read by reflection, and -5 then closes the dialog
        // so the next check starts on the form.
        auth.keyPressed(-6);
        assertEquals(why, Boolean.TRUE, Host.field(auth, "dialogShown"));
        assertEquals(why, Byte.valueOf((byte) type), Host.field(auth, "dialogType"));
        auth.keyPressed(-5);
    }

    static void fill(AuthCanvas auth, String serial, String name, String phone) {
        // Two -1 presses reach the first field from the third, where the previous fill ends; each
        // -2 then moves one field down, to the name and then the phone.
        auth.keyPressed(-1);
        auth.keyPressed(-1);
        type(auth, serial);
        auth.keyPressed(-2);
        type(auth, name);
        auth.keyPressed(-2);
        type(auth, phone);
    }

    static void tap(AuthCanvas auth, int x, int y) {
        // A press and a release at the same point, so no drag happens in between.
        auth.pointerPressed(x, y);
        auth.pointerReleased(x, y);
    }

    @Test
    public void okOnTheActivationItemStopsAtTheHiddenDeviceCodeStep() throws Exception {
        book.mainMenu.open(MainMenu.ITEM_ACTIVATION);
        AuthCanvas auth = (AuthCanvas) Host.shownAfter(AuthCanvas.class);
        try {
            // The OK press is expected to end in a NullPointerException whose top frame is
            // ScrollIndicator.computeCode; the asserts after it check that nothing was stored and
            // that the same canvas is still shown.
            auth.keyPressed(-6);
            fail("startup found no Bluetooth address or passed the device-code step");
        } catch (NullPointerException e) {
            StackTraceElement top = e.getStackTrace()[0];
            assertEquals("ScrollIndicator.computeCode", top.getClassName().replaceAll(".*\\.", "") + "." + top.getMethodName());
        }
        assertEquals("no activation stored", 0, book.managePass.store.getNumRecords());
        assertSame(auth, book.getCurrentDisplay());
    }

    @Test
    public void theSingleFieldSerialIsCheckedThenSentAndTheServerRefuses() throws Exception {
        String saved = Settings.serialCode;
        try {
            AuthCanvas auth = behindStartup();
            auth.keyPressed(-5); // item 0: the single field
            Host.paint(auth);
            type(auth, "abc7de3fg1hi9jk");
            okGivesDialog(auth, 1, "too short");
            // Each pass puts 'x' at one of positions 3, 6, 9 and 12, where the serial must match
            // CODE, and expects dialog 1.
            for (int p = 3; p <= 12; p += 3) {
                type(auth, SERIAL.substring(0, p) + "x" + SERIAL.substring(p + 1));
                okGivesDialog(auth, 1, "position " + p + " does not match the code");
            }
            // Messages recorded before this OK press are skipped in the search below.
            int sent = prilavel.stubs.StandIns.messages().size();
            type(auth, SERIAL);
            auth.keyPressed(-6);
            final AuthCanvas a = auth;
            Host.waitFor(new Host.Condition() {
                public boolean met() throws Exception {
                    return Host.field(a, "dialogType").equals(Byte.valueOf((byte) 2));
                }
            });
            // The expected SMS goes to Settings.smsNumber with the serial in upper case, then CODE
            // and Settings.appCode; got keeps the last message seen, so a failure shows it.
            String want = Settings.smsNumber + " Kateb$$" + SERIAL.toUpperCase() + "." + CODE + "@" + Settings.appCode, got = "";
            for (int i = sent; i < prilavel.stubs.StandIns.messages().size(); i++) {
                String[] sms = (String[]) prilavel.stubs.StandIns.messages().elementAt(i);
                // Element 0 of a recorded message is compared with the number and element 2 with
                // the text.
                got = sms[0] + " " + sms[2];
                if (got.equals(want)) {
                    break;
                }
            }
            assertEquals(want, got);
        } finally {
            Settings.serialCode = saved;
        }
    }

    @Test
    public void aSerialWhoseSmsCannotBeSentShowsTheWarning() throws Exception {
        String saved = Settings.serialCode, centre = System.getProperty("sms.centre");
        // A socket bound to a free port and closed at once leaves a port with nothing listening,
        // so the SMS centre set there cannot be reached.
        java.net.ServerSocket gone = new java.net.ServerSocket(0);
        gone.close();
        System.setProperty("sms.centre", "http://localhost:" + gone.getLocalPort() + "/sms");
        try {
            AuthCanvas auth = behindStartup();
            auth.keyPressed(-5); // item 0: the single field
            Host.paint(auth);
            type(auth, SERIAL);
            auth.keyPressed(-6);
            Host.waitFor(() -> Host.field(auth, "dialogType").equals(Byte.valueOf((byte) 2)));
        } finally {
            Settings.serialCode = saved;
            System.setProperty("sms.centre", centre);
        }
    }

    @Test
    public void theThreeFieldFormChecksCodeNameAndPhone() throws Exception {
        String serial = Settings.serialCode, phone = Settings.phoneNumber;
        try {
            AuthCanvas auth = behindStartup();
            // -2 moves to item 1 and -5 opens it; state 5 is the three-field form.
            auth.keyPressed(-2); // item 1: the three fields
            auth.keyPressed(-5);
            assertEquals("the method list offers the three-field form", Byte.valueOf((byte) 5), Host.field(auth, "state"));
            Host.paint(auth);
            // This serial differs from SERIAL only at position 3, so the code check fails with
            // dialog 1.
            fill(auth, "abc8de3fg1hi9jkl", "ALIREZA", "09123456789");
            okGivesDialog(auth, 1, "code");
            // Each later fill breaks one field: a five-letter name gives dialog 2, and a ten-digit
            // phone or one not starting with 09 gives dialog 3.
            fill(auth, SERIAL, "ALIRE", "09123456789");
            okGivesDialog(auth, 2, "name under 6");
            fill(auth, SERIAL, "ALIREZ", "0912345678");
            okGivesDialog(auth, 3, "phone under 11");
            fill(auth, SERIAL, "ALIREZ", "08123456789");
            okGivesDialog(auth, 3, "phone not 09");
            fill(auth, SERIAL, "ALIREZ", "09123456789");
            // With every field valid, the OK press is expected to end in a NullPointerException
            // thrown in a method named activate.
            try {
                auth.keyPressed(-6);
                fail("activation passed");
            } catch (NullPointerException e) {
                assertEquals("activate", e.getStackTrace()[0].getMethodName());
            }
        } finally {
            Settings.serialCode = serial;
            Settings.phoneNumber = phone;
        }
    }

    @Test
    public void onATouchScreenTheKeypadTypesAndADragMovesTheSelection() throws Exception {
        boolean touch = Settings.touchScreen;
        String serial = Settings.serialCode;
        Settings.touchScreen = true;
        Settings.serialCode = "";
        try {
            AuthCanvas auth = behindStartup();
            // bar is the top of the soft key bar, so taps at bar + 5 land on the soft keys.
            int w = Settings.screenWidth, bar = Settings.screenHeight - Settings.softKeyHeight;
            tap(auth, w / 2, bar + 5); // middle soft key: OK, the single field
            Host.paint(auth);
            tap(auth, w / 2, bar + 5); // middle soft key: the keypad
            // The keypad's top is bar - 112 (four 28-pixel rows), so y = bar - 70 is 42 below it,
            // row 1; x = 3w/8 gives column 1 (x * 4 / w = 1.5, cut to 1), which makes index 5, the
            // '5' key.
            tap(auth, w * 3 / 8, bar - 70); // second row, second column: '5'
            assertEquals("5", ((InputForm) Host.field(auth, "form")).getText(0));
            tap(auth, w - 5, bar + 5); // right soft key: back to the method list
            Host.paint(auth);
            // A 40-pixel drag upward moves the method list's selection from 0 to 1, and its
            // release must not open the item.
            auth.pointerPressed(w / 2, 200);
            auth.pointerDragged(w / 2, 160);
            auth.pointerReleased(w / 2, 160);
            assertEquals("a drag up moves the list down", 1, book.selectOption.getSelectedIndex());
            assertEquals("a release after a drag is no tap", Byte.valueOf((byte) 4), Host.field(auth, "state"));
            // The option list's x and y are read by reflection; 2 pixels in from its corner lands
            // in its first row.
            int left = ((Integer) Host.field(book.selectOption, "x")).intValue() + 2;
            int row0 = ((Integer) Host.field(book.selectOption, "y")).intValue() + 2;
            tap(auth, left, row0);
            assertEquals("a tap selects the row under it", 0, book.selectOption.getSelectedIndex());
            assertEquals(Byte.valueOf((byte) 4), Host.field(auth, "state"));
            // The first tap on a row only selects it and leaves state 4, the method list; a second
            // tap on the same row confirms it.
            tap(auth, left, row0);
            assertEquals("a second tap confirms it: the single field", Byte.valueOf((byte) 6), Host.field(auth, "state"));
        } finally {
            Settings.touchScreen = touch;
            Settings.serialCode = serial;
        }
    }

    @Test
    public void redrawTaskBlinksTheCursor() throws Exception {
        InputForm form = new InputForm(book);
        form.setOwner(book.mainMenu);
        form.start();
        try {
            // Each of two rounds polls every 10 ms, for up to 600 ms, until the blink state
            // differs from the one read before, so both a show and a hide are seen.
            for (int flip = 0; flip < 2; flip++) {
                boolean before = InputForm.isBlinkState(form);
                long end = System.currentTimeMillis() + 600;
                while (InputForm.isBlinkState(form) == before && System.currentTimeMillis() < end) {
                    Thread.sleep(10);
                }
                assertEquals("flip " + flip + " within 600 ms", !before, InputForm.isBlinkState(form));
            }
        } finally {
            form.stop();
        }
    }
}
