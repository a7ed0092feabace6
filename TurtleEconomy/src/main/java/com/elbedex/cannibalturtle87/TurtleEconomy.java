/*
 * Runs a Bukkit plugin that keeps a bank balance for each player in eco.yml and lets players list,
 * buy, delist and delete named land deeds. onEnable registers one anonymous CommandExecutor per
 * command. Balances live under "<playerName>.cash". Each change reads the int, writes the new
 * value, then saves and reloads the file; deposit and withdraw move the physical currency item
 * between the inventory and that balance. Deed commands use the static Deed registry and the one
 * shared SignAndSuch listener, which also moves cash through givePlayerCash. eco.yml and
 * locations.yml are each loaded lazily on first get, with the same-named jar resources as
 * defaults.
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
	 * Static logger used only for the enable and disable messages; the log method below writes
	 * through the server logger instead.
	 */
	public static final Logger logger  	 = Logger.getLogger("Minecraft");
	/**
	 * Built in onEnable from three config strings; deposit and withdraw use it to build and match
	 * the currency ItemStacks, so it is null until onEnable reaches that step.
	 */
	public Currency money;

	/**
	 * Cached eco.yml contents; null until reloadEco runs, and saveEco writes nothing while it or
	 * ecoFile is null.
	 */
	private FileConfiguration ecoConfig = null;
	private File ecoFile = null;
	/**
	 * Data folder captured when the plugin object is built; reloadEco and saveDefaultEco resolve
	 * eco.yml against it.
	 */
	public File dataFolder = this.getDataFolder();

	/**
	 * Same lazy pattern as the eco fields, for locations.yml, which findDeedOwner reads deed
	 * owners from.
	 */
	private FileConfiguration locationsConfig = null;
	private File locationsFile = null;

	@Override
	public void onEnable()
	{
		PluginDescriptionFile pdfFile = this.getDescription();
		logger.log(Level.INFO, "{0} V{1} is now Enabled", new Object[]{pdfFile.getName(), pdfFile.getVersion()});
		// getConfig loads config.yml, saveDefaultConfig writes the jar copy only if none exists,
		// and copyDefaults makes missing keys fall back to the jar values.
		this.getConfig();
		this.saveDefaultConfig();
		this.getConfig().options().copyDefaults(true);


		PluginManager pm = getServer().getPluginManager();

		// Declared final so every anonymous executor below can capture this one listener instance;
		// deed confirm, deed cancel and the cash transfer in buyDeed all go through it.
		final SignAndSuch sas = new SignAndSuch(this);

		pm.registerEvents(sas, this);

		//Generate eco.yml
		this.getEco();
		// getEco has already run and set ecoFile to eco.yml in the data folder, so the null branch
		// in saveDefaultEco is skipped and its existence check uses that path.
		this.saveDefaultEco();

		// As with eco.yml, getLocations sets locationsFile before saveDefaultLocations checks it.
		this.getLocations();
		this.saveDefaultLocations();

		// The static back-reference is assigned before addCurrentDeeds runs.
		Deed.te = this;
		Deed.addCurrentDeeds();

		// Reads the currency, currencySymbol and currencyName keys; a key absent from both
		// config.yml and its defaults passes null.
		this.money = new Currency(this.getConfig().getString("currency"), this.getConfig().getString("currencySymbol"), this.getConfig().getString("currencyName"));

		//Deed Confirmation
		this.getCommand("deedConfirm").setExecutor(new CommandExecutor()
			{
				public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args)
				{
					// The body runs only when the typed label equals the command name, ignoring
					// case; a console sender falls through with no message.
					if(commandLabel.equalsIgnoreCase("deedConfirm"))
					{
						if(sender instanceof Player)
						{
							Player player = (Player) sender;

							if(player.hasPermission("turtleeconomy.deed"))
							{
								sas.confirmDeed(player);
							}
							else
							{
								sendErrorMessage(sender, "You don't have the turtleeconomy.deed permission to do that!");
							}
						}
					}
					// Every executor here returns false, which Bukkit answers by sending the
					// command's usage text from plugin.yml.
					return false;
				}
			});

		//Deed Selling
		this.getCommand("sellDeed").setExecutor(new CommandExecutor()
			{
				public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) 
				{
					if(commandLabel.equalsIgnoreCase("sellDeed")) 
					{
						// Expects exactly the deed name and an integer price, e.g. /sellDeed farm
						// 500.
						if(args.length == 2) 
						{
							if(sender instanceof Player) 
							{
								Player player = (Player) sender;

								if(player.hasPermission("turtleeconomy.deed")) 
								{
									// Unknown names are rejected here, so getDeedByName is only
									// called for a name the registry reports as used.
									if(Deed.isNameBeingUsed(args[0])) 
									{
										Deed deed = Deed.getDeedByName(args[0]);

										// The sender must be the Player object stored as owner, or
										// hold turtleeconomy.sellAnyDeed.
										if(deed.getOwner() == player || player.hasPermission("turtleeconomy.sellAnyDeed")) 
										{
											if(deed.isSizeConfirmed()) 
											{
												try
												{
													// parseInt throws NumberFormatException for input
													// such as "5k", landing in the catch below; the
													// price is set before the deed goes on the market.
													deed.setPrice(Integer.parseInt(args[1]));
													deed.addToMarket();
													player.sendMessage(ChatColor.GREEN + "Successfully listed " + deed.getName() + " to the deed market for " + deed.getPrice() + ".");
												}
												catch(Exception e)
												{
													sendErrorMessage(sender, "Error: " + args[1] + " is not a valid price.");
												}

											} 
											else 
											{
												player.sendMessage(ChatColor.RED + "This deed has not been confirmed yet!");
											}
										}
										else
										{
											player.sendMessage(ChatColor.RED + "You don't own this deed!");
										}
									}
									else 
									{
										sendErrorMessage(sender, "Deed not found: " + args[0]);
									}
								}
								else
								{
									sendErrorMessage(sender, "You don't have the turtleeconomy.deed permission to do that!");
								}

							}
						}
						else
						{
							// Example: one argument gives the usage hint, three or more give the
							// too-many message.
							sendErrorMessage(sender, args.length > 2 ? "Too many arguments!" : "Too few arguments! Usage: /sellDeed [deedName] [price]");
						}
					}

					return false;
				}
			});

		//Deed buying
		this.getCommand("buyDeed").setExecutor(new CommandExecutor()
			{
				public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args)
				{
					if(commandLabel.equalsIgnoreCase("buyDeed"))
					{
						if(args.length == 1)
						{
							if(sender instanceof Player)
							{
								Player player = (Player) sender;

								if(player.hasPermission("turtleeconomy.deed"))
								{
									if(Deed.isNameBeingUsed(args[0]))
									{
										Deed deed = Deed.getDeedByName(args[0]);

										// A deed must be both flagged for sale and on the market
										// to be bought.
										if(deed.isOnMarket() && deed.isForSale())
										{
											if(deed.isSizeConfirmed())
											{
												// Owners cannot buy their own listing.
												if(deed.getOwner() != player)
												{
													// Read straight from eco.yml; a player with no .cash
													// entry and no default reads as 0.
													int balance = getEco().getInt(player.getName() + ".cash");
													int deedPrice = deed.getPrice();

													// Example: balance 300 and price 500 fails and
													// reports 200 more needed; a balance of exactly 500
													// is enough.
													if(balance >= deedPrice)
													{
														sas.givePlayerCash(player, -deedPrice); //the buyer pays the owner, as through a deed sign
														sas.givePlayerCash(deed.getOwner(), deedPrice);
														// Ownership moves and the listing is cleared only
														// after both cash transfers.
														deed.setOwner(player);
														deed.removeFromMarket();
													}
													else
													{
														sendErrorMessage(sender, "Lack of funds! You need " + (deedPrice - balance) + " more!");
													}
												}
												else
												{
													player.sendMessage(ChatColor.RED + "You already own this deed!");
												}
											}
											else
											{
												player.sendMessage(ChatColor.RED + "This deed has not been confirmed yet!");
											}
										}
										else
										{
											sendErrorMessage(sender, "Deed not for sale: " + args[0]);
										}
									}
									else
									{
										sendErrorMessage(sender, "Deed not found: " + args[0]);
									}
								}
								else
								{
									sendErrorMessage(sender, "You don't have the turtleeconomy.deed permission to do that!");
								}
							}
						}
						else
						{
							sendErrorMessage(sender, args.length > 1 ? "Too many arguments!" : "Too few arguments! Usage: /buyDeed [deedName]");
						}
					}
					return false;
				}
			});

		//Deed Market
		this.getCommand("deedMarket").setExecutor(new CommandExecutor()
			{
				public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args)
				{
					if(commandLabel.equalsIgnoreCase("deedMarket"))
					{
						if(sender instanceof Player)
						{
							Player player = (Player) sender;

							if(player.hasPermission("turtleeconomy.deed"))
							{
								player.sendMessage(ChatColor.GREEN + "The available deeds are: ");

								// Sends one line per deed from getDeedsForSale, with the owner's
								// name, price and area.
								for (Deed deed : Deed.getDeedsForSale())
								{
									player.sendMessage(ChatColor.YELLOW + deed.getName() + " listed by " + deed.getOwner().getName() + " for " + ChatColor.RED + deed.getPrice() + ChatColor.YELLOW +  " with an area of "
													   + ChatColor.RED + deed.getArea() + ChatColor.YELLOW + " square meters.");
								}
							}
							else
							{
								sendErrorMessage(sender, "You don't have the turtleeconomy.deed permission to do that!");
							}
						}
					}
					return false;
				}
			});

		//Deed Cancel
		this.getCommand("deedCancel").setExecutor(new CommandExecutor()
			{
				public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args)
				{
					if(commandLabel.equalsIgnoreCase("deedCancel"))
					{
						if(sender instanceof Player)
						{
							Player player = (Player) sender;

							if(player.hasPermission("turtleeconomy.deed"))
							{
								sas.cancelDeed(player);
							}
							else
							{
								sendErrorMessage(sender, "You don't have the turtleeconomy.deed permission to do that!");
							}
						}
					}
					return false;
				}
			});

		//Take Down Deed Listing
		this.getCommand("takeDownDeed").setExecutor(new CommandExecutor()
			{
				public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args)
				{
					// No turtleeconomy.deed check is made here; the sender must be the owner or
					// hold turtleeconomy.takeDownAnyDeed.
					if(!(sender instanceof Player))
					{
						sendErrorMessage(sender, "You must be a player to use this command!");
					}
					else
					{
						Player p = (Player) sender;
						if(args.length == 1)
						{
							try
							{
								String name = args[0];

								if(Deed.isNameBeingUsed(name))
								{
									Deed deed = Deed.getDeedByName(name);
									if(deed.getOwner() != p && !p.hasPermission("turtleeconomy.takeDownAnyDeed"))
									{
										sendErrorMessage(sender, "You aren't the deed owner!");
									}
									else if(deed.isForSale() && deed.isOnMarket())
									{
										deed.removeFromMarket();

										sender.sendMessage(ChatColor.GOLD + "Deed successfully removed from the market!");
									}
								}
								else
								{
									sendErrorMessage(sender, "Deed not found: " + ChatColor.GOLD + name + ChatColor.DARK_AQUA + "! Try using the /lookupDeeds command!");
								}
							}
							catch(Exception e){}
						}
						else
						{
							sendErrorMessage(sender, args.length == 0 ? "You need to specify the deed to remove from the market!" : "Too many arguments!");
						}
					}
					return false;
				}
			});

		//Delete Deed Listing
		this.getCommand("deleteDeed").setExecutor(new CommandExecutor()
			{
				public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) 
				{
					if(!(sender instanceof Player))
					{
						sendErrorMessage(sender, "You must be a player to use this command!");
					}
					else
					{
						Player p = (Player) sender;
						try
						{
							// args[0] is read before any length check, so calling with no
							// arguments throws ArrayIndexOutOfBoundsException, which the first
							// catch below handles.
							String name = args[0];

							if(Deed.isNameBeingUsed(name))
							{
								Deed deed = Deed.getDeedByName(name);

								// Ownership is checked before the argument count, so a non-owner
								// who passes extra arguments sees the owner error, not the
								// too-many message.
								if(p.hasPermission("turtleeconomy.deleteAnyDeed") || deed.getOwner() == p) 
								{
									if(args.length == 1)
									{
										if(Deed.isNameBeingUsed(name))
										{
											deed.deleteDeed();

											sender.sendMessage(ChatColor.GOLD + "Deed successfully deleted!");
										}
										else
										{
											sendErrorMessage(sender, "Deed not found: " + ChatColor.GOLD + name + ChatColor.DARK_AQUA + "! Try using the /lookupDeeds command!");
										}
									}
									else
									{
										sendErrorMessage(sender, args.length == 0 ? "You need to specify the deed to delete!" : "Too many arguments!");
									}
								}
								else
								{
									sendErrorMessage(sender, "You aren't the deed owner!");
								}
							}
							else
							{
								sendErrorMessage(sender, "Deed not found " + ChatColor.GOLD + name + "! Try using the /lookupDeeds command!");
							}
						}
						catch(ArrayIndexOutOfBoundsException e)
						{
							sendErrorMessage(sender, "You need to specify the deed to delete!");
						}
						catch(Exception e){}
					}
					return false;
				}
			});

		//Find Deed Owner
		this.getCommand("findDeedOwner").setExecutor(new CommandExecutor() 
			{
				public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) 
				{
					if(!(sender instanceof Player))
					{
						sendErrorMessage(sender, "You must be a player to use this command!");
					}
					else
					{
						Player p = (Player) sender;

						if(p.hasPermission("turtleeconomy.deed"))
						{	
							if(args.length == 1)
							{
								try
								{
									String name = args[0];

									if(Deed.isNameBeingUsed(name))
									{
										Deed deed = Deed.getDeedByName(name);
										// Owner comes from locations.yml under areaNames.<deed
										// name>.owner, e.g. areaNames.farm.owner, not from the
										// Deed object; a missing key prints as null.
										String owner = TurtleEconomy.this.getLocations().getString("areaNames." + deed.getName() + ".owner");

										sender.sendMessage(ChatColor.GOLD + "The owner of " + deed.getName() + " is " + owner + ".");
									}
									else
									{
										sendErrorMessage(sender, "Deed not found: " + ChatColor.GOLD + name + ChatColor.DARK_AQUA + "! Try using the /lookupDeeds command!");
									}
								}
								catch(Exception e){}
							}
							else
							{
								sendErrorMessage(sender, args.length == 0 ? "You need to specify the deed to find the owner of!" : "Too many arguments!");
							}
						}
						else
						{
							sendErrorMessage(sender, "You don't have the turtleeconomy.deed permission to use this command!");
						}
					}
					return false;
				}
			});

		//Look Up Deeds
		this.getCommand("lookupDeeds").setExecutor(new CommandExecutor() 
			{
				public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) 
				{
					if(!(sender instanceof Player))
					{
						sendErrorMessage(sender, "You must be a player to use this command!");
					}
					else
					{
						Player p = (Player) sender;

						if(p.hasPermission("turtleeconomy.deed"))
						{	
							// Takes no arguments and sends every deed name from getAllDeeds, one
							// message each.
							if(args.length == 0)
							{
								try
								{
									p.sendMessage("The current deeds are: ");
									for(Deed deed : Deed.getAllDeeds())
									{
										p.sendMessage(deed.getName());
									}
								}
								catch(Exception e){}
							}
							else
							{
								sendErrorMessage(sender, "Too many arguments!");
							}
						}
						else
						{
							sendErrorMessage(sender, "You don't have the turtleeconomy.deed permission to use this command!");
						}
					}
					return false;
				}
			});

		//Find the ID of an item
		this.getCommand("findId").setExecutor(new CommandExecutor()
			{
				public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args)
				{
					if(!(sender instanceof Player))
					{
						sendErrorMessage(sender, "You must be a player to use this command!");
					}
					else
					{
						Player p = (Player) sender;

						if(p.hasPermission("turtleeconomy.findid"))
						{	
							if(args.length == 1)
							{
								//Converts item name to TypeID
								try
								{
									String itemName = args[0];

									// getName upper-cases the input, so "stone" and "STONE"
									// resolve alike; the lookup runs twice, once to test and once
									// to use.
									if(getName(itemName) != null)
									{
										ItemStack item = getName(itemName);

										// Reports the numeric type id of the matched Material.
										sender.sendMessage(ChatColor.GOLD + "The id for Item " + itemName + " is " + item.getTypeId());
									}
									else
									{
										sendErrorMessage(sender, "Unknown item name " + ChatColor.GOLD + itemName);
									}
								}
								catch(Exception e)
								{
									sendErrorMessage(sender, "Unknown item name " + ChatColor.GOLD + args[0]);
								}
							}
							else
							{
								sendErrorMessage(sender, args.length == 0 ? "You need to specify the item name to find the id for!" : "Too many arguments!");
							}
						}
						else
						{
							sendErrorMessage(sender, "You don't have the turtleeconomy.findid permission to use this command!");
						}
					}
					return false;
				}
			});

		//Find the name of an item
		this.getCommand("findName").setExecutor(new CommandExecutor()
			{
				public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args)
				{
					if(!(sender instanceof Player))
					{
						sendErrorMessage(sender, "You must be a player to use this command!");
					}
					else
					{
						Player p = (Player) sender;

						if(p.hasPermission("turtleeconomy.findname"))
						{	
							if(args.length == 1)
							{
								//Converts TypeID to Material
								try
								{
									String typeID = args[0];

									// Accepts "id" or "id:data"; a non-numeric part throws
									// NumberFormatException, reported by the catch below as an
									// unknown ID.
									if(getID(typeID) != null)
									{
										ItemStack item = getID(typeID);

										// Prints the Material enum constant name, always upper
										// case.
										sender.sendMessage(ChatColor.GOLD + "The name for Item " + typeID + " is " + item.getType().name());
									}
									else
									{
										sendErrorMessage(sender, "Unknown item ID " + ChatColor.GOLD + typeID);
									}
								}
								catch(Exception e)
								{
									sendErrorMessage(sender, "Unknown item ID " + ChatColor.GOLD + args[0]);
								}
							}
							else
							{
								sendErrorMessage(sender, args.length == 0 ? "You need to specify the item ID to find the name for!" : "Too many arguments!");
							}
						}
						else
						{
							sendErrorMessage(sender, "You don't have the turtleeconomy.findname permission to use this command!");
						}
					}
					return false;
				}
			});

		//Check Current Balance
		this.getCommand("balance").setExecutor(new CommandExecutor()
			{
				public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args)
				{
					if(commandLabel.equalsIgnoreCase("balance"))
					{
						// Read from config on every call, so a config reload changes the wording
						// without re-registering.
						String currencyName = TurtleEconomy.this.getConfig().getString("currencyName");
						int balance;

						if(sender instanceof Player)
						{
							Player p = (Player) sender;

							if(p.hasPermission("turtleeconomy.checkbalance"))
							{
								balance = getEco().getInt(p.getName() + ".cash");

								// The plural s is dropped only for 1 or -1; a balance of 0 or 5
								// gets the s.
								p.sendMessage(ChatColor.BLUE + "You have " + balance + " " + currencyName + (Math.abs(balance) == 1 ? "" : "s"));
							}
							else
							{
								sendErrorMessage(sender, "You don't have the turtleeconomy.checkbalance permission to do that!");
							}
						}
					}
					return false;
				}
			});

		//Deposit money into your or someone elses bank account
		this.getCommand("deposit").setExecutor(new CommandExecutor()
			{
				public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) 
				{
					if(sender instanceof Player) 
					{
						Player p = (Player) sender;

						if(p.hasPermission("turtleeconomy.deposit")) 
						{
							PlayerInventory inv = p.getInventory();

							// The three argument-count branches are separate ifs; with more than
							// two arguments none of them matches and nothing is sent.
							if(args.length == 0) 
							{
								p.sendMessage(ChatColor.RED + "Error: " + ChatColor.AQUA + "You need to specify the amount of " 
											  + money.getName() + " to deposit!");
							}

							if(args.length == 1) 
							{
								try 
								{
									int amount = Integer.parseInt(args[0]);

									// containsAtLeast counts matching currency items across all
									// stacks, so 32 plus 8 in two slots covers a deposit of 40;
									// zero or negative amounts are refused.
									if(amount > 0 && inv.containsAtLeast(money.getCurrency(1), amount)) 
									{
										// Items leave the inventory before the balance grows; save
										// then reload writes the new value and re-reads eco.yml
										// with the jar defaults attached again.
										inv.removeItem(money.getCurrency(amount)); //ItemStack
										int balance = getEco().getInt(p.getName() + ".cash");
										getEco().set(p.getName() + ".cash", balance + amount);
										saveEco();
										reloadEco();
										p.sendMessage(ChatColor.GREEN + "You've deposited " + amount + " " + money.getName() + (Math.abs(amount) == 1 ? "" : "s"));
									}
									else 
									{
										p.sendMessage(ChatColor.RED + "Error: " + ChatColor.AQUA + "You don't have that many " + money.getName() + "s!");
									}
								}
								catch(IllegalArgumentException iae) 
								{
									p.sendMessage("Something went wrong here: " + iae.getMessage());
								}
							}

							if(args.length == 2) 
							{
								try 
								{
									// args[1] names the receiving online player; the sender's
									// inventory pays and the receiver's .cash grows.
									Player p2 = getServer().getPlayer(args[1]);

									if(p2 == null)
									{
										sendErrorMessage(sender, "Player not found: " + args[1]);
										return false;
									}

									// Parsed after the player lookup, so an unknown player is
									// reported even when the amount is also bad;
									// NumberFormatException is an IllegalArgumentException and
									// reaches the catch below.
									int amount = Integer.parseInt(args[0]);
									
									if(amount > 0 && inv.containsAtLeast(money.getCurrency(1), amount)) 
									{
										inv.removeItem(money.getCurrency(amount)); //ItemStack
										int balance = getEco().getInt(p2.getName() + ".cash");
										getEco().set(p2.getName() + ".cash", balance + amount);
										saveEco();
										reloadEco();
										// This message adds the s only for amounts above 1, while
										// the receiver's message below uses the same rule as
										// elsewhere.
										p.sendMessage(ChatColor.GOLD + "You've deposited " + amount + " " + money.getName() + (amount > 1 ? "s" : "") + " into " 
													  + p2.getName() + "'s bank!");
										p2.sendMessage(ChatColor.GOLD + p.getName() + " has deposited " + amount + " " + money.getName() 
													  + (Math.abs(amount) == 1 ? "" : "s") + " into your bank!");
									}
									else 
									{
										p.sendMessage(ChatColor.RED + "Error: " + ChatColor.AQUA + "You don't have that many " + money.getName() + "s!");
									}
								}
								catch(IllegalArgumentException iae) 
								{
									p.sendMessage("Something went wrong here: " + iae.getMessage());
								}
							}
						}
						else
						{
							sendErrorMessage(sender, "You don't have the turtleeconomy.deposit permission to do that!");
						}
					}
					else
					{
						sendErrorMessage(sender, "You must be a player to use that command!");
					}
					return false;
				}
			});

		//Withdraw money from your bank account
		this.getCommand("withdraw").setExecutor(new CommandExecutor()
			{
				public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args)
				{
					if(!(sender instanceof Player))
					{
						sendErrorMessage(sender, "You must be a player to use that command!");
					}
					else
					{
						Player p = (Player) sender;

						if(p.hasPermission("turtleeconomy.withdraw"))
						{
							PlayerInventory inv = p.getInventory();

							// Any argument count other than one prints the amount hint.
							if(args.length == 0 || args.length > 1)
							{
								p.sendMessage(ChatColor.RED + "Error: " + ChatColor.AQUA + "You need to specify the amount of " 
											  + money.getName() + "s to withdraw!");
							}

							if(args.length == 1)
							{
								try
								{
									int amount = Integer.parseInt(args[0]);

									int balance = getEco().getInt(p.getName() + ".cash");

									// The amount must be positive and no larger than the stored
									// balance.
									if(amount > 0 && balance >= amount)
									{
										// addItem returns the stacks that did not fit; e.g.
										// withdrawing 100 with room for only 64 leaves 36 over, so
										// amount becomes 64.
										for(ItemStack left : inv.addItem(money.getCurrency(amount)).values()) amount -= left.getAmount(); //what does not fit stays in the bank
										// Only the items actually handed out are deducted, so in
										// that example the balance drops by 64.
										getEco().set(p.getName() + ".cash", balance - amount);
										saveEco();
										reloadEco();
										p.sendMessage(ChatColor.GREEN + "You've withdrawn " + amount + " " + money.getName() + (Math.abs(amount) == 1 ? "" : "s"));
									}
									else
									{
										p.sendMessage(ChatColor.RED + "Error: " + ChatColor.AQUA + "You don't have that many " + money.getName() + "s in your bank account!");
									}
								}
								catch(IllegalArgumentException iae)
								{
									p.sendMessage("Something went wrong here: " + iae.getMessage());
								}
							}
						}
						else
						{
							sendErrorMessage(sender, "You don't have the turtleeconomy.withdraw permission to do that!");
						}
					}
					return false;
				}
			});
	}

	/**
	 * Writes through the server logger with a [TurtleEconomy] prefix; msg fills the {0}
	 * placeholder through the logger's parameter formatting.
	 */
	public void log(Level level, String msg)
	{
		this.getServer().getLogger().log(level, "[TurtleEconomy] {0}", msg);
	}

	public boolean autoUpdateCheck()
	{
		// A missing autoUpdateCheck key with no default reads as false.
		return this.getConfig().getBoolean("autoUpdateCheck");
	}

	/**
	 * Common error format for the commands above: a dark red "Error:" prefix, then the message in
	 * dark aqua.
	 */
	public void sendErrorMessage(CommandSender sender, String message)
	{
		sender.sendMessage(ChatColor.DARK_RED + "Error: " + ChatColor.DARK_AQUA + message);
	}

	@Override
	public void onDisable()
	{
		PluginDescriptionFile pdfFile = this.getDescription();
		logger.log(Level.INFO, "{0} V{1} disabled!", new Object[]{pdfFile.getName(), pdfFile.getVersion()});
	}

	public ItemStack getID(String type) 
	{
		//Converts a TypeID (optionally "id:data") to an ItemStack
		boolean hasSubItem = type.contains(":");
		// The part before the colon goes through Integer.parseInt; e.g. "5:3" looks up id 5 and
		// keeps 3 for the data value.
		Material mat = hasSubItem ? Material.getMaterial(Integer.parseInt(type.split(":")[0])) : Material.getMaterial(Integer.parseInt(type));

		if(mat != null)
		{
			// The data part becomes the stack's damage value via Short.parseShort, or 0 when there
			// is no colon.
			return new ItemStack(mat, 1, hasSubItem ? Short.parseShort(type.split(":")[1]) : 0);
		}
		else 
		{
			// Unknown ids return null; non-numeric input instead throws NumberFormatException to
			// the caller.
			return null;
		}
	}

	/**
	 * Looks up the Material enum constant by its upper-cased name and returns a stack of one, or
	 * null when no constant matches.
	 */
	public ItemStack getName(String type) 
	{
		//Converts a material name to an ItemStack
		Material mat = Material.getMaterial(type.toUpperCase());

		if(mat != null)
		{
			return new ItemStack(mat, 1);
		}
		else 
		{
			return null;
		}
	}

	public void reloadEco()
	{
		if (ecoFile == null)
		{
			// Sets the file only once; later reloads reuse this path.
			ecoFile = new File(dataFolder, "eco.yml");
		}

		// When the file does not exist, this gives an empty configuration rather than failing.
		ecoConfig = YamlConfiguration.loadConfiguration(ecoFile);

		InputStream stream = this.getResource("eco.yml");

		// Defaults from the jar's eco.yml answer for any key missing on disk; without that
		// resource there are none.
		if(stream != null)
		{
			YamlConfiguration yaml = YamlConfiguration.loadConfiguration(stream);
			ecoConfig.setDefaults(yaml);
		}
	}

	public FileConfiguration getEco() 
	{
		// Loads on first access, so callers never see null after this.
		if (ecoConfig == null) 
		{
			reloadEco();
		}
		return ecoConfig;
	}

	public void saveEco()
	{
		// Nothing is written before the first load, since both fields are set only by reloadEco or
		// saveDefaultEco.
		if(ecoConfig == null || ecoFile == null)
		{
			return;
		}
		try 
		{
			getEco().save(ecoFile);
		}
		catch(IOException ex) 
		{
			// A failed write is only logged; the in-memory values stay as they are.
			getLogger().log(Level.SEVERE, "Could not save eco.yml!");
		}
	}

	public void saveDefaultEco() 
	{
		if (ecoFile == null) 
		{
			ecoFile = new File(dataFolder, "plugins/TurtleEconomy/eco.yml");
		}
		// saveResource copies the jar's eco.yml into the data folder, not overwriting, and only
		// when the checked file is missing.
		if (!ecoFile.exists()) 
		{
			this.saveResource("eco.yml", false);
		}
	}

	public boolean hasPlayedBefore(Player p) 
	{
		boolean played = false;
		String[] moneyInfo = {".cash"}; //addPlayerInfo writes only .cash

		for(String info : moneyInfo) 
		{
			// True only when every key listed is present; with the single .cash key this is a
			// plain contains check.
			played = getEco().contains(p.getName() + info);

			if(!played) 
			{
				break;
			}
		}
		return played;
	}

	/**
	 * Returns balance plus interest, cut toward zero; e.g. interest 0.05 on 250 adds 12 (12.5 cut
	 * down), giving 262.
	 */
	public int getInterest(Player p) 
	{
		double interest = this.getConfig().getDouble("interest");
		int balance = getEco().getInt(p.getName() + ".cash");
		return (int) (interest * balance) + balance;
	}

	/**
	 * Sets the config's startingMoney as the player's .cash and overwrites any existing balance;
	 * callers should check hasPlayedBefore first to keep one.
	 */
	public void addPlayerInfo(Player p) 
	{
		int startingMoney = this.getConfig().getInt("startingMoney");
		String[] moneyInfo = {".cash"};

		for(String info : moneyInfo) 
		{
			getEco().createSection(p.getName() + info);
		}

		// The int written here replaces the empty section made just above.
		getEco().set(p.getName() + ".cash", startingMoney);
		saveEco();
		reloadEco();
	}

	public void reloadLocations()
	{
		if (this.locationsFile == null)
		{
			this.locationsFile = new File(this.getDataFolder(), "locations.yml");
		}

		// Loaded the same way as eco.yml, with the jar's locations.yml attached as defaults when
		// present.
		this.locationsConfig = YamlConfiguration.loadConfiguration(this.locationsFile);

		InputStream stream = this.getResource("locations.yml");

		if(stream != null)
		{
			YamlConfiguration yaml = YamlConfiguration.loadConfiguration(stream);
			this.locationsConfig.setDefaults(yaml);
		}
	}

	public FileConfiguration getLocations() 
	{
		// Loads on first access, as getEco does.
		if (this.locationsConfig == null) 
		{
			this.reloadLocations();
		}
		return this.locationsConfig;
	}

	public void saveLocations()
	{
		// Skips writing until a load has set both fields.
		if(this.locationsConfig == null || this.locationsFile == null)
		{
			return;
		}
		try 
		{
			this.getLocations().save(this.locationsFile);
		}
		catch(IOException ex) 
		{
			this.getLogger().log(Level.SEVERE, "Could not save locations.yml!");
		}
	}

	public void saveDefaultLocations() 
	{
		if (this.locationsFile == null) 
		{
			this.locationsFile = new File(this.getDataFolder(), "plugins/TurtleEconomy/locations.yml");
		}
		if (!this.locationsFile.exists()) 
		{
			// Only reached when the file is missing, so the overwrite flag being true does not
			// replace an existing copy.
			this.saveResource("locations.yml", true);
		}
	}
}
