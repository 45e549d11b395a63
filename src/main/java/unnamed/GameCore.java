/*
 * Runs the game on a full-screen MIDP canvas. The constructor decodes the font, image, level and
 * music packs in that order into the engine's arrays. After start(), a thread calls update and a
 * blocking repaint about every 50 ms until stop() clears running. Key callbacks only set boolean
 * flags, which update reads on the loop thread; it may clear some of them to consume a press.
 * Commands pass through the static nextCommand: dialogs post to it and update takes it once per
 * frame. A load failure is kept in errorTitle and errorText and shown in the text panel, and
 * construction continues.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Container.GameMIDlet;

/**
 * The engine: loads the packs, runs the frame loop (tick, keys, commands, repaint) and draws the
 * scene with the quit dialog, the text panel and the cheat code status over it.
 */
public final class GameCore extends Canvas implements Runnable {
    // Every pack is XOR-encoded with this key; see ResourceUnpacker.
    public static final byte KEY = 0x5A;
    public static final String FONT_PACK = "/font.pak";      // font data, glyph sheet
    public static final String IMAGE_PACK = "/images.pak";   // PNG images, 31 and 32 are markers
    public static final String LEVEL_PACK = "/level.pak";    // the level item
    public static final String MUSIC_PACK = "/music.pak";    // MIDI tracks, the first one loops

    /**
     * Means no command is pending. update puts this back after reading the slot, so each posted
     * command is handled in one frame only.
     */
    public static final int CMD_NONE = -1;
    public static final int CMD_QUIT_DIALOG = 1;             // posted by the quit dialog's setText
    public static final int CMD_QUIT = 2;
    /**
     * Passed to the quit dialog as its second answer; update then only closes the dialog,
     * returning input to the scene.
     */
    public static final int CMD_BACK = 3;

    public static final int FRAME_TIME = 50;                 // ms per frame
    public static final int VIEW_STEP = 4;                   // px the view moves per frame
    public static final String DEBUG_CODE_NAME = "Отладка";   // Debug
    /**
     * The key sequence star, 0, 0, star is registered in CodeBuffer slot 0 under DEBUG_CODE_NAME.
     * keyPressed flips debugMode each time the sequence is matched.
     */
    public static final int[] DEBUG_CODE = { KEY_STAR, KEY_NUM0, KEY_NUM0, KEY_STAR };

    /**
     * This is the top-left of the visible part of the level, in level pixels. It is static, so
     * drawing code reads it without an engine reference. moveView clamps it on every scene frame.
     */
    public static int viewX;
    public static int viewY;
    /**
     * A single-slot mailbox: a second post in the same frame overwrites the first. update takes
     * the value and clears the slot.
     */
    public static int nextCommand = CMD_NONE;

    public final GameMIDlet midlet;
    /**
     * run increases this before each update; the tests wait on it to count frames.
     */
    public int tick;
    /**
     * run loops while this is true; start sets it, and stop clears it so the thread ends after its
     * current frame.
     */
    public boolean running;
    public boolean debugMode;
    /**
     * Stays null unless load fails; the constructor then opens the panel with this title and
     * errorText.
     */
    public String errorTitle;
    public String errorText;
    /**
     * Each array starts empty and is replaced only once fully built. A failure partway through
     * load therefore leaves the earlier parts in place and the rest empty, and the loops in paint
     * and moveView simply run zero times.
     */
    public Image[] images = new Image[0];
    public Location[] locations = new Location[0];
    public Marker[] markers = new Marker[0];
    public Actor[] actors = new Actor[0];
    public final MidiPlayer music = new MidiPlayer();
    public final ScrollPanel panel;
    public final YesNoDialog quitDialog;
    /**
     * Set only by CMD_QUIT_DIALOG and cleared by CMD_QUIT or CMD_BACK. While it is true and the
     * panel is closed, update hands input to quitDialog instead of the scene.
     */
    public boolean dialogOpen;
    public final CodeBuffer codes;

    /**
     * Written by keyPressed and keyReleased on the host's event thread and read by update on the
     * loop thread.
     */
    public boolean upPressed;
    public boolean downPressed;
    public boolean leftPressed;
    public boolean rightPressed;
    public boolean firePressed;
    public boolean cancelPressed;
    public boolean softLeftPressed;
    public boolean softRightPressed;

    /**
     * The panel, dialog and code buffer are built before load so that a load error can be shown in
     * the panel once loading ends.
     */
    public GameCore(final GameMIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);

