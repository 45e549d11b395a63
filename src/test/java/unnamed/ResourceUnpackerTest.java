/*
 * Checks three ways of reaching items in the shipped image pack: sequential readBlock, readItem or
 * readItemInto by index, and skipTo followed by readBlockInto. All three must give the same bytes,
 * and every decoded item must start with the PNG signature.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Reads the shipped image pack, whose items are PNG files XOR the nonzero GameCore.KEY. */
public class ResourceUnpackerTest {
    /**
     * The first four bytes of any PNG file.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};

    private static byte[] head(final byte[] item) {
        return new byte[] {item[0], item[1], item[2], item[3]};
    }

    @Test
    public void itemsReadInOrderMatchItemsReadByIndex() {
        final ResourceUnpacker unpacker = new ResourceUnpacker();
        unpacker.open(GameCore.IMAGE_PACK, GameCore.KEY, GameCore.class);
        final int count = unpacker.getCount();
        final byte[][] items = new byte[count][];

        for (int i = 0; i < count; ++i) {
            items[i] = unpacker.readBlock();
            assertArrayEquals(PNG, head(items[i]));
        }

        unpacker.close();
        assertArrayEquals(items[32], new ResourceUnpacker().readItem(32, GameCore.IMAGE_PACK, GameCore.KEY, GameCore.class));
        final byte[] buffer = new byte[items[31].length];
        // A fresh unpacker is used for each indexed read. readItemInto returns the number of bytes
        // it wrote, here the whole item.
        assertEquals(buffer.length, new ResourceUnpacker().readItemInto(buffer, 31, GameCore.IMAGE_PACK, GameCore.KEY, GameCore.class));
        assertArrayEquals(items[31], buffer);

        // skipTo passes over whole items, and readBlockInto then reads the next one.
        unpacker.open(GameCore.IMAGE_PACK, GameCore.KEY, GameCore.class);
        unpacker.readBlock();
        // skipTo takes an absolute index. After one readBlock, it passes items 1 to 30.
        unpacker.skipTo(31);
        final byte[] into = new byte[items[31].length];
        assertEquals(into.length, unpacker.readBlockInto(into));
        assertArrayEquals(items[31], into);
        assertArrayEquals(items[32], unpacker.readBlock());
        unpacker.close();
    }
}
