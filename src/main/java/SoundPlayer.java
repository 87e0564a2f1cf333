/*
 * Plays MIDI tracks from /res through the Mobile Media API, using one static Player at a time.
 * playTrack loads the track with loadTrack when none is ready, starts it and sets the volume.
 * stopTrack, pauseTrack and release close the player again. loaded is true only while a player is
 * prefetched but not yet started, and stopTrack and pauseTrack leave such a player alone. Nothing
 * plays while options[OPTION_MUSIC] is 0.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {

    public static Player player;


    public static boolean musicPlaying;
    public static boolean loaded;


    public static final String[] trackFiles = {
            "title01.mid"
    };


    public static final int TRACK_TITLE = 0x0;


    public boolean isMuted() {
        return false;
    }

    /**
     * Realizes and prefetches a player from the resource stream and closes the stream afterwards.
     * Returns false for an index out of range or when any step throws.
     */
    public boolean loadTrack(int trackIndex) {
        if (trackIndex < trackFiles.length) {
            try {
                System.out.println("trying: res/" + trackFiles[trackIndex]);

                InputStream is = getClass().getResourceAsStream("/res/" + trackFiles[trackIndex]);

                player = Manager.createPlayer(is, "audio/midi");
                if (player != null) {
                    player.realize();
                    player.prefetch();

                    is.close();

                    loaded = true;
                    System.out.println("midi loaded!");
                }

                return true;
            } catch (Exception ex) {
            }
        }

        return false;
    }

    private void unloadTrack() {
        System.out.println("unload midi");
        if (player != null) {
            player.deallocate();
            player.close();
            player = null;
        }
        player = null;
        loaded = false;
        musicPlaying = false;
    }

    public boolean playTrack(boolean loop, int trackIndex) {
        //If music is muted just forget it!
        if (GameView.options[GameView.OPTION_MUSIC] == 0)
            return true;

        System.out.println("play midi: " + trackIndex);
        if (stopTrack() && trackIndex < trackFiles.length) {

            try {
                if (!loaded) {
                    System.out.println("Load midi!");
                    if (!loadTrack(trackIndex))
                        return false;
                }
                // Clearing loaded marks the player as started, so stopTrack and pauseTrack will
                // tear it down.
                loaded = false;

                if (loop)
                    player.setLoopCount(-1);
                else
                    player.setLoopCount(1);

                player.start();
                System.out.println("should play midi now");

                musicPlaying = true;


                VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
                if (vc != null) {
                    vc.setLevel(50);
                }

                return true;
            } catch (MediaException ex) {
            }
        }

        return false;
    }

    /**
     * Waits in a busy loop until the player leaves STARTED, then closes it. Returns true when
     * there is nothing to stop and false only if stop throws.
     */
    public boolean stopTrack() {
        System.out.println("stopSound");
        if (player != null && !loaded) {

            try {
                player.stop();
                while (player.getState() == Player.STARTED) {
                }
                unloadTrack();
            } catch (MediaException ex) {
                return false;
            }
        }

        return true;
    }

    public boolean isMusicPlaying() {
        return musicPlaying;
    }

    /**
     * Closes the player instead of keeping it, so playing again goes through playTrack and loads
     * the track anew.
     */
    public void pauseTrack() {

        if (player != null) {
            if (player.getState() == Player.STARTED) {
                if (!loaded) {
                    try {
                        musicPlaying = false;
                        player.stop();

                        unloadTrack();
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    /**
     * Unlike stopTrack, this also closes a player that was loaded but never started.
     */
    public void release() {
        stopTrack();
        unloadTrack();
    }

    public SoundPlayer() {
        player = null;
    }
}