        panel = new ScrollPanel(this);
        // Anchored by its centre at (64, 80), 120 px square; drawFrame shows how the anchor bits
        // shift the box.
        panel.setBounds(64, 80, 120, 120, Graphics.HCENTER | Graphics.VCENTER);
        // The third argument is the command setText posts. CMD_QUIT_DIALOG therefore makes update
        // open this dialog in the frame the question is set.
        quitDialog = new YesNoDialog(this, null, CMD_QUIT_DIALOG);
        quitDialog.setBounds(64, 80, 120, 50, Graphics.HCENTER | Graphics.VCENTER);
        // One code slot, which DEBUG_CODE fills as slot 0.
        codes = new CodeBuffer(this, 1);
        codes.defineCode(0, DEBUG_CODE, DEBUG_CODE_NAME);

        load();

        // The panel then takes all input until it is closed, because update checks it first.
        if (errorTitle != null)
            panel.setText(errorTitle + "\n" + errorText, -1, 4);
    }

    /**
     * pack always names the pack being read, so the error title can say where the first exception
     * happened. That exception also skips everything after it: a failing music pack leaves the
     * font, images and level loaded but no tracks.
     */
    private void load() {
        final ResourceUnpacker unpacker = new ResourceUnpacker();
        String pack = FONT_PACK;

        try {
            unpacker.open(FONT_PACK, KEY, getClass());
            // The font pack is read as exactly two blocks in this order: the font data, then the
            // PNG glyph sheet.
            final byte[] fontData = unpacker.readBlock();
            final byte[] fontSheet = unpacker.readBlock();
            unpacker.close();
            TextRenderer.loadFont(fontData, Image.createImage(fontSheet, 0, fontSheet.length), 0);

            pack = IMAGE_PACK;
            unpacker.open(IMAGE_PACK, KEY, getClass());
            // There is one image per pack item, kept in pack order, because other code addresses
            // images by index.
            final Image[] loaded = new Image[unpacker.getCount()];

            for (int i = 0; i < loaded.length; ++i) {
                final byte[] png = unpacker.readBlock();
                loaded[i] = Image.createImage(png, 0, png.length);
            }

            unpacker.close();
            images = loaded;

            // Level: locations, then markers, then actors; see the README for the layout.
            pack = LEVEL_PACK;
            // The level is fetched whole as item 0 in one call rather than through open and
            // readBlock. It is then parsed from memory with DataInputStream's big-endian reads,
            // each section starting with a one-byte count.
            final DataInputStream level = new DataInputStream(new ByteArrayInputStream(unpacker.readItem(0, LEVEL_PACK, KEY, getClass())));
            final Location[] levelLocations = new Location[level.readByte()];

            for (int i = 0; i < levelLocations.length; ++i)
                levelLocations[i] = new Location(this, readString(level), level.readShort(), level.readShort(), level.readShort(), level.readShort(), level.readByte(), level.readByte());

            locations = levelLocations;
            final Marker[] levelMarkers = new Marker[level.readByte()];

            for (int i = 0; i < levelMarkers.length; ++i)
                levelMarkers[i] = new Marker(this, level.readShort(), level.readByte(), level.readByte(), level.readByte(), level.readByte(), level.readByte());

            markers = levelMarkers;
            final Actor[] levelActors = new Actor[level.readByte()];

            for (int i = 0; i < levelActors.length; ++i) {
                levelActors[i] = new Actor(this);
                // Every actor gets the engine's own image array, not a copy; the start test checks
                // that they are the same object.
                levelActors[i].images = images;
                // Each actor reads its record straight from the shared stream, so actors must load
                // in order. i becomes the actor's id, which shows up in its exits and in its load
                // error title.
                levelActors[i].loadFromStream(level, i);
            }

            actors = levelActors;

            pack = MUSIC_PACK;
            unpacker.open(MUSIC_PACK, KEY, getClass());
            // All slots are sized before any track loads; loadPlayer(i, ...) then fills slot i.
            music.allocate(unpacker.getCount());

            for (int i = 0; i < unpacker.getCount(); ++i)
                music.loadPlayer(i, unpacker.readBlock());

            unpacker.close();
        } catch (Exception exception) {
            errorTitle = "==== GameCore.load, " + pack + ":";
            errorText = " " + exception;
            System.out.println(errorTitle + "\n\t\t" + exception);
        }
    }

    /**
     * A short length, then that many bytes in the font's single-byte code page.
     */
    public String readString(final DataInputStream stream) throws IOException {
        // The length is a signed short. TextRenderer.decodeString turns the bytes into Unicode,
        // mapping CR LF to a single newline, as its test shows.
        final byte[] bytes = new byte[stream.readShort()];
        stream.readFully(bytes);
        return TextRenderer.decodeString(bytes);
    }

    public void start() {
        // running is set before the thread starts so the loop's first check passes.
        running = true;
        new Thread(this).start();
    }

    public void pause() {
        // Only the music pauses; the frame loop keeps running. While paused, MidiPlayer ignores
        // play until resume is called.
        music.pause();
    }

    /**
     * The host calls this when the engine becomes the current screen, at the start too, so the
     * first track starts looping here.
     */
    protected void showNotify() {
        // resume has to come before play, since play does nothing while paused. Track 0 is started
        // with -1, the value the engine uses for its looping track.
        music.resume();
        music.play(0, -1);
    }

    public void stop() {
        // Clearing running ends the loop after its current frame. The players are then released,
        // after which the quit test finds none left.
        running = false;
        music.stopAll();
        music.release();
    }

    public void run() {
        while (running) {
            final long frameStart = System.currentTimeMillis();
            // tick rises before update, so code and tests see the frame count already include the
            // frame being handled.
            ++tick;
            update();
            repaint();
            // serviceRepaints blocks until paint has run, so one frame's update and paint never
            // overlap.
            serviceRepaints();

            try {
                // Sleeps for whatever is left of the 50 ms frame, and never less than 1 ms. For
                // example, a 20 ms frame sleeps 30 ms, while a 70 ms frame sleeps 1 ms.
                Thread.sleep(Math.max(1, FRAME_TIME - (System.currentTimeMillis() - frameStart)));
            } catch (InterruptedException exception) {
                System.out.println("==== GameCore.run :\n\t" + exception);
            }
        }
    }

    private void update() {
        // Exactly one of three takes input each frame: the active panel, else the open quit
        // dialog, else the scene.
        if (panel.isActive()) {
            panel.update();

            // The soft key that closed the panel does not go on to the scene.
            if (!panel.isActive())
                softLeftPressed = softRightPressed = false;
        } else if (dialogOpen) {
            quitDialog.update();
        } else {
            if (softRightPressed || cancelPressed) {
                // Clearing the flags first keeps a held key from asking again. The setText call
                // posts CMD_QUIT_DIALOG, which the switch below handles in this same frame.
                softRightPressed = cancelPressed = false;
                quitDialog.setText("Выйти из игры?", CMD_QUIT, CMD_BACK);   // Quit the game?
            }

            moveView();
        }

        // The slot is read and cleared before the switch, so a command posted during this frame's
        // input handling takes effect at the end of this frame. Values with no case, including
        // CMD_NONE, are dropped.
        final int command = nextCommand;
        nextCommand = CMD_NONE;

        switch (command) {
            case CMD_QUIT_DIALOG:
                dialogOpen = true;
                break;

            case CMD_QUIT:
                dialogOpen = false;
                midlet.quit();
                break;

            case CMD_BACK:
                dialogOpen = false;
                break;
        }
    }

    /**
     * Arrow keys move the view, kept within the extent of the locations.
     */
    private void moveView() {
        // The extent is recomputed every frame as the largest right and bottom edge of any
        // location. With no locations it is 0, which pins the view at the origin.
        int right = 0;
        int bottom = 0;

        for (int i = 0; i < locations.length; ++i) {
            right = Math.max(right, locations[i].left + locations[i].width);
            bottom = Math.max(bottom, locations[i].top + locations[i].height);
        }

        if (leftPressed)
            viewX -= VIEW_STEP;

        if (rightPressed)
            viewX += VIEW_STEP;

        if (upPressed)
            viewY -= VIEW_STEP;

        if (downPressed)
            viewY += VIEW_STEP;

        // Clamps the view to 0 through extent minus canvas size. When the level is smaller than
        // the canvas, the upper bound is negative and max makes it 0. For example, with a right
        // edge of 384 on a 128 px wide canvas, 250 plus several 4 px steps stops at 256.
        viewX = Math.max(0, Math.min(viewX, right - getWidth()));
        viewY = Math.max(0, Math.min(viewY, bottom - getHeight()));
    }

    /**
     * Draws back to front: a black fill, locations, markers, actors, the code status, then the
     * panel and dialog on top. Exceptions are printed rather than thrown, so one bad item only
     * cuts the rest of that frame.
     */
    protected void paint(final Graphics graphics) {
        try {
            // TextRenderer draws through this Graphics, so it must be set before any text in the
            // frame.
            TextRenderer.setGraphics(graphics);
            // Restores the full-canvas clip in case a previous draw left a smaller one.
            graphics.setClip(0, 0, getWidth(), getHeight());
            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());

            for (int i = 0; i < locations.length; ++i)
                locations[i].draw(graphics);

            for (int i = 0; i < markers.length; ++i)
                markers[i].draw(graphics);

            for (int i = 0; i < actors.length; ++i) {
                final Actor actor = actors[i];
                actor.draw(graphics);
                actor.drawIdle(graphics);
                // The nested parts get screen coordinates: location origin plus actor offset,
                // minus the view. For example, a location left of 10, an actor x of 7 and viewX 4
                // give 13. actor.location must index an existing location.
                actor.drawNested(graphics, (locations[actor.location].left + actor.x) - viewX, (locations[actor.location].top + actor.y) - viewY);
            }

            // Drawn at (2, 2), above the scene and below the overlays.
            codes.drawStatus(graphics, 40, 2, 2);

            if (panel.isActive())
                panel.draw(graphics, null, 0xffffff);

            if (dialogOpen)
                quitDialog.draw(graphics, null, 0xffffff);
        } catch (Exception exception) {
            System.out.println("==== GameCore.paint :\n\t" + exception);
        }
    }

    /**
     * A box placed by the anchor bits as ScrollPanel.setBounds places its own, its background
     * tiled from image (black where image is null), with a border in borderColor.
     */
    public static void drawFrame(final Graphics graphics, final Image image, final int borderColor, int x, int y, final int width, final int height, final int anchor) {
        // The anchor moves the top-left corner. The quit dialog's HCENTER with x 64 and width 120
        // gives a left of 4, and VCENTER with y 80 and height 50 gives a top of 55. Without a
        // horizontal or vertical bit, x or y is left as the corner.
        if ((anchor & Graphics.HCENTER) != 0)
            x -= width / 2;
        else if ((anchor & Graphics.RIGHT) != 0)
            x -= width;

        if ((anchor & Graphics.VCENTER) != 0)
            y -= height / 2;
        else if ((anchor & Graphics.BOTTOM) != 0)
            y -= height;

        // The caller's clip is saved so it can be restored after tiling. clipRect intersects with
        // the current clip, so tiles stay inside both the box and the caller's clip.
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        graphics.clipRect(x, y, width, height);

        if (image == null) {
            graphics.setColor(0);
            graphics.fillRect(x, y, width, height);
        } else {
            // Tiles start at the box's corner and advance by the image size; the clip cuts the
            // last row and column.
            for (int tileY = y; tileY < y + height; tileY += image.getHeight())
                for (int tileX = x; tileX < x + width; tileX += image.getWidth())
                    graphics.drawImage(image, tileX, tileY, Graphics.TOP | Graphics.LEFT);
        }

        // The clip is restored before the border is drawn because drawRect covers width + 1 by
        // height + 1 pixels. Its right and bottom edges fall outside the box clip.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        graphics.setColor(borderColor);
        graphics.drawRect(x, y, width, height);
    }

    protected void keyPressed(final int keyCode) {
        // Every key goes into the code buffer first. A match toggles debugMode, and the key is
        // still handled as a normal key below.
        codes.pushKey(keyCode);

        if (codes.checkNamedCode(DEBUG_CODE_NAME))
            debugMode = !debugMode;

        setKey(keyCode, true);
    }

    protected void keyReleased(final int keyCode) {
        setKey(keyCode, false);
    }

    private void setKey(final int keyCode, final boolean pressed) {
        // The raw codes -6, -7 and -8 are checked before game actions and return at once, so they
        // never also set a direction flag. Other codes go through getGameAction, and a key with no
        // listed action changes no flag.
        switch (keyCode) {
            case -6:
                softLeftPressed = pressed;
                return;

            case -7:
                softRightPressed = pressed;
                return;

            case -8:
                cancelPressed = pressed;
                return;
        }

        switch (getGameAction(keyCode)) {
            case UP:
                upPressed = pressed;
                break;

            case DOWN:
                downPressed = pressed;
                break;

            case LEFT:
                leftPressed = pressed;
                break;

            case RIGHT:
                rightPressed = pressed;
                break;

            case FIRE:
                firePressed = pressed;
                break;
        }
    }
}
