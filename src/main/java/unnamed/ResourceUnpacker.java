/*
 * Unpacks items from a resource pack in two ways. In sequence, open reads the header and keeps the
 * stream, readBlock, readBlockInto and skipTo move index forward item by item, and close ends the
 * session. At random, readItem and readItemInto each open the file afresh, sum the sizes before
 * the wanted item to find its offset, and close the stream afterwards. Each data byte is XORed
 * with the key passed in, and errors are printed rather than thrown.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * Reads XOR-encoded items from a pack: an int count, one int size per item,
 * then the item bytes one after another.
 */
public final class ResourceUnpacker {

    public DataInputStream stream;
    public int sizes[];
    /**
     * XOR key applied to every data byte; open, readItem and readItemInto each overwrite it.
     */
    public byte key = 0;
    /**
     * Index of the next item the sequential readers return; it also picks that item's entry in
     * sizes.
     */
    public int index;

    /**
     * On failure the message is printed, and sizes may be left null or partly filled with zeros,
     * so later reads can throw.
     */
    public final void open(String filename, byte key, Class resourceClass) {
        this.key = key;
        this.index = 0;
        try {
            stream = new DataInputStream(resourceClass.getResourceAsStream(filename));
            int countItems = stream.readInt();
            sizes = new int[countItems];
            for (int i = 0; i < sizes.length; i++) {
                sizes[i] = stream.readInt();
            }

        } catch (Exception e) {
            System.out.println(filename + ":" + e);
        }
    }

    public final void close() {
        this.sizes = null;
        try {
            this.stream.close();
        } catch (Exception e) {
            System.out.println(e);
        }
        this.stream = null;
    }

    public final byte[] readBlock() {
        byte[] buffer = null;
        try {
            // Bytes are read one at a time so each can be XORed. A read error leaves the rest of
            // the buffer zero, yet index still moves past the item.
            buffer = new byte[sizes[index]];
            for (int i = 0; i < buffer.length; i++) {
                buffer[i] = (byte) (stream.readByte() ^ key);
            }
        } catch (Exception e) {
            System.out.println(e);
        }
        index++;
        return buffer;
    }

    public final int readBlockInto(byte[] buffer) {
        // Only the first size bytes are written, and the returned size tells the caller how many
        // bytes are valid.
        int size = sizes[index];
        if (buffer == null) {
            buffer = new byte[size];
        } else if (buffer.length < size) {
            buffer = new byte[size];
        }
        try {
            for (int i = 0; i < size; i++) {
                buffer[i] = (byte) (stream.readByte() ^ key);
            }
        } catch (Exception e) {
            System.out.println(e);
        }
        index++;
        return size;
    }

    /**
     * Skips the data of items index through j-1 using their recorded sizes. For example, from
     * index 2 to j = 5 it skips sizes[2] + sizes[3] + sizes[4] bytes. j must not be below index,
     * since the stream only moves forward.
     */
    public final void skipTo(int j) {
        try {
            for (int i = index; i < j; i++) {
                stream.skipBytes(sizes[i]);
            }
            index = j;
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    public final byte[] readItem(int i, String filename, byte key, Class resourceClass) {
        int size = 0;
        int offset = 0;
        byte[] buf = null;

        this.key = key;
        try {
            stream = new DataInputStream(resourceClass.getResourceAsStream(filename));
            int count = stream.readInt();

            // The header is read to its end even after item i, because the data section starts
            // only after every size. Sizes before i add to the offset: for i = 2 with sizes 10, 4
            // and 7, the offset is 14 and the size is 7.
            for (int k = 0; k < count; k++) {
                if (k < i) {
                    offset += stream.readInt();
                } else if (k == i) {
                    size = stream.readInt();
                } else {
                    stream.readInt();
                }
            }
            stream.skipBytes(offset);
            buf = new byte[size];
            for (int l = 0; l < buf.length; l++) {
                buf[l] = (byte) (stream.readByte() ^ this.key);
            }

            // This reuses and then nulls the shared stream field, so it must not be called between
            // open and close.
            this.stream.close();
            this.stream = null;
        } catch (Exception e) {
            System.out.println("\t=>\tunpacker.getItem" + e);
        }
        return buf;
    }

    /**
     * Same lookup as readItem, but it returns the item size, which is 0 if reading failed before
     * item i's size was read.
     */
    public final int readItemInto(byte[] buf, int i, String filename, byte key, Class resourceClass) {
        int size = 0;
        int offset = 0;
        this.key = key;
        try {
            stream = new DataInputStream(resourceClass.getResourceAsStream(filename));
            int count = stream.readInt();
            for (int k = 0; k < count; k++) {
                if (k < i) {
                    offset += stream.readInt();
                } else if (k == i) {
                    size = stream.readInt();
                } else {
                    stream.readInt();
                }
            }
            stream.skipBytes(offset);
            if (buf.length < size) {
                buf = new byte[size];
            }
            for (int l = 0; l < size; l++) {
                buf[l] = (byte) (stream.readByte() ^ this.key);
            }

            this.stream.close();
            this.stream = null;
        } catch (Exception e) {
            System.out.println("\t=>\tunpacker.getItem" + e);
        }
        return size;
    }

    /**
     * Valid only after a successful open; after close, sizes is null.
     */
    public final int getCount() {
        return sizes.length;
    }
}
