/*
 * Tests MidiPlayer's slot handling, pause gate, volume and release. Two slots are loaded with the
 * same minimal MIDI file before every test, and the checks read javax.microedition.media Player
 * states.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

/** MidiPlayer through the media stand-in, on MIDI files with no notes. */
public class MidiPlayerTest {
    // Header chunk (format 0, one track, 96 ticks a beat), then a track that ends after 384 ticks.
    static final byte[] MIDI = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
        'M', 'T', 'r', 'k', 0, 0, 0, 5, (byte) 0x83, 0, (byte) 0xFF, 0x2F, 0};

    /**
     * A new player set for each test, so one test's starts, pauses or release never reach the
     * next.
     */
    MidiPlayer music;

    @Before
    public void load() throws Exception {
        music = new MidiPlayer();
        music.allocate(2);
        music.loadPlayer(0, MIDI);
        music.loadPlayer(1, MIDI);
    }

    private int state(final int number) {
        return music.players[number].getState();
    }

    @Test
    public void playStartsAndStopsTracks() {
        music.play(0, -1);
        music.play(1, -1);
        assertEquals(Player.STARTED, state(0));
        music.stop(0);
        assertNotEquals(Player.STARTED, state(0));
        assertEquals(Player.STARTED, state(1));
        music.play(0, -1);
        music.stopAll();
        assertNotEquals(Player.STARTED, state(0));
        assertNotEquals(Player.STARTED, state(1));
    }

    @Test
    public void playIsIgnoredWhilePausedAndOutOfRange() {
        music.pause();
        music.play(0, -1);
        assertNotEquals(Player.STARTED, state(0));
        music.resume();
        music.play(2, -1);
        // Slots 2 and -1 lie outside the two allocated slots. They are ignored without throwing,
        // so slot 0 stays stopped.
        music.play(-1, -1);
        assertNotEquals(Player.STARTED, state(0));
        music.play(0, -1);
        assertEquals(Player.STARTED, state(0));
        music.stopAll();
    }

    @Test
    public void zeroMutesAndALaterValueUnmutesAtItsLevel() {
        // Loaded players start at level 30.
        assertEquals(30, music.volumeControls[0].getLevel());
        music.setVolume(0);
        assertTrue(music.volumeControls[0].isMuted());
        music.setVolume(70);
        // The new level reaches slot 1 too, not just slot 0, and unmutes it.
        assertFalse(music.volumeControls[1].isMuted());
        assertEquals(70, music.volumeControls[1].getLevel());
    }

    @Test
    public void releaseClosesThePlayers() {
        // The player is taken before release, so its state can still be read once the slots are
        // released.
        final Player player = music.players[0];
        music.play(0, -1);
        music.release();
        assertEquals(Player.CLOSED, player.getState());
    }

    @Test
    public void bytesThatAreNoMidiFailWithTheirSlot() {
        try {
            music.loadPlayer(1, new byte[] {1, 2, 3});
            fail();
        } catch (Exception e) {
            // The error message names the slot that failed.
            assertTrue(e.getMessage(), e.getMessage().contains("number = 1"));
        }
    }
}
