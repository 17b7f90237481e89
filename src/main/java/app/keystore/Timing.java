package app.keystore;

/**
 * The delay of {@link JobScheduler2#submitDelayed}. No caller gives its value; one second is chosen.
 */
public final class Timing {
	private static final long DELAY_MILLIS = 1000L;

	private Timing() {
	}

	public static long delay() {
		return DELAY_MILLIS;
	}
}
