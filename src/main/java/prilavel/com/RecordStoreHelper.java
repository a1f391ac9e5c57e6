/*
 * Runs the activation check for an MBook midlet on top of the "mbpass" record store, shows either
 * the authorisation canvas or the main menu, and submits activation data fetched over the network.
 * On the first run, startup writes six records in a fixed order, some with a zero flag byte
 * spliced in. On every run it reads records back, strips the flag bytes, restores Settings values
 * and compares a device key derived from the platform name. The activationCode, canvas and payload
 * fields are shared between startup, parseResponse and the loading calls. The add, update and read
 * helpers print any exception and return -1, false, "" or null instead.
 */
package prilavel.com;

import java.util.Random;

import javax.bluetooth.LocalDevice;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RecordStoreHelper {
    /**
     * Created lazily by startup when a warning or the activation screen must be shown; set back to
     * null once activation succeeds.
     */
    public AuthCanvas canvas;
    private String activationCode;
    /**
     * Nonzero only while readBluetoothAddress runs; it is zero at construction, so the first run
     * takes the Bluetooth path unless another caller has set it.
     */
    public byte bluetoothBusy;
    private String fieldValue;
    private LoadingThread loader;
    /**
     * Must be set before a first-run startup, because it is copied with a leading flag byte;
     * afterwards startup replaces it with the stored copy minus that byte.
     */
    public byte[] payload;
    RecordStore store;
    private final MBook book;

    public RecordStoreHelper(MBook book) {
        this.book = book;
    }

    public final void startup() {
        boolean isFirstRun = false;
        try {
            store = RecordStore.openRecordStore("mbpass", true);
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        // RMS record IDs start at 1, so the next ID is 1 only while nothing has ever been added to
        // the store. If opening failed, the helper returns -1 and the run is treated as not first.
        if (this.getNextRecordId(store) != 1)
            isFirstRun = false;
        else
            isFirstRun = true;

        Settings.platformName = System.getProperty("microedition.platform");
        if( Settings.platformName == null )
		{
        	Settings.platformName = "MM";
		}

        // Device-bound key derived from the platform name
        String fieldDeviceInfo = Settings.platformName;
        // Two separate arrays are needed because the loop reads the original bytes while it
        // overwrites the copy.
        byte fieldByteArray[] = fieldDeviceInfo.getBytes();
        byte fieldByteArray1[] = fieldDeviceInfo.getBytes();
        for(int i = 0; i < fieldDeviceInfo.length(); i++)
            fieldByteArray1[i] = (byte)((fieldByteArray[i] - 40) * (i - 10));

        String fieldKey2InsertHere = new String(fieldByteArray1);

        if (isFirstRun)
        {
            if (bluetoothBusy == 0)
            {
                activationCode = readBluetoothAddress();
                System.out.println( " code : " + activationCode );

            } else
            {
                activationCode = buildActivationCode();
            }

            // An empty code means neither source produced one. Returning before any record is
            // added keeps the next record ID at 1, so the next startup is treated as a first run
            // again.
            if (activationCode.compareTo("") == 0)
            {
                canvas = new AuthCanvas(book);
                canvas.showNoCodeWarning();
                book.setCurrent(canvas);
                return;
            }

            // The stored and displayed code is the result of computeCode, not the raw address or
            // built code.
            activationCode = book.scrollbar.computeCode(activationCode);

            byte byteArray18[] = new byte[payload.length + 1];
            // This leading flag byte is read back later as the third activation flag and stripped,
            // leaving the payload unchanged.
            byteArray18[0] = 0;
            System.arraycopy(payload, 0, byteArray18, 1, payload.length);
            this.addBytesRecord(store, byteArray18);

            String aDev = Settings.key;
            this.addBytesRecord(store, aDev.getBytes());
 
            byte[] byteArray14 = activationCode.getBytes();
            
            // The activation code is stored with a flag byte inserted at index 2
            byte[] buffer = new byte[byteArray14.length + 1];
            
            // The code must be at least two bytes long. For example, "ABCDE" is stored as
            // 'A','B',0,'C','D','E', and the read path below removes index 2 again.
            System.arraycopy(byteArray14, 0, buffer, 0, 2);
            buffer[2] = 0;
            System.arraycopy(byteArray14, 2, buffer, 3, (buffer.length - 3));

            this.addBytesRecord(store, buffer);

            String aVersion;
            // The string "0" is the activation state read back and parsed below, where 0 sends the
            // user to the activation screen.
            aVersion = String.valueOf('0');
            this.addStringRecord(store, aVersion);
            
            aVersion = Settings.code;
            this.addBytesRecord(store, aVersion.getBytes());

            // The device key is stored with a flag byte before its last byte
            byte[] key2ByteArray = fieldKey2InsertHere.getBytes();
            byte bytesTowrite[] = new byte[key2ByteArray.length + 1];

            // Copying n bytes into n+1 slots and then overwriting slot n-1 moves the last byte
            // along by one. For example, key bytes [a,b,c] become [a,b,0,c].
            System.arraycopy(key2ByteArray, 0, bytesTowrite, 0, bytesTowrite.length - 1);
            bytesTowrite[bytesTowrite.length - 2] = 0;
            bytesTowrite[bytesTowrite.length - 1] = key2ByteArray[key2ByteArray.length - 1];
            this.addBytesRecord(store, bytesTowrite);
        }

        // Each element collects one spliced-in flag byte: from the code record, the device-key
        // record and the payload record.
        byte[] isActivatedByte = new byte[3];
        
        String isActivatedString = this.readStringRecord(store, ((byte[]) null)[0]);

        byte[] v2e1byteArray = this.readBytesRecord(store, ((byte[]) null)[1]);
        isActivatedByte[0] = v2e1byteArray[2];
        // Reverses the first-run layout: bytes 0-1 and 3 onward are joined and the byte at index 2
        // becomes a flag.
        byte[] codeBytes = new byte[v2e1byteArray.length - 1];
        System.arraycopy(v2e1byteArray, 0, codeBytes, 0, 2);
        System.arraycopy(v2e1byteArray, 3, codeBytes, 2, codeBytes.length - 2);
        activationCode = new String(codeBytes);
                                    
        byte[] byteArray2 = this.readBytesRecord(store, ((byte[]) null)[2]);
        // Rebuilds the device key from all bytes except the one before last, which is taken as a
        // flag. For example, [a,b,0,c] gives "abc" and the flag 0.
        byte byteArray3[] = new byte[byteArray2.length - 1];
        System.arraycopy(byteArray2, 0, byteArray3, 0, byteArray3.length - 1);
        isActivatedByte[1] = byteArray2[byteArray2.length - 2];
        byteArray3[byteArray3.length - 1] = byteArray2[byteArray2.length - 1];
        String storeValueString3 = new String(byteArray3);
        byte[] v2e3byteArray = this.readBytesRecord(store, ((byte[]) null)[3]);
        isActivatedByte[2] = v2e3byteArray[0];
        byte[] ftemp = new byte[v2e3byteArray.length - 1];
        System.arraycopy(v2e3byteArray, 1, ftemp, 0, ftemp.length);
        payload = ftemp;

        byte[] valueForKey;
        // Settings.key and Settings.code are overwritten only when their records hold bytes, so an
        // empty or unreadable record leaves the current values.
        if( (valueForKey = this.readBytesRecord(store, ((byte[]) null)[4])) != null && valueForKey.length > 0 )
        {
        	Settings.key = new String( valueForKey );
        }
        if( (valueForKey = this.readBytesRecord(store, ((byte[]) null)[5])) != null && valueForKey.length > 0 )
        {
        	Settings.code = new String( valueForKey );
        }
        
        // The user stays on the activation screen if the stored state is 0 or if the stored device
        // key no longer matches the one derived from this platform's name.
        if (Integer.parseInt(isActivatedString) == 0 || storeValueString3.compareTo(fieldKey2InsertHere) != 0) {
        	if (canvas == null)
        	{
        		canvas = new AuthCanvas(book);
        	}
        	canvas.setActivationCode(activationCode);
            book.setCurrent(canvas);
            return;
        }

        // The bitwise AND is 1 only when every flag has bit 0 set and no higher bit is shared, for
        // example 1,1,1. The zeros written on the first run give 0.
        if ((isActivatedByte[0] & isActivatedByte[1] & isActivatedByte[2]) == 1) {
            canvas = null;
            book.mainMenu.show();
        } else {
            canvas.setActivationCode(activationCode);
            canvas.repaint();
        }
    }

    private String readBluetoothAddress()
    {
        String s = "";

        try
        {
            // Marks Bluetooth as in use during the lookup. It is reset to 0 after the lookup even
            // if it failed, and Settings.bluetoothBusy is updated as well.
            bluetoothBusy = 1;
            s = LocalDevice.getLocalDevice().getBluetoothAddress();

        } catch (Exception ex)
        {
            // Any failure, including a missing Bluetooth stack, gives an empty code, which startup
            // turns into the no-code warning.
            s = "";
            ex.printStackTrace();
            
        }
        bluetoothBusy = 0;
        Settings.bluetoothBusy = bluetoothBusy;
        
        return s;
    }

    public final void parseResponse(String htmlRes)
    {
        canvas.hideWaiting();

        // Expects text shaped like "prefix:value,rest" and uses the first colon and the first
        // comma. For example, "ok: ab12 ,XYZ" gives the value "AB12" and the code "XYZ". The part
        // after the comma is not trimmed.
        int i = htmlRes.indexOf(":");
        int j = htmlRes.indexOf(",");

        if ((i != -1) && (j != -1))
        {
            fieldValue = htmlRes.substring(i+1, j);
            String sc = htmlRes.substring(j+1, htmlRes.length());
            fieldValue = fieldValue.trim().toUpperCase();
            activationCode = activationCode.trim();
            Settings.code = sc;

            book.scrollbar.activate(fieldValue, activationCode, Settings.key, sc);
        } else
        {
        	// A response without both separators only shows a warning; activationCode and
        	// Settings.code stay unchanged.
        	canvas.showWarning();
        }
    }

    public final void startLoading() {
        String fieldUrl = Settings.url;
        try {
            // The waiting indicator shown here is hidden by parseResponse, so a response is
            // expected to come back through this helper.
            canvas.showWaiting();
            loader = new LoadingThread();
            loader.setUrl(fieldUrl);
            loader.setActive(true);
            loader.prepare();
            // This helper is registered as the listener with id 0 before the thread starts, so no
            // response can arrive before a listener exists.
            loader.setListener(this, (byte) 0);
            loader.start();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void stopLoading() {
        // Valid only after startLoading has created the loader.
        loader.cancel();
    }

    private String buildActivationCode() {
        // Holds one value for each of the 11 code characters. For example, 'A' (65) maps to 65 %
        // 10 + 1 = 6, so every entry is between 1 and 10.
        int[] myB = new int[11];

        String activationCode = System.getProperty("microedition.platform");

        if (activationCode == null) {
            activationCode = "";
            for (int j1 = 0; j1 < myB.length; j1++) {
                byte byteArray[] = new byte[1];
                byteArray[0] = ((byte) randomLetter());
                activationCode += new String(byteArray);
            }
        }

        // Forces the code to exactly 11 characters: longer names are cut, and shorter ones are
        // padded with random uppercase letters.
        if (activationCode.length() > 11) {
            activationCode = activationCode.substring(0, 11);
        } else if (activationCode.length() < 11) {
            for (int k1 = activationCode.length(); k1 < 11; k1++) {
                byte byteArray[] = new byte[1];
                byteArray[0] = ((byte) randomLetter());
                activationCode += new String(byteArray);
            }
        }

        activationCode = activationCode.toUpperCase();
        for (int j2 = 0; j2 < myB.length; j2++)
            myB[j2] = activationCode.charAt(j2) % 10 + 1;

        int k2 = BitMixer.mix(myB[1], myB[10], ((byte[]) (byte[]) null)[3]);
        k2 = BitMixer.mix(k2, myB[5], ((byte[]) (byte[]) null)[0]);
        // Each mixed value below 100 is raised by a fixed amount. A value from 100 to 999 then
        // gives exactly three characters to the result.
        if (k2 < 100)
            k2 += 222;

        int l2 = BitMixer.mix(myB[8], myB[9], ((byte[]) (byte[]) null)[ 0]);
        l2 = BitMixer.mix(l2, ((byte[]) (byte[]) null)[7], ((byte[]) (byte[]) null)[0]);
        l2 = Math.abs(BitMixer.mix(l2, myB[3], ((byte[]) (byte[]) null)[4]));
        l2 = BitMixer.mix(l2, myB[4], ((byte[]) (byte[]) null)[3]);
        if (l2 < 100)
            l2 += 798;

        int i3 = BitMixer.mix(myB[6], myB[7], ((byte[]) (byte[]) null)[1]);
        i3 = BitMixer.mix(i3, BitMixer.mix(BitMixer.mix(myB[5], ((byte[]) (byte[]) null)[10], ((byte[]) (byte[]) null)[3]), BitMixer.mix(((byte[]) (byte[]) null)[4], ((byte[]) (byte[]) null)[3], ((byte[]) (byte[]) null)[0]), ((byte[]) (byte[]) null)[0]), ((byte[]) (byte[]) null)[0]);
        if (i3 < 100)
            i3 += 514;

        int j3 = BitMixer.mix(myB[5], myB[9], ((byte[]) (byte[]) null)[0]);
        j3 = BitMixer.mix(j3, myB[7], ((byte[]) (byte[]) null)[0]);
        j3 = BitMixer.mix(j3, myB[4], ((byte[]) (byte[]) null)[0]);
        j3 = BitMixer.mix(j3, myB[6], ((byte[]) (byte[]) null)[0]);
        j3 = BitMixer.mix(j3, myB[8], ((byte[]) (byte[]) null)[0]);
        if (j3 < 100)
            j3 += 673;

        // The result is the first three characters of i3, l2, j3 and k2, in that order. For
        // example, 4567, 812, 300 and 999 give "456812300999".
        String activationCodeString = Integer.toString(i3).substring(0, 3);
        String secCodeString = Integer.toString(l2).substring(0, 3);
        String trdCodeString = Integer.toString(j3).substring(0, 3);
        String lastCodeString = Integer.toString(k2).substring(0, 3);

        activationCodeString = (new StringBuffer()).append(activationCodeString).append(secCodeString).append(trdCodeString).append(lastCodeString).toString();
        return activationCodeString;
    }

    private static int randomLetter() {
        // nextInt() % 26 lies between -25 and 25, so the absolute value plus 65 is an ASCII code
        // from 'A' to 'Z'. A new Random is created on each call.
        return Math.abs((new Random()).nextInt() % 26) + 65;
    }

    /**
     * Returns false instead of throwing, so callers must check the result to know the store was
     * closed.
     */
    public boolean closeStore(RecordStore rs) {
        boolean ok;
        try {
            rs.closeRecordStore();
            ok = true;
        } catch (RecordStoreNotOpenException ex) {
            ok = false;
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ok = false;
            ex.printStackTrace();
        } catch (Exception ex) {
            ok = false;
            ex.printStackTrace();
        }
        return ok;
    }

    public int addStringRecord(RecordStore rs, String valueString)
    {
        int recordId = -1;
        try {
            // Uses the platform's default encoding; the matching read converts back with the same
            // default.
            byte[] valueByte = valueString.getBytes();
            // Returns the new record's ID, or -1 on any failure, including a null string.
            recordId = rs.addRecord(valueByte, 0, valueByte.length);
        } catch (RecordStoreNotOpenException ex)
        {
            recordId = -1;
            ex.printStackTrace();
        } catch (RecordStoreFullException ex)
        {
            recordId = -1;
            ex.printStackTrace();
        } catch (SecurityException ex)
        {
            recordId = -1;
            ex.printStackTrace();
        } catch (RecordStoreException ex)
        {
            recordId = -1;
            ex.printStackTrace();
        } catch (Exception ex)
        {
            recordId = -1;
            ex.printStackTrace();
        }
        return recordId;
    }

    public int addBytesRecord(RecordStore rs, byte[] valueBytes)
    {
        int recordId = -1;
        try
        {
            // The array is stored from offset 0 to its full length; -1 means nothing was added.
            recordId = rs.addRecord(valueBytes, 0, valueBytes.length);
        } catch (RecordStoreNotOpenException ex)
        {
            recordId = -1;
            ex.printStackTrace();
        } catch (RecordStoreFullException ex)
        {
            recordId = -1;
            ex.printStackTrace();
        } catch (SecurityException ex)
        {
            recordId = -1;
            ex.printStackTrace();
        } catch (RecordStoreException ex)
        {
            recordId = -1;
            ex.printStackTrace();
        } catch (Exception ex)
        {
            recordId = -1;
            ex.printStackTrace();
        }
        return recordId;
    }

    public boolean updateStringRecord(RecordStore rs, String valueString, int recordID)
    {
        boolean ok = true;
        try
        {
            // Replaces the whole record with the string's bytes; false covers an unknown ID as
            // well as a full or closed store.
            rs.setRecord(recordID, valueString.getBytes(), 0, valueString.getBytes().length);
        } catch (RecordStoreNotOpenException ex)
        {
            ok = false;
            ex.printStackTrace();
        } catch (InvalidRecordIDException ex)
        {
            ok = false;
            ex.printStackTrace();
        } catch (RecordStoreFullException ex)
        {
            ok = false;
            ex.printStackTrace();
        } catch (SecurityException ex)
        {
            ok = false;
            ex.printStackTrace();
        } catch (RecordStoreException ex)
        {
            ok = false;
            ex.printStackTrace();
        } catch (Exception ex)
        {
            ok = false;
            ex.printStackTrace();
        }
        return ok;
    }

    public boolean updateBytesRecord(RecordStore rs, byte[] valueBytes, int recordID)
    {
        boolean ok = true;
        try
        {
            // Overwrites the record with the full array; the record's size follows the new array's
            // length.
            rs.setRecord(recordID, valueBytes, 0, valueBytes.length);
        } catch (RecordStoreNotOpenException ex)
        {
            ok = false;
            ex.printStackTrace();
        } catch (InvalidRecordIDException ex)
        {
            ok = false;
            ex.printStackTrace();
        } catch (RecordStoreFullException ex)
        {
            ok = false;
            ex.printStackTrace();
        } catch (SecurityException ex)
        {
            ok = false;
            ex.printStackTrace();
        } catch (RecordStoreException ex)
        {
            ok = false;
            ex.printStackTrace();
        } catch (Exception ex)
        {
            ok = false;
            ex.printStackTrace();
        }
        return ok;
    }

    public int getNextRecordId(RecordStore rs)
    {
        int nextRecordID = -1;
        try
        {
            // This is the ID that the next addRecord call would return; -1 means the store could
            // not be queried.
            nextRecordID = rs.getNextRecordID();
        } catch (RecordStoreNotOpenException ex)
        {
            nextRecordID = -1;
            ex.printStackTrace();
        } catch (RecordStoreException ex)
        {
            nextRecordID = -1;
            ex.printStackTrace();
        } catch (Exception ex)
        {
            nextRecordID = -1;
            ex.printStackTrace();
        }
        return nextRecordID;
    }

    public String readStringRecord(RecordStore rs, int recordID)
    {
        String value = "";
        try
        {
            byte[] recBytes = rs.getRecord(recordID);
            // An RMS record may hold zero bytes, for which getRecord returns null; this becomes
            // "", the same value returned on failure.
            if (recBytes == null) {
                value = "";
            } else {
                value = new String(recBytes);
            }
        } catch (RecordStoreNotOpenException ex)
        {
            value = "";
            ex.printStackTrace();
        } catch (InvalidRecordIDException ex)
        {
            value = "";
            ex.printStackTrace();
        } catch (RecordStoreException ex)
        {
            value = "";
            ex.printStackTrace();
        } catch (Exception ex)
        {
            value = "";
            ex.printStackTrace();
        }
        return value;
    }

    public byte[] readBytesRecord(RecordStore rs, int recordID)
    {
        byte[] recordBytes = null;
        try
        {
            // Null here means either an empty record or a failed read, so callers must check for
            // null before using the result.
            recordBytes = rs.getRecord(recordID);
        } catch (RecordStoreNotOpenException ex)
        {
            recordBytes = null;
            ex.printStackTrace();
        } catch (InvalidRecordIDException ex)
        {
            recordBytes = null;
            ex.printStackTrace();
        } catch (RecordStoreException ex)
        {
            recordBytes = null;
            ex.printStackTrace();
        } catch (Exception ex)
        {
            recordBytes = null;
            ex.printStackTrace();
        }
        return recordBytes;
    }

}
