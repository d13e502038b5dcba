package fi.pritenix.impetus.common;

/**
 * A time split into its hour ("H:"), minute ("mm:") and second ("ss") texts.
 */
public class TimeBlocks {
    public String hours;
    public String mins;
    public String secs;
}
