/*
 * Holds the string keys under which the app's settings are stored and looked up, along with a few
 * fixed values that some of those settings take. Every member is a compile-time constant, so code
 * elsewhere refers to a setting by constant name rather than by repeating the literal string.
 */
package fi.pritenix.impetus.preferences;

/**
 * The class has no state and no methods. Renaming a constant is safe for stored data, but changing
 * a string value changes the key itself, so anything saved under the old string would no longer be
 * found.
 */
public class ImpetusPrefs {

    public static final String SOUNDS = "sounds";
    public static final String VIBRATE = "vibrate";
    public static final String WORKTONE = "worktone";
    public static final String RESTTONE = "resttone";
    public static final String COUNTTONE = "counttone";
    public static final String HALFWAYTONE = "halfwaytone";
    public static final String FINISHTONE = "finishtone";
    public static final String WORKPLAYID = "workplayid";
    public static final String RESTPLAYID = "restplayid";
    public static final String BLINKSCREEN = "blinkscreen";
    public static final String KEEPSCREEN = "keepscreen";
    public static final String SHAKEGO = "shakego";
    public static final String SHAKESKIP = "shakeskip";
    public static final String SKIPREST = "skiprest";
    public static final String AUTOPAUSE = "autopause";
    public static final String USEMEDIA = "usemedia";
    public static final String PLAYLISTON = "playliston";
    public static final String USEREMOTE = "useremote";
    public static final String TTSNEVER = "ttsnever";
    public static final String USELOCK = "uselock";
    public static final String USEPEBBLE = "usepebble";
    public static final String STARTPEBBLE = "startpebble";
    public static final String PREPTEXT = "preptext";
    public static final String WORKTEXT = "worktext";
    public static final String RESTTEXT = "resttext";
    public static final String FINISHEDTEXT = "finishedtext";
    public static final String COOLDOWNTEXT = "cooldowntext";
    /**
     * These two keys use a longer "key" suffix naming style, unlike most of the short lowercase
     * keys above.
     */
    public static final String BLUETOOTH_SENSOR_KEY = "bluetoothsensorkey";
    public static final String BLUETOOTH_PAIRING_KEY = "bluetoothpairingkey";
    public static final String SPEECH = "speech";
    /**
     * Some keys join words with underscores and others run them together, so each key must be
     * copied exactly rather than rebuilt from a pattern.
     */
    public static final String SPEECH_COUNT = "speech_count";
    public static final String COUNTDOWN_SECS = "countdown_secs";
    public static final String WRITELOG = "writelog";
    public static final String SEENTUTORIAL = "seentutorial";
    public static final String SEENCHANGES = "seenchanges";
    public static final String SINGLE = "single";
    public static final String COLORALL = "colorall";
    public static final String COLOR_REST = "color_rest";
    public static final String COLOR_WORK = "color_work";
    public static final String COLOR_FINISHED = "color_finished";
    public static final String OVERTIME_COUNT = "overtimecount";
    public static final String SUB1 = "sub1";
    public static final String SUB2 = "sub2";
    /**
     * These four ints are not keys but distinct codes, 0 to 3. Their names suggest they are
     * choices for what the SUB1 and SUB2 settings display, so their numbers must stay distinct.
     */
    public static final int SUB_TOTAL_REMAINING = 0;
    public static final int SUB_TOTAL_ELAPSED = 1;
    public static final int SUB_CURRENT_TIME = 2;
    public static final int SUB_NEXT = 3;
    public static final String PEEK_NEXT = "peek_next";
    public static final String HAPTIC = "haptic";
    public static final String BEEP_MUTE = "beep_mute";
    public static final String SPEECH_NEXT = "speech_next";
    public static final String SPEECH_ELAPSED = "speech_elapsed";
    public static final String BUTTON_SOUNDS = "button_sounds";
    public static final String BEEP_HALFWAY = "beep_halfway";
    /**
     * This is the only key with mixed case, "lastPlan", and a lookup using "lastplan" would be a
     * different key.
     */
    public static final String LASTPLAN = "lastPlan";
    public static final String SHUFFLE = "shuffle";
    public static final String USE_SKIP = "useskip";
    public static final String LANDSCAPE_MODE = "landscape_mode";
    /**
     * These two strings are values for the LANDSCAPE_MODE setting, not keys of their own.
     */
    public static final String LANDSCAPE_MODE_NORMAL = "normal";
    public static final String LANDSCAPE_MODE_XL = "xl";
}
