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

/**
 * Listener that validates shop sign creation, runs the buy, sell and command signs on right-click,
 * and registers players on join.
 */
public class SignAndSuch implements Listener{

	TurtleEconomy te;
	
	public SignAndSuch(TurtleEconomy te){
		this.te = te;
	}

	@EventHandler
	public void onSignCreate(SignChangeEvent e){
		Player playa = e.getPlayer();
		boolean containsInt = false;
		String currencySymbol = te.getConfig().getString("currencySymbol");
		if(e.getLine(0).equalsIgnoreCase("[CMD]")){
			if(!(playa.hasPermission("turtleeconomy.makeSign"))){
				playa.sendMessage(ChatColor.RED+"You can't make these signs");
				e.getBlock().breakNaturally();
			}else if(playa.hasPermission("turtleeconomy.makeSign") && !(e.getLine(1).equals("")) && !(e.getLine(2).equals("")) && e.getLine(3).equals("")){
				e.setLine(0, ChatColor.LIGHT_PURPLE+e.getLine(0));
				if(!(e.getLine(2).contains(currencySymbol)))
					e.setLine(2, currencySymbol+e.getLine(2));
				playa.sendMessage(ChatColor.GOLD+"Success!");
			}else if(playa.hasPermission("turtleeconomy.makeSign") && e.getLine(1).equals("") || e.getLine(2).equals("") || !e.getLine(3).equals("")){
				playa.sendMessage(ChatColor.GOLD+"Incorrect format! The top line should be [CMD]");
				playa.sendMessage(ChatColor.GOLD+"The second line should be the command the player will do.");
				playa.sendMessage(ChatColor.GOLD+"The third line should be the price to use the command.");
				e.getBlock().breakNaturally();
			}
		}
		// This is a separate if, not an else-if, so it also runs after the [CMD] branch.
		if(e.getLine(0).equalsIgnoreCase("[Buy]") || e.getLine(0).equalsIgnoreCase("[Sell]")){ 
			if(!(playa.hasPermission("turtleeconomy.makeSign"))){ //If they don't have permission, they can't make the sign, so it breaks
				playa.sendMessage(ChatColor.RED+"You can't make these signs");
				e.getBlock().breakNaturally();
				}else if(playa.hasPermission("turtleeconomy.makeSign") && !(e.getLine(1).equals("")) && !(e.getLine(2).equals("")) && !(e.getLine(3).equals(""))){ //If they do have permission and every line is filled in
				e.setLine(0, ChatColor.LIGHT_PURPLE+e.getLine(0)); //sets the first line light purple
				try{
					// A numeric ID is replaced by its material name only when the name is under 15
					// characters. Longer names keep the number. A non-number or unknown ID throws,
					// the catch swallows it, and the line stays as typed.
					if(Material.getMaterial(Integer.parseInt(e.getLine(1))).name().length()<15) //if they use an ID, it changes it to the name of the item
						e.setLine(1, Material.getMaterial(Integer.parseInt(e.getLine(1))).name());
				}catch(Exception e1){}
				if(!(e.getLine(2).contains(currencySymbol))) //makes sure there is a currencySymbol in the sign, if there isn't then currencySymbol is added
					e.setLine(2,currencySymbol+e.getLine(2));
				try{
				String materials = e.getLine(1);
				for(int i=0;i<10;i++){
					if(materials.contains(String.valueOf(i))){
						containsInt=true;
						break;
					}
				}
				if(!containsInt){
					if(Material.getMaterial(e.getLine(1).toUpperCase())!=null)
						playa.sendMessage(ChatColor.GOLD+"Success!");
					else{
						e.getBlock().breakNaturally();
						playa.sendMessage(ChatColor.RED+"Unknown item "+e.getLine(1)+" on line 2!");
					}
				}
				if(containsInt){ //if there's an integer in the sign, it checks if it's a valid item ID
					// Only the part before the colon is checked here. The data value after it is
					// not validated until getID parses it.
					if(materials.contains(":")){
						String[] materials1 = materials.split(":");
						int materials2 = 0;
						try{
							materials2 = Integer.parseInt(materials1[0]);
						}catch(NumberFormatException ex){
							e.getBlock().breakNaturally();
							playa.sendMessage(ChatColor.RED+"Unknown item "+e.getLine(1)+" on line 2!");
							return;
						}
						if(Material.getMaterial(materials2)!=null)
							playa.sendMessage(ChatColor.GOLD+"Success!");
						else{
							e.getBlock().breakNaturally();
							playa.sendMessage(ChatColor.RED+"Unknown item "+e.getLine(1)+" on line 2!");
						}
						return;
					}else{
						int materials2 = 0;
						try{
							materials2 = Integer.parseInt(materials);
						}catch(NumberFormatException ex){
							e.getBlock().breakNaturally();
							playa.sendMessage(ChatColor.RED+"Unknown item "+e.getLine(1)+" on line 2!");
							return;
						}
						if(Material.getMaterial(materials2)!=null)
							playa.sendMessage(ChatColor.GOLD+"Success!");
						else{
							e.getBlock().breakNaturally();
							playa.sendMessage(ChatColor.RED+"Unknown item "+e.getLine(1)+" on line 2!");
						}
					}
				}
				}catch(Exception e1){}

			}else if(playa.hasPermission("turtleeconomy.makeSign") && e.getLine(1).equals("") || e.getLine(2).equals("") || e.getLine(3).equals("")){
				playa.sendMessage(ChatColor.GOLD+"Incorrect format! The top line should be [Buy] or [Sell]");
				playa.sendMessage(ChatColor.GOLD+"The second line should be the item you are buying/selling.");
				playa.sendMessage(ChatColor.GOLD+"The third line should be the price of the item.");
				playa.sendMessage(ChatColor.GOLD+"The fourth line should be the amount to be given to the player.");
				e.getBlock().breakNaturally();
			}
		}
	}	

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e){
		Player playa = e.getPlayer();
		if(!te.hasPlayedBefore(playa)){
			te.addPlayerInfo(playa);
		}
		if(te.autoUpdateCheck() && playa.hasPermission("turtleeconomy.receiveUpdateNotice")){
			try{
			// Both versions must parse as one decimal number. Any other form is swallowed by the
			// catch and no notice is sent.
			double currentVersion = Double.parseDouble(te.getDescription().getVersion());
			double latestVersion = Double.parseDouble(UpdateChecker.getVersion());
			if(latestVersion>currentVersion)
				playa.sendMessage(ChatColor.BLUE+"TurtleEconomy is out of date! Update at BukkitDev!");
			}catch(Exception e1){}
		}
	}

	public boolean isCmdSign(Sign sign){
		// Only signs whose first line was recolored by onSignCreate match, because the comparison
		// includes the light purple prefix.
		return sign.getLine(0).equalsIgnoreCase(ChatColor.LIGHT_PURPLE+"[CMD]");
	}

	public ItemStack getID(Sign sign, int amount){ //takes the line from the sign, and returns an ItemStack of the item on that line, it is supposed to do it for everything, except for [CMD] signs.
		if(!isCmdSign(sign)){
			String itemID = sign.getLine(1);
			boolean hasSubItem = itemID.contains(":");
			Material id = null;
			try{
				id = hasSubItem ? Material.getMaterial(Integer.parseInt(itemID.split(":")[0])) : Material.getMaterial(Integer.parseInt(itemID));
			}catch(NumberFormatException e){
				// A non-numeric line is looked up by name instead, so "diamond" matches DIAMOND.
				id = hasSubItem ? Material.getMaterial(itemID.split(":")[0].toUpperCase()) : Material.getMaterial(itemID.toUpperCase());
			}
			// The data value after the colon goes through Byte.parseByte, so "35:14" gives
			// durability 14 and a suffix outside -128..127 throws.
			return id != null ? new ItemStack(id,amount,hasSubItem ? (short) Byte.parseByte(itemID.split(":")[1]) : (short) 0) : null;
		}else
			return null;
	}

	public int getPrice(Sign sign){ //takes the line from the sign, and returns just the number without the currencySymbol
		String currencySymbol = te.getConfig().getString("currencySymbol");
		String price = sign.getLine(2);
		// With symbol "$", "$25" gives 25. A line with anything else non-numeric throws
		// NumberFormatException.
		return price.contains(currencySymbol) ? Integer.parseInt(price.replace(currencySymbol, "")) : Integer.parseInt(price);
	}

	public String getCommand(Sign sign){
		String ret = null;
		if(isCmdSign(sign)){
			String signCmd = sign.getLine(1);
			// Only the first slash is removed, so "/spawn" becomes "spawn", which is the form
			// performCommand runs.
			ret = signCmd.contains("/") ? signCmd.replaceFirst("/", ""):signCmd;
		}
		return ret;
	}

	@EventHandler
	public void onRightClick(PlayerInteractEvent e){
		Player playa = e.getPlayer();
		//Checks if the player right-clicks on a sign
		if(e.getAction().equals(Action.RIGHT_CLICK_BLOCK) && (e.getClickedBlock().getState().getType()==Material.SIGN || e.getClickedBlock().getState().getType()==Material.WALL_SIGN || e.getClickedBlock().getState().getType()==Material.SIGN_POST)){
			//makes sure they have permission to use signs
			if(playa.hasPermission("turtleeconomy.use")){
				//checks if they are in the eco file
				if(!(te.getEco().contains(playa.getName()))){
					// A missing account is created with 0 cash and saved, so the contains check
					// below passes on the same click.
					te.getEco().createSection(playa.getName());
					te.getEco().createSection(playa.getName()+".cash");
					te.getEco().set(playa.getName()+".cash", 0);
					te.saveEco();
					te.reloadEco();
				}
				//checks again if they are in the eco file
				if(te.getEco().contains(playa.getName())){
					//initializes some important variables
					String currencySymbol = te.getConfig().getString("currencySymbol");
					int currencyID = te.getConfig().getInt("currency");
					// The block type was checked above to be a sign, so its state is a Sign.
					Sign clickedSign = ((Sign)e.getClickedBlock().getState());
					if(clickedSign.getLine(0).equalsIgnoreCase(ChatColor.LIGHT_PURPLE+"[Buy]")){
						int playerCash = te.getEco().getInt(playa.getName()+".cash");
						//gets the numbers from the sign
						int price = Integer.parseInt(clickedSign.getLine(2).replace(currencySymbol, ""));
						int amount = Integer.parseInt(clickedSign.getLine(3));
						// Negative values are rejected. Zero passes, so a free sign works.
						if(price<0 || amount<0){
							playa.sendMessage(ChatColor.RED+"This sign has an invalid price or amount!");
							e.setCancelled(true);
							return;
						}
						//initializes the player's inventory
						PlayerInventory pi = playa.getInventory();
						//checks if they have the required items in their inventory
						if(pi.containsAtLeast(new ItemStack(currencyID,1), price)){ //checks if they have it in their inventory
							ItemStack is = getID(clickedSign, amount);
							if(is!=null){ //checks if the item exists
								// Payment is taken before the item is given. Anything that does
								// not fit drops at the player's feet.
								pi.removeItem(new ItemStack(currencyID,price)); //removes the required items
								for(ItemStack left : pi.addItem(is).values()) playa.getWorld().dropItemNaturally(playa.getLocation(), left); //what does not fit drops; adds what's bought to the inventory
								playa.updateInventory(); //updates the inventory, in case the new items overlap a spot that has something in it (like 64 cobble stone bought on an inventory full of 7 stone)
							}
						}else if(playerCash>=price){//checks if they have it in their bank account
							ItemStack is = getID(clickedSign, amount); //checks if the items exist
							if(is!=null){
								for(ItemStack left : pi.addItem(is).values()) playa.getWorld().dropItemNaturally(playa.getLocation(), left); //what does not fit drops; adds the bought items to the inventory
								playa.updateInventory(); //updates the inventory, in case the new items overlap a spot that has something in it (like 64 cobble stone bought on an inventory full of 7 stone)
								// The balance is only reduced after getID returned an item.
								te.getEco().set(playa.getName()+".cash", (playerCash - price)); //subtracts the price of the item from their balance
								te.saveEco();
								te.reloadEco();
							}
						}else
							playa.sendMessage(ChatColor.GOLD+"You don't have enough "+te.getConfig().getString("currencyName")+"s in your bank account!");
					}
					if(clickedSign.getLine(0).equalsIgnoreCase(ChatColor.LIGHT_PURPLE+"[Sell]")){
						//gets the numebrs from the sign
						int price = Integer.parseInt(clickedSign.getLine(2).replace(currencySymbol, ""));
						int amount = Integer.parseInt(clickedSign.getLine(3));
						if(price<0 || amount<0){
							playa.sendMessage(ChatColor.RED+"This sign has an invalid price or amount!");
							e.setCancelled(true);
							return;
						}
						//initializes the inventory
						PlayerInventory pi = playa.getInventory();
						// getID with amount 1 is only a template. containsAtLeast takes the
						// required count separately.
						if(getID(clickedSign, 1) != null && pi.containsAtLeast(getID(clickedSign, 1), amount)){ //checks to see if they have the specific items in their inventory
							ItemStack is = getID(clickedSign, amount);
							if(is!=null){ //checks to make sure the items exist
								pi.removeItem(is); //removes the sold items
								for(ItemStack left : pi.addItem(new ItemStack(currencyID,price)).values()) playa.getWorld().dropItemNaturally(playa.getLocation(), left); //recieves money based on the price set in the sign; what does not fit drops
								playa.updateInventory(); //updates inventory
							}
						}else
							playa.sendMessage(ChatColor.GOLD+"You don't have enough "+ChatColor.AQUA+clickedSign.getLine(1).toLowerCase()+ChatColor.GOLD+" in your inventory!");
					}if(clickedSign.getLine(0).equalsIgnoreCase(ChatColor.LIGHT_PURPLE+"[CMD]")){
						if(playa.hasPermission("turtleeconomy.cmd")){
							//gets basic important info.
							int playerCash = te.getEco().getInt(playa.getName()+".cash");
							String currencyName = te.getConfig().getString("currencyName");
							int priceToRun = Integer.parseInt(clickedSign.getLine(2).replace(currencySymbol, ""));
							if(priceToRun<0){
								playa.sendMessage(ChatColor.RED+"This sign has an invalid price!");
								e.setCancelled(true);
								return;
							}
							//gets the player's inventory
							PlayerInventory pi = playa.getInventory();
							//checks if they have the required currency in their inventory
							if(pi.containsAtLeast(new ItemStack(currencyID,1), priceToRun)){
								pi.removeItem(new ItemStack(currencyID,priceToRun)); //removes the stated amount of currency
								playa.updateInventory();
								// The plural "s" is added only above 1, so a price of 0 reads
								// singular.
								playa.sendMessage(ChatColor.GREEN+"You have spent "+priceToRun+" "+currencyName+(priceToRun>1?"s ":" ")+"to run "+ChatColor.AQUA+getCommand(clickedSign));
								try{
									playa.performCommand(getCommand(clickedSign));
								}catch(Exception e1){}
							} else if(playerCash>=priceToRun){ //checks if they have the required amount in their bank account
								te.getEco().set(playa.getName()+".cash", (playerCash - priceToRun)); //sets their balance to the balance - the price to run
								te.saveEco();
								te.reloadEco();
								playa.sendMessage(ChatColor.GREEN+"You have spent "+priceToRun+" "+currencyName+(priceToRun>1?"s ":" ")+"to run "+ChatColor.AQUA+getCommand(clickedSign));
								try{
									playa.performCommand(getCommand(clickedSign));
								}catch(Exception e1){}
							}else
								playa.sendMessage(ChatColor.GOLD+"You don't have enough "+currencyName+(priceToRun > 1? "s": "")+" to use that sign!");
						}else
							playa.sendMessage(ChatColor.RED+"You don't have the turtleeconomy.cmd permission to do that!");
					}
					// Every sign right-clicked by a player with turtleeconomy.use is cancelled,
					// not only shop signs.
					e.setCancelled(true);
				}
			}else{
				te.sendErrorMessage(playa, "You don't have the turtleeconomy.use permission to do that!");
				e.setCancelled(true);
			}
		}
	}

}
