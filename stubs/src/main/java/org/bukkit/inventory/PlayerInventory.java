// Stand-in for the Bukkit API: a player's 36 slots, stacks of up to 64; slot 0 is the one in hand.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class PlayerInventory {
	private static final int MAX_STACK = 64;
	private final ItemStack[] slots = new ItemStack[36];

	public ItemStack[] getContents() {
		return slots.clone();
	}

	public ItemStack getItemInHand() {
		return slots[0] != null ? slots[0] : new ItemStack(Material.AIR, 0);
	}

	public void setItemInHand(ItemStack item) {
		slots[0] = item;
	}

	public int firstEmpty() {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] == null) {
				return i;
			}
		}
		return -1;
	}

	public boolean containsAtLeast(ItemStack item, int amount) {
		int count = 0;
		for (ItemStack s : slots) {
			if (item.isSimilar(s)) {
				count += s.getAmount();
			}
		}
		return count >= amount;
	}

	/** Fills the stacks of the same item, then empty slots; returns what did not fit, by argument index. */
	public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
		HashMap<Integer, ItemStack> left = new HashMap<>();
		for (int i = 0; i < items.length; i++) {
			int amount = items[i].getAmount();
			for (int j = 0; j < slots.length && amount > 0; j++) {
				if (items[i].isSimilar(slots[j]) && slots[j].getAmount() < MAX_STACK) {
					int moved = Math.min(amount, MAX_STACK - slots[j].getAmount());
					slots[j].setAmount(slots[j].getAmount() + moved);
					amount -= moved;
				}
			}
			for (int j = firstEmpty(); j != -1 && amount > 0; j = firstEmpty()) {
				slots[j] = new ItemStack(items[i].getType(), Math.min(amount, MAX_STACK), items[i].getDurability());
				amount -= slots[j].getAmount();
			}
			if (amount > 0) {
				left.put(i, new ItemStack(items[i].getType(), amount, items[i].getDurability()));
			}
		}
		return left;
	}

	/** Takes the items from the slots; returns what was not there, by argument index. */
	public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
		HashMap<Integer, ItemStack> left = new HashMap<>();
		for (int i = 0; i < items.length; i++) {
			int amount = items[i].getAmount();
			for (int j = 0; j < slots.length && amount > 0; j++) {
				if (items[i].isSimilar(slots[j])) {
					int taken = Math.min(amount, slots[j].getAmount());
					slots[j].setAmount(slots[j].getAmount() - taken);
					amount -= taken;
					if (slots[j].getAmount() == 0) {
						slots[j] = null;
					}
				}
			}
			if (amount > 0) {
				left.put(i, new ItemStack(items[i].getType(), amount, items[i].getDurability()));
			}
		}
		return left;
	}
}
