// Stand-in for the Minecraft server: loads plugins from jars or classes folders, holds the players and the world,
// and runs commands and events. Tests use it directly; Console drives it from standard input.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.PluginClassLoader;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final File folder;
	private final PrintStream out;
	private final World world = new World("world");
	private final List<Player> online = new CopyOnWriteArrayList<>();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Set<String> played = new HashSet<>(), bannedNames = new HashSet<>(), bannedIps = new HashSet<>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final ConsoleCommandSender console = new ConsoleCommandSender(this);
	private int connections;

	/** A server whose folder holds plugins/NAME/; out prints what players and the console receive, or is null. */
	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		Bukkit.setServer(this);
	}

	public File getFolder() {
		return folder;
	}

	public void print(String who, String text) {
		if (out != null) {
			out.println("[" + who + "] " + text);
		}
	}

	public Logger getLogger() {
		return Logger.getLogger("Minecraft");
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	public Collection<Player> getOnlinePlayers() {
		return online;
	}

	public Player getPlayer(String name) {
		for (Player p : online) {
			if (p.getName().equalsIgnoreCase(name)) {
				return p;
			}
		}
		return null;
	}

	public OfflinePlayer getOfflinePlayer(String name) {
		Player p = getPlayer(name);
		return p != null ? p : new OfflinePlayer(this, name);
	}

	public boolean hasPlayed(String name) {
		return played.contains(name.toLowerCase());
	}

	public boolean isBanned(String name) {
		return bannedNames.contains(name.toLowerCase());
	}

	public void setBanned(String name, boolean banned) {
		if (banned) {
			bannedNames.add(name.toLowerCase());
		} else {
			bannedNames.remove(name.toLowerCase());
		}
	}

	public void banIP(String address) {
		bannedIps.add(address);
	}

	public int broadcastMessage(String message) {
		return broadcast(message, null);
	}

	/** Sends the message to the console and to every player holding the permission (all of them when it is null). */
	public int broadcast(String message, String permission) {
		int count = 0;
		for (Player p : online) {
			if (permission == null || p.hasPermission(permission)) {
				p.sendMessage(message);
				count++;
			}
		}
		console.sendMessage(message);
		return count;
	}

	public JavaPlugin load(File file) throws Exception {
		JavaPlugin plugin = new PluginClassLoader(this, file).createPlugin();
		plugins.add(plugin);
		getLogger().info("Enabling " + plugin.getDescription().getName() + " v" + plugin.getDescription().getVersion());
		plugin.onEnable();
		return plugin;
	}

	public void stop() {
		for (JavaPlugin plugin : plugins) {
			plugin.onDisable();
		}
		plugins.clear();
	}

	/** Runs a command line (without its slash) as the sender; false when no plugin has the command. */
	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] words = line.split(" ");
		for (JavaPlugin plugin : plugins) {
			PluginCommand command = plugin.getCommand(words[0]);
			if (command != null) {
				try {
					command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
				} catch (RuntimeException e) {
					getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + line + "' in plugin " + plugin.getDescription().getName(), e);
					sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
				}
				return true;
			}
		}
		sender.sendMessage("Unknown command. Type \"/help\" for help.");
		return false;
	}

	/** Runs the tasks that plugins handed to the scheduler. */
	public void runTasks() {
		scheduler.runPending();
	}

	/** A player connects; null when his name is banned or his address is. */
	public Player join(String name, boolean op) {
		Player p = new Player(this, name, op, new InetSocketAddress(InetAddress.getLoopbackAddress(), 50000 + ++connections),
				new Location(world, 0, 64, 0));
		if (isBanned(name) || bannedIps.contains(p.getAddress().getAddress().getHostAddress())) {
			getLogger().info(name + " was refused: banned from this server");
			return null;
		}
		online.add(p);
		pluginManager.callEvent(new PlayerJoinEvent(p));
		played.add(name.toLowerCase());
		getLogger().info(name + " joined the game");
		return p;
	}

	public void quit(Player p) {
		pluginManager.callEvent(new PlayerQuitEvent(p));
		online.remove(p);
		getLogger().info(p.getName() + " left the game");
	}

	public void kick(Player p, String reason) {
		print(p.getName(), "Kicked: " + reason);
		quit(p);
	}

	/** The player says the text; a text starting with / is a command. */
	public void chat(Player p, String text) {
		if (text.startsWith("/")) {
			p.performCommand(text.substring(1));
			return;
		}
		AsyncPlayerChatEvent e = pluginManager.callEvent(new AsyncPlayerChatEvent(p, text));
		if (!e.isCancelled()) {
			broadcastMessage("<" + p.getDisplayName() + "> " + e.getMessage());
		}
	}

	/** The player places a sign with these lines and the plugins see it; returns its block, air when it broke. */
	public Block placeSign(Player p, int x, int y, int z, String[] lines) {
		Block block = p.getWorld().getBlockAt(x, y, z);
		block.setType(Material.SIGN_POST);
		SignChangeEvent e = pluginManager.callEvent(new SignChangeEvent(block, p, lines));
		if (block.getType() == Material.SIGN_POST) {
			for (int i = 0; i < 4; i++) {
				((Sign) block.getState()).setLine(i, e.getLine(i));
			}
		}
		return block;
	}

	public PlayerInteractEvent click(Player p, Action action, int x, int y, int z) {
		return pluginManager.callEvent(new PlayerInteractEvent(p, action, p.getWorld().getBlockAt(x, y, z)));
	}

	/** The player dies, killed by killer (or null); returns what dropped. */
	public List<ItemStack> kill(Player p, Player killer) {
		p.setKiller(killer);
		int before = p.getWorld().drops.size();
		pluginManager.callEvent(new PlayerDeathEvent(p));
		return new ArrayList<>(p.getWorld().drops.subList(before, p.getWorld().drops.size()));
	}
}
