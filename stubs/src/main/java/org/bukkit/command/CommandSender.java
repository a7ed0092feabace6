// Stand-in for the Bukkit API: a player or the console, who runs commands and receives messages.
package org.bukkit.command;

import org.bukkit.Server;

public interface CommandSender {
	void sendMessage(String message);

	boolean hasPermission(String permission);

	Server getServer();

	String getName();
}
