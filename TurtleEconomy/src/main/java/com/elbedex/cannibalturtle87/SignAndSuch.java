/*
 * Turns in-game signs into shops, paid command triggers and land deeds, and runs a per-player cash
 * balance kept in the plugin's eco store under "<name>.cash". Bukkit event handlers (sign
 * creation, clicks, joins, deaths) send work to the perform*Action methods, which pay either with
 * currency items from the inventory or from the stored balance and then persist through
 * givePlayerCash. A deed is built in steps: a [Deed] sign opens a pending entry, redstone clicks
 * set its two corners, and confirmDeed charges for it and writes it to the locations store. The
 * pending maps are in-memory, keyed by Player, and shared between the handlers and the confirm and
 * cancel methods.
 */
package com.elbedex.cannibalturtle87;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.Permission;

/**
 * Holds per-player state in memory only, so pending deeds and purchase confirmations are lost when
 * the instance is discarded.
 */
public class SignAndSuch implements Listener {
	
	TurtleEconomy te;
	/**
	 * Built once from config, so changes to the currency keys take effect only when a new instance
	 * is created.
	 */
	Currency money;
	
	/**
	 * Indices matter: 0 is Buy, 1 is Sell, 2 is CMD and 3 is Deed. Every comparison strips colours
	 * and ignores case.
	 */
	private final String[] signs = {"[Buy]", "[Sell]", "[CMD]", "[Deed]"};
	
	/**
	 * Players who right-clicked a confirmed deed sign once. A second right-click on that sign buys
	 * the deed, and any other action cancels.
	 */
	ArrayList<Player> confirmationForBuyEstate = new ArrayList<Player>();
	/**
	 * One deed under construction per player. onSignCreate adds it, onRightClick fills in its
	 * corners and price, and confirmDeed or cancelDeed removes it.
	 */
	HashMap<Player, Deed> confirmationForDeedSize = new HashMap<Player, Deed>();
	ArrayList<Player> givingInterest = new ArrayList<Player>();
	ArrayList<Player> alreadyPaid = new ArrayList<Player>();
	
