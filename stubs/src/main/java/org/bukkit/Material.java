// Stand-in for the Bukkit API: the materials the plugins name and a handful of common ones, with their legacy ids.
package org.bukkit;

public enum Material {
	AIR(0), STONE(1), GRASS(2), DIRT(3), COBBLESTONE(4), WOOD(5), SAND(12), LOG(17), GLASS(20), WOOL(35), TORCH(50),
	SIGN_POST(63), WALL_SIGN(68), APPLE(260), COAL(263), DIAMOND(264), IRON_INGOT(265), GOLD_INGOT(266), STICK(280),
	BREAD(297), SIGN(323), REDSTONE(331), EMERALD(388);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/** Blocks have the legacy ids below 256, items the ones above. */
	public boolean isBlock() {
		return id < 256;
	}

	public static Material getMaterial(String name) {
		for (Material m : values()) {
			if (m.name().equals(name)) {
				return m;
			}
		}
		return null;
	}

	public static Material getMaterial(int id) {
		for (Material m : values()) {
			if (m.id == id) {
				return m;
			}
		}
		return null;
	}
}
