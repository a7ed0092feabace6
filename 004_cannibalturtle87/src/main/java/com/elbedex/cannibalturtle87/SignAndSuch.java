package com.elbedex.cannibalturtle87;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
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
import org.bukkit.permissions.Permission;

public class SignAndSuch implements Listener
{
    private String[] signs ={"[Buy]","[Sell]","[CMD]","[Deed]"};
    TurtleEconomy te;
    /**
     * Built once from the config's currency item id, name and symbol, and passed to each
     * perform*Action call.
     */
    Currency money;
    
    public SignAndSuch(TurtleEconomy te)
    {
        this.te=te;
        money=new Currency(te.getConfig().getInt("currency"),te.getConfig().getString("currencyName"),te.getConfig().getString("currencySymbol"));
    }
    @EventHandler
    public void onSignCreate(SignChangeEvent e)
    {
        Player playa=e.getPlayer();
        boolean containsInt=false;
        
        String currencySymbol=te.getConfig().getString("currencySymbol");
        // Stripping color lets a tag match whether or not it was already colored.
        String line0NoColor=ChatColor.stripColor(e.getLine(0));
        if(line0NoColor.equalsIgnoreCase(signs[2]))
        {
            if(!(playa.hasPermission("turtleeconomy.makeSign")))
            {
                playa.sendMessage(ChatColor.RED+"You can't make these signs");
                e.getBlock().breakNaturally();
            }
            else if(playa.hasPermission("turtleeconomy.makeSign")&&!(e.getLine(1).equals(""))&&!(e.getLine(2).equals(""))&&e.getLine(3).equals(""))
            {
                // Later checks strip color before comparing, so the colored tag still matches
                // "[CMD]".
                e.setLine(0, ChatColor.LIGHT_PURPLE+e.getLine(0));
                // The symbol is only added when missing: with symbol "$", "5" becomes "$5" and
                // "$5" stays as it is.
                if(!(e.getLine(2).contains(currencySymbol)))
                {
                    e.setLine(2, currencySymbol+e.getLine(2));
                }
                playa.sendMessage(ChatColor.GOLD+"Success!");
            }
            else if(playa.hasPermission("turtleeconomy.makeSign")&&e.getLine(1).equals("")||e.getLine(2).equals("")||!(e.getLine(3).equals("")))
            {
                playa.sendMessage(ChatColor.GOLD+"Incorrect format! The top line should be "+"[CMD]");
                playa.sendMessage(ChatColor.GOLD+"The second line should be the command the player will do.");
                playa.sendMessage(ChatColor.GOLD+"The third line should be the price to use the command.");
                
                e.getBlock().breakNaturally();
            }
        }
        // This is a separate if rather than an else, but a command tag can't also match the buy or
        // sell tags, so only one branch runs.
        if(line0NoColor.equalsIgnoreCase(signs[0])||line0NoColor.equalsIgnoreCase(signs[1]))
        {
            if(!(playa.hasPermission("turtleeconomy.makeSign")))
            {
                playa.sendMessage(ChatColor.RED+"You can't make these signs");
                e.getBlock().breakNaturally();
            }
            else if(playa.hasPermission("turtleeconomy.makeSign")&&!(e.getLine(1).equals("")||(e.getLine(2).equals("")||(e.getLine(3).equals("")))))
            {
                // A tag equal to "[Sell]" in any case gets green, and anything else here ("[Buy]")
                // gets red.
                e.setLine(0, (e.getLine(0).equalsIgnoreCase(signs[1])?ChatColor.GREEN:ChatColor.RED)+e.getLine(0));
                try
                    {
                        // Replaces a numeric id with its material name when the name is under 15
                        // characters. Text that is not a number, or an id with no material, throws
                        // and is caught below, leaving the line unchanged.
                        if(Material.getMaterial(Integer.parseInt(e.getLine(1))).name().length()<15)
                        e.setLine(1, Material.getMaterial(Integer.parseInt(e.getLine(1))).name());
                    }
                    catch(Exception e1)
                    {
                        // Line 2 is not a numeric item ID; keep it as written
                    }
                    if(!e.getLine(2).contains(currencySymbol))
                {
                    e.setLine(2,currencySymbol+e.getLine(2));
                }
                try
                {
                    String materials=e.getLine(1);
                    // Only the digits 0 to 9 are searched for, and the loop stops at the first one
                    // found.
                    for(int i=0;i<10;i++)
                    {
                        if(materials.contains(String.valueOf(i)))
                        {
                            containsInt=true;
                            break;
                        }
                    }
                    
                    if(!containsInt)
                {
                    // The name lookup is uppercased, so "stone" is checked as "STONE".
                    if(Material.getMaterial(e.getLine(1).toUpperCase()) != null)
                        playa.sendMessage(ChatColor.GOLD+"Success!");
                    else
                    {
                        e.getBlock().breakNaturally();
                        playa.sendMessage(ChatColor.RED+"Unknown item "+e.getLine(1)+" on line 2!");
                    }
                }
                if(containsInt)
                {
                    // For an "id:data" entry only the part before the colon is checked; for
                    // "35:14" that is 35, and the 14 is not validated here.
                    if(materials.contains(":"))
                    {
                        String[] materials1=materials.split(":");
                        int materials2=0;
                        try
                        {
                            materials2=Integer.parseInt(materials1[0]);
                        }
                        catch(NumberFormatException ex)
                        {
                            // Text before the colon that holds a digit but isn't a whole number,
                            // such as "a1:2", ends up here.
                            e.getBlock().breakNaturally();
                            playa.sendMessage(ChatColor.RED+"Unknown item "+e.getLine(1)+" on line 2!");
                            return;
                        }
                        if(Material.getMaterial(materials2) != null)
                        {
                            playa.sendMessage(ChatColor.GOLD+"Success!");
                            return;
                        }
                        else
                        {
                            e.getBlock().breakNaturally();
                            playa.sendMessage(ChatColor.RED+"Unknown item "+e.getLine(1)+" on line 2!");
                            return;
                        }
                    }
                    else
                    {
                        // Without a colon the whole line must parse. "abc1" holds a digit, so it
                        // comes here, fails to parse and the sign is broken.
                        int materials2=0;
                        try
                        {
                            materials2=Integer.parseInt(materials);
                        }
                        catch(NumberFormatException ex)
                        {
                            e.getBlock().breakNaturally();
                            playa.sendMessage(ChatColor.RED+"Unknown item "+e.getLine(1)+" on line 2!");
                            return;
                        }
                        if(Material.getMaterial(materials2) != null)
                        {
                            playa.sendMessage(ChatColor.GOLD+"Success!");
                            return;
                        }
                        else
                        {
                            e.getBlock().breakNaturally();
                            playa.sendMessage(ChatColor.RED+"Unknown item "+e.getLine(1)+" on line 2!");
                        }
                    }
                }
                }
                catch(Exception e1)
                {
                }
            }
            else if(playa.hasPermission("turtleeconomy.makeSign")&&e.getLine(1).equals("")||e.getLine(2).equals("")||e.getLine(3).equals(""))
            {
                playa.sendMessage(ChatColor.GOLD+"Incorrect format! The top line should be "+"[Buy] or [Sell]");
                playa.sendMessage(ChatColor.GOLD+"The second line should be the item you are buying/selling.");
                playa.sendMessage(ChatColor.GOLD+"The third line should be the price of the item.");
                playa.sendMessage(ChatColor.GOLD+"The fourth line should be the amount to be given to the player.");
                
                e.getBlock().breakNaturally();
            }
        }
    }
    /**
     * Registers first-time players through the plugin. If update checks are on and the player has
     * turtleeconomy.receiveUpdateNotice, it compares the running version with the latest known
     * one.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e)
    {
        Player playa=e.getPlayer();
        if(!te.hasPlayedBefore(playa))
            te.addPlayerInfo(playa);
        if(te.autoUpdateCheck()&&playa.hasPermission("turtleeconomy.receiveUpdateNotice"))
        {
            //Obtain current plugin version and the latest known version
            try
            {
                String currentVersion=te.getDescription().getVersion();
                // Both version strings must have at least three dot-separated numeric parts.
                // Anything else throws, and the exception is handled below.
                String latestVersion=UpdateChecker.getVersion();
                //Break up the version into an array of strings;
                String[] splitCurrentVer=currentVersion.split("\\.");
                String[] splitLatestVer=latestVersion.split("\\.");
                //Parse out the versions as doubles
                double[] versions=
                {
                        Double.parseDouble(splitCurrentVer[0]),
                        Double.parseDouble(splitCurrentVer[1]),
                        Double.parseDouble(splitCurrentVer[2]),
                        Double.parseDouble(splitLatestVer[0]),
                        Double.parseDouble(splitLatestVer[1]),
                        Double.parseDouble(splitLatestVer[2]),
                };
                //Compare versions and if one is out of date, notify player
                boolean updateAvailable=(versions[3]>versions[0])||(versions[3]==versions[0])&&(versions[4]>versions[1])||(versions[3]==versions[0])&&(versions[4]==versions[1])&&(versions[5]>versions[2]);
                // The comparison is lexicographic over major, minor and patch. Current 1.2.9
                // against latest 1.3.0: the majors are equal and 3 > 2, so an update is announced.
                // Current 1.3.0 against latest 1.2.9 gives false.
                if(updateAvailable)playa.sendMessage(ChatColor.BLUE+"TurtleEconomy is out of date! Update at BukkitDev!");
            }
            catch(Exception e1)
            {
                // Any failure in fetching or parsing the version is printed, and the join goes on
                // as normal.
                e1.printStackTrace();
            }
        }
    }
    /**
     * The test ignores case and color, so "§d[cmd]" counts as a command sign.
     */
    public boolean isCmdSign(Sign sign)
    {
        String str=ChatColor.stripColor(sign.getLine(0));
        return str.equalsIgnoreCase("[CMD]");
    }
    public ItemStack getID(Sign sign,int amount)
    {
        if(!isCmdSign(sign))
        {
            String itemID=sign.getLine(1);
            boolean hasSubItem=itemID.contains(":");
            Material id=null;
            try
            {
                // When the text isn't an integer, Integer.parseInt throws and the name lookup
                // below runs instead.
                id=(hasSubItem?Material.getMaterial(Integer.parseInt(itemID.split(":")[0])):Material.getMaterial(Integer.parseInt(itemID)));
            }
            catch(NumberFormatException e)
            {
                id=(hasSubItem?Material.getMaterial(itemID.split(":")[0].toUpperCase()):Material.getMaterial(itemID.toUpperCase()));
            }
            // Text after the colon that isn't a short number throws NumberFormatException, which
            // this method does not catch, so the caller gets it.
            return (id!=null?new ItemStack(id,amount,(hasSubItem?Short.parseShort(itemID.split(":")[1]):0)):null);
        }
        return null;
    }
    /**
     * Removes every copy of the configured symbol before parsing, so "$12" with symbol "$" gives
     * 12. Anything left that isn't an integer throws NumberFormatException.
     */
    public int getPrice(Sign sign)
    {
        String currencySymbol=te.getConfig().getString("currencySymbol");
        String price=sign.getLine(2);
        return (price.contains(currencySymbol)?Integer.parseInt(price.replace(currencySymbol, "")):Integer.parseInt(price));
    }
    public String getCommand(Sign sign)
    {
        String ret=null;
        if(isCmdSign(sign))
        {
            String signCmd=sign.getLine(1);
            // Only the first "/" is removed, wherever it is: "/spawn" becomes "spawn".
            ret=(signCmd.contains("/")?signCmd.replaceFirst("/", ""):signCmd);
        }
        return ret;
    }
    /**
     * The flags are checked in order (sell, command, deed), and buy is the fallback. ID must be
     * non-null for buy and sell receipts, and cmd is read only for command receipts.
     */
    public void sendReceipt(Player playa,int price,int amount,ItemStack ID,boolean sellSign,boolean cmdSign,boolean deedSign,String cmd)
    {
        playa.sendMessage(ChatColor.GREEN+(sellSign?"You've sold "+amount+" "+ID.getType().name()+" for "+money.getSymbol()+price:(cmdSign?"You've performed "+cmd+" for "+money.getSymbol()+price+".":(deedSign?"You've bought land!":"You've bought "+amount+" "+ID.getType().name()+" for "+money.getSymbol()+price)))+""); 
    }
    public void sendNoPerms(Player playa,String perms)
    {
        playa.sendMessage(ChatColor.RED+"You don't have the " +ChatColor.AQUA+perms+ChatColor.RED+" permission to do that!");
    }
    public void sendUnableToDo(Player playa,String reason)
    {
        playa.sendMessage(ChatColor.RED+"You aren't able to do that! Reason: "+ChatColor.AQUA+reason+".");
    }
    /**
     * Needs the permission and at least one empty slot. Payment is all-or-nothing from one source:
     * currency items if the inventory holds at least buyingPrice of them, otherwise the stored
     * balance. Example: price 10, 7 currency items and a balance of 20 means the items are
     * untouched and the balance drops to 10.
     */
    public void performBuyAction(Player playa,Sign sign,Currency currency,int buyingPrice,int amountBought,Permission permission)
    {
        int currencyID=currency.getID();
        PlayerInventory plInv=playa.getInventory();
        // containsAtLeast counts matching items across all stacks, so two stacks of 5 cover a
        // price of 10.
        boolean cash=plInv.containsAtLeast(new ItemStack(currencyID,1), buyingPrice);
        
        // firstEmpty returns -1 when no slot is free.
        boolean ableToBuy=plInv.firstEmpty()!=-1&&playa.hasPermission(permission);
        if(!ableToBuy)
        {
            sendUnableToDo(playa,(!playa.hasPermission(permission)?"Lack of permissions.":"Your inventory is full!"));
        }
        else if(ableToBuy)
        {
            if(cash)
            {
                ItemStack is=getID(sign, amountBought);
                // addItem returns whatever it could not place, and those stacks are dropped at the
                // player's feet, so nothing bought is lost.
                for(ItemStack left : plInv.addItem(is).values()) playa.getWorld().dropItemNaturally(playa.getLocation(), left); //what does not fit drops
                plInv.removeItem(new ItemStack(currencyID,buyingPrice));
                playa.updateInventory();
                // An amount of 1 is asked for here only so the receipt can name the item type.
                sendReceipt(playa, buyingPrice, amountBought, getID(sign,1),false,false,false,null);
            }
            else if(!cash)
            {
                // The balance is keyed by player name plus ".cash", the same key onRightClick
                // creates for new players.
                int playerCash=te.getEco().getInt(playa.getName()+".cash");
                if(playerCash>=buyingPrice)
                {
                    ItemStack is=getID(sign, amountBought);
                    for(ItemStack left : plInv.addItem(is).values()) playa.getWorld().dropItemNaturally(playa.getLocation(), left); //what does not fit drops
                    playa.updateInventory();
                    te.getEco().set(playa.getName()+".cash", playerCash-buyingPrice);
                    // Saving and then reloading keeps the eco file on disk in step with the
                    // balance just set.
                    te.saveEco();
                    te.reloadEco();
                    sendReceipt(playa, buyingPrice, amountBought, getID(sign,1),false,false,false,null);
                }
                else
                {
                    sendUnableToDo(playa,"Lack of funds!");
                }
            }
        }
    }
    /**
     * Needs the permission and at least amountSold of the sign's exact item, data value included.
     * Payment goes into the inventory when a slot is free, with any overflow credited to the
     * balance; otherwise it all goes to the balance. The sold items are removed afterwards.
     */
    public void performSellAction(Player playa,Sign sign,Currency currency,int amountPaid,int amountSold,Permission permission)
    {
        int currencyID=currency.getID();
        PlayerInventory plInv=playa.getInventory();
        
        boolean ableToSell=(playa.hasPermission(permission)&&plInv.containsAtLeast(getID(sign,1),amountSold));
        if(!ableToSell)
        {
            sendUnableToDo(playa,(!playa.hasPermission(permission)?"Lack of permissions.":"You don't have enough "+getID(sign,1).getType().name()+" with you!"));
        }
        else if(ableToSell)
        {
            // With no empty slot the whole payment goes to the balance, even if an existing
            // currency stack still has room.
            if(plInv.firstEmpty()!=-1)
                for(ItemStack left : plInv.addItem(new ItemStack(currencyID,amountPaid)).values()) te.getEco().set(playa.getName()+".cash",te.getEco().getInt(playa.getName()+".cash")+left.getAmount()); //what does not fit goes to the bank
            else
            {
                int playerCash=te.getEco().getInt(playa.getName()+".cash");
                te.getEco().set(playa.getName()+".cash",playerCash+amountPaid);
            }
            te.saveEco(); //the bank keeps what it was paid
            te.reloadEco();
            // removeItem takes amountSold items of that type from any stacks holding them.
            ItemStack is=getID(sign,amountSold);
            plInv.removeItem(is);
            playa.updateInventory();
            
            sendReceipt(playa, amountPaid, amountSold, getID(sign,1),true,false,false,null);
        }
    }
    /**
     * Runs the command as the player, so the player's own permissions still apply to it. Payment
     * comes from currency items or the balance, in the same way as performBuyAction, and the
     * command runs before the money is taken.
     */
    public void performCommandAction(Player playa,Sign sign,Currency currency,int priceToRun,String command,Permission permission)
    {
        int currencyID=currency.getID();
        boolean canRun=playa.hasPermission(permission);
        PlayerInventory plInv=playa.getInventory();
        boolean cash=plInv.containsAtLeast(new ItemStack(currencyID,1), priceToRun);
        // getCommand has already removed one slash, so this removes a second one: "//wand" ends up
        // as "wand".
        command=command.replaceFirst("/", "");
        
        if(!canRun)
            {
                sendUnableToDo(playa,"Lack of permissions!");
            }
            else if(canRun)
            {
                if(cash)
                {
                    playa.performCommand(command);
                    plInv.removeItem(new ItemStack(currencyID,priceToRun));
                    playa.updateInventory();
                    // A command receipt doesn't use the amount or item, so 0 and null are passed.
                    sendReceipt(playa, priceToRun, 0, null,false,true,false,command);
                }
                else if(!cash)
                {
                    int playerCash=te.getEco().getInt(playa.getName()+".cash");
                    if(playerCash>=priceToRun)
                    {
                        playa.performCommand(command);
                        te.getEco().set(playa.getName()+".cash", playerCash-priceToRun);
                        te.saveEco();
                        te.reloadEco();
                        sendReceipt(playa, priceToRun, 0, null,false,true,false,command);
                    }
                    else
                    {
                        sendUnableToDo(playa,"Lack of funds!");
                    }
                }
            }
    }
    /**
     * Sells land described by args: entries 0 to 3 are startX, startZ, endX and endZ as numbers,
     * and entry 4 is the area name. It pays with currency items or the balance. It then appends
     * the name to the comma-separated "names" list, stores corners, owner and world under
     * "areaNames.<name>", and breaks the sign.
     */
    public void performEstateAction(Player playa,Sign sign,Currency currency,int priceToRun,Permission permission,String args[])
    {
        int currencyID=currency.getID();
        boolean canRun=playa.hasPermission(permission);
        PlayerInventory plInv=playa.getInventory();
        boolean cash=plInv.containsAtLeast(new ItemStack(currencyID,1), priceToRun);
        if(!canRun)
        {
            sendUnableToDo(playa,"Lack of permissions!");
        }
        else if(canRun)
        {
                if(cash)
                {
                    // Removes the same currency item that the containsAtLeast check counted.
                    plInv.removeItem(new ItemStack(Material.getMaterial(currencyID),priceToRun)); //the land is paid for
                    playa.updateInventory();
                    // canBuildHere splits this list on commas, so a name containing a comma would
                    // be read as two areas.
                    te.getLocations().set("names", te.getLocations().getString("names")+","+args[4]);
                    te.getLocations().createSection("areaNames."+args[4]);
                    te.getLocations().createSection("areaNames."+args[4]+".startX");
                    te.getLocations().createSection("areaNames."+args[4]+".startZ");
                    te.getLocations().createSection("areaNames."+args[4]+".endX");
                    te.getLocations().createSection("areaNames."+args[4]+".endZ");
                    te.getLocations().createSection("areaNames."+args[4]+".owner");
                    te.getLocations().createSection("areaNames."+args[4]+".world");
                    // The corners are stored as given; canBuildHere takes min and max, so their
                    // order doesn't matter.
                    te.getLocations().set("areaNames."+args[4]+".startX",Double.parseDouble(args[0]));
                    te.getLocations().set("areaNames."+args[4]+".startZ",Double.parseDouble(args[1]));
                    te.getLocations().set("areaNames."+args[4]+".endX",Double.parseDouble(args[2]));
                    te.getLocations().set("areaNames."+args[4]+".endZ",Double.parseDouble(args[3]));
                    te.getLocations().set("areaNames."+args[4]+".owner",playa.getName());
                    te.getLocations().set("areaNames."+args[4]+".world",playa.getWorld().getName());
                    te.saveLocations();
                    te.reloadLocations();
                    sendReceipt(playa,priceToRun,0,null,false,false,true,null);
                    // breakNaturally removes the sign and drops it as an item.
                    sign.getBlock().breakNaturally();
                }
                else if(!cash)
                {
                    int playerCash=te.getEco().getInt(playa.getName()+".cash");
                    if(playerCash>=priceToRun)
                    {
                        te.getLocations().set("names", te.getLocations().getString("names")+","+args[4]);
                        te.getLocations().createSection("areaNames."+args[4]);
                        te.getLocations().createSection("areaNames."+args[4]+".startX");
                        te.getLocations().createSection("areaNames."+args[4]+".startZ");
                        te.getLocations().createSection("areaNames."+args[4]+".endX");
                        te.getLocations().createSection("areaNames."+args[4]+".endZ");
                        te.getLocations().createSection("areaNames."+args[4]+".owner");
                        te.getLocations().createSection("areaNames."+args[4]+".world");
                        te.getLocations().set("areaNames."+args[4]+".startX",Double.parseDouble(args[0]));
                        te.getLocations().set("areaNames."+args[4]+".startZ",Double.parseDouble(args[1]));
                        te.getLocations().set("areaNames."+args[4]+".endX",Double.parseDouble(args[2]));
                        te.getLocations().set("areaNames."+args[4]+".endZ",Double.parseDouble(args[3]));
                        te.getLocations().set("areaNames."+args[4]+".owner",playa.getName());
                        te.getLocations().set("areaNames."+args[4]+".world",playa.getWorld().getName());
                        te.saveLocations();
                        te.reloadLocations();
                        // In this branch the area is written to the locations file before the
                        // balance is charged.
                        te.getEco().set(playa.getName()+".cash", playerCash-priceToRun);
                        te.saveEco();
                        te.reloadEco();
                        sendReceipt(playa,priceToRun,0,null,false,false,true,null);
                        sign.getBlock().breakNaturally();
                    }
                    else
                    {
                        sendUnableToDo(playa,"Lack of funds!");
                    }
                }
        }
    }
    /**
     * Checks all stored areas. The answer is false as soon as the location lies inside an area in
     * the player's world that someone else owns, with X and Z bounds inclusive and Y ignored.
     * Example: corners (10,10) and (0,0) with x=5, z=12 is outside, since 12 > 10.
     */
    public boolean canBuildHere(Player player,Location location)
    {
        String[] names=te.getLocations().getString("names").split(",");
        // Starts false, so it only becomes true once at least one area has been checked; an empty
        // area list gives false.
        boolean ret=false;
        for(int i=0;i<names.length;i++)
        {
            double startX=te.getLocations().getDouble("areaNames."+names[i]+".startX"),
                startZ=te.getLocations().getDouble("areaNames."+names[i]+".startZ"),
                endX=te.getLocations().getDouble("areaNames."+names[i]+".endX"),
                endZ=te.getLocations().getDouble("areaNames."+names[i]+".endZ");
            String worldName=te.getLocations().getString("areaNames."+names[i]+".world"),
                owner=te.getLocations().getString("areaNames."+names[i]+".owner");
            // The world checked is the player's, not the location's.
            World world=(player.getWorld());
            if(!(player.getName().equals(owner)))
            {
                if(world.getName().equals(worldName)&&location.getX()>=Math.min(startX,endX)&&location.getX()<=Math.max(startX,endX)&&location.getZ()>=Math.min(startZ,endZ)&&location.getZ()<=Math.max(startZ,endZ))
                    {
                        ret=false;
                        break;
                    }
                    else
                    {
                        ret=true;
                    }
            }
            else
            {
                // An area the player owns never blocks; the loop just moves on to the next one.
                ret=true;
            }
        }
        return ret;
    }
    /**
     * Left and right clicks on blocks both reach this handler, but only right-clicks on a sign do
     * anything.
     */
    @EventHandler
    public void onRightClick(PlayerInteractEvent e)
    { 
        Player playa=e.getPlayer();
        if(e.getAction()==Action.RIGHT_CLICK_BLOCK || e.getAction()==Action.LEFT_CLICK_BLOCK)
        {
                if(e.getClickedBlock().getState().getType()==Material.SIGN || e.getClickedBlock().getState().getType()==Material.SIGN_POST || e.getClickedBlock().getState().getType()==Material.WALL_SIGN)
                {
                    
                }
                if((e.getClickedBlock().getState().getType() == Material.SIGN || e.getClickedBlock().getState().getType() == Material.WALL_SIGN || e.getClickedBlock().getState().getType() == Material.SIGN_POST) && e.getAction() == Action.RIGHT_CLICK_BLOCK)
                {
                    // A player without an eco entry gets one, with the config's startingMoney as
                    // their balance.
                    if(!te.getEco().contains(playa.getName()))
                    {   
                        te.getEco().createSection(playa.getName());
                        te.getEco().createSection(playa.getName()+".cash");
                        te.getEco().set(playa.getName()+".cash",te.getConfig().getString("startingMoney"));
                        te.saveEco();
                        te.reloadEco();
                    }
                    if(te.getEco().contains(playa.getName()))
                {
                    String currencySymbol=te.getConfig().getString("currencySymbol");
                    Sign clickedSign = (Sign)(e.getClickedBlock().getState());
                    String line0NoColor=ChatColor.stripColor(clickedSign.getLine(0));
                    
                    int price=0,
                        amount=0;
                    // Buy and sell signs must give a whole, non-negative price (after removing the
                    // symbol) and amount. Otherwise the player is told and the click is cancelled
                    // before any trade.
                    if(line0NoColor.equalsIgnoreCase(signs[0])||line0NoColor.equalsIgnoreCase(signs[1]))
                    {
                        try
                        {
                            price=Integer.parseInt(clickedSign.getLine(2).replace(currencySymbol, ""));
                            amount=Integer.parseInt(clickedSign.getLine(3));
                        }
                        catch(NumberFormatException ex)
                        {
                            sendUnableToDo(playa,"Sign is not formatted correctly!");
                            e.setCancelled(true);
                            return;
                        }
                        if(price<0||amount<0)
                        {
                            sendUnableToDo(playa,"Sign is not formatted correctly!");
                            e.setCancelled(true);
                            return;
                        }
                    }
                    if(line0NoColor.equalsIgnoreCase(signs[0]))
                    {
                        // Buy and sell signs both check turtleeconomy.use; command signs check
                        // turtleeconomy.cmd.
                        performBuyAction(playa, clickedSign,money,price,amount,new Permission("turtleeconomy.use"));
                        
                    }
                    if(line0NoColor.equalsIgnoreCase(signs[1]))
                {
                    performSellAction(playa, clickedSign,money,price,amount,new Permission("turtleeconomy.use"));
                    
                }
                // A command sign only needs a price, so amount stays 0.
                if(line0NoColor.equalsIgnoreCase(signs[2]))
                {
                    try
                        {
                            price=Integer.parseInt(clickedSign.getLine(2).replace(currencySymbol, ""));
                        }
                        catch(NumberFormatException ex)
                        {
                            sendUnableToDo(playa,"Sign is not formatted correctly!");
                            e.setCancelled(true);
                            return;
                        }
                        if(price<0)
                        {
                            sendUnableToDo(playa,"Sign is not formatted correctly!");
                            e.setCancelled(true);
                            return;
                        }
                        // getCommand is non-null here because it applies the same [CMD] test that
                        // got us into this branch.
                        performCommandAction(playa,clickedSign,money,price,getCommand(clickedSign),new Permission("turtleeconomy.cmd"));
                        
                    }
                }
                // Cancels every right-click on any sign that reaches this point, shop sign or not.
                e.setCancelled(true);
                }
        }
    }
}
