/*
 * Checks MsgStore's shared instance: a repeated ID replaces the receipt, unknown or null IDs read
 * as empty, and the background cleaner removes old entries.
 */
package com.test.general.util;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;

public class MsgStoreTest {

    @Test
    public void aRepeatedIdReplacesTheReceiptAndUnknownIdsGiveEmpty() {
        MsgStore store = MsgStore.getInstance();
        store.add("TX1", "first");
        store.add("TX1", "second");
        assertEquals("second", store.get("TX1"));
        assertEquals("", store.get("TX-unknown"));
        assertEquals("", store.get(null));
    }

    @Test
    public void theCleanerDropsEntriesOlderThanNinetySeconds() throws Exception {
        MsgStore store = MsgStore.getInstance();
        store.add("OLD", "r1");
        store.add("NEW", "r2");
        // The private static billqueue is reached by reflection so that OLD can be backdated by 91
        // seconds, past the 90-second limit, instead of waiting that long.
        Field queue = MsgStore.class.getDeclaredField("billqueue");
        queue.setAccessible(true);
        ((Map<String, MsgStore>) queue.get(null)).get("OLD").setInT(System.currentTimeMillis() - 91000);
        // Polls every 100 ms for up to 15 s, which is longer than one sweep.
        for (int wait = 0; wait < 150 && !store.get("OLD").isEmpty(); wait++) {
            Thread.sleep(100); // the cleaner sweeps every 10 seconds
        }
        assertEquals("", store.get("OLD"));
        assertEquals("r2", store.get("NEW"));
    }
}
