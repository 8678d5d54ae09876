/*
 * Records, under syncLock, the time of the last ad configuration change; a reader compares
 * getLastConfigTouch with the time it last loaded the configuration.
 */
package cmn;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/** When the ad configuration was last changed, so that ad views know to reload it. */
public class AdConfig {
	public static final Lock syncLock = new ReentrantLock();
	/**
	 * Volatile, so a reader on another thread sees the new time without taking the lock.
	 */
	private static volatile long lastConfigTouch = 0;

	public static void touchConfig() {
		syncLock.lock();
		try {
			lastConfigTouch = System.currentTimeMillis();
		} finally {
			syncLock.unlock();
		}
	}

	public static long getLastConfigTouch() {
		return lastConfigTouch;
	}
}
