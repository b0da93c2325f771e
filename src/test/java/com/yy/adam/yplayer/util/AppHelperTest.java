/*
 * Pins AppHelper's text formatting of view counts and durations through its shared INSTANCE,
 * including empty, null and malformed input.
 */
package com.yy.adam.yplayer.util;

import com.yy.adam.yplayer.AppTestCase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class AppHelperTest extends AppTestCase {

    private final AppHelper helper = AppHelper.INSTANCE;

    /**
     * Plain digits get " Views" added, and any other text comes back unchanged. Counts from one
     * million up to below a billion round to one decimal, so 1560000 gives 1.56, shown as "1.6M".
     * At 10^12 the count falls back to the plain digits.
     */
    @Test
    public void formatViewCountUsesMillionsAndBillionsOnlyInTheirRanges() {
        assertEquals("0 Views", helper.formatViewCount(""));
        assertEquals("1,234 views", helper.formatViewCount("1,234 views"));
        assertEquals("lots", helper.formatViewCount("lots"));
        assertEquals("999999 Views", helper.formatViewCount("999999"));
        assertEquals("1.0M Views", helper.formatViewCount("1000000"));
        assertEquals("1.6M Views", helper.formatViewCount("1560000"));
        assertEquals("1.0B Views", helper.formatViewCount("1000000000"));
        assertEquals("1000000000000 Views", helper.formatViewCount("1000000000000"));
    }

    /**
     * Without hours, minutes are padded to two digits ("00:45"). With hours, both minutes and
     * seconds are padded. normalizeDuration converts only ISO text.
     */
    @Test
    public void isoDurationsArePaddedAndOtherTextPassesThrough() {
        assertEquals("1:02:05", helper.formatIsoDuration("PT1H2M5S"));
        assertEquals("00:45", helper.formatIsoDuration("PT45S"));
        assertEquals("1:00:00", helper.formatIsoDuration("PT1H"));
        assertEquals("1:00:05", helper.formatIsoDuration("PT1H5S"));
        assertEquals("12:00", helper.formatIsoDuration("PT12M"));
        assertEquals("", helper.formatIsoDuration(null));
        assertEquals("03:45", helper.normalizeDuration("PT3M45S"));
        assertEquals("3:45", helper.normalizeDuration("3:45"));
        assertNull(helper.normalizeDuration(null));
    }

    /**
     * Parts are read as hours:minutes:seconds from the right, so "1:02:05" gives 3600 + 120 + 5 =
     * 3725. Four parts or a non-digit give 0.
     */
    @Test
    public void parseDurationReadsUpToThreePartsElseZero() {
        assertEquals(45, helper.parseDuration("45"));
        assertEquals(225, helper.parseDuration("3:45"));
        assertEquals(3725, helper.parseDuration("1:02:05"));
        assertEquals(0, helper.parseDuration(""));
        assertEquals(0, helper.parseDuration(null));
        assertEquals(0, helper.parseDuration("1:02:03:04"));
        assertEquals(0, helper.parseDuration("3:4x"));
    }
}
