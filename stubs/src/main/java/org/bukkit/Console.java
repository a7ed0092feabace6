// Stand-in for the Minecraft server's console: java -jar bukkit-stub.jar PLUGIN.jar... starts a Server in the current
// folder with those plugins, then reads one line at a time from standard input (see the README for the lines).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;

public final class Console {
	private Console() {}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
		Logger root = Logger.getLogger("");
		for (Handler h : root.getHandlers()) {
			root.removeHandler(h);
		}
		root.addHandler(new StreamHandler(System.out, new SimpleFormatter()) {
			@Override
			public synchronized void publish(LogRecord record) {
				super.publish(record);
				flush();
			}
		});
		Server server = new Server(new File("."), System.out);
		for (String plugin : args) {
			server.load(new File(plugin));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			try {
				run(server, line.trim());
			} catch (RuntimeException e) {
				server.print("CONSOLE", "Cannot do '" + line.trim() + "': " + e);
			}
			server.runTasks();
		}
		server.stop();
		System.exit(0);
	}

	private static void run(Server server, String line) throws InterruptedException {
		String[] w = line.split(" ");
		// Unlike the Minecraft server console, which runs every typed line as a server command,
		// this one sends only lines starting with a slash to dispatchCommand. Other lines act out
		// players, and blank lines or lines starting with # do nothing.
		if (line.isEmpty() || line.startsWith("#")) {
			return;
		} else if (line.startsWith("/")) {
			server.dispatchCommand(server.getConsoleSender(), line.substring(1));
		} else if (w[0].endsWith(":")) {
			server.chat(player(server, w[0].substring(0, w[0].length() - 1)), line.substring(w[0].length()).trim());
		} else if (w[0].equals("join")) {
			server.join(w[1], w.length > 2 && w[2].equals("op"));
		} else if (w[0].equals("quit")) {
			server.quit(player(server, w[1]));
		} else if (w[0].equals("perm")) {
			player(server, w[1]).permissions.add(w[2]);
		} else if (w[0].equals("tp")) {
			Player p = player(server, w[1]);
			p.teleport(new Location(p.getWorld(), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4])));
		} else if (w[0].equals("give")) {
			player(server, w[1]).getInventory().addItem(new ItemStack(material(w[2]), Integer.parseInt(w[3])));
		} else if (w[0].equals("hold")) {
			player(server, w[1]).getInventory().setItemInHand(new ItemStack(material(w[2]), 1));
		} else if (w[0].equals("hurt")) {
			Player p = player(server, w[1]);
			p.setHealth(5);
			p.setFoodLevel(5);
			p.setFireTicks(100);
		} else if (w[0].equals("sign")) {
			String[] lines = Arrays.copyOf(line.split(" ", 6)[5].split("\\|", -1), 4);
			Block b = server.placeSign(player(server, w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]), lines);
			Sign s = b.getType() == Material.SIGN_POST ? (Sign) b.getState() : null;
			server.print("CONSOLE", s == null ? "The sign broke."
					: "Sign: " + s.getLine(0) + " | " + s.getLine(1) + " | " + s.getLine(2) + " | " + s.getLine(3));
		} else if (w[0].equals("click")) {
			server.click(player(server, w[1]), w[2].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK,
					Integer.parseInt(w[3]), Integer.parseInt(w[4]), Integer.parseInt(w[5]));
		} else if (w[0].equals("kill")) {
			List<ItemStack> drops = server.kill(player(server, w[1]), w.length > 2 ? player(server, w[2]) : null);
			server.print("CONSOLE", w[1] + " died and dropped " + drops);
		} else if (w[0].equals("status")) {
			status(server, w[1]);
		} else if (w[0].equals("wait")) {
			for (long end = System.currentTimeMillis() + (long) (Double.parseDouble(w[1]) * 1000); System.currentTimeMillis() < end; ) {
				Thread.sleep(50);
				server.runTasks();
			}
		} else {
			server.print("CONSOLE", "Unknown line. Try join, quit, perm, NAME: TEXT, /COMMAND, tp, give, hold, hurt, sign, click, kill, status, wait, stop.");
		}
	}

	private static void status(Server server, String name) {
		OfflinePlayer o = server.getOfflinePlayer(name);
		String state = (o.isOnline() ? "online" : "offline") + (o.isBanned() ? ", banned" : "");
		if (o instanceof Player) {
			Player p = (Player) o;
			StringBuilder items = new StringBuilder();
			for (ItemStack item : p.getInventory().getContents()) {
				if (item != null) {
					items.append(items.length() > 0 ? ", " : "").append(item);
				}
			}
			state += "; health " + p.getHealth() + ", food " + p.getFoodLevel() + ", fire ticks " + p.getFireTicks()
					+ ", game mode " + p.getGameMode() + ", at " + p.getLocation() + "; in hand " + p.getItemInHand()
					+ "; inventory [" + items + "]; world time " + p.getWorld().getTime();
		}
		server.print("CONSOLE", name + ": " + state);
	}

	private static Player player(Server server, String name) {
		Player p = server.getPlayer(name);
		if (p == null) {
			throw new IllegalArgumentException(name + " is not online");
		}
		return p;
	}

	private static Material material(String name) {
		Material m = name.matches("\\d+") ? Material.getMaterial(Integer.parseInt(name)) : Material.getMaterial(name.toUpperCase());
		if (m == null) {
			throw new IllegalArgumentException("no material " + name);
		}
		return m;
	}
}
