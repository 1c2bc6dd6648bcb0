package com.valbevan.vssmobile.utils;

/**
 * A background job that can be asked to stop. The job checks isRunning() and ends when it turns
 * false.
 */
public class Task {
	private volatile boolean running = true;

	public boolean isRunning() {
		return running;
	}

	public void stop() {
		running = false;
	}
}
