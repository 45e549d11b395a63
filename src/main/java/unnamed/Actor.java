/*
 * Holds one animated scene object. loadFromStream fills its position, sensor size, destination,
 * image sequences and per-state frame tables from a binary stream. draw renders the current
 * state's frame relative to its location and the shared view offset. images is not set in this
 * class, so it must be filled before drawing. Animation counters advance on the parent's tick
 * while drawing, so drawing also moves the animation. labels indexed by current feed getLabel and
 * getTitle, and toExit turns the destination into an Exit.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animated object placed in a location, loaded from a data stream.
 */
public final class Actor {
    /**
     * Supplies locations, tick, debugMode, readString and the error fields used here.
     */
    private final GameCore parent;
    public Image[] images;
    /**
     * frames[state][i] is the images index of frame i of that state; a state whose stream frame
     * count is not positive stays null.
     */
    public short[][] frames;
    public byte id;
    public byte location;                    // index of the location the object stands in
    /**
     * Center relative to the owning location's top-left corner; draw adds
     * locations[location].left/top and subtracts GameCore.viewX/viewY.
     */
    public short x;
    public short y;
    /**
     * One counter shared by all states, so it is not reset when current changes.
     */
    public int frameIndex;
    /**
     * In draw destY is measured upward from line B, so screen y is top + height - lineB - destY
     * before the view shift.
     */
    public short destX;          // x,y position at location
    public short destY;                  // x,y position at location
    /**
     * loadFromStream reads width and height as signed bytes, so streamed sizes range from -128 to
     * 127.
     */
    public short width;
    public short height;  // sensor rect dimensions
    public short[] seqA;                     // sequence of image numbers drawn by drawIdle
    public byte seqAIndex;               // index to seqA
    public short[] seqB;                     // sequence of image numbers drawn by drawNested
    public byte seqBIndex;               // index to seqB
    /**
     * Null when the stream gives a zero length; setData replaces it with a copy of the given
     * array.
     */
    public byte[] data;                     // some additional arbitrary data
    public String[] labels;                   // labels
    /**
     * Used as an index into frames, labels, offsetX and offsetY, so it must be below the number of
     * states read.
     */
    public byte current;                   // current state, selects frames and label

    /**
     * When false, draw skips the sprite, but the first debug overlay is still drawn because it
     * runs before this check.
     */
    public boolean enabled;
    public byte[][] offsetX;                  // x-offset from center for each frame
    public byte[][] offsetY;                  // y-offset  ... ...
    /**
     * nestedA[state][j] is a byte sequence from the stream; a group or entry with a non-positive
     * count stays null.
     */
    public byte[][][] nestedA;                 // per-state byte sequences
    public byte[][][] nestedB;                 // secondary per-state byte sequences

    /**
     * Starts enabled with a 10x10 sensor at the location origin; images and frames stay null until
     * set.
     */
    public Actor(final GameCore parent) {
        this.parent = parent;
        frameIndex = 0;
        seqAIndex = 0;
        seqBIndex = 0;
        offsetX = null;
        offsetY = null;
        enabled = true;

        try {
            this.x = 0;
            this.y = 0;
            this.current = 0;
            this.width = 10;
            this.height = 10;
            data = null;
            labels = null;
        } catch (Exception exception) {
            System.out.println("==== thing.thing(void) :\n\t" + exception);
        }
    }

    /**
     * Clears position, state and animation counters. Images, frames with their offsets, sequences,
     * location and destination are kept.
     */
    public final void reset() {
        x = 0;
        y = 0;
        current = 0;
        width = 10;
        height = 10;
        // Dropping labels makes getLabel and getTitle return "" until the object is loaded again.
        data = null;
        labels = null;
        frameIndex = 0;
        seqAIndex = 0;
        seqBIndex = 0;
        enabled = true;
    }

