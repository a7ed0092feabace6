// Stand-in for the Bukkit API: an online player. Ops hold every permission, others only those granted to them.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.Permission;

public class Player extends OfflinePlayer implements CommandSender {
	public final List<String> messages = new CopyOnWriteArrayList<>();
	public final Set<String> permissions = new HashSet<>();
	private final boolean op;
	private final InetSocketAddress address;
	private final PlayerInventory inventory = new PlayerInventory();
	private Location location;
	private double health = 20;
	private int foodLevel = 20, fireTicks;
	private GameMode gameMode = GameMode.SURVIVAL;
	private Player killer;

	public Player(Server server, String name, boolean op, InetSocketAddress address, Location location) {
		super(server, name);
		this.op = op;
		this.address = address;
		this.location = location;
	}

	@Override
	public void sendMessage(String message) {
		messages.add(message);
		server.print(getName(), message);
	}

	@Override
	public boolean hasPermission(String permission) {
		// An op passes every check here and others only their granted names, where Bukkit also
		// applies each permission's default, so ops lack default-false ones.
		return op || permissions.contains(permission);
	}

	public boolean hasPermission(Permission permission) {
		return hasPermission(permission.getName());
	}

	public boolean isOp() {
		return op;
	}

	@Override
	public Server getServer() {
		return server;
	}

	public boolean performCommand(String command) {
		return server.dispatchCommand(this, command);
	}

	public String getDisplayName() {
		return getName();
	}

	public InetSocketAddress getAddress() {
		return address;
	}

	public void kickPlayer(String reason) {
		server.kick(this, reason);
	}

	public World getWorld() {
		return location.getWorld();
	}

	public Location getLocation() {
		return location;
	}

	public void teleport(Location location) {
		this.location = location;
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public void setGameMode(GameMode gameMode) {
		this.gameMode = gameMode;
	}

	public double getHealth() {
		return health;
	}

	public void setHealth(double health) {
		// No range check here; Bukkit rejects health outside zero to max.
		this.health = health;
	}

	public double getMaxHealth() {
		// Fixed here; Bukkit's maximum can change.
		return 20;
	}

	public int getFoodLevel() {
		return foodLevel;
	}

	public void setFoodLevel(int foodLevel) {
		this.foodLevel = foodLevel;
	}

	public int getFireTicks() {
		return fireTicks;
	}

	public void setFireTicks(int fireTicks) {
		this.fireTicks = fireTicks;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	/** The client is told of inventory changes at once here, so there is nothing to send. */
	public void updateInventory() {
	}

	public ItemStack getItemInHand() {
		return inventory.getItemInHand();
	}

	public Player getKiller() {
		return killer;
	}

	public void setKiller(Player killer) {
		this.killer = killer;
	}
}
