/*
 * Measures one stretch between start and stop in wall-clock milliseconds and reports it in whole
 * seconds, reading live while running.
 */
package com.bc.avm.utils;

/**
 * Measures one play stretch in whole seconds.
 */
public class Timer {

	private long startTime = 0;
	private long stopTime = 0;
	private boolean running = false;

	public void start() {
		startTime = System.currentTimeMillis();
		running = true;
	}

	public void stop() {
		stopTime = System.currentTimeMillis();
		running = false;
	}

	public long getElapsedTimeSecs() {
		// A startTime of 0 means start was never called.
		if (startTime == 0) {
			return 0;
		}
		long elapsed = (running ? System.currentTimeMillis() : stopTime) - startTime;
		// Integer division truncates, for example 2999 ms gives 2.
		return elapsed / 1000;
	}
}
