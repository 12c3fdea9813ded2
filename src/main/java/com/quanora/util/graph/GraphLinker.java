/*
 * Declares public static fields for shared settings, all left at Java defaults except IS_APPLET,
 * and requires each subclass to implement writeLoggingMessage for a message string.
 */
package com.quanora.util.graph;

import java.util.prefs.Preferences;

public abstract class GraphLinker {

    public static boolean IS_APPLET = true;
    /**
     * Starts null; nothing in this class assigns it.
     */
    public static Preferences m_UserPrefs;

    public static String GENERAL;
    public static String YEAR_FORMAT;
    public static String TIME_FORMAT;
    public static int iYEAR_FORMAT;
    public static int iTIME_FORMAT;
    public static int SAVE_FORMAT_VERSION;
    public static int TWO_DIGIT_YEAR;
    public static int FOUR_DIGIT_YEAR;
    public static int TWELVE_HOUR_TIME;
    public static int TWENTYFOUR_HOUR_TIME;

    public static boolean LITE_VERSION;

    public static int CHAN_TYPE_STATE;
    public static int CHAN_TYPE_EVENT;

    public abstract void writeLoggingMessage(String s);
}
