/*
 * Runs a bank in which a configured item type serves as money: players deposit those items into a
 * balance stored under their name in eco.yml, withdraw them back into their inventory, check the
 * balance, and look up item IDs and names. onEnable loads config.yml, registers the sign listener,
 * loads eco.yml and locations.yml, and binds five commands to anonymous executors. Every balance
 * change follows the same order: read the current value, set the new value, saveEco, then
 * reloadEco so the in-memory view matches the file. The eco and locations files are each loaded
 * lazily into fields that all later calls share.
 */
package com.elbedex.cannibalturtle87;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class TurtleEconomy extends JavaPlugin
{
	/**
	 * Used only for the enable and disable lines; the save failures below go through getLogger()
	 * instead.
	 */
	public final Logger logger = Logger.getLogger("Minecraft");

	public void onEnable()
	{
		PluginDescriptionFile pdf = this.getDescription();
		logger.info(pdf.getName() + " V" + pdf.getVersion() + " is now Enabled");
		this.getConfig();
		// Writes the bundled config.yml only when none exists yet; copyDefaults then lets reads
		// fall back to its values for keys missing from the server's copy.
		this.saveDefaultConfig();
		this.getConfig().options().copyDefaults(true);
		PluginManager pm = this.getServer().getPluginManager();
		// The listener gets this plugin instance, so it can reach the same eco and locations
		// configurations as the commands.
		pm.registerEvents(new SignAndSuch(this), this);


		// getEco runs first and fixes ecoFile; saveDefaultEco then copies the bundled eco.yml only
		// if that file is missing, and does not reload what getEco already read.
		this.getEco();
		this.saveDefaultEco();
		
		// Same pattern as eco.yml: getLocations sets locationsFile before saveDefaultLocations
		// checks it.
		this.getLocations();
		this.saveDefaultLocations();
		
		this.getCommand("findId").setExecutor(new CommandExecutor() {
			@Override
			public boolean onCommand(CommandSender sender,	Command command, String label, String[] args)
			{
				if (sender instanceof Player)
				{
					Player playa = (Player) sender;
					if (playa.hasPermission("turtleeconomy.findid"))
					{
						if (args.length == 1)
						{
							try
							{
								// getName uppercases the argument before the Material lookup, so
								// "dirt" resolves as "DIRT"; any exception here is swallowed
								// without a reply.
								if(getName(args[0]) != null)
								{
									ItemStack is = getName(args[0]);
									sender.sendMessage(ChatColor.GOLD + "The id for Item " + args[0] + " is " + is.getTypeId());
								}else{
									sendErrorMessage(sender, "Unknown item name " + ChatColor.GOLD + args[0]);
								}
							}catch (Exception e) { }
						}else{
							sendErrorMessage(sender, args.length == 0 ? "You need to specify the item name to find the id for!" : "Too many arguments!");
						}
					}else{
						sendErrorMessage(sender, "You don't have the turtleeconomy.findid permission to use this command!");
					}
				}else{
					sendErrorMessage(sender, "You must be a player to use this command!");
				}
				// Each executor returns false on every path, so Bukkit also treats each call as
				// not handled.
				return false;
			}});
		this.getCommand("findName").setExecutor(new CommandExecutor() {
			@Override
			public boolean onCommand(CommandSender sender,	Command command, String label, String[] args)
			{
				if (sender instanceof Player)
				{
					Player playa = (Player) sender;
					if (playa.hasPermission("turtleeconomy.findname"))
					{
						if (args.length == 1)
						{
							try
							{
								// getID throws NumberFormatException for non-numeric input such as
								// "abc", and the catch below reports that as an unknown ID.
								if(getID(args[0]) != null)
								{
									ItemStack is = getID(args[0]);
									sender.sendMessage(ChatColor.GOLD + "The name for Item " + args[0] + " is " + is.getType().name());
								}else{
									sendErrorMessage(sender, "Unknown item ID " + ChatColor.GOLD + args[0]);
								}
							}catch (Exception e) { sendErrorMessage(sender, "Unknown item ID " + ChatColor.GOLD + args[0]); }
						}else{
							sendErrorMessage(sender, args.length == 0 ? "You need to specify the item ID to find the name for!" : "Too many arguments!");
						}
					}else{
						sendErrorMessage(sender, "You don't have the turtleeconomy.findname permission to use this command!");
					}
				}else{
					sendErrorMessage(sender, "You must be a player to use this command!");
				}
				return false;
			}});
		this.getCommand("checkBalance").setExecutor(new CommandExecutor() {
			@Override
			public boolean onCommand(CommandSender sender,	Command command, String label, String[] args)
			{
				// Only the exact label "checkbalance" (any case) is handled; any other label, and
				// any non-player sender, gets no reply.
				if (label.equalsIgnoreCase("checkbalance"))
				{
					String currencyName = getConfig().getString("currencyName");
					if(sender instanceof Player)
					{
						Player playa = (Player) sender;
						if(playa.hasPermission("turtleeconomy.checkbalance"))
						{
							// getInt gives 0 when the player has no ".cash" entry and no default
							// supplies one.
							int bal = getEco().getInt(playa.getName() + ".cash");
							// Plural rule: 1 and -1 give "coin", while 0 or 5 give "coins" (with
							// currencyName "coin").
							playa.sendMessage(ChatColor.BLUE + "You have " + bal + " " + currencyName + (Math.abs(bal) == 1 ? "" : "s"));
						}else{
							sendErrorMessage(sender, "You don't have the turtleeconomy.checkbalance permission to do that!");
						}
					}
				}
				return false;
			}});
		this.getCommand("deposit").setExecutor(new CommandExecutor() {
			@Override
			public boolean onCommand(CommandSender sender,	Command command, String label, String[] args)
			{
				int currencyID = getConfig().getInt("currency");
				String currencyName = getConfig().getString("currencyName");
				if(sender instanceof Player)
				{
					Player playa = (Player) sender;
					if(playa.hasPermission("turtleeconomy.deposit"))
					{
						PlayerInventory pi = playa.getInventory();
						if(args.length == 0)
						{
							playa.sendMessage(ChatColor.RED + "Error: " + ChatColor.AQUA + "You need to specify the amount of "+currencyName+" to deposit!");
						}
						// One argument deposits into the sender's own account; two deposit into
						// the named player's account; more than two does nothing.
						if(args.length == 1)
						{
							try{
								int amount = Integer.parseInt(args[0]);
								// containsAtLeast sums every stack matching the currency item, so
								// 40 + 30 items in two stacks satisfy a deposit of 60; a zero or
								// negative amount is rejected here.
								if(amount > 0 && pi.containsAtLeast(new ItemStack(currencyID, 1), amount))
								{
									pi.removeItem(new ItemStack(currencyID, amount));
									int cash_in_bank = getEco().getInt(playa.getName() + ".cash");
									getEco().set(playa.getName() + ".cash", cash_in_bank + amount);
									saveEco();
									// Reloading right after saving re-reads eco.yml, so later
									// getEco calls see exactly what was written.
									reloadEco();
									playa.sendMessage(ChatColor.GREEN + "You've deposited " + amount + " " + currencyName + (amount > 1 ? "s" : ""));
								}else{
									playa.sendMessage(ChatColor.RED + "Error: " + ChatColor.AQUA + "You don't have that many " + currencyName + "!");
								}
							}catch (Exception e) { playa.sendMessage("Something went wrong here: " + e.getMessage()); }
						}
						if(args.length == 2)
						{
							try{
								// getPlayer only finds online players, so a deposit cannot target
								// someone who is offline.
								Player target = getServer().getPlayer(args[1]);
								if(target == null)
								{
									sendErrorMessage(sender, "Player not found: " + args[1]);
									return false;
								}
								// The amount is parsed after the target lookup, so an unknown
								// player is reported even when the amount is not a number.
								int amount = Integer.parseInt(args[0]);
								if(amount > 0 && pi.containsAtLeast(new ItemStack(currencyID, 1), amount))
								{
									pi.removeItem(new ItemStack(currencyID, amount));
									int cash_in_bank = getEco().getInt(target.getName() + ".cash");
									getEco().set(target.getName() + ".cash", cash_in_bank + amount);
									saveEco();
									reloadEco();
									playa.sendMessage(ChatColor.GOLD + "You've deposited " + amount + " " + currencyName + (amount > 1 ? "s" : "") + " into " + target.getName() + "'s bank!");
									target.sendMessage(ChatColor.GOLD + playa.getName() + " has deposited " + amount + " " + currencyName + (amount > 1 ? "s" : "") + " into your bank!");
								}else{
									playa.sendMessage(ChatColor.RED + "Error: " + ChatColor.AQUA + "You don't have that many " + currencyName + "!");
								}
							}catch (Exception e) { playa.sendMessage("Something went wrong here: " + e.getMessage()); }
						}
					}else{
						sendErrorMessage(sender, "You don't have the turtleeconomy.deposit permission to do that!");
					}
				}else{
					sendErrorMessage(sender, "You must be a player to use that command!");
				}
				return false;
			}});
		this.getCommand("withdraw").setExecutor(new CommandExecutor() {
			@Override
			public boolean onCommand(CommandSender sender,	Command command, String label, String[] args)
			{
				int currencyID = getConfig().getInt("currency");
				String currencyName = getConfig().getString("currencyName");
				if(sender instanceof Player)
				{
					Player playa = (Player) sender;
					if(playa.hasPermission("turtleeconomy.withdraw"))
					{
						PlayerInventory pi = playa.getInventory();
						// Only the one-argument form continues; zero or several arguments just get
						// this message.
						if(args.length == 0 || args.length > 1)
						{
							playa.sendMessage(ChatColor.RED + "Error: " + ChatColor.AQUA + "You need to specify the amount of "+currencyName+"s to withdraw!");
						}
						if(args.length == 1)
						{
							try{
								int amount = Integer.parseInt(args[0]);
								int cash_in_bank = getEco().getInt(playa.getName() + ".cash");
								// The bank must hold the full requested amount before any items
								// are handed out.
								if(amount > 0 && cash_in_bank >= amount)
								{
									// addItem returns the stacks that did not fit. Withdrawing 100
									// with room for 64 leaves 36 over, so amount becomes 64 and
									// only 64 is taken from the bank.
									for(ItemStack left : pi.addItem(new ItemStack(currencyID, amount)).values()) amount -= left.getAmount(); //what does not fit stays in the bank
									getEco().set(playa.getName() + ".cash", cash_in_bank - amount);
									saveEco();
									reloadEco();
									// If nothing fits, amount ends at 0, the balance is unchanged
									// and the message reports 0 withdrawn.
									playa.sendMessage(ChatColor.GREEN + "You've withdrawn " + amount + " " + currencyName + (amount > 1 ? "s" : ""));
								}else{
									playa.sendMessage(ChatColor.RED + "Error: " + ChatColor.AQUA + "You don't have that many " + currencyName + (amount > 1 ? "s" : "") + " in your bank account!");
								}
							}catch (Exception e) { playa.sendMessage("Something went wrong here: " + e.getMessage()); }
						}
					}else{
						sendErrorMessage(sender, "You don't have the turtleeconomy.withdraw permission to do that!");
					}
				}else{
					sendErrorMessage(sender, "You must be a player to use that command!");
				}
				return false;
			}});
	}

	public boolean autoUpdateCheck()
	{
		// Returns false when the key is absent and no default supplies it.
		return this.getConfig().getBoolean("autoUpdateCheck");
	}

	public void sendErrorMessage(CommandSender sender, String reason) 
	{
		sender.sendMessage(ChatColor.DARK_RED + "Error: " + ChatColor.DARK_AQUA + reason);
	}

	@Override
	public void onDisable() 
	{
		PluginDescriptionFile pdf = this.getDescription();
		logger.info(pdf.getName() + " V" + pdf.getVersion() + " disabled!");
	}

	public ItemStack getID(String itemID) 
	{
		// Accepts "id" or "id:data". For "35:14", the Material is looked up by 35 and the stack
		// gets damage value 14; for "35", the damage is 0.
		boolean hasSubItem = itemID.contains(":");
		Material id;
		if(hasSubItem)
		{
			id = Material.getMaterial(Integer.parseInt(itemID.split(":")[0]));
		}else{
			id = Material.getMaterial(Integer.parseInt(itemID));
		}
		if(id != null)
		{
			// Input such as "35:" splits into one part, so the index lookup throws here, as does a
			// data value outside the short range.
			return new ItemStack(id, 1, hasSubItem ? Short.parseShort(itemID.split(":")[1]) : 0);
		}else{
			return null;
		}
	}

	public ItemStack getName(String itemName) 
	{
		// Matching is by enum constant name after uppercasing; a null argument would throw before
		// the lookup.
		Material name = Material.getMaterial(itemName.toUpperCase());
		if(name != null)
		{
			return new ItemStack(name, 1);
		}else{
			return null;
		}
	}

			// Gets Eco File

		private FileConfiguration ecoConfig = null;
		private File ecoFile = null;
 
		public void reloadEco() 
		{
		    if (ecoFile == null) 
		    {
		    	// Resolves against the dataFolder field captured when the instance was
		    	// constructed, unlike locationsFile, which calls getDataFolder() directly.
		    	ecoFile = new File(dataFolder, "eco.yml");
		    }
		    // A missing file yields an empty configuration rather than an error.
		    ecoConfig = YamlConfiguration.loadConfiguration(ecoFile);
 
		    // Look for defaults in the jar
		    InputStream is = this.getResource("eco.yml");
		    if (is != null) 
		    {
		        YamlConfiguration yc = YamlConfiguration.loadConfiguration(is);
		        // Keys absent from the server's eco.yml fall back to the copy bundled in the jar.
		        ecoConfig.setDefaults(yc);
		    }
		}
		/**
		 * Loads on first use; later calls return the same object until reloadEco replaces it.
		 */
		public FileConfiguration getEco() 
		{
		    if (ecoConfig == null) 
		    {
		        this.reloadEco();
		    }
		    return ecoConfig;
		}
		public void saveEco() 
		{
		    // Skips writing when nothing was ever loaded, so saveEco before any getEco is a silent
		    // no-op.
		    if (ecoConfig == null || ecoFile == null)
		    {
		    	return;
		    }
		    try 
		    {
		        getEco().save(ecoFile);
		    } catch (IOException e) 
		    {
		        // The IOException detail is dropped; only this fixed line is logged.
		        this.getLogger().log(Level.SEVERE, "Could not save eco.yml!");
		    }
		}
		public void saveDefaultEco() 
		{
	        if (ecoFile == null) 
	        {
	        	ecoFile = new File(dataFolder, "eco.yml");
	        }
	        // Existing balances are never overwritten, because the bundled file is copied only
	        // when none exists.
	        if (!ecoFile.exists())
	        {           
	        	this.saveResource("eco.yml", false);
	        }
		}

		/**
		 * Field initializers run during construction, so this value is taken before onEnable and
		 * is never refreshed.
		 */
		public File dataFolder = this.getDataFolder();
		
		public boolean hasPlayedBefore(Player player)
		{
			// The player counts as known only if every listed key exists under their name; the
			// loop stops at the first missing one.
			String[] requiredThings = {".cash"};
			boolean ret = false;
			for(int i = 0; i < requiredThings.length; i++)
			{
				ret = this.getEco().contains(player.getName() + requiredThings[i]);
				if(!ret)
				{
					break;
				}
			}
			return ret;
		}

		public void addPlayerInfo(Player player) 
		{
			// The starting balance is read from eco.yml, not from config.yml.
			int startMoney = this.getEco().getInt("startingMoney");
			String[] requiredThings = {".cash"};
			for(int i = 0; i < requiredThings.length; i++)
			{
				// The section created here is replaced a few lines below when ".cash" is set to
				// startMoney.
				this.getEco().createSection(player.getName() + requiredThings[i]);
			}
			this.getEco().set(player.getName() + ".hasDonated", false);
			// Integer.MAX_VALUE is stored as the initial value of this entry.
			this.getEco().set(player.getName() + ".timeUntilNextPayment", Integer.MAX_VALUE);
			this.getEco().set(player.getName() + ".cash", startMoney);
			// Saving then reloading makes the new entries visible through getEco and keeps them on
			// disk.
			this.saveEco();
			this.reloadEco();
		}

		    	// Gets Locations Section

		private FileConfiguration locationsConfig = null;
		private File locationsFile = null;
 
		/**
		 * Mirrors reloadEco for locations.yml, including defaults from the bundled copy.
		 */
		public void reloadLocations() 
		{
		    if (locationsFile == null) 
		    {
		    	locationsFile = new File(this.getDataFolder(), "locations.yml");
		    }
		    locationsConfig = YamlConfiguration.loadConfiguration(locationsFile);
 
		    // Look for defaults in the jar
		    InputStream is = this.getResource("locations.yml");
		    if (is != null) 
		    {
		        YamlConfiguration yc = YamlConfiguration.loadConfiguration(is);
		        locationsConfig.setDefaults(yc);
		    }
		}
		/**
		 * Lazily loads locations.yml on first access, like getEco.
		 */
		public FileConfiguration getLocations() 
		{
		    if (locationsConfig == null) 
		    {
		        this.reloadLocations();
		    }
		    return locationsConfig;
		}
		/**
		 * Does nothing unless getLocations or reloadLocations has already run.
		 */
		public void saveLocations() 
		{
		    if (locationsConfig == null || locationsFile == null)
		    {
		    	return;
		    }
		    try 
		    {
		        getLocations().save(locationsFile);
		    } catch (IOException e) 
		    {
		        this.getLogger().log(Level.SEVERE, "Could not save locations.yml!");
		    }
		}
		public void saveDefaultLocations() 
		{
	        if (locationsFile == null) 
	        {
	        	locationsFile = new File(this.getDataFolder(), "plugins/TurtleEconomy/locations.yml");
	        }
	        if (!locationsFile.exists())
	        {           
	        	// The replace flag is true, but this runs only when the file is missing, so an
	        	// existing locations.yml is kept.
	        	this.saveResource("locations.yml", true);
	        }
		}
}
