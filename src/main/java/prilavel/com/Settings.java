package prilavel.com;

import javax.microedition.lcdui.Image;

/**
 * The program's shared settings. Defaults live here; MBook loads the saved ones at start and
 * SaveData stores them back.
 */
public final class Settings {

    // Screen and layout
    static int screenWidth = 240, screenHeight = 320;
    static int sideMargin = 12, topMargin = 20, bottomMargin = 30, titleTop = 40, padding = 6;
    static int softKeyHeight = 24;
    static byte layoutMode = 0;
    static boolean landscape = false;
    static boolean touchScreen = false;
    static Image keypadIcon;

    // Fonts: fontIndex picks the body size, titleStyle the title size
    static int fontIndex = 0, titleStyle = 0, listFont = 0, numberFontIndex = 0;
    static byte defaultTableMode = 0;

    // Colours
    static int selectedColor = 0xF0C040, normalColor = 0xFFFFFF, borderColor = 0x404040;
    static int scrollbarColor = 0x806040, scrollFillColor = 0x806040, scrollBorderColor = 0x404040;
    static int menuTextColor = 0x000000, menuBackColor = 0xF0E8D0, listColor = 0x000000;

    // Loading screen logo place
    static int loadX = 20, loadY = 60, loadW = 200;

    // Trial: dateMode 1 takes today as the reference date; codeA == codeB asks for registration
    static int trialDays = 30, dateMode = 1, codeA = 1, codeB = 1, resultCode = 1;
    static short[] dateParts = new short[3];

    // Activation and messaging; url and smsNumber point at this machine's stand-ins
    static String url = "http://localhost:8765/activate";
    static String requestUrl = "http://localhost:8765/request";
    static String smsNumber = "5550000", smsPort = "5000";
    static String appCode = "MB", version = "1", key = "", code = "";
    static String serialCode = "", phoneNumber = "", platformName = "", phoneModel = "";
    static String activeStateText = "1", activeFlagText = "1";
    static byte bluetoothBusy = 0;

    // Files and sound
    static String savePath = "", bookFolder = "MBook";
    static int audioFormat = 3, volume = 60;

    private Settings() {
    }
}
