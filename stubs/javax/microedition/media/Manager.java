/*
 * Stand-in for the MIDP media Manager (JSR-135), put before MicroEmulator on the classpath of the
 * tests and of the start command; it is not part of the game. MicroEmulator's own MIDI player
 * cannot run MidiPlayer (its getControl returns null for the full VolumeControl name and its
 * volume does nothing). Only createPlayer(InputStream, String) is here, handing the playback on to
 * javax.sound.midi: a Sequencer on the default Synthesizer.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Synthesizer;

public final class Manager {

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        try {
            // The type is ignored and any stream is read as MIDI, unlike JSR-135, where the type
            // selects the player.
            return new SequencePlayer(MidiSystem.getSequence(stream));
        } catch (Exception e) {
            throw new MediaException("no " + type + " data: " + e);
        }
    }

    /**
     * A MIDI sequence player that is its own VolumeControl: the level is the channel volume of
     * every channel, and mute mutes every channel.
     */
    static final class SequencePlayer implements Player, VolumeControl {
        private final Sequence sequence;
        private Sequencer sequencer;
        private Synthesizer synthesizer;
        private int state = UNREALIZED;
        private int level = 100;
        private boolean muted;

        SequencePlayer(Sequence sequence) {
            this.sequence = sequence;
        }

        public void realize() throws MediaException {
            if (state == UNREALIZED) {
                try {
                    sequencer = MidiSystem.getSequencer(false);
                    synthesizer = MidiSystem.getSynthesizer();
                } catch (Exception e) {
                    throw new MediaException(e.toString());
                }
                state = REALIZED;
            }
        }

        public void prefetch() throws MediaException {
            realize();
            if (state == REALIZED) {
                try {
                    synthesizer.open();
                    sequencer.open();
                    sequencer.getTransmitter().setReceiver(synthesizer.getReceiver());
                    sequencer.setSequence(sequence);
                } catch (Exception e) {
                    throw new MediaException(e.toString());
                }
                state = PREFETCHED;
                applyVolume();
            }
        }

        public void start() throws MediaException {
            prefetch();
            // At the end of the media a new start plays it again from the beginning.
            if (sequencer.getTickPosition() >= sequencer.getTickLength()) {
                sequencer.setTickPosition(0);
            }
            sequencer.start();
        }

        public void stop() {
            if (state == PREFETCHED) {
                sequencer.stop();
            }
        }

        /**
         * This only stops and stays PREFETCHED, where JSR-135 releases resources and returns to
         * REALIZED.
         */
        public void deallocate() {
            stop();
        }

        public void close() {
            if (sequencer != null) {
                sequencer.close();
                synthesizer.close();
            }
            state = CLOSED;
        }

        public long setMediaTime(long now) throws MediaException {
            throw new MediaException("setMediaTime");
        }

        public long getMediaTime() {
            return state == PREFETCHED ? sequencer.getMicrosecondPosition() : TIME_UNKNOWN;
        }

        public int getState() {
            return (state == PREFETCHED && sequencer.isRunning()) ? STARTED : state;
        }

        public long getDuration() {
            return sequence.getMicrosecondLength();
        }

        public String getContentType() {
            return "audio/midi";
        }

        /**
         * -1 loops for ever; any other count plays that many times.
         */
        public void setLoopCount(int count) {
            sequencer.setLoopCount(count == -1 ? Sequencer.LOOP_CONTINUOUSLY : count - 1);
        }

        /**
         * Listeners are dropped, so no events such as END_OF_MEDIA arrive, unlike JSR-135.
         */
        public void addPlayerListener(PlayerListener listener) {
        }

        public void removePlayerListener(PlayerListener listener) {
        }

        public Control[] getControls() {
            return new Control[] {this};
        }

        public Control getControl(String name) {
            if (name.equals("VolumeControl") || name.equals("javax.microedition.media.control.VolumeControl")) {
                return this;
            }
            return null;
        }

        public void setMute(boolean mute) {
            muted = mute;
            applyVolume();
        }

        public boolean isMuted() {
            return muted;
        }

        public int setLevel(int newLevel) {
            level = Math.max(0, Math.min(100, newLevel));
            applyVolume();
            return level;
        }

        public int getLevel() {
            return level;
        }

        private void applyVolume() {
            if (state != PREFETCHED) {
                return;
            }
            MidiChannel[] channels = synthesizer.getChannels();
            for (int i = 0; i < channels.length; i++) {
                if (channels[i] != null) {
                    channels[i].controlChange(7, level * 127 / 100);
                    channels[i].setMute(muted);
                }
            }
        }
    }
}
