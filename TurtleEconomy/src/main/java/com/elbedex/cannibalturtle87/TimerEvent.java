/*
 * Task that Timer calls once, on its own thread, after sleeping.
 */
package com.elbedex.cannibalturtle87;

public abstract class TimerEvent {

	public abstract void run();
}
