/*
 * Runs one TimerEvent on a new thread after a delay set by time(), which starts the thread.
 */
package com.elbedex.cannibalturtle87;

public class Timer extends Thread {
	
	private long time;
	private TimerEvent e;
	
	public void time(long timeMillis, TimerEvent task){
		time = timeMillis;
		e = task;
		start();
	}
	
	@Override
	public void run(){
		try {
			Thread.sleep(time);
			e.run();
		} catch(Exception exc) {
			exc.printStackTrace();
		}
	}

}
