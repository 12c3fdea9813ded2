import com.quanora.constants.Constants;
import com.quanora.util.graph.ULGMarker;
import com.quanora.util.math.MathUtilities;

import java.util.Arrays;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * A short tour of the library: a time axis and a value axis for a graph, then statistics of a few
 * readings. Run it as the README shows.
 */
public class Example {

    public static void main(String[] args) {
        BasicConfigurator.configure();
        Logger logger = Logger.getLogger(Example.class);

        // This fills the Pattern_ fields from the default locale, so it has to run before
        // Pattern_DateTime4Year is read below.
        ULGMarker.generateLocalPatterns();

        // A time axis over a span of three and a half hours, in milliseconds.
        double start = 1700000012345d;
        // The axis works in milliseconds: 3.5 h is 3.5 * 3,600,000 = 12,600,000 ms.
        double end = start + 3.5 * 60 * 60 * 1000;
        double labelInterval = ULGMarker.SmartCalcTimeLabelInterval(start, end);
        // The label interval is in seconds, while start and end are in milliseconds.
        System.out.println("Time label interval: " + labelInterval + " s");
        double[] timeTicks = new double[200];
        // The tick methods fill the buffer and return how many slots they used, and only that many
        // are read.
        short timeCount = ULGMarker.CalcTimeTicks(start, end, labelInterval, timeTicks, false, 0);
        for (int i = 0; i < timeCount; i++) {
            System.out.println("  " + ULGMarker.GetTimeString(timeTicks[i], ULGMarker.Pattern_DateTime4Year, "UTC"));
        }

        // A value axis, widened to whole label intervals.
        double[] minMax = { 3.2, 36.0 };
        // This widens minMax in place to whole label intervals: {3.2, 36} becomes {0, 40}, with an
        // interval of 5.
        ULGMarker.SmartScaleValue(minMax);
        double valueInterval = ULGMarker.SmartCalcValueLabelInterval(minMax[0], minMax[1]);
        double[] valueTicks = new double[200];
        short valueCount = ULGMarker.CalcValueTicks(minMax[0], minMax[1], valueInterval, valueTicks);
        System.out.println("Value axis " + minMax[0] + " to " + minMax[1] + ": "
                + Arrays.toString(Arrays.copyOf(valueTicks, valueCount)));

        // Statistics of readings, one of them missing.
        double[] readings = { 21.5, 22.0, Constants.MISSING_DATA_POINT, 23.5, 22.5 };
        double[] stats = MathUtilities.getStatistics(readings, 0, readings.length, logger, false);
        System.out.println("Readings " + Arrays.toString(readings));
        // The result slots are, in order: min, max, average, standard deviation, sum.
        System.out.println("  min " + stats[0] + ", max " + stats[1] + ", average " + stats[2]
                + ", standard deviation " + stats[3] + ", sum " + stats[4]);
    }
}
