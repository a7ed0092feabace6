// Stand-in for the Bukkit API: the server console, which holds every permission.
package org.bukkit.command;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Server;

/**
 * Records every message in messages, prints it, and grants any permission.
 */
public class ConsoleCommandSender implements CommandSender {
	private final Server server;
	public final List<String> messages = new CopyOnWriteArrayList<>();

	public ConsoleCommandSender(Server server) {
		this.server = server;
	}

	@Override
	public void sendMessage(String message) {
		messages.add(message);
		server.print("CONSOLE", message);
	}

	@Override
	public boolean hasPermission(String permission) {
		return true;
	}

	@Override
	public Server getServer() {
		return server;
	}

	@Override
	public String getName() {
		return "CONSOLE";
	}
}
