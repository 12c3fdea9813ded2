/*
 * Holds the shared sentinel double used for missing data points.
 */
package com.quanora.constants;

public class Constants {
    public static final double MISSING_DATA_POINT = -888.88d;
}