	/**
	 * The config must be loaded before this runs, because the currency fields are read here.
	 */
	public SignAndSuch(TurtleEconomy te) {
		this.te = te;
		money = new Currency(te.getConfig().getString("currency"), te.getConfig().getString("currencySymbol"),
				te.getConfig().getString("currencyName"));
	}
	
	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent e) {
		// The killer check below means cash is taken only for deaths caused by another player.
		if (e.getEntityType().equals(EntityType.PLAYER)) {
		Player p = e.getEntity();
		if (p.getKiller() != null) {
			int currentCash = te.getEco().getInt(p.getName() + ".cash");
			if (currentCash > 0) {
				// Takes the configured penalty, capped at the victim's balance. With paidKills 100
				// and a balance of 40, 40 is dropped and the balance becomes 0.
				int paid = (te.getConfig().getInt("paidKills") <= currentCash) ? te.getConfig().getInt("paidKills") : currentCash;
				// The lost cash is dropped at the body as currency items, so the killer has to
				// pick it up.
				p.getWorld().dropItemNaturally(p.getLocation(), money.getCurrency(paid));
				te.getEco().set(p.getName() + ".cash", currentCash - paid);
				// Saving and then reloading keeps the file and the in-memory copy in step; every
				// balance change in this class follows this pattern.
				te.saveEco();
				te.reloadEco();
			}
		}
		}
	}
	
	@EventHandler
	public void onSignCreate(SignChangeEvent e) {
		Player p = e.getPlayer();
		boolean containsInt = false;
		String s = money.getSymbol();
		// Colour codes are stripped so that a player typing coloured text still matches a sign
		// keyword.
		String line0 = ChatColor.stripColor(e.getLine(0));
		
		// Deed Sign Creation
		if (te.getConfig().getBoolean("disableDeedSign") != true && line0.equalsIgnoreCase(signs[3])) {
			if (p.hasPermission("turtleeconomy.makeSign") != true) {
				p.sendMessage(ChatColor.RED + "You can't make these signs");
				e.getBlock().breakNaturally();
			} else if (p.hasPermission("turtleeconomy.makeSign") && !e.getLine(1).equals("")) {
				// A name that is already taken only sends a message; the sign is not broken in
				// that case.
				if (Deed.isNameBeingUsed(e.getLine(1)) != true) {
					e.setLine(0, ChatColor.BLUE + e.getLine(0));
					p.sendMessage(ChatColor.GOLD + "Success! Now, define your deed area using Redstone Dust in two corners of your deed!");
					p.sendMessage(ChatColor.GOLD + "When you are sure you've defined the area, use the command /deedConfirm to confirm or /deedCancel to cancel!");
					// The single redstone dust is the tool that onRightClick watches for when the
					// deed corners are marked.
					p.getInventory().addItem(new ItemStack(Material.REDSTONE, 1));
					p.updateInventory();
					// The world starts null and all coordinates start at zero; onRightClick and
					// confirmDeed read these values as "not set yet".
					Deed deed = new Deed(e.getLine(1), null, 0, 0, 0, 0);
					deed.setSizeConfirmed(false);
					deed.setOwner(p);
					confirmationForDeedSize.put(p, deed);
					// The sign itself is removed once the pending deed has been recorded; from
					// here on the deed exists only in confirmationForDeedSize.
					e.getBlock().breakNaturally();
				} else {
					p.sendMessage(ChatColor.RED + "Error: The deed name is already in use!");
				}
			} else if (p.hasPermission("turtleeconomy.makeSign") || e.getLine(1).equals("")) {
				p.sendMessage(ChatColor.GOLD + "Incorrect format! The top line should be " + signs[3]);
				p.sendMessage(ChatColor.GOLD + "The second line should be the name of this land!");
				e.getBlock().breakNaturally();
			}
		}
		
		// CMD Sign Creation
		if (te.getConfig().getBoolean("disableCMDSign") != true && line0.equalsIgnoreCase(signs[2])) {
			if (p.hasPermission("turtleeconomy.makeSign") != true) {
				p.sendMessage(ChatColor.RED + "You can't make these signs");
				e.getBlock().breakNaturally();
			} else if (p.hasPermission("turtleeconomy.makeSign") && !e.getLine(1).equals("") && !e.getLine(2).equals("") && e.getLine(3).equals("")) {
				e.setLine(0, ChatColor.AQUA + e.getLine(0));
				// The price is shown with the currency symbol, added only when it is missing.
				// getPrice strips the symbol again when the sign is used.
				if (e.getLine(2).contains(s) != true) {
					e.setLine(2, ChatColor.DARK_RED + s + ChatColor.BLACK + e.getLine(2));
				}
				p.sendMessage(ChatColor.GOLD + "Success!");
			} else if (p.hasPermission("turtleeconomy.makeSign") && e.getLine(1).equals("")
					|| e.getLine(2).equals("") || e.getLine(3).equals("") != true) {
				p.sendMessage(ChatColor.GOLD + "Incorrect format! The top line should be " + signs[2]);
				p.sendMessage(ChatColor.GOLD + "The second line should be the command the player will do.");
				p.sendMessage(ChatColor.GOLD + "The third line should be the price to use the command.");
				e.getBlock().breakNaturally();
			}
		}
		
		// Buy/Sell Sign Creation
		if (te.getConfig().getBoolean("disableBuy_SellSign") != true &&
				(line0.equalsIgnoreCase(signs[0]) || line0.equalsIgnoreCase(signs[1]))) {
			if (p.hasPermission("turtleeconomy.makeSign") != true) {
				p.sendMessage(ChatColor.RED + "You can't make these signs");
				e.getBlock().breakNaturally();
			} else if (p.hasPermission("turtleeconomy.makeSign") && e.getLine(1).equals("")
					|| e.getLine(2).equals("") || e.getLine(3).equals("") != false) {
				p.sendMessage(ChatColor.GOLD + "Incorrect format! The top line should be " + signs[0] + " or " + signs[1]);
				p.sendMessage(ChatColor.GOLD + "The second line should be the item you are buying/selling.");
				p.sendMessage(ChatColor.GOLD + "The third line should be the price of the item.");
				p.sendMessage(ChatColor.GOLD + "The fourth line should be the amount to be given to the player.");
				e.getBlock().breakNaturally();
			} else if (p.hasPermission("turtleeconomy.makeSign") && !e.getLine(1).equals("")
					&& !e.getLine(2).equals("") && !e.getLine(3).equals("")) {
				// Sell signs turn green and buy signs gold; this is only cosmetic, since matching
				// always strips colours.
				if (e.getLine(0).equalsIgnoreCase(signs[1])) {
					e.setLine(0, ChatColor.GREEN + e.getLine(0));
				} else {
					e.setLine(0, ChatColor.GOLD + e.getLine(0));
				}
				try {
					// A numeric ID is swapped for its material name only when the name is under 15
					// characters; otherwise the number stays on the sign.
					if (Material.getMaterial(Integer.parseInt(e.getLine(1))).name().length() < 15) {
						e.setLine(1, Material.getMaterial(Integer.parseInt(e.getLine(1))).name());
					}
				} catch (IndexOutOfBoundsException | NumberFormatException | NullPointerException ex) { // an unknown id is refused below
				}
				if (e.getLine(2).contains(s) != true) {
					e.setLine(2, ChatColor.DARK_RED + s + ChatColor.BLACK + e.getLine(2));
				}
				try {
					// Reads the line after the possible rename above. A numeric ID that was
					// replaced by a name is therefore checked by name, not by number.
					String line1 = e.getLine(1);
					// A digit on the item line means a numeric item ID
					for (int i = 0; i < 10; i++) {
						if (line1.contains(String.valueOf(i))) {
							containsInt = true;
							break;
						}
					}
					if (containsInt != true) {
						// Name lookups are upper-cased to match the enum constants, so "stone" and
						// "STONE" are both accepted.
						if (Material.getMaterial(e.getLine(1).toUpperCase()) != null) {
							p.sendMessage(ChatColor.GOLD + "Success!");
						} else {
							e.getBlock().breakNaturally();
							p.sendMessage(ChatColor.RED + "Unknown item " + e.getLine(1) + " on line 2!");
						}
					}
					if (containsInt != false) {
						int itemID = 0;
						// A line such as "35:14" is an ID with a data value. Only the part before
						// the colon is checked here, and getItemID later uses the part after it as
						// the damage value.
						if (line1.contains(":")) {
							String[] ar = line1.split(":");
							try {
								itemID = Integer.parseInt(ar[0]);
							} catch (NumberFormatException ex) {
								e.getBlock().breakNaturally();
								p.sendMessage(ChatColor.RED + "Unknown item " + e.getLine(1) + " on line 2!");
								return;
							}
							if (Material.getMaterial(itemID) != null) {
								p.sendMessage(ChatColor.GOLD + "Success!");
							} else {
								e.getBlock().breakNaturally();
								p.sendMessage(ChatColor.RED + "Unknown item " + e.getLine(1) + " on line 2!");
							}
						} else {
							try {
								itemID = Integer.parseInt(line1);
							} catch (NumberFormatException ex) {
								e.getBlock().breakNaturally();
								p.sendMessage(ChatColor.RED + "Unknown item " + e.getLine(1) + " on line 2!");
								return;
							}
							if (Material.getMaterial(itemID) != null) {
								p.sendMessage(ChatColor.GOLD + "Success!");
							} else {
								e.getBlock().breakNaturally();
								p.sendMessage(ChatColor.RED + "Unknown item " + e.getLine(1) + " on line 2!");
							}
						}
					}
				} catch (IndexOutOfBoundsException ex) {}
			}
		}
	}
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		// Only new players get an entry. Deeds are refreshed on every join.
		if (te.hasPlayedBefore(p) != true) {
			te.addPlayerInfo(p);
		}
		Deed.refreshDeeds();
	}
	
	public boolean isCmdSign(Sign sign) {
		return (ChatColor.stripColor(sign.getLine(0)).equalsIgnoreCase(signs[2])) ? true : false;
	}
	
	/**
	 * Returns null for CMD signs and for unknown items. Otherwise the line is read first as a
	 * numeric ID and, if that does not parse, as a material name. For example, "WOOL:14" falls
	 * back to the name WOOL with damage 14.
	 */
	public ItemStack getItemID(Sign sign, int sellAmount) {
		if (isCmdSign(sign) != true) {
		String line = sign.getLine(1).toUpperCase();
		boolean itemDamage = (line.contains(":") == true) ? true : false;
		Material material = null;
		try {
			material = (itemDamage == true) ? Material.getMaterial(Integer.parseInt(line.split(":")[0])) : Material.getMaterial(Integer.parseInt(line));
		} catch (NumberFormatException ex) {
			material = (itemDamage == true) ? Material.getMaterial(line.split(":")[0]) : Material.getMaterial(line);
		}
		// With no colon the damage is 0. With a colon, the text after it must parse as a short.
		return (material != null) ? new ItemStack(material, sellAmount, (itemDamage == true)
				? Short.parseShort(line.split(":")[1]) : 0) : null;
		}
		return null;
	}
	
	/**
	 * Throws NumberFormatException when line three, after colours and the symbol are removed, is
	 * not a plain integer.
	 */
	public int getPrice(Sign sign) {
		String s = money.getSymbol();
		String price = ChatColor.stripColor(sign.getLine(2));
		
		// Pattern.quote treats the symbol as literal text, so a symbol such as "$" is not read as
		// a regex anchor. For example, "$50" becomes "50" and then 50.
		return (price.contains(s)) ? Integer.parseInt(price.replaceAll(Pattern.quote(s), "")) : Integer.parseInt(price);
	}
	
	public String getCommand(Sign sign) {
		String command = null;
		if (isCmdSign(sign)) {
			String line = sign.getLine(1);
			command = (line.contains("/")) ? line.replaceFirst("/", "") : line;
		}
		return command;
	}
	
	/**
	 * The flags are checked in this order: isSell, isCommand, isEstate, then buy. item is read
	 * only in the sell and buy messages, so it may be null for command and estate receipts.
	 */
	public void sendReceipt(Player p, int price, int amount, ItemStack item, boolean isSell, boolean isCommand,
			boolean isEstate, String command) {
		p.sendMessage(ChatColor.GREEN + ((isSell) ? "You've sold " + amount + " " + item.getType().name() + " for " + money.getSymbol() + price
				: (isCommand) ? "You've performed " + command + " for " + money.getSymbol() + price + "."
				: (isEstate) ? "You've bought land!"
				: "You've bought " + amount + " " + item.getType().name() + " for " + money.getSymbol() + price));
	}
	
	public void sendNoPerms(Player p, String perm) {
		p.sendMessage(ChatColor.RED + "You don't have the " + ChatColor.AQUA + perm + ChatColor.RED + " permission to do that!");
	}
	public void sendUnableToDo(Player p, String reason) {
		p.sendMessage(ChatColor.RED + "You aren't able to do that! Reason: " + ChatColor.AQUA + reason + ".");
	}
	
	/**
	 * Inventory currency is used only when it covers the whole price. Otherwise the full price
	 * comes from the stored balance; the two are never combined. With price 10, 4 coins held and a
	 * balance of 20, the balance path runs and leaves 10.
	 */
	public void performBuyAction(Player p, Sign sign, Currency money, int price, int sellAmount, Permission perm) {
		if (te.getConfig().getBoolean("disableBuy_SellSign") != true) {
		PlayerInventory inv = p.getInventory();
		boolean hasMoney = inv.containsAtLeast(money.getCurrency(1), price);
		// At least one free slot is required up front, even though anything that still does not
		// fit is dropped at the player's feet.
		boolean isAble = (inv.firstEmpty() != -1 && p.hasPermission(perm)) ? true : false;
		if (isAble != true) {
			sendUnableToDo(p, (p.hasPermission(perm) != true) ? "Lack of permissions." : "Your inventory is full!");
		} else if (isAble != false) {
			if (hasMoney) {
				// If the user has currency items in inventory to trade
				ItemStack sellItem = getItemID(sign, sellAmount);
				for (ItemStack left : inv.addItem(sellItem).values()) p.getWorld().dropItemNaturally(p.getLocation(), left); // what does not fit drops
				// The item is handed over before payment is taken; both happen in the same call,
				// so nothing can run in between.
				inv.removeItem(money.getCurrency(price));
				p.updateInventory();
				sendReceipt(p, price, sellAmount, getItemID(sign, 1), false, false, false, null);
			} else if (hasMoney != true) {
				int playerMoney = te.getEco().getInt(p.getName() + ".cash");
				if (playerMoney >= price) {
					// If the user has money in the bank account to trade
					ItemStack sellItem = getItemID(sign, sellAmount);
					for (ItemStack left : inv.addItem(sellItem).values()) p.getWorld().dropItemNaturally(p.getLocation(), left); // what does not fit drops
					p.updateInventory();
					givePlayerCash(p, -price);
					sendReceipt(p, price, sellAmount, getItemID(sign, 1), false, false, false, null);
				} else {
					sendUnableToDo(p, "Lack of funds!");
				}
			}
		}
		}
	}
	/**
	 * Needs the permission and at least sellAmount of the item. getItemID(sign, 1) serves as the
	 * template that containsAtLeast compares against.
	 */
	public void performSellAction(Player p, Sign sign, Currency money, int price, int sellAmount, Permission perm) {
		if (te.getConfig().getBoolean("disableBuy_SellSign") != true) {
		PlayerInventory inv = p.getInventory();
		boolean isAble = (p.hasPermission(perm) && inv.containsAtLeast(getItemID(sign, 1), sellAmount))
				? true : false;
		if (isAble != true) {
			sendUnableToDo(p, (p.hasPermission(perm) != true) ? "Lack of permissions."
					: "You don't have enough " + getItemID(sign, 1).getType().name() + " with you!");
		} else if (isAble != false) {
			// Payment is given as currency items while a free slot exists, and any coins that do
			// not fit are added to the balance. With a full inventory the whole price goes to the
			// balance.
			if (inv.firstEmpty() != -1) {
				for (ItemStack left : inv.addItem(money.getCurrency(price)).values()) givePlayerCash(p, left.getAmount()); // what does not fit goes to the bank
			} else {
				givePlayerCash(p, price);
			}
			ItemStack sellItem = getItemID(sign, sellAmount);
			// The sold items are removed only after payment, and the containsAtLeast check above
			// ensures there are enough.
			inv.removeItem(sellItem);
			p.updateInventory();
			sendReceipt(p, price, sellAmount, getItemID(sign, 1), true, false, false, null);
		}
		}
	}
	/**
	 * Payment follows the same rule as buying: inventory coins only if they cover the whole price,
	 * otherwise the stored balance.
	 */
	public void performCommandAction(Player p, Sign sign, Currency money, int price, String command, Permission cmdPerms) {
		if (te.getConfig().getBoolean("disableCMDSign") != true) {
		boolean isAble = (p.hasPermission(cmdPerms) == true) ? true : false;
		PlayerInventory inv = p.getInventory();
		boolean hasMoney = inv.containsAtLeast(money.getCurrency(1), price);
		// A leading slash is removed because performCommand expects the command without it.
		String command2 = command.replaceFirst("/", "");
		if (isAble != true) {
			sendUnableToDo(p, "Lack of permissions!");
		} else if (isAble != false) {
			if (hasMoney) {
				// If the user has currency items in inventory to trade
				p.performCommand(command2);
				inv.removeItem(money.getCurrency(price));
				p.updateInventory();
				sendReceipt(p, price, 0, null, false, true, false, command2);
			} else if (hasMoney != true) {
				int playerMoney = te.getEco().getInt(p.getName() + ".cash");
				if (playerMoney >= price) {
					// If the user has money in the bank account to trade
					p.performCommand(command2);
					givePlayerCash(p, -price);
					sendReceipt(p, price, 0, null, false, true, false, command2);
				} else {
					sendUnableToDo(p, "Lack of funds!");
				}
			}
		}
		}
	}
	/**
	 * The deed name is appended to the comma-separated "names" string, so "a" becomes "a,b". The
	 * fields are then written under "areaNames.<name>", and new deeds always start as not for
	 * sale.
	 */
	public void addLocation(Deed deed) {
		// Nothing here checks that the name is not already in the list; onSignCreate checks this
		// earlier with isNameBeingUsed.
		te.getLocations().set("names", te.getLocations().getString("names") + "," + deed.getName());
		te.getLocations().createSection("areaNames." + deed.getName() + "");
		te.getLocations().createSection("areaNames." + deed.getName() + ".startX");
		te.getLocations().createSection("areaNames." + deed.getName() + ".startZ");
		te.getLocations().createSection("areaNames." + deed.getName() + ".endX");
		te.getLocations().createSection("areaNames." + deed.getName() + ".endZ");
		te.getLocations().createSection("areaNames." + deed.getName() + ".owner");
		te.getLocations().createSection("areaNames." + deed.getName() + ".world");
		te.getLocations().createSection("areaNames." + deed.getName() + ".isForSale");
		te.getLocations().set("areaNames." + deed.getName() + ".startX", deed.getX1());
		te.getLocations().set("areaNames." + deed.getName() + ".startZ", deed.getZ1());
		te.getLocations().set("areaNames." + deed.getName() + ".endX", deed.getX2());
		te.getLocations().set("areaNames." + deed.getName() + ".endZ", deed.getZ2());
		te.getLocations().set("areaNames." + deed.getName() + ".owner", deed.getOwner().getName());
		te.getLocations().set("areaNames." + deed.getName() + ".world", deed.getWorld().getName());
		te.getLocations().set("areaNames." + deed.getName() + ".isForSale", false);
		te.saveLocations();
		te.reloadLocations();
	}
	/**
	 * The amount is signed, and a negative value charges the player. No lower bound is checked
	 * here, so callers compare against the balance first.
	 */
	public void givePlayerCash(Player p, int price) {
		int playerCash = te.getEco().getInt(p.getName() + ".cash");
		te.getEco().set(p.getName() + ".cash", playerCash + price);
		te.saveEco();
		te.reloadEco();
	}
	public void performEstateAction(Player p, Sign sign, Currency money, int price, Permission estatePerms, Deed deed) {
		if (te.getConfig().getBoolean("disableDeedSign") != true) {
		// The seller is captured before setOwner(p) runs, so payment still goes to the previous
		// owner.
		Player owner = deed.getOwner();
		boolean isAbleP = (p.hasPermission(estatePerms) == true) ? true : false;
		PlayerInventory inv = p.getInventory();
		boolean hasMoney = inv.containsAtLeast(money.getCurrency(1), price);
		if (isAbleP != true) {
			sendUnableToDo(p, "Lack of permissions!");
		} else if (isAbleP != false) {
			if (hasMoney) {
				// If the user has currency items in inventory to trade
				inv.removeItem(money.getCurrency(price));
				p.updateInventory();
				// Ownership changes and the seller is paid in the same step as the payment; the
				// sign is then broken so the deed cannot be sold again from it.
				deed.setOwner(p);
				// The seller is credited to the stored balance even when the buyer paid with
				// coins.
				givePlayerCash(owner, price);
				sendReceipt(p, price, 0, null, false, false, true, null);
				sign.getBlock().breakNaturally();
				// The seller is a Player, so the sale message goes through that Player object.
				owner.sendMessage(ChatColor.GREEN + p.getName() + " has purchased " + deed.getName() + " for " + money.getSymbol() + price);
				p.sendMessage(ChatColor.GREEN + deed.getName() + " has been purchased by you!");
			} else if (hasMoney != true) {
				int playerMoney = te.getEco().getInt(p.getName() + ".cash");
				if (playerMoney >= price) {
					// If the user has money in the bank account to trade
					givePlayerCash(p, -price);
					givePlayerCash(owner, price);
					sendReceipt(p, price, 0, null, false, false, true, null);
					sign.getBlock().breakNaturally();
					deed.setOwner(p);
					owner.sendMessage(ChatColor.GREEN + p.getName() + "has purchased " + deed.getName() + " for " + money.getSymbol() + price);
					p.sendMessage(ChatColor.GREEN + deed.getName() + " has been purchased by you!");
				} else {
					sendUnableToDo(p, "Lack of funds!");
				}
			}
		}
		}
	}
	
	/**
	 * Does nothing unless a world and all four corner coordinates are set. A corner lying on
	 * coordinate 0 counts as unset, and in that case no message is sent.
	 */
	public void confirmDeed(Player p) {
		if (confirmationForDeedSize.containsKey(p)) {
			Deed deed = confirmationForDeedSize.get(p);
			// The price was set by onRightClick when the second corner was marked; before that it
			// is still 0.
			int price = deed.getPrice();
			int playerMoney = te.getEco().getInt(p.getName() + ".cash");
			if (playerMoney >= price) {
				if (deed.getWorld() != null && deed.getX1() != 0 && deed.getX2() != 0 && deed.getZ1() != 0 && deed.getZ2() != 0) {
					givePlayerCash(p, -price);
					// The pending entry is removed before saving, so a second /deedConfirm reports
					// that there is no deed to confirm.
					confirmationForDeedSize.remove(p);
					deed.setSizeConfirmed(true);
					p.sendMessage(ChatColor.GREEN + "Deed size confirmed!");
					deed.setSizeConfirmed(true);
					// The deed is persisted only after the player has been charged.
					addLocation(deed);
				}
			} else {
				p.sendMessage(ChatColor.RED + "You don't have enough money to do that!");
			}
		} else {
			p.sendMessage(ChatColor.RED + "You don't have a deed to confirm!");
		}
	}
	
	/**
	 * When there is no pending deed this does nothing and sends no message.
	 */
	public void cancelDeed(Player p) {
		if (confirmationForDeedSize.containsKey(p)) {
			Deed deed = confirmationForDeedSize.get(p);
			confirmationForDeedSize.remove(p);
			// deleteDeed is called on the pending Deed after it is taken out of the map.
			deed.deleteDeed();
			p.sendMessage(ChatColor.GREEN + "Deed canceled.");
		}
	}
	
	@EventHandler
	public void onRightClick(PlayerInteractEvent e) {
		Player p = e.getPlayer();
		
		// Cancel a pending estate purchase
		if (confirmationForBuyEstate.contains(p) && e.getAction() != Action.RIGHT_CLICK_BLOCK) {
			confirmationForBuyEstate.remove(p);
			p.sendMessage(ChatColor.GREEN + "Purchase cancelled!");
			e.setCancelled(true);
			return;
		}
		
		// Land claim
		if (e.getAction() == (Action.RIGHT_CLICK_BLOCK) || e.getAction() == (Action.LEFT_CLICK_BLOCK)) {
			// Corner selection applies only while the player holds redstone and has a deed
			// pending, and both left and right clicks count.
			if (e.getPlayer().getItemInHand().getType() == Material.REDSTONE && confirmationForDeedSize.containsKey(e.getPlayer())) {
				int blockPrice = te.getConfig().getInt("blockPrice");
				Player clicker = e.getPlayer();
				Deed deed = confirmationForDeedSize.get(clicker);
				// A null world means no first corner yet. This click sets it, and every later
				// click sets or overwrites the second corner.
				if (deed.getWorld() == null) {
					double x1 = e.getClickedBlock().getX();
					double z1 = e.getClickedBlock().getZ();
					deed.setWorld(e.getClickedBlock().getWorld());
					deed.setX1(x1);
					deed.setZ1(z1);
					clicker.sendMessage(ChatColor.GOLD + "Position 1 has been set to " + x1 + ", " + z1);
				} else {
					double x2 = e.getClickedBlock().getX();
					double z2 = e.getClickedBlock().getZ();
					// When the area cannot be claimed, the whole selection is cleared, so the next
					// click starts again at the first corner.
					if (Deed.canClaimHere(p, deed.getWorld(), deed.getX1(), deed.getZ1(), x2, z2) != true) {
						clicker.sendMessage(ChatColor.GOLD + "Whoops! You can't claim a deed within the specified location! Please define a new area.");
						clicker.sendMessage(ChatColor.GOLD + "Position 1 has been reset!");
						clicker.sendMessage(ChatColor.GOLD + "Position 2 has been reset!");
						deed.setWorld(null);
						deed.setX1(0);
						deed.setZ1(0);
						deed.setX2(0);
						deed.setZ2(0);
					} else {
						// Corners in two different worlds also reset the selection.
						if (e.getClickedBlock().getWorld() != deed.getWorld()) {
							clicker.sendMessage(ChatColor.GOLD + "Whoops! You can't claim a deed within the specified location! Please define a new area.");
							clicker.sendMessage(ChatColor.GOLD + "Position 1 has been reset!");
							clicker.sendMessage(ChatColor.GOLD + "Position 2 has been reset!");
							deed.setWorld(null);
							deed.setX1(0);
							deed.setZ1(0);
							deed.setX2(0);
							deed.setZ2(0);
						} else {
							deed.setX2(x2);
							deed.setZ2(z2);
							clicker.sendMessage(ChatColor.GOLD + "Position 2 has been set to " + x2 + ", " + z2);
							// Price is blockPrice times the area. With blockPrice 5 and an area of
							// 100, the player is quoted 500, and that becomes the price
							// confirmDeed charges.
							clicker.sendMessage(ChatColor.GREEN + "This will cost you " + blockPrice * deed.getArea() + "! Type /deedConfirm to buy and /deedCancel to cancel.");
							deed.setPrice(blockPrice * (int) deed.getArea());
						}
					}
				}
				// Cancelling keeps the redstone from being placed or the block from being hit
				// while corners are marked.
				e.setCancelled(true);
			}
			// Build protection
			if (e.getClickedBlock().getState().getType() != Material.SIGN
					&& e.getClickedBlock().getState().getType() != Material.SIGN_POST
					&& e.getClickedBlock().getState().getType() != Material.WALL_SIGN) {
				// Operators skip the deed check; everyone else is blocked from interacting with
				// non-sign blocks inside land they may not build on.
				if (p.isOp() != true && Deed.canBuildHere(p, e.getClickedBlock().getLocation()) != true) {
					e.setCancelled(true);
					p.sendMessage(ChatColor.RED + "You don't have permission to build/destroy here!");
				}
			}
			if (e.getClickedBlock().getState().getType() == Material.SIGN
					|| e.getClickedBlock().getState().getType() == Material.WALL_SIGN
					|| e.getClickedBlock().getState().getType() == Material.SIGN_POST) {
				if (p.isOp() != true) {
					// A non-operator left-clicking a sign while holding a block is stopped only
					// inside protected land. Any other sign interaction is explicitly left
					// uncancelled.
					if (p.getItemInHand().getType().isBlock() != false
							&& e.getAction() == (Action.LEFT_CLICK_BLOCK)) {
						if (Deed.canBuildHere(p, e.getClickedBlock().getLocation()) != true) {
							e.setCancelled(true);
							p.sendMessage(ChatColor.RED + "You don't have permission to destroy that!");
						}
					} else {
						e.setCancelled(false);
					}
				}
				if (e.getAction() == (Action.RIGHT_CLICK_BLOCK)) {
					int signPrice = 0;
					int signAmount = 0;
					// A player with no eco entry yet gets one here, with the configured starting
					// money, before any sign logic runs.
					if (te.getEco().contains(p.getName()) != true) {
						te.getEco().createSection(p.getName());
						te.getEco().createSection(p.getName()+".signXs");
						te.getEco().createSection(p.getName()+".signYs");
						te.getEco().createSection(p.getName()+".signZs");
						te.getEco().createSection(p.getName()+".signWorlds");
						te.getEco().set(p.getName()+".cash", te.getConfig().getInt("startingMoney"));
						te.saveEco();
						te.reloadEco();
					}
					if (te.getEco().contains(p.getName())) {
						// The cast is valid because the block type was checked as a sign above.
						Sign sign = (Sign) e.getClickedBlock().getState();
						String line0 = ChatColor.stripColor(sign.getLine(0));
						if (line0.equalsIgnoreCase(signs[0]) || line0.equalsIgnoreCase(signs[1])) {
							// Price and amount are parsed only for buy and sell signs. A
							// non-numeric fourth line throws NumberFormatException.
							signPrice = getPrice(sign);
							signAmount = Integer.parseInt(sign.getLine(3));
						}
						if (line0.equalsIgnoreCase(signs[0])) {
							performBuyAction(p, sign, money, signPrice, signAmount, new Permission("turtleeconomy.use"));
						}
						if (line0.equalsIgnoreCase(signs[1])) {
							performSellAction(p, sign, money, signPrice, signAmount, new Permission("turtleeconomy.use"));
						}
						if (line0.equalsIgnoreCase(signs[2])) {
							int price = getPrice(sign);
							String command = getCommand(sign);
							performCommandAction(p, sign, money, price, command, new Permission("turtleeconomy.cmd"));
						}
						if (line0.equalsIgnoreCase(signs[3])) {
							String deedName = sign.getLine(1);
							int price = getPrice(sign);
							Deed deed = Deed.getDeedByName(deedName);
							// Deed signs sell only deeds whose size is confirmed. The first
							// right-click quotes the price and the second one buys.
							if (deed.isSizeConfirmed()) {
								if (confirmationForBuyEstate.contains(p) != true) {
									p.sendMessage(ChatColor.GREEN + "That will cost you " + money.getSymbol() + price + "! " + ChatColor.AQUA +
											"Right click " + ChatColor.GREEN + "the sign to confirm your purchase or " + ChatColor.AQUA + 
											"left click " + ChatColor.GREEN + "anything else to cancel it!");
									confirmationForBuyEstate.add(p);
									e.setCancelled(true);
								} else {
									performEstateAction(p, sign, money, price, new Permission("turtleeconomy.deed"), deed);
									confirmationForBuyEstate.remove(p);
									e.setCancelled(true);
								}
							} else {
								p.sendMessage(ChatColor.RED + "The deed has not been confirmed yet!");
							}
						}
					}
					// Every right-click on a sign is cancelled, so the sign itself is never acted
					// on normally.
					e.setCancelled(true);
				}
			}
		}
	}
	
	public int getPriceRate(Player p) {
		// Reads "<name>.estate_price"; Bukkit's getInt returns 0 when the key is missing.
		return te.getEco().getInt(p.getName() + ".estate_price");
	}
}
