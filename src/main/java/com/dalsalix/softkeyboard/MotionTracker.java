package com.dalsalix.softkeyboard;

import android.view.MotionEvent;

/**
 * Keeps the last few touch points of a gesture, no older than 200 ms, and gives the speed at its
 * end. KeyboardView feeds it every event and clears pastTimes[0] on a new press.
 */
final class MotionTracker {
	final float[] pastX = new float[4];
	final float[] pastY = new float[4];
	final long[] pastTimes = new long[4];
	float xVelocity;
	float yVelocity;

	final void addMovement(MotionEvent ev) {
		int count = ev.getHistorySize();
		for (int i = 0; i < count; i++) {
			addPoint(ev.getHistoricalX(i), ev.getHistoricalY(i), ev.getHistoricalEventTime(i));
		}
		addPoint(ev.getX(), ev.getY(), ev.getEventTime());
	}

	/**
	 * A time of 0 ends the list. Points older than 200 ms are dropped; with all four slots taken,
	 * the oldest goes.
	 */
	private void addPoint(float x, float y, long time) {
		int drop = -1;
		int i;
		for (i = 0; i < 4; i++) {
			if (pastTimes[i] == 0) {
				break;
			} else if (pastTimes[i] < time - 200) {
				drop = i;
			}
		}
		if (i == 4 && drop < 0) {
			drop = 0;
		}
		if (drop == i) {
			drop--;
		}
		if (drop >= 0) {
			int start = drop + 1;
			int count = 4 - drop - 1;
			System.arraycopy(pastX, start, pastX, 0, count);
			System.arraycopy(pastY, start, pastY, 0, count);
			System.arraycopy(pastTimes, start, pastTimes, 0, count);
			i -= drop + 1;
		}
		pastX[i] = x;
		pastY[i] = y;
		pastTimes[i] = time;
		i++;
		if (i < 4) {
			pastTimes[i] = 0;
		}
	}

	/**
	 * Speed in pixels per units milliseconds, measured from the oldest point kept: each later
	 * point is averaged in with half weight.
	 */
	final void computeCurrentVelocity(int units) {
		float accumX = 0;
		float accumY = 0;
		int count = 0;
		while (count < 4 && pastTimes[count] != 0) {
			count++;
		}
		for (int i = 1; i < count; i++) {
			int dur = (int) (pastTimes[i] - pastTimes[0]);
			if (dur == 0) {
				continue;
			}
			float vel = (pastX[i] - pastX[0]) / dur * units;
			accumX = accumX == 0 ? vel : (accumX + vel) * 0.5f;
			vel = (pastY[i] - pastY[0]) / dur * units;
			accumY = accumY == 0 ? vel : (accumY + vel) * 0.5f;
		}
		xVelocity = accumX;
		yVelocity = accumY;
	}
}
