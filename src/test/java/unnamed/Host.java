package unnamed;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import Container.GameMIDlet;

/**
 * Starts GameMIDlet as the host does, in MicroEmulator headless on a 128x160 device, once per
 * test JVM.
 */
final class Host {
    static GameMIDlet midlet;

    static synchronized GameMIDlet start() throws InterruptedException {
        if (midlet == null) {
            // Uses the system class loader, so the MIDlet shares GameCore's statics with the
            // tests.
            Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "128", "160", "Container.GameMIDlet"});
            // Waits at most 200 × 50 ms = 10 s for the MIDlet.
            for (int i = 0; i < 200 && !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet); ++i)
                Thread.sleep(50);
            midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
            // The host shows the screen that setCurrent names on its own event thread.
            for (int i = 0; i < 200 && midlet.display.getCurrent() == null; ++i)
                Thread.sleep(50);
        }
        return midlet;
    }

    /** An engine whose frame loop has ended, for tests that drive its parts by hand. */
    static GameCore stoppedEngine() throws InterruptedException {
        final GameCore engine = start().engine;
        engine.stop();
        // Four frame times let an iteration in progress finish its sleep and leave the loop.
        Thread.sleep(4 * GameCore.FRAME_TIME);
        // Clears any command the last frame left behind.
        GameCore.nextCommand = GameCore.CMD_NONE;
        return engine;
    }

    /** Waits until the engine's loop has run the given number of frames. */
    static void frames(final GameCore engine, final int count) throws InterruptedException {
        final int end = engine.tick + count;
        // Gives up after 10 ms × 100 per frame, so a stalled loop cannot hang the tests; callers
        // assert on tick.
        for (int i = 0; i < 100 * count && engine.tick < end; ++i)
            Thread.sleep(10);
    }

    /** Presses a key, holds it for the given number of frames and releases it. */
    static void hold(final GameCore engine, final int keyCode, final int count) throws InterruptedException {
        engine.keyPressed(keyCode);
        frames(engine, count);
        engine.keyReleased(keyCode);
        // One more frame after the release, so the release is seen before the next key.
        frames(engine, 1);
    }
}