    /**
     * Draws the current frame centered on location origin plus x,y plus that frame's offset, minus
     * the view. Returns without drawing when disabled, when the state has no frames, or when the
     * frame's image index is outside images; exceptions are printed and swallowed.
     */
    public final void draw(final Graphics graphics) {
        try {
            // Debug overlay: sensor rectangle centered on x,y (width 10 starts 5 pixels left of
            // x), a 4x4 square at the destination, a line between them and the state number beside
            // the square.
            if (parent.debugMode) {
                graphics.setColor(0xff0000);
                graphics.drawRect((parent.locations[location].left + x) - (width / 2) - GameCore.viewX, (parent.locations[location].top + y) - (height / 2) - GameCore.viewY, width, height);
                graphics.setColor(0xffffff);
                graphics.fillRect((parent.locations[location].left + destX) - 2 - GameCore.viewX, ((parent.locations[location].top + parent.locations[location].height) - parent.locations[location].lineB - destY) - 2 - GameCore.viewY, 4, 4);
                graphics.drawLine((parent.locations[location].left + x) - GameCore.viewX, (parent.locations[location].top + y) - GameCore.viewY, (parent.locations[location].left + destX) - 2 - GameCore.viewX, ((parent.locations[location].top + parent.locations[location].height) - parent.locations[location].lineB - destY) - 2 - GameCore.viewY);
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                final String currentText = "" + current;
                graphics.setColor(0xffffff);
                graphics.drawString(currentText, ((parent.locations[location].left + destX) - 2 - GameCore.viewX) + 4, ((parent.locations[location].top + parent.locations[location].height) - parent.locations[location].lineB - destY) - 2 - GameCore.viewY, 0);
            }

            if (!enabled)
                return;

            if (frames == null)
                return;

            if (frames[current] == null)
                return;

            if (frames[current].length == 0)
                return;

            // After a state change the shared index can be past this state's last frame; it
            // restarts at 0.
            if (frameIndex >= frames[current].length)
                frameIndex = 0;

            // A frame whose image index is outside images hides the object for this tick without
            // advancing the animation.
            if ((frames[current][frameIndex] < 0) || (frames[current][frameIndex] >= images.length))
                return;

            // The frame advances only on even ticks, so each frame shows for two ticks. frameIndex
            // is kept when current changes, and starts again at 0 when the new state has fewer frames.
            if ((parent.tick % 2) == 0) {
                ++frameIndex;

                // Wraps to the start: with 3 frames, index 3 becomes 0.
                if (frameIndex >= frames[current].length)
                    frameIndex -= frames[current].length;
            }

            // Null image slots are skipped. The signed offsets shift the centered image, so an
            // offsetX of -4 draws 4 pixels left of x.
            if (images[frames[current][frameIndex]] != null)
                graphics.drawImage(images[frames[current][frameIndex]], ((parent.locations[location].left + x) + offsetX[current][frameIndex]) - GameCore.viewX, ((parent.locations[location].top + y) + offsetY[current][frameIndex]) - GameCore.viewY, Graphics.HCENTER | Graphics.VCENTER);

            if (parent.debugMode) {
                graphics.setColor(0xff0000);
                graphics.drawRect((parent.locations[location].left + x) - (width / 2) - GameCore.viewX, (parent.locations[location].top + y) - (height / 2) - GameCore.viewY, width, height);
                graphics.setColor(0xffffff);
                graphics.fillRect((parent.locations[location].left + destX) - 2 - GameCore.viewX, ((parent.locations[location].top + parent.locations[location].height) - parent.locations[location].lineB - destY) - 2 - GameCore.viewY, 4, 4);
                graphics.drawLine((parent.locations[location].left + x) - GameCore.viewX, (parent.locations[location].top + y) - GameCore.viewY, (parent.locations[location].left + destX) - 2 - GameCore.viewX, ((parent.locations[location].top + parent.locations[location].height) - parent.locations[location].lineB - destY) - 2 - GameCore.viewY);
            }
        } catch (Exception exception) {
            System.out.println("==== thing.draw : id=" + id + ", " + getTitle() + "\n\t" + exception);
        }
    }

