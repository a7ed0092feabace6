// Stand-in for the Bukkit API: the static door to the running server.
package org.bukkit;

import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
	private static Server server;

	private Bukkit() {}

	public static void setServer(Server s) {
		server = s;
	}

	public static Server getServer() {
		return server;
	}

	public static BukkitScheduler getScheduler() {
		return server.getScheduler();
	}

	public static World getWorld(String name) {
		return server.getWorld(name);
	}
}
