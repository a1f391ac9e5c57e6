/*
 * Toggles music through the main menu's music item and reads the SoundPlayer's player by
 * reflection. Also checks that a load with audio format 0 leaves the player null, even after play.
 */
package prilavel.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

/** The music item plays /mth.da/mus looping and stops it; a failed load leaves no player. */
public class MusicTest {

    @Test
    public void theMusicItemStartsAndStopsTheMusic() throws Exception {
        MainMenu menu = Host.menu();
        // If music is already playing, one open stops it, so the next open starts it; the open
        // after that leaves the player prefetched, which means stopped.
        if ((Boolean) Host.field(menu, "playing")) {
            menu.open(MainMenu.ITEM_MUSIC);
        }
        menu.open(MainMenu.ITEM_MUSIC);
        SoundPlayer music = (SoundPlayer) Host.field(menu, "music");
        Player player = (Player) Host.field(music, "player");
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
            assertNull(Host.field(music, "player"));
            music.play();
            assertNull(Host.field(music, "player"));
        } finally {
            Settings.audioFormat = format;
        }
    }
}
