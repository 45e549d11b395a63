/*
 * Holds a fixed set of MIDI players, one per slot, each built from an in-memory byte buffer.
 * allocate must run first, because loadPlayer, play, stop, stopAll and setVolume return early
 * while the arrays are null. release closes every player and drops the arrays so that allocate can
 * size them again. The paused flag makes play do nothing until resume clears it, and pause also
 * stops all players. Playback errors are printed rather than thrown, while loadPlayer rethrows
 * with the slot number.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {

    public Player[] players;

    public VolumeControl[] volumeControls;
    /**
     * Level given to each player as it is loaded, on the 0 to 100 scale of VolumeControl; the
     * constructor sets it to 30.
     */
    public int volume;
    public boolean paused;

    public MidiPlayer() {
        volume = 30;
        paused = false;
        players = null;
        volumeControls = null;
    }

    /**
     * Each array is created only if absent, so a second call with a different count keeps the old
     * size until release.
     */
    public final void allocate(int count) {
        if (players == null) {
            players = new Player[count];
        }
        if (volumeControls == null) {
            volumeControls = new VolumeControl[count];
        }
    }

    public final void release() {
        if (players == null) {
            return;
        }
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                players[i].close();
            }
            players[i] = null;
            volumeControls[i] = null;
        }
        // Players are closed to free their resources, and slots are cleared before gc so the
        // players can be collected; the arrays are then dropped so allocate can size them again.
        System.gc();
        players = null;
        volumeControls = null;
    }

    public final void loadPlayer(int number, byte[] buffer) throws Exception {
        if (players == null) {
            return;
        }
        try {
            // The stream covers the whole buffer; realize and prefetch run here so that a later
            // start has fewer resources to acquire.
            players[number] = Manager.createPlayer(new ByteArrayInputStream(buffer, 0, buffer.length), "audio/midi");

            players[number].realize();
            players[number].prefetch();

            volumeControls[number] = (VolumeControl) players[number].getControl("javax.microedition.media.control.VolumeControl");
            volumeControls[number].setLevel(volume);
        } catch (Exception e) {
            // Any failure is rewrapped with the slot number, and the original exception survives
            // only as text in the message.
            throw new Exception("MidiPlayer.loadFile, number = " + number + " : " + e);
        }
    }

    public final void stopAll() {
        if (players == null) {
            return;
        }
        // Each stop is tried on its own, so an exception from one slot, including an empty one, is
        // logged and the loop goes on.
        for (int i = 0; i < players.length; i++) {
            try {
                players[i].stop();
            } catch (Exception e) {
                System.out.println("==== MidiPlayer.stopAllPlayers, num = " + i + " :\n\t\t" + e);
            }
        }
    }

    public final void play(int number, int repeat) {
        if (paused) {
            return;
        }
        if (players == null) {
            return;
        }
        // Out-of-range slots are logged and ignored rather than thrown.
        if (number >= players.length || number < 0) {
            System.out.println("\t=>\t MidiPlayer.play, ArrayIndexOutOfBjoundsException, index = " + number + ", (0; " + players.length + ")");
            return;
        }
        try {
            System.out.println("\t=>\tMID, number = " + number + " :");

            // The player is stopped before setLoopCount because MMAPI rejects setLoopCount on a
            // started player; repeat follows its rules, so -1 loops forever.
            players[number].stop();
            System.out.println("\t=>\t\tstop()");

            players[number].setLoopCount(repeat);
            System.out.println("\t=>\t\tsetLoopCount()");

            players[number].start();
            System.out.println("\t=>\t\tstart()");

        } catch (Exception e) {
            System.out.println("==== MidiPlayer.play, number = " + number + " :\n\t\t" + e);
        }
    }

    public final void stop(int number) {
        if (players == null) {
            return;
        }
        if (number >= players.length || number < 0) {
            System.out.println("\t=>\t MidiPlayer.stop, ArrayIndexOutOfBjoundsException, index = " + number + ", (0; " + players.length + ")");
            return;
        }
        try {
            players[number].stop();
        } catch (Exception e) {
            System.out.println("==== MidiPlayer.stop, number = " + number + " :\n\t\t" + e);
        }
    }

    /**
     * paused is set before stopping, so play calls are ignored until resume, and resume restarts
     * nothing by itself.
     */
    public final void pause() {
        paused = true;
        stopAll();
    }

    public final void resume() {
        paused = false;
    }

    /**
     * Zero mutes each loaded control, and any other value first unmutes a muted one; empty slots
     * are skipped. The volume field is not changed, so players loaded later still start at its
     * level.
     */
    public final void setVolume(int value) {
        if (players == null) {
            return;
        }
        for (int i = 0; i < volumeControls.length; i++) {
            if (volumeControls[i] != null) {
                if (value == 0) {
                    volumeControls[i].setMute(true);
                } else if (volumeControls[i].isMuted()) {
                    volumeControls[i].setMute(false);
                }
                volumeControls[i].setLevel(value);
            }
        }
    }
}
