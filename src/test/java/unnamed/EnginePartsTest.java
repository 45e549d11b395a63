/*
 * Unit tests for Actor record parsing and state, CodeBuffer code definition and matching, and
 * YesNoDialog soft-key choice. They run on the shared engine after Host.stoppedEngine has ended
 * its loop, so no frame update races the hand-driven calls. actorStream writes an actor record
 * byte by byte in the layout loadFromStream reads, and a shortened copy exercises the error path.
 * The error test clears the engine's error fields it caused.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Actor, CodeBuffer and YesNoDialog driven by hand on an engine whose loop has ended. */
public class EnginePartsTest {
    static GameCore engine;

    @BeforeClass
    public static void stopLoop() throws Exception {
        // With the loop stopped, no update takes nextCommand or clears key flags while a test is
        // using them.
        engine = Host.stoppedEngine();
    }

    /** An actor in location 1 at (7, 8) whose state 0 is labelled "Дверь\nОткрыта" and has no frames. */
    private static DataInputStream actorStream(final boolean whole) throws Exception {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(1);
        out.writeShort(7);
        out.writeShort(8);
        out.write(new byte[] {20, 30});
        out.writeShort(40);
        out.writeShort(5);
        out.writeByte(0);
        out.write(new byte[] {1, 0, 9, 0, 0, 2});  // seqA {9}, empty seqB, empty data, two states
        out.writeShort(13);
        out.write(new byte[] {(byte) 0xC4, (byte) 0xE2, (byte) 0xE5, (byte) 0xF0, (byte) 0xFC, 10});
        out.write(new byte[] {(byte) 0xCE, (byte) 0xF2, (byte) 0xEA, (byte) 0xF0, (byte) 0xFB, (byte) 0xF2, (byte) 0xE0});
        out.write(new byte[] {0, 0, 0});           // no frames, no sequences
        out.writeShort(0);
        out.write(new byte[] {1, 0, 3, 2, -1, 1, 1, 4, 1, 1, 5});
        final byte[] all = bytes.toByteArray();
        // With whole false, the last 4 bytes are cut, so loadFromStream runs out of input inside
        // the record's final part.
        return new DataInputStream(new ByteArrayInputStream(all, 0, whole ? all.length : all.length - 4));
    }

    @Test
    public void actorLoadsItsStreamAndGivesItsExits() throws Exception {
        final Actor actor = new Actor(engine);
        // The id passed here is what toExit reports as actorId.
        actor.loadFromStream(actorStream(true), 6);
        assertNull(actor.data);
        assertNull(actor.frames[0]);
        assertArrayEquals(new short[] {3}, actor.frames[1]);
        assertEquals(-1, actor.offsetY[1][0]);
        assertArrayEquals(new byte[] {5}, actor.nestedB[1][0]);
        assertEquals("Дверь\nОткрыта", actor.getLabel());
        assertEquals("Дверь", actor.getTitle());
        final Exit exit = actor.toExit(true);
        assertEquals(40, exit.x);
        assertEquals(1, exit.target);
        assertEquals(6, exit.actorId);
        // Only toExit(true) carries the actor's id; toExit(false) gives -1.
        assertEquals(-1, actor.toExit(false).actorId);

        actor.setData(new byte[] {4, 2});
        assertArrayEquals(new byte[] {4, 2}, actor.data);
        actor.current = 1;
        actor.reset();
        assertEquals(0, actor.current);
        assertNull(actor.data);
        // After reset, state 0 has an empty title although it was labelled before, while the frame
        // arrays survive.
        assertEquals("", actor.getTitle());
        assertEquals(1, actor.frames[1].length);

        // A reset actor keeps its frame offsets, and a frame index past a shorter state starts again.
        final int[] drawn = new int[1];
        // Counts drawImage calls and leaves the other Graphics methods as the base class has them.
        final Graphics graphics = new Graphics() {
            public void drawImage(Image image, int x, int y, int anchor) {
                ++drawn[0];
            }
        };
        actor.images = engine.images;
        actor.current = 1;
        actor.draw(graphics);
        // State 1 holds one frame, so one draw call.
        assertEquals(1, drawn[0]);
        actor.frameIndex = 2;
        actor.draw(graphics);
        assertEquals(2, drawn[0]);
    }

    @Test
    public void aCutActorStreamIsReportedAsALoadError() throws Exception {
        engine.errorTitle = null;
        new Actor(engine).loadFromStream(actorStream(false), 3);
        // The title names the actor index passed in, 3. The text comes from DataInputStream's
        // EOFException at the cut.
        assertTrue(engine.errorTitle.contains("3"));
        assertTrue(engine.errorText.contains("EOFException"));
        engine.errorTitle = null;
        engine.errorText = null;
    }

    @Test
    public void codeRingGrowsOldestFirstForALongerCode() {
        final CodeBuffer codes = new CodeBuffer(engine, 1);
        codes.ring = new int[] {1, 2, 3};
        codes.head = 1;
        codes.defineCode(0, new int[5], null);
        // Reading from head, the old ring gives 2, 3, 1. The grown ring, read from its new head 3,
        // gives 2, 3, 2, 3, 1. The three old keys stay the newest, and the added older slots
        // repeat them.
        assertArrayEquals(new int[] {2, 3, 1, 2, 3}, codes.ring);
        assertEquals(3, codes.head);
        // More than twice the ring's length: the old keys repeat all the way.
        assertTrue(codes.defineCode(0, new int[11], null));
        assertArrayEquals(new int[] {2, 3, 2, 3, 1, 2, 3, 2, 3, 1, 2}, codes.ring);
        assertEquals(11, codes.codes[0].length);
    }

    @Test
    public void aCodeMatchesOnlyWhenWholeAndTheLastEqualNameCounts() {
        final CodeBuffer codes = new CodeBuffer(engine, 2);
        codes.defineCode(0, new int[] {1, 1, 1, 1}, "x");
        // Both codes share the name x. checkNamedCode goes by the later one, index 1, as
        // matchedIndex shows.
        codes.defineCode(1, new int[] {1, 2, 3, 4}, "x");
        codes.pushKey(1);
        codes.pushKey(2);
        codes.pushKey(3);
        // Three of the four keys are not a match yet.
        assertFalse(codes.checkNamedCode("x"));
        codes.pushKey(4);
        assertTrue(codes.checkNamedCode("x"));
        assertEquals(1, codes.matchedIndex);
        // The match pushes -1, so the same keys do not match again.
        assertFalse(codes.checkNamedCode("x"));
        // An index with no code is no match.
        assertFalse(codes.checkCode(2));
    }

    @Test
    public void softKeysChooseAndConfirmInOneUpdate() {
        final YesNoDialog dialog = new YesNoDialog(engine, null, 7);
        dialog.setText("?", 10, 20);
        // setText posts the dialog's own command, 7, just as GameCore's dialog posts
        // CMD_QUIT_DIALOG.
        assertEquals(7, GameCore.nextCommand);
        engine.softRightPressed = true;
        dialog.update();
        // The right soft key picks and confirms the second answer, 20, in one update. It also
        // clears the key flags the dialog read.
        assertEquals(20, GameCore.nextCommand);
        assertFalse(engine.softRightPressed || engine.firePressed);
        engine.softLeftPressed = true;
        dialog.update();
        // The left soft key does the same with the first answer, 10.
        assertEquals(10, GameCore.nextCommand);
    }
}