    /**
     * Draw "minds" sprite for sosed object.
     * @param graphics dest graphics
     */
    public final void drawIdle(final Graphics graphics) {
        try {
            if (seqA == null)
                return;

            if (seqA.length == 0)
                return;

            // An out-of-range index stops drawing for good; only reset() sets it back to 0.
            if ((seqAIndex < 0) || (seqAIndex >= seqA.length))
                return;

            // Advances every third tick, so each seqA image shows for three ticks, unlike draw's
            // two.
            if ((parent.tick % 3) == 0) {
                ++seqAIndex;

                if (seqAIndex >= seqA.length)
                    seqAIndex -= seqA.length;
            }

            // Drawn at the fixed screen point (20,134), not relative to the location or view.
            if ((seqA[seqAIndex] >= 0) && (seqA[seqAIndex] < images.length))
                if (images[seqA[seqAIndex]] != null)
                    graphics.drawImage(images[seqA[seqAIndex]], 20, 134, Graphics.HCENTER | Graphics.VCENTER);

            if (parent.debugMode) {
                graphics.setColor(0xff0000);
                // Debug box at a fixed screen point, sized by the sensor width and height.
                graphics.drawRect(10, 110, width, height);
            }
        } catch (Exception exception) {
            System.out.println("==== thing.drawSosedMinds :\n\t" + exception);
        }
    }

    /**
     * Draw "nested" sprite, advancing its animation every call
     * @param graphics destination graphics object
     * @param posX sprite center x
     * @param posY sprite center y
     */
    public final void drawNested(final Graphics graphics, final int posX, final int posY) {
        try {
            if (seqB == null)
                return;

            if (seqB.length == 0)
                return;

            if ((seqBIndex < 0) || (seqBIndex >= seqB.length))
                return;

            // Advances on every call, not by tick, and before drawing, so the first call after
            // reset shows seqB[1]; with one entry the index wraps back to 0.
            ++seqBIndex;

            if (seqBIndex >= seqB.length)
                seqBIndex -= seqB.length;

            if ((seqB[seqBIndex] >= 0) && (seqB[seqBIndex] < images.length))
                if (images[seqB[seqBIndex]] != null)
                    graphics.drawImage(images[seqB[seqBIndex]], posX, posY, Graphics.HCENTER | Graphics.VCENTER);

            // The red rectangle's corner, not its center, sits at posX,posY; it marks a missing
            // image or debug mode.
            if ((images[seqB[seqBIndex]] == null) || (parent.debugMode)) {
                graphics.setColor(0xff0000);
                graphics.drawRect(posX, posY, width, height);
            }
        } catch (Exception exception) {
            System.out.println("==== thing.drawVoodyNested :\n\t" + exception);
        }
    }

