/*
 * Checks that chunkCollection cuts a list into consecutive chunks of the given size, with a
 * shorter last chunk. The chunks hold copies, and an empty input gives no chunks.
 */
package com.quanora.util.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ListUtilitiesTest {

    @Test
    public void chunkCollectionSplitsIntoCopiedChunks() {
        List<Integer> in = Arrays.asList(1, 2, 3, 4, 5);

        List<List<Integer>> chunks = ListUtilities.chunkCollection(in, 2);

        assertEquals(Arrays.asList(Arrays.asList(1, 2), Arrays.asList(3, 4), Arrays.asList(5)), chunks);
        // Arrays.asList allows set, so changing the input shows whether the chunks are views of
        // it.
        in.set(0, 9);
        assertEquals(Integer.valueOf(1), chunks.get(0).get(0));
        assertTrue(ListUtilities.chunkCollection(new ArrayList<Integer>(), 2).isEmpty());
    }
}
