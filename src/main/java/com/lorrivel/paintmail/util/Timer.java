/*
 * Calls timerEvent over and over on its own thread, sleeping timerInterval milliseconds after each
 * call, until killThread clears the volatile alive flag.
 */
package com.lorrivel.paintmail.util;

public abstract class Timer extends Thread {

	protected int timerInterval;
	protected volatile boolean alive;

	public Timer(int timerInterval, String name) {
		super(name);
		this.timerInterval = timerInterval;
		// Alive from the start, so a killThread before run begins still ends the loop.
		this.alive = true;
    	try {
    		setPriority(Thread.NORM_PRIORITY);
    	}
    	catch(IllegalArgumentException t) {
    	}
    	catch(SecurityException t) {
    	}
	}

	public void run() {
		while (alive) {
			if (alive) {
				timerEvent();
			}
			// An interrupt only cuts the current sleep short; the loop keeps running while alive
			// stays true.
			try {
				Thread.sleep(timerInterval);
			}
			catch (InterruptedException t) {
			}
		}
		alive = false;
	}
	
	public void killThread() {
		this.alive = false;
	}

	protected abstract void timerEvent();

}
