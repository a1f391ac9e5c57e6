package prilavel.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 9: the music item plays /mth.da/mus looping and stops it; a failed load leaves no player. */
public class MusicTest {

    @Test
    public void theMusicItemStartsAndStopsTheMusic() throws Exception {
        MainMenu menu = RegistrationTest.menu(Host.book());
        if ((Boolean) RegistrationTest.field(menu, "playing")) {
            menu.open(MainMenu.ITEM_MUSIC);
        }
        menu.open(MainMenu.ITEM_MUSIC);
        SoundPlayer music = (SoundPlayer) RegistrationTest.field(menu, "music");
        Player player = (Player) RegistrationTest.field(music, "player");
        assertEquals(Player.STARTED, player.getState());
        menu.open(MainMenu.ITEM_MUSIC);
        assertEquals(Player.PREFETCHED, player.getState());
    }

    @Test
    public void aFailedLoadLeavesNoPlayerAndPlayDoesNothing() throws Exception {
        int format = Settings.audioFormat;
        Settings.audioFormat = 0;
        try {
            SoundPlayer music = new SoundPlayer(Host.book());
            music.load();
            assertNull(RegistrationTest.field(music, "player"));
            music.play();
            assertNull(RegistrationTest.field(music, "player"));
        } finally {
            Settings.audioFormat = format;
        }
    }
}
