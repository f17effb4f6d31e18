/*
 * Checks that DateUtils.formatParsedDay turns eight-digit compact day text into a dashed ISO day
 * and returns null for any other text.
 */
package app.util;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The helpers that app.util offers its callers.
 */
public class HelpersTest {

    @Test
    public void compactDayTextTurnsIntoAnIsoDayOrNull() {
        assertEquals("2026-12-15", DateUtils.formatParsedDay("20261215"));
        assertNull(DateUtils.formatParsedDay("Tuesday"));
    }
}
