package prilavel.com;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one looping audio resource. Any failure releases the player, leaving player and
 * volumeControl null until load() succeeds again.
 */
public final class SoundPlayer implements PlayerListener {
    private Player player;
    private VolumeControl volumeControl;

    public SoundPlayer(MBook book) {
    }

    public final void stop() {
        if (this.player != null) {
            try {
                this.player.stop();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Called with no loaded player, the null access is caught by the last handler and release()
     * runs, so the call does nothing.
     */
    public final void play() {
        try {
            int state = this.player.getState();
            if (state == Player.CLOSED) {
                this.player.realize();
            } else if (state == Player.UNREALIZED) {
                this.player.realize();
            } else if (state == Player.REALIZED) {
                this.player.prefetch();
            }
            this.player.start();
        } catch (MediaException me) {
            release();
        } catch (SecurityException se) {
            release();
        } catch (Exception e) {
            release();
        }
    }

    /**
     * The listener is removed first, so stop() and close() do not deliver events back to
     * playerUpdate during teardown.
     */
    private void release() {
        try {
            if (this.player != null) {
                this.player.removePlayerListener(this);
                this.player.stop();
                this.player.close();
                this.player = null;
                this.volumeControl = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        // endOfMedia releases the player, so play() does nothing until load() is called again.
        if (END_OF_MEDIA.compareTo(event) == 0) {
            System.out.println("end sound");
            release();
        }
    }

    /**
     * This is ignored when nothing is loaded or the player has no VolumeControl.
     */
    public final void setVolume(int volume) {
        if (this.volumeControl != null) {
            this.volumeControl.setLevel(volume);
        }
    }

    /**
     * audioFormat 1 to 4 selects the MIME type. Any other value leaves the type empty.
     */
    public final void load() {
        String type = "";
        String filename = "/mth.da/mus";
        switch (Settings.audioFormat) {
            case 1:
                type = "audio/x-wav";
                break;
            case 2:
                type = "audio/amr";
                break;
            case 3:
                type = "audio/midi";
                break;
            case 4:
                type = "audio/mpeg";
                break;
        }
        try {
            // The previous player is closed before a new one is created, so only one is ever held.
            release();
            this.player = Manager.createPlayer(getClass().getResourceAsStream(filename), type);
            this.player.realize();
            this.player.prefetch();
            // -1 loops the clip indefinitely. MMAPI only accepts this before the player is
            // started.
            this.player.setLoopCount(-1);
            this.volumeControl = (VolumeControl) this.player.getControl("VolumeControl");
            if (this.volumeControl != null) {
                this.volumeControl.setLevel(Settings.volume);
            }
        } catch (IOException ioe) {
            release();
        } catch (MediaException me) {
            release();
            me.printStackTrace();
        } catch (SecurityException se) {
            release();
        } catch (Exception ae) {
            release();
            System.out.println(ae.getMessage());
        }
    }
}
