/*
 * Carries out what a shop sign offers a player: buying items, selling items or paying for a
 * command. Each action checks whether the player can pay or deliver, then changes the balance or
 * inventory. It reports the outcome with a sound, plus a chat message except when a command
 * succeeds. It returns false when the trade went through and true when it was refused. The static
 * te handle supplies balance, currency item and names, and must be set before any call.
 */
package com.elbedex.cannibalturtle87;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class SignClickAction
{

	public static TurtleEconomy te;
	
	/**
	 * Pays from the account balance first and from currency items only when the balance is too
	 * small. The space check needs one fully empty slot, so a full inventory is refused even if
	 * the items could stack onto existing ones. Items are added before the balance is charged.
	 */
	public static boolean buyAction(Player player, ItemStack stack, int amount, int price)
	{
		if(te.has(player, price))
		{
			if(player.getInventory().firstEmpty() != -1)
			{
				player.getInventory().addItem(new ItemStack(stack.getType(), amount, stack.getDurability()));
				te.withdrawPlayer(player, price);
				player.updateInventory();
				String name = te.getLocalizedName(stack);
				// One leading space is dropped from the localized name; a price of 1 uses the
				// singular currency name.
				if(name.charAt(0) == ' ')
					name = name.replaceFirst(" ", "");
				player.sendMessage(ChatColor.GREEN+"Bought "+amount+" "+name+" for "+price+" "+(price==1?te.currencyNameSingular():te.currencyNamePlural())+".");
				player.playSound(player.getLocation(), Sound.ORB_PICKUP, 0.4f, 0.6f);
				return false;
			}
			else
			{
				player.sendMessage(ChatColor.RED+"Not enough space in inventory!");
				player.playSound(player.getLocation(), Sound.ITEM_BREAK, 1.0f, 0.6f);
				return true;
			}
		}
		// Fall back to paying with currency items from the inventory
		else if(player.getInventory().containsAtLeast(new ItemStack(te.getCurrency(), 1), price))
		{
			if(player.getInventory().firstEmpty() != -1)
			{
				// The account is not touched on this path; price currency items are removed, so a
				// price of 5 with 7 in the inventory leaves 2.
				player.getInventory().removeItem(new ItemStack(te.getCurrency(), price));
				player.getInventory().addItem(new ItemStack(stack.getType(), amount, stack.getDurability()));
				player.updateInventory();
				String name = te.getLocalizedName(stack);
				if(name.charAt(0) == ' ')
					name = name.replaceFirst(" ", "");
				player.sendMessage(ChatColor.GREEN+"Bought "+amount+" "+name+" for "+price+" "+(price==1?te.currencyNameSingular():te.currencyNamePlural())+".");
				player.playSound(player.getLocation(), Sound.ORB_PICKUP, 0.4f, 0.6f);
				return false;
			}
			else
			{
				player.sendMessage(ChatColor.RED+"Not enough space in inventory!");
				player.playSound(player.getLocation(), Sound.ITEM_BREAK, 1.0f, 0.6f);
				return true;
			}
		}
		else
		{
			player.sendMessage(ChatColor.RED+"Not enough funds!");
			player.playSound(player.getLocation(), Sound.ITEM_BREAK, 1.0f, 0.6f);
			return true;
		}
	}
	
	/**
	 * Requires at least amount items similar to stack, including durability. The payment is added
	 * before the sold items are removed. Selling pays only in currency items and never changes the
	 * account balance.
	 */
	public static boolean sellAction(Player player, ItemStack stack, int amount, int price)
	{
		if(player.getInventory().containsAtLeast(stack, amount))
		{
			for(ItemStack left : player.getInventory().addItem(new ItemStack(te.getCurrency(), price)).values())
				player.getWorld().dropItemNaturally(player.getLocation(), left); // currency that does not fit drops at the player's feet
			player.getInventory().removeItem(new ItemStack(stack.getType(), amount, stack.getDurability()));
			player.updateInventory();
			String name = te.getLocalizedName(stack);
			if(name.charAt(0) == ' ')
				name = name.replaceFirst(" ", "");
			player.sendMessage(ChatColor.GREEN+"Sold "+amount+" "+name+" for "+price+" "+(price==1?te.currencyNameSingular():te.currencyNamePlural())+".");
			player.playSound(player.getLocation(), Sound.ORB_PICKUP, 0.4f, 0.6f);
			return false;
		}
		else
		{
			String name = te.getLocalizedName(stack);
			if(name.charAt(0) == ' ')
				name = name.replaceFirst(" ", "");
			player.sendMessage(ChatColor.RED+"Not enough "+name);
			player.playSound(player.getLocation(), Sound.ITEM_BREAK, 1.0f, 0.6f);
			return true;
		}
	
	}
	
	public static boolean cmdAction(Player player, String command, int price)
	{
		if(te.has(player, price))
		{
			te.withdrawPlayer(player, price);
			// Non-op players are opped temporarily so the command runs with full permissions
			if(!player.isOp())
			{
				player.setOp(true);
				try
				{
					player.performCommand(command.replaceAll("@p", player.getName()));
				}
				finally
				{
					player.setOp(false);
				}
			}
			else
				player.performCommand(command.replaceAll("@p", player.getName()));
			player.playSound(player.getLocation(), Sound.ORB_PICKUP, 0.4f, 0.6f);
			return false;
		}
		else
		{
			player.sendMessage(ChatColor.RED+"Too few "+(price==1?te.currencyNameSingular():te.currencyNamePlural())+"!");
			player.playSound(player.getLocation(), Sound.ITEM_BREAK, 1.0f, 0.6f);
			return true;
		}
	}
}
