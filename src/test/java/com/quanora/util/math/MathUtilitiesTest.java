/*
 * Checks MathUtilities rounding, number-pattern choice, two-point line fitting and summary
 * statistics. The default locale is pinned to US before each test and put back afterwards, so
 * pattern and format results do not depend on the machine running them. The statistics cases feed
 * in arrays that contain the missing-data marker and expect those points to be skipped.
 */
package com.quanora.util.math;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.DecimalFormat;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.quanora.constants.Constants;

public class MathUtilitiesTest {

    private static final Logger LOG = Logger.getLogger(MathUtilitiesTest.class);
    /**
     * Marker for a gap in the data; getStatistics is expected to leave such points out of every
     * figure.
     */
    private static final double MISSING = Constants.MISSING_DATA_POINT;

    /**
     * Default locale captured before each test, so that restoreLocale can undo both the US switch
     * and the GERMANY switch made inside a test.
     */
    private Locale savedLocale;

    @Before
    public void useUsLocale() {
        savedLocale = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(savedLocale);
    }

    @Test
    public void roundToRoundsNegativesAwayFromZero() {
        assertEquals(540, MathUtilities.roundTo(542, 10), 1e-9);
        // 4.5999 / 2 = 2.29995, which rounds to 2, and 2 × 2 gives 4.
        assertEquals(4, MathUtilities.roundTo(4.5999, 2), 1e-9);
        assertEquals(20, MathUtilities.roundTo(15, 10), 1e-9);
        assertEquals(-20, MathUtilities.roundTo(-15, 10), 1e-9);
        assertEquals(-10, MathUtilities.roundTo(-14, 10), 1e-9);
    }

    @Test
    public void roundToFloatSafe() {
        // A delta of 0 demands exact doubles. For 0.26 with step 0.1 the result must be the
        // literal 0.3, not 3 * 0.1, which is 0.30000000000000004 in double arithmetic.
        assertEquals(540.0, MathUtilities.roundToFloatSafe(542, 10, null), 0);
        assertEquals(1200.0, MathUtilities.roundToFloatSafe(1234.5, 100, null), 0);
        assertEquals(0.3, MathUtilities.roundToFloatSafe(0.26, 0.1, null), 0);
        assertEquals(-10.0, MathUtilities.roundToFloatSafe(-14, 10, null), 0);
        assertEquals(-20.0, MathUtilities.roundToFloatSafe(-16, 10, null), 0);
        assertEquals(10.0, MathUtilities.roundToFloatSafe(7, 10, null), 0);
        assertEquals(0.0, MathUtilities.roundToFloatSafe(3, 10, null), 0);
        // 7.6 / 0.25 = 30.4, which rounds to 30, and 30 × 0.25 gives 7.5.
        assertEquals(7.5, MathUtilities.roundToFloatSafe(7.6, 0.25, new DecimalFormat("#.##")), 0);
    }

    @Test
    public void getValuePatternFollowsTheLocale() {
        assertEquals("#.##", MathUtilities.getValuePattern(0.25));
        assertEquals("#,###.#", MathUtilities.getValuePattern(-1234.5));
        Locale.setDefault(Locale.GERMANY);
        // The expected pattern text is the same under GERMANY as under US.
        assertEquals("#,###.#", MathUtilities.getValuePattern(1234.5));
    }

    @Test
    public void computeSlopeAndIntercept() {
        // (212 - 32) / (100 - 0) = 1.8 for the slope, and 32 - 1.8 × 0 = 32 for the intercept.
        assertArrayEquals(new double[] { 1.8, 32 }, MathUtilities.computeSlopeAndIntercept(0, 100, 32, 212), 1e-9);
        // The test expects null when the third and fourth arguments are equal.
        assertNull(MathUtilities.computeSlopeAndIntercept(0, 100, 5, 5));
    }

    @Test
    public void getStatisticsSkipsMissingPoints() {
        double[] data = { 2, 4, MISSING, 6 };

        // The marker is skipped, leaving 2, 4 and 6. The average is 12 / 3 = 4. The squared
        // deviations 4 + 0 + 4 = 8, divided by n - 1 = 2, give 4, so the standard deviation is 2.
        double[] stats = MathUtilities.getStatistics(data, 0, data.length, LOG, false);

        // min, max, average, sample standard deviation, sum
        assertArrayEquals(new double[] { 2, 6, 4, 2, 12 }, stats, 1e-9);
    }

    @Test
    public void getStatisticsEdgeCases() {
        double[] data = { 2, 4, MISSING, 6 };
        // With the last argument true, the first four entries come back as 0 while the sum is
        // still 12.
        assertArrayEquals(new double[] { 0, 0, 0, 0, 12 }, MathUtilities.getStatistics(data, 0, 4, LOG, true), 1e-9);
        // A start of -1 is read as if it were 0. Over 2 and 4 the average is 3 and the sample
        // deviation is sqrt((1 + 1) / 1) = sqrt(2).
        assertArrayEquals(new double[] { 2, 4, 3, Math.sqrt(2), 6 }, MathUtilities.getStatistics(data, -1, 3, LOG, false), 1e-9);
        // Only the point 6 is left, so min, max and average are all 6 and the deviation is 0.
        assertArrayEquals(new double[] { 6, 6, 6, 0, 6 }, MathUtilities.getStatistics(data, 2, 4, LOG, false), 1e-9);
        // When every point is missing, min, max and average return the marker itself, while the
        // deviation and sum are 0.
        assertArrayEquals(new double[] { MISSING, MISSING, MISSING, 0, 0 },
                MathUtilities.getStatistics(new double[] { MISSING, MISSING }, 0, 2, LOG, false), 0);
        assertNull(MathUtilities.getStatistics(new double[0], 0, 0, LOG, false));
    }
}
