/*
 * Integration tests that start the real game once in a headless 128x160 host. They press keys
 * through GameCore's own callbacks and wait on its frame counter between steps. The methods run in
 * name order and share the engine's view, panel, music and dialog state, so each starts from where
 * the one before left it. pixel paints one frame off screen to check colours.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import Container.GameMIDlet;

/**
 * The jobs through the running game, with keys sent to GameCore as the host sends them; the
 * quit test ends the game, so it runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMIDletTest {
    static GameMIDlet midlet;
    static GameCore engine;

    @BeforeClass
    public static void startGame() throws Exception {
        midlet = Host.start();
        engine = midlet.engine;
    }

    /**
     * Paints synchronously on the test thread into a fresh 128x160 image, apart from the loop's
     * own repaint. It returns the RGB without alpha.
     */
    private static int pixel(final int x, final int y) {
        final Image screen = Image.createImage(128, 160);
        engine.paint(screen.getGraphics());
        final int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    @Test
    public void test1StartLoadsThePacksAndRunsTheLoop() throws Exception {
        assertSame(engine, midlet.display.getCurrent());
        assertNull(engine.errorTitle);
        // These counts come from the shipped level pack.
        assertEquals(2, engine.locations.length);
        assertEquals(2, engine.markers.length);
        assertEquals(2, engine.actors.length);
        assertSame(engine.images, engine.actors[1].images);
        // At least 33 images, because indexes 31 and 32 are the markers' images.
        assertTrue(engine.images.length >= 33);
        assertEquals("Дверь", engine.actors[1].getTitle());
        assertTrue(TextRenderer.charSets[0].indexOf('Ж') >= 0);
        final int tick = engine.tick;
        Host.frames(engine, 3);
        // The check uses >= because the loop keeps running between the wait and the assertion.
        assertTrue(engine.tick >= tick + 3);
    }

    @Test
    public void test2SceneDrawsAtTheViewAndArrowsMoveItToTheEdge() throws Exception {
        GameCore.viewX = 0;
        GameCore.viewY = 0;
        // Marker 0 stands on line A of location 0, its icon centred 18 px above it.
        assertEquals(0x808080, pixel(40, 142));
        // The key is held for at least 20 frames at 4 px a frame, which is more than the 40 px
        // limit, so the clamp sets the value. The same marker pixel then sits 40 px higher, at 102
        // instead of 142.
        Host.hold(engine, -2, 20);
        assertEquals(40, GameCore.viewY);
        assertEquals(0x808080, pixel(40, 102));
        Host.hold(engine, -3, 3);
        assertEquals(0, GameCore.viewX);
        // 250 plus at least 20 px passes 256, the level's right edge less the 128 px canvas width,
        // so the view stops there.
        GameCore.viewX = 250;
        Host.hold(engine, -4, 5);
        assertEquals(256, GameCore.viewX);
        // Three frames, one step every even tick: two ticks step it once or twice, never round.
        final int frame = engine.actors[0].frameIndex;
        Host.frames(engine, 2);
        assertNotEquals(frame, engine.actors[0].frameIndex);
    }

    @Test
    public void test3CheatCodeTogglesDebugModeAndShowsItsName() throws Exception {
        GameCore.viewX = 0;
        GameCore.viewY = 0;
        // Before the code, nothing is drawn at this point, so it reads black.
        assertEquals(0, pixel(0, 50));
        for (int round = 0; round < 2; ++round)
            for (int i = 0; i < GameCore.DEBUG_CODE.length; ++i) {
                Host.hold(engine, GameCore.DEBUG_CODE[i], 1);
                // On after the first full code, off again after the second.
                assertEquals((round == 1) != (i == 3), engine.debugMode);
                if (round == 0 && i == 3) {
                    assertEquals(0x888800, pixel(0, 50));   // location outline
                    assertEquals(0x0000ff, pixel(2, 2));    // frame of the code's name
                }
            }
    }

    @Test
    public void test4PanelScrollsToItsLimitsAndCloses() throws Exception {
        engine.panel.setText("Ошибка\nтекст", -1, 20);
        Host.hold(engine, -2, 6);
        // -60 is the lowest offset this text allows.
        assertEquals(-60, engine.panel.offset);
        // The view stays at the origin because update skips moveView while the panel is active.
        assertEquals(0, GameCore.viewX + GameCore.viewY);
        Host.hold(engine, -1, 6);
        assertEquals(0, engine.panel.offset);
        Host.hold(engine, -5, 1);
        assertFalse(engine.panel.isActive());
    }

    @Test
    public void test5MusicLoopsPausesAndResumes() throws Exception {
        final Player track = engine.music.players[0];
        assertEquals(Player.STARTED, track.getState());
        midlet.pauseApp();
        assertNotEquals(Player.STARTED, track.getState());
        engine.music.play(0, -1);
        // play does nothing while the music is paused.
        assertNotEquals(Player.STARTED, track.getState());
        // showNotify resumes first and then starts track 0, so the same player is playing again.
        engine.showNotify();
        assertEquals(Player.STARTED, track.getState());
    }

    @Test
    public void test6QuitDialogAnsweredNoThenYes() throws Exception {
        // -7 sets softRightPressed, so the scene's update calls setText. That posts
        // CMD_QUIT_DIALOG, which opens the dialog.
        Host.hold(engine, -7, 1);
        assertTrue(engine.dialogOpen);
        Host.hold(engine, -3, 1);
        Host.hold(engine, -5, 1);
        assertFalse(engine.dialogOpen);
        // These two keys answer no: CMD_BACK closes the dialog and the loop keeps running.
        assertTrue(engine.running);

        // -8 sets cancelPressed, which opens the dialog the same way.
        Host.hold(engine, -8, 1);
        assertTrue(engine.dialogOpen);
        Host.hold(engine, -6, 1);
        // -6 picks and confirms the first answer, CMD_QUIT. The midlet quits, the loop ends and
        // the music players are gone.
        assertFalse(engine.running);
        assertNull(engine.music.players);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
