/*
 * Starts the program once, filling Settings from the saved record and building the helpers that
 * screens reach through its public fields, then shows the three intro pages. SaveData and loadData
 * share one record layout in the record store, always in record 1: an int mode, three shorts of
 * date parts, an int result code and three UTF strings, in that order. finalexit writes that
 * record before the MIDlet ends.
 */
package prilavel.com;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet. It loads the saved settings, creates the parts the screens share and shows the
 * intro pages.
 */
public final class MBook extends MIDlet {

    public BitMixer bitMixer;
    public GlyphFont titleFont;
    public GlyphFont bodyFont;
    public LoadingScreen loading;
    public MainMenu mainMenu;
    public RecordStoreHelper managePass;
    public ScrollIndicator scrollbar;
    public OptionList selectOption;
    public VirtualKeypad virtualKeypad;
    public PointerManager pointerManager;

    private static final String STORE = "mbsettings";

    // The intro pages, one cover animation mode and one background colour a page
    private static final String[] PAGES = {"/mth.mm/mth.p1", "/mth.mm/mth.p2", "/mth.mm/mth.p3"};
    private static final int[] MODES = {0, 4, 10};
    private static final int[] COLORS = {0xFFFFFF, 0xF0E8D0, 0xFFFFFF};

    protected void startApp() {
        // startApp can run again after a pause; a non-null bitMixer marks the helpers as already
        // built, so they are not created twice.
        if (bitMixer != null) {
            return;
        }
        // Settings are loaded before any helper is built, so the helpers and the intro canvas see
        // the saved values.
        loadData();
        bitMixer = new BitMixer(this);
        bodyFont = new GlyphFont(this);
        bodyFont.load(Settings.fontIndex);
        managePass = new RecordStoreHelper(this);
        scrollbar = new ScrollIndicator(this);
        selectOption = new OptionList(this);
        virtualKeypad = new VirtualKeypad(this);
        pointerManager = new PointerManager();
        BookPageCanvas intro = new BookPageCanvas(this, PAGES, Settings.screenWidth, Settings.screenHeight, MODES);
        intro.setColors(COLORS);
        setCurrent(intro);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public final void setCurrent(Displayable displayable) {
        Display.getDisplay(this).setCurrent(displayable);
    }

    public final Displayable getCurrentDisplay() {
        return Display.getDisplay(this).getCurrent();
    }

    /**
     * Stores the settings that change at run time: the trial date and mode, the registration
     * result, the save folder and the activation entries.
     */
    public final void SaveData() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Once the reference date is taken it stays: later starts load mode 0 and keep it.
            out.writeInt(Settings.dateParts[0] == 0 ? Settings.dateMode : 0);
            for (int i = 0; i < 3; i++) {
                out.writeShort(Settings.dateParts[i]);
            }
            out.writeInt(Settings.resultCode);
            out.writeUTF(Settings.savePath);
            out.writeUTF(Settings.serialCode);
            out.writeUTF(Settings.phoneNumber);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            // In a new store the first added record gets ID 1, which setRecord here and getRecord
            // in loadData address later.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadData() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0) {
                // Fields are read in the order SaveData writes them; if a read fails partway, the
                // fields read before it keep their new values and the rest keep their defaults.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                Settings.dateMode = in.readInt();
                for (int i = 0; i < 3; i++) {
                    Settings.dateParts[i] = in.readShort();
                }
                Settings.resultCode = in.readInt();
                Settings.savePath = in.readUTF();
                Settings.serialCode = in.readUTF();
                Settings.phoneNumber = in.readUTF();
            }
            // An empty store is closed unread, leaving every default in Settings.
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void finalexit() {
        // Saving comes first, since notifyDestroyed ends the MIDlet.
        SaveData();
        destroyApp(true);
        notifyDestroyed();
    }
}
