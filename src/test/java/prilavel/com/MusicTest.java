package prilavel.com;

import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Job 9: with no audio line for WAV here, the music item leaves no player and play does nothing. */
public class MusicTest {

    @Test
    public void aFailedLoadLeavesNoPlayerAndPlayAndStopDoNothing() throws Exception {
        MainMenu menu = RegistrationTest.menu(Host.book());
        int format = Settings.audioFormat;
        Settings.audioFormat = 1;
        try {
            if ((Boolean) RegistrationTest.field(menu, "playing")) {
                menu.open(MainMenu.ITEM_MUSIC);
            }
            menu.open(MainMenu.ITEM_MUSIC);
            SoundPlayer music = (SoundPlayer) RegistrationTest.field(menu, "music");
            assertNull(RegistrationTest.field(music, "player"));
            music.play();
            music.setVolume(10);
            menu.open(MainMenu.ITEM_MUSIC);
            assertNull(RegistrationTest.field(music, "player"));
        } finally {
            Settings.audioFormat = format;
        }
    }
}
