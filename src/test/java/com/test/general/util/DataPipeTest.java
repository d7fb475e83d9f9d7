/*
 * Checks that setupDataSource builds a working pool for a known key and returns the same instance
 * on a later call, and that it gives null instead of throwing when the pool size is bad or absent.
 */
package com.test.general.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import javax.sql.DataSource;

import org.junit.Test;

public class DataPipeTest {

    @Test
    public void poolsAreBuiltFromTheSettingsAndCachedPerKey() throws Exception {
        DataSource pool = DataPipe.setupDataSource("BANKIT");
        try (Connection connection = pool.getConnection()) {
            assertTrue(connection.createStatement().executeQuery("SELECT COUNT(*) FROM reg").next());
        }
        assertSame(pool, DataPipe.setupDataSource("BANKIT"));
    }

    @Test
    public void aMissingOrNonNumericPoolSizeGivesNoPool() {
        // Setting the shared properties stays in effect for the rest of the JVM.
        DataPipe.property.setProperty("BROKEN_MAXPOOL", "fifty");
        assertNull(DataPipe.setupDataSource("BROKEN"));
        assertNull(DataPipe.setupDataSource("UNKNOWN"));
    }
}
