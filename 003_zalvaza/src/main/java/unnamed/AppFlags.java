/*
 * Keeps the system volume from settings slot 0; apply stores it only while hasSystemVolume, false
 * by default, is set.
 */
package unnamed;

/**
 * The device's system volume (settings slot 0). MicroEmulator has no such facility, so the level
 * is only kept here and the settings page hides its gauge.
 */
public final class AppFlags {
	public static boolean hasSystemVolume = false;
	public static int systemVolume = -1;

	public static void apply(byte slot0) {
		if (hasSystemVolume) setSystemVolume(slot0);
	}

	public static void setSystemVolume(byte level) {
		// Masked to 0..255, so a stored (byte) -1 reads as 255; until the first call systemVolume
		// stays -1.
		systemVolume = level & 0xFF;
	}
}
