/*
 * Broadcasts a list of chat messages to the whole server in turn, one every interval seconds,
 * until stopped. start stores the list, interval and server in static state and begins a chain in
 * which each timer task sends one message and then schedules the next. stop only clears the flag,
 * so the chain ends when the pending task next runs.
 */
package com.elbedex.cannibalturtle87;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.bukkit.ChatColor;
import org.bukkit.Server;

public class Broadcaster {

	private static boolean isBroadcasting = false;
	private static boolean isTimerRunning = false;
	private static int messageIndex= 0;
	private static List<String> messages;
	private static int interval;
	
	private static Server server;
	
	public static void start(List<String> messages, int interval, Server s) { 
		if (!isBroadcasting) {
			isBroadcasting = true;
			Broadcaster.messages = messages;
			Broadcaster.interval = interval;
			Broadcaster.server = s;
			
			// After a stop and a quick start, the old task is still pending and picks up the new
			// settings, so no second chain is begun.
			if (!isTimerRunning) {
				timeAndBroadcast();
			}
		}
	}
	
	private static void timeAndBroadcast() {
		if (isBroadcasting) {
			isTimerRunning = true;
			
			
			Timer t = new Timer();
			
			t.schedule(new TimerTask() {
				
				@Override
				public void run() {
					if (isBroadcasting) {
						isTimerRunning = true;
						String message;
						
						if (messageIndex < messages.size()) {
							message = ChatColor.translateAlternateColorCodes('&', messages.get(messageIndex));
						
							// "text@p-perm=permission" sends the text only to holders of that permission
							if (message.contains("@p-perm=")) {
								server.broadcast(message.split("@p-perm=")[0], message.split("@p-perm=")[1]);
							} else {
								server.broadcastMessage(message);
							}
							
							// With 3 messages, index 2 sends the last one, becomes 3 and is reset
							// to 0 below; the reset also covers a new list shorter than the old
							// index.
							messageIndex++;
						}						
						if (messageIndex >= messages.size()) {
							messageIndex = 0;
						}
						
						timeAndBroadcast();
					} else {
						isTimerRunning = false;
					}
				}
			}, interval * 1000);
		}
	}
	
	public static void stop() {
		isBroadcasting = false;
	}
	
	
}
