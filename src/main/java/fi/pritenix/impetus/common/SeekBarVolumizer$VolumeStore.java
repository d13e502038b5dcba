package fi.pritenix.impetus.common;

public class SeekBarVolumizer$VolumeStore
{
	/**
	 * Both start at -1, below any stream volume, which is 0 or more.
	 */
	public int volume = -1;
	public int lastVolume = -1;
}
