/*
 * Declares four callbacks: start, stop, a boolean state change and a sound-enabled change.
 */
package fi.pritenix.impetus;

public interface ApplicationListener
{
	void onStart();

	void onStateChanged(boolean state);

	void onStop();

	void onSoundChanged(boolean soundEnabled);
}
