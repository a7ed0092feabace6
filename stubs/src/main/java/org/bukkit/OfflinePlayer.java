// Stand-in for the Bukkit API: a player known by name, online or not.
package org.bukkit;

public class OfflinePlayer {
	protected final Server server;
	private final String name;

	public OfflinePlayer(Server server, String name) {
		this.server = server;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isOnline() {
		return server.getPlayer(name) != null;
	}

	public boolean hasPlayedBefore() {
		return server.hasPlayed(name);
	}

	public boolean isBanned() {
		return server.isBanned(name);
	}

	public void setBanned(boolean banned) {
		server.setBanned(name, banned);
	}
}
