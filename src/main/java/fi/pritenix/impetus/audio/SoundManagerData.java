package fi.pritenix.impetus.audio;

/**
 * Sound settings read from the preferences, handed to SoundManager in one piece.
 */
public class SoundManagerData {
    public int countdownSecs;
    public boolean sounds;
    public boolean vibrate;
    public boolean speech;
    public boolean speechNext;
    public boolean speechCount;
    public boolean speechElapsed;
    public boolean beepMute;
    public boolean beepHalfway;
    public String workTone;
    public String restTone;
    public String finishTone;
    public String countTone;
    public String halfwayTone;
    public int alertStream;
    public boolean useRemote;
}