    /**
     * Loads object parameters from DataInputStream
     * @param dataInputStream DataInputStream
     * @param objectIndex index of object
     */
    public final void loadFromStream(final DataInputStream dataInputStream, final int objectIndex) {
        // Stored as a byte, so an object index of 200 becomes -56.
        id = (byte) objectIndex;

        try {
            // Field order must match the stream: location byte, x and y shorts, width and height
            // bytes, destination shorts, state byte, then the counted arrays.
            location = dataInputStream.readByte();
            x = dataInputStream.readShort();
            y = dataInputStream.readShort();
            width = dataInputStream.readByte();
            height = dataInputStream.readByte();
            destX = dataInputStream.readShort();
            destY = dataInputStream.readShort();
            current = dataInputStream.readByte();
            // Counts are signed bytes; a negative count makes the array allocation throw, the
            // catch reports it and fields read so far are kept.
            seqA = new short[dataInputStream.readByte()];

            for (int i = 0; i < seqA.length; ++i)
                seqA[i] = dataInputStream.readShort();

            seqB = new short[dataInputStream.readByte()];

            for (int i = 0; i < seqB.length; ++i)
                seqB[i] = dataInputStream.readShort();

            // A zero count reads no bytes and leaves data null rather than an empty array.
            data = new byte[dataInputStream.readByte()];

            if (data.length == 0)
                data = null;

            if (data != null)
                for (int i = 0; i < data.length; ++i)
                    data[i] = dataInputStream.readByte();

            // One record per state: a label, a frame list, then the nestedA and nestedB groups.
            // The five parallel arrays share the state count.
            frames = new short[dataInputStream.readByte()][];
            offsetX = new byte[frames.length][];
            offsetY = new byte[frames.length][];
            labels = new String[frames.length];
            nestedA = new byte[frames.length][][];
            nestedB = new byte[frames.length][][];

            for (int i = 0; i < frames.length; ++i) {
                labels[i] = parent.readString(dataInputStream);
                byte count;

                // Each frame takes four bytes: a short image index and two signed byte offsets. A
                // non-positive count leaves this state's frames and offsets null, so draw skips
                // it.
                if ((count = dataInputStream.readByte()) > 0) {
                    frames[i] = new short[count];
                    offsetX[i] = new byte[count];
                    offsetY[i] = new byte[count];

                    for (int j = 0; j < count; ++j) {
                        frames[i][j] = dataInputStream.readShort();
                        offsetX[i][j] = dataInputStream.readByte();
                        offsetY[i][j] = dataInputStream.readByte();
                    }
                }

                // count is reused for the group count and then for each group's length; a group of
                // non-positive length stays null and consumes no further bytes.
                if ((count = dataInputStream.readByte()) > 0) {
                    nestedA[i] = new byte[count][];

                    for (int j = 0; j < nestedA[i].length; ++j)
                        if ((count = dataInputStream.readByte()) > 0) {
                            nestedA[i][j] = new byte[count];

                            for (int k = 0; k < nestedA[i][j].length; ++k)
                                nestedA[i][j][k] = dataInputStream.readByte();
                        }
                }

                if ((count = dataInputStream.readByte()) > 0) {
                    nestedB[i] = new byte[count][];

                    for (int j = 0; j < nestedB[i].length; ++j)
                        if ((count = dataInputStream.readByte()) <= 0)
                            nestedB[i][j] = null;
                        else {
                            nestedB[i][j] = new byte[count];

                            for (int k = 0; k < nestedB[i][j].length; ++k)
                                nestedB[i][j][k] = dataInputStream.readByte();
                        }
                }
            }

            System.out.println("\t=>\tThing.loadFromStream()," + getTitle() + "(" + id + ");\tloc=" + location + ";\txDest=" + destX + ";\tyDest=" + destY);
        } catch (Exception exception) {
            // The parent receives an error title and text; the object keeps whatever was read
            // before the failure.
            parent.errorTitle = "==== Thing.loadFromStream, " + id + ":";
            parent.errorText = " " + exception;
            System.out.println("==== Thing.loadFromStream(DIS, int), ID = " + id + ":\n\t\t" + exception);
        }
    }

    /**
     * Copies element by element, so later changes to dataSource do not reach data; a null source
     * throws here uncaught.
     */
    public final void setData(final byte[] dataSource) {
        final int length = dataSource.length;
        data = new byte[length];

        for (int i = 0; i < length; ++i)
            data[i] = dataSource[i];
    }

    /**
     * Returns the whole label of the current state, including any lines after a newline.
     */
    public final String getLabel() {
        if ((labels == null) || (labels[current] == null))
            return "";

        return labels[current];
    }

    /**
     * Returns only the first line: a label "Door\nLocked" gives "Door".
     */
    public final String getTitle() {
        if ((labels == null) || (labels[current] == null))
            return "";

        int index;

        if ((index = labels[current].indexOf('\n')) < 0)
            return labels[current];

        return labels[current].substring(0, index);
    }

    /**
     * The Exit takes the destination and location; with useId it also records this actor's id,
     * otherwise its actorId stays -1.
     */
    public final Exit toExit(final boolean useId) {
        if (useId)
            return new Exit(parent, destX, destY, location, id);

        return new Exit(parent, destX, destY, location);
    }
}
