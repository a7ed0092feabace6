// Stand-in for the Bukkit API: one block of a world; a sign block keeps its lines in its Sign state.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
	private final World world;
	private final int x, y, z;
	private Material type = Material.STONE;
	private Sign sign;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() {
		return world;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	public Material getType() {
		return type;
	}

	public void setType(Material type) {
		this.type = type;
		sign = null;
	}

	public BlockState getState() {
		if (type == Material.SIGN_POST || type == Material.WALL_SIGN) {
			if (sign == null) {
				sign = new Sign(this);
			}
			return sign;
		}
		return new BlockState(this);
	}

	/** Breaks the block: it turns to air. */
	public boolean breakNaturally() {
		if (type == Material.AIR) {
			return false;
		}
		setType(Material.AIR);
		return true;
	}
}
