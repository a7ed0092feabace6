// Stand-in for the Bukkit API: a world with its time, the blocks that were placed or clicked (an untouched place is stone) and what was dropped.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public class World {
	private final String name;
	private long time;
	private final Map<String, Block> blocks = new HashMap<>();
	public final List<ItemStack> drops = new CopyOnWriteArrayList<>();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public Block getBlockAt(int x, int y, int z) {
		return blocks.computeIfAbsent(x + "," + y + "," + z, k -> new Block(this, x, y, z));
	}

	public void dropItemNaturally(Location location, ItemStack item) {
		drops.add(item);
	}
}
