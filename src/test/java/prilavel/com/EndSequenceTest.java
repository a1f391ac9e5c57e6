/*
 * Runs the end sequence through Host with chosen reference dates and checks where it leads: the
 * main menu while the trial lasts, and a BookCanvas notice outside it. With dateMode 1, it also
 * checks that today becomes the new reference date and dateMode is set to 0. Other tests save the
 * settings and read them back with the private loadData, called by reflection, including after the
 * settings store has been deleted.
 */
package prilavel.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Calendar;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

/**
 * After the last intro page, the loading screen, the main menu and the trial check.
 */
public class EndSequenceTest {

    /**
     * Year, month and day of today moved by the given number of days; Calendar counts months from
     * 0, hence the + 1.
     */
    private static short[] daysFromToday(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        return new short[]{(short) day.get(Calendar.YEAR), (short) (day.get(Calendar.MONTH) + 1), (short) day.get(Calendar.DATE)};
    }

    @Test
    public void firstRunStoresTodayAndOpensTheMainMenu() throws Exception {
        // dateMode 1 with an old stored date: the end sequence replaces it with today.
        Settings.dateMode = 1;
        Settings.dateParts = new short[]{2000, 1, 1};
        assertTrue(Host.endSequence() instanceof MainMenu);
        assertEquals(0, Settings.dateMode);
        short[] today = daysFromToday(0);
        assertEquals(today[0], Settings.dateParts[0]);
        assertEquals(today[1], Settings.dateParts[1]);
        assertEquals(today[2], Settings.dateParts[2]);
    }

    @Test
    public void theTrialRuleOpensTheNoticePageWhenPastOrAhead() throws Exception {
        short[] saved = Settings.dateParts;
        try {
            Settings.dateMode = 0;
            // This date lies two days short of the trial length in the past, so it falls inside
            // the trial; the later cases lie ten days past the trial and one day ahead of today.
            Settings.dateParts = daysFromToday(-(Settings.trialDays - 2));
            assertTrue("within the trial", Host.endSequence() instanceof MainMenu);
            Settings.dateParts = daysFromToday(0);
            assertTrue("the same day", Host.endSequence() instanceof MainMenu);
            Settings.dateParts = daysFromToday(-(Settings.trialDays + 10));
            assertTrue("past the trial", Host.endSequence() instanceof BookCanvas);
            Settings.dateParts = daysFromToday(1);
            assertTrue("a stored date ahead of today", Host.endSequence() instanceof BookCanvas);
        } finally {
            Settings.dateParts = saved;
        }
    }

    @Test
    public void theStoredDateAndModeSurviveARestart() throws Exception {
        MBook book = Host.book();
        short[] saved = Settings.dateParts;
        try {
            Settings.dateMode = 0;
            Settings.dateParts = new short[]{2026, 3, 5};
            // SaveData writes the fixed date with mode 0; both values are then overwritten, so
            // only loadData can bring them back.
            book.SaveData();
            Settings.dateMode = 1;
            Settings.dateParts = new short[3];
            Method load = MBook.class.getDeclaredMethod("loadData");
            load.setAccessible(true);
            load.invoke(book);
            assertEquals(0, Settings.dateMode);
            assertEquals(2026, Settings.dateParts[0]);
            assertEquals(3, Settings.dateParts[1]);
            assertEquals(5, Settings.dateParts[2]);
        } finally {
            Settings.dateParts = saved;
        }
    }

    @Test
    public void aStartAfterAnUnsavedCloseKeepsTheFirstReferenceDate() throws Exception {
        MBook book = Host.book();
        short[] saved = Settings.dateParts;
        Method load = MBook.class.getDeclaredMethod("loadData");
        load.setAccessible(true);
        try {
            try {
                // Deleting the store, and ignoring its absence, gives the state of a first start.
                RecordStore.deleteRecordStore("mbsettings");
            } catch (RecordStoreNotFoundException none) {
            }
            // A first start with no saved settings, closed without Exit: the next start loads
            // the date it took, with no mode that would take a new one.
            Settings.dateMode = 1;
            Settings.dateParts = new short[3];
            Host.endSequence();
            // Both fields are cleared again after the run, so the values checked next can only
            // come from loadData.
            Settings.dateMode = 1;
            Settings.dateParts = new short[3];
            load.invoke(book);
            assertEquals("no new reference date", 0, Settings.dateMode);
            assertArrayEquals(daysFromToday(0), Settings.dateParts);
            // Registration saves while dateMode is still 1.
            Settings.dateMode = 1;
            book.SaveData();
            load.invoke(book);
            assertEquals("no new reference date after registration", 0, Settings.dateMode);
        } finally {
            Settings.dateParts = saved;
        }
    }
}
