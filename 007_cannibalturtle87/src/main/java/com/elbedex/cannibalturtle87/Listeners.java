package com.elbedex.cannibalturtle87;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Listeners implements Listener{

	/**
	 * Plugin instance that supplies the config, the economy data and the version string.
	 */
	TurtleEconomy te;
	
	public Listeners(TurtleEconomy te) {
		this.te = te;
	}
	
	@EventHandler
	public void onSignCreate(SignChangeEvent e)
	{
		Player playa = e.getPlayer();
		
		if (e.getLine(0).equalsIgnoreCase("[Buy]") || e.getLine(0).equalsIgnoreCase("[Sell]"))
		{
			String currencySymbol = te.getConfig().getString("currencySymbol");
				if (playa.hasPermission("turtleeconomy.makeSign") == false)
				{
					playa.sendMessage(ChatColor.GOLD + "You can't make these signs");
					// Breaking the block removes the unauthorised shop sign and drops it as an
					// item.
					e.getBlock().breakNaturally();
				}
				else if (playa.hasPermission("turtleeconomy.makeSign") && e.getLine(1).equals("") == false && e.getLine(2).equals("") == false && e.getLine(3).equals("") == false)
				{
					// The colour prefix is what onRightClick matches, so only signs that pass this
					// branch become usable shops.
					e.setLine(0, ChatColor.LIGHT_PURPLE + e.getLine(0));
					// The symbol is added only when it is missing. For example, with symbol "$" a
					// price of "5" becomes "$5", and the buy and sell handlers strip it again
					// before parsing.
					if (e.getLine(2).contains(currencySymbol) == false) e.setLine(2, currencySymbol + e.getLine(2));
					playa.sendMessage(ChatColor.GOLD + "Success!");
				}
				else if (playa.hasPermission("turtleeconomy.makeSign") && e.getLine(1).equals("") || e.getLine(2).equals("") || e.getLine(3).equals(""))
				{
					playa.sendMessage(ChatColor.GOLD + "Incorrect format! The top line should be [Buy], [Sell], or [Trade]");
					playa.sendMessage(ChatColor.GOLD + "The second line should be the ID of what you are buying/selling.");
					playa.sendMessage(ChatColor.GOLD + "The third line should be the price of the item.");
					playa.sendMessage(ChatColor.GOLD + "The fourth line should be the amount to be given to the player.");
				}
			
		}
	}
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e)
	{
		if (te.getConfig().getBoolean("auto_updateCheck") == true)
		{
			Player playa = e.getPlayer();
			if (playa.isOp())
				this.checkForUpdates(playa);
		}
	}
	
	public void checkForUpdates(Player p)
	{
		try
		{
			// Both versions must parse as doubles. For example, local "1.2" and remote "1.3"
			// trigger the message. Any parse or lookup exception is caught below and only printed.
			double thisVer = Double.parseDouble(te.getDescription().getVersion());
			double currentVer = Double.parseDouble(UpdateChecker.getVersion());
			if (currentVer > thisVer)
				p.sendMessage(ChatColor.GOLD + "TurtleEconomy is out of date! Go to http://dev.bukkit.org/server-mods/turtleeconomy/ to update!");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@EventHandler
    public void onRightClick(PlayerInteractEvent e) {
        Player playa = e.getPlayer();
        if (e.getAction().equals(Action.RIGHT_CLICK_BLOCK))
        {
	        // The block state type is compared against all three sign materials so that
	        // freestanding and wall signs both count.
	        if (e.getClickedBlock().getState().getType() == Material.SIGN || e.getClickedBlock().getState().getType() == Material.WALL_SIGN || e.getClickedBlock().getState().getType() == Material.SIGN_POST)
	        {
	        	String currencySymbol = te.getConfig().getString("currencySymbol");
	        	Sign clickedSign = (Sign) e.getClickedBlock().getState();
	        	if (clickedSign.getLine(0).equalsIgnoreCase(ChatColor.LIGHT_PURPLE + "[Buy]"))
	        	{
	        		// getInt returns 0 when the player has no stored balance.
	        		int playerCash = te.geteco().getInt(playa.getName() + ".cash");
	        		int boughtID = Integer.parseInt(clickedSign.getLine(1));
	        		int price = Integer.parseInt(clickedSign.getLine(2).replace(currencySymbol, ""));
	        		int amount = Integer.parseInt(clickedSign.getLine(3));
	        		
	        		// The price is the cost of the whole stack of the given amount, not a price
	        		// per item.
	        		if (playerCash >= price)
	        		{
	        			PlayerInventory pi = playa.getInventory();
	        			ItemStack is = new ItemStack(boughtID, amount);
	        			pi.addItem(is);
	        			playa.updateInventory();
	        			// The balance is written only after the items have been added, and it is
	        			// then persisted and reloaded.
	        			te.geteco().set(playa.getName() + ".cash", playerCash - price);
	        			te.saveeco();
	        			te.reloadeco();
	        		}
	        		else
	        		{
	        			playa.sendMessage(ChatColor.GOLD + "You don't have enough emeralds in your bank account!");
	        		}
	        	}
	        	if (clickedSign.getLine(0).equalsIgnoreCase(ChatColor.LIGHT_PURPLE + "[Sell]"))
	        	{
	        		int playerCash = te.geteco().getInt(playa.getName() + ".cash");
	        		int sellID = Integer.parseInt(clickedSign.getLine(1));
	        		int price = Integer.parseInt(clickedSign.getLine(2).replace(currencySymbol, ""));
	        		int amount = Integer.parseInt(clickedSign.getLine(3));
	        		PlayerInventory pi = playa.getInventory();
	        		// containsAtLeast counts matching items across all stacks, so the amount can
	        		// be spread over several slots.
	        		if (pi.containsAtLeast(new ItemStack(sellID, 1), amount))
	        		{
	        			pi.removeItem(new ItemStack(sellID, amount));
	        			playa.updateInventory();
	        			// The seller gains the full sign price for the whole amount removed.
	        			te.geteco().set(playa.getName() + ".cash", playerCash + price);
	        			te.saveeco();
	        			te.reloadeco();
	        		}
	        		else
	        		{
	        			playa.sendMessage(ChatColor.GOLD + "You don't have enough Item " + sellID + " in your inventory!");
	        		}
	        	}
	        	// The interaction is cancelled for any sign that is right-clicked, including signs
	        	// that are not shops.
	        	e.setCancelled(true);
	        }
        }
    }
	
}
