/*
 * Bukkit plugin entry point that, when enabled, logs its name and version, registers one listener,
 * copies settings from config.yml into that listener's public fields, and binds executors for the
 * unmute, mute, fixup, permaban, daytime, nighttime and noon commands. The listener object is the
 * shared state: every config value is stored on it rather than on this class, and the mute and
 * unmute executors add players to and remove them from its mute collection. Each executor checks
 * the label it was invoked under and a permission before acting, and every path returns false.
 * Disabling only logs a line.
 */
package com.elbedex.cannibalturtle87;

import com.elbedex.cannibalturtle87.ListenerStuff.PlayerListener;
import com.elbedex.cannibalturtle87.UpdateChecker.UpdateChecker;

import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class TurtleChat extends JavaPlugin{
    
    /**
     * Uses the logger named "Minecraft" instead of the plugin's own getLogger(), so these lines
     * carry no plugin-name prefix.
     */
    public final Logger logger = Logger.getLogger("Minecraft");
    
    /**
     * Created with the plugin object and registered in onEnable; the same instance later receives
     * every config value and holds the mute collection that two of the commands change.
     */
    public final PlayerListener pl = new PlayerListener();
    
    public static TurtleChat TC;
    public static UpdateChecker UC;
    
    /**
     * Bukkit calls this once when the plugin is enabled; the steps run in order: log, register the
     * listener, write the default config, copy settings, then bind the seven command executors.
     */
    public void onEnable(){
        
        PluginDescriptionFile pd = this.getDescription();
        
        this.logger.info(pd.getName() + " V" + pd.getVersion() + " Enabled");
        
        PluginManager plm = this.getServer().getPluginManager();
        
        plm.registerEvents(pl, this);
        
        // Copies the bundled config.yml into the data folder only when none exists yet, so a
        // server's edited file is kept and each getConfig read below sees its values.
        this.saveDefaultConfig();
        // The two branches leave chatRange equal to the boolean under chat_range; a missing key
        // reads as false.
        if(this.getConfig().getBoolean("chat_range")){
            pl.chatRange = true;
        } else if(!(this.getConfig().getBoolean("chat_range"))){
            pl.chatRange = false;
        }
        
        // Both values are copied once at enable time, so editing config.yml later changes nothing
        // until the plugin is enabled again.
        pl.range = this.getConfig().getDouble("distance");
        pl.cooldown_time = this.getConfig().getInt("cooldown_time");
        
        // Config keys are matched exactly, so this one must keep its capitals in config.yml to be
        // found.
        if(this.getConfig().getBoolean("CheckForUpdates")){
            pl.update = true;
        } else if(!(this.getConfig().getBoolean("CheckForUpdates"))){
            pl.update = false;
        }
        
        // Each color key is compared with five names, case ignored, and at most one flag of its
        // group becomes true; for example op_default_color: Gold sets only opGold. Any other value
        // leaves the whole group false, and nothing here sets a flag back to false.
        if(this.getConfig().getString("op_default_color").equalsIgnoreCase("red")){
            pl.opRed = true;
        }
        if(this.getConfig().getString("op_default_color").equalsIgnoreCase("aqua")){
            pl.opAqua = true;
        }
        if(this.getConfig().getString("op_default_color").equalsIgnoreCase("gold")){
            pl.opGold = true;
        }
        if(this.getConfig().getString("op_default_color").equalsIgnoreCase("yellow")){
            pl.opYellow = true;
        }
        if(this.getConfig().getString("op_default_color").equalsIgnoreCase("green")){
            pl.opGreen = true;
        }
        
        // The op shout color fills the shoutop flags by the same five-way comparison.
        if(this.getConfig().getString("op_shout_color").equalsIgnoreCase("red")){
            pl.shoutopRed = true;
        }
        if(this.getConfig().getString("op_shout_color").equalsIgnoreCase("aqua")){
            pl.shoutopAqua = true;
        }
        if(this.getConfig().getString("op_shout_color").equalsIgnoreCase("gold")){
            pl.shoutopGold = true;
        }
        if(this.getConfig().getString("op_shout_color").equalsIgnoreCase("yellow")){
            pl.shoutopYellow = true;
        }
        if(this.getConfig().getString("op_shout_color").equalsIgnoreCase("green")){
            pl.shoutopGreen = true;
        }
        
        // The op question color fills the quesop flags the same way.
        if(this.getConfig().getString("op_question_color").equalsIgnoreCase("red")){
            pl.quesopRed = true;
        }
        if(this.getConfig().getString("op_question_color").equalsIgnoreCase("aqua")){
            pl.quesopAqua = true;
        }
        if(this.getConfig().getString("op_question_color").equalsIgnoreCase("gold")){
            pl.quesopGold = true;
        }
        if(this.getConfig().getString("op_question_color").equalsIgnoreCase("yellow")){
            pl.quesopYellow = true;
        }
        if(this.getConfig().getString("op_question_color").equalsIgnoreCase("green")){
            pl.quesopGreen = true;
        }
        
        // Keys without the op prefix fill a second set of flags with lowercase names;
        // default_color: aqua, for instance, sets pl.aqua.
        if(this.getConfig().getString("default_color").equalsIgnoreCase("red")){
            pl.red = true;
        }
        if(this.getConfig().getString("default_color").equalsIgnoreCase("aqua")){
            pl.aqua = true;
        }
        if(this.getConfig().getString("default_color").equalsIgnoreCase("gold")){
            pl.gold = true;
        }
        if(this.getConfig().getString("default_color").equalsIgnoreCase("yellow")){
            pl.yellow = true;
        }
        if(this.getConfig().getString("default_color").equalsIgnoreCase("green")){
            pl.green = true;
        }
        
        // shout_color fills the shout flags.
        if(this.getConfig().getString("shout_color").equalsIgnoreCase("red")){
            pl.shoutred = true;
        }
        if(this.getConfig().getString("shout_color").equalsIgnoreCase("aqua")){
            pl.shoutaqua = true;
        }
        if(this.getConfig().getString("shout_color").equalsIgnoreCase("gold")){
            pl.shoutgold = true;
        }
        if(this.getConfig().getString("shout_color").equalsIgnoreCase("yellow")){
            pl.shoutyellow = true;
        }
        if(this.getConfig().getString("shout_color").equalsIgnoreCase("green")){
            pl.shoutgreen = true;
        }
        
        // question_color fills the ques flags.
        if(this.getConfig().getString("question_color").equalsIgnoreCase("red")){
            pl.quesred = true;
        }
        if(this.getConfig().getString("question_color").equalsIgnoreCase("aqua")){
            pl.quesaqua = true;
        }
        if(this.getConfig().getString("question_color").equalsIgnoreCase("gold")){
            pl.quesgold = true;
        }
        if(this.getConfig().getString("question_color").equalsIgnoreCase("yellow")){
            pl.quesyellow = true;
        }
        if(this.getConfig().getString("question_color").equalsIgnoreCase("green")){
            pl.quesgreen = true;
        }
        
        // getCommand returns null for a name not declared in plugin.yml, so all seven names bound
        // below must be listed there.
        this.getCommand("unmute").setExecutor(new CommandExecutor(){

            @Override
            public boolean onCommand(CommandSender cs, Command c, String cl, String[] args) {
                // Players and other senders such as the console take separate branches that differ
                // only in how messages are worded.
                if(cs instanceof Player){
                    Player playa = (Player)cs;
                    // cl is the label the sender typed, so this block reacts only to that exact
                    // name, case ignored. No arguments gives an error, one argument looks up that
                    // online player, and two or more run nothing here.
                    if(cl.equalsIgnoreCase("unmute") && playa.hasPermission("turtlechat.mute")){
                        if(args.length == 0){
                            playa.sendMessage(ChatColor.RED + "Error: You need someone to unmute!");
                        }
                        if(args.length == 1){
                            Player targ = playa.getServer().getPlayer(args[0]);
                            // An offline or unknown name gives null; returning here leaves the
                            // mute collection untouched and sends no success messages.
                            if(targ == null){
                                cs.sendMessage(ChatColor.RED + "Error: That player isn't online!");
                                return false;
                            }
                            // Removes the Player object from the collection held by the listener,
                            // the same one the mute command adds to.
                            pl.mute.remove(targ);
                            playa.sendMessage(ChatColor.GOLD + "You've unmuted " + ChatColor.AQUA + targ.getDisplayName());
                            targ.sendMessage(ChatColor.AQUA + "Alright. You're unmuted now." + ChatColor.RED + " BEHAVE!!");
                        }
                    }
                    // Checked separately rather than as an else, so the missing-permission reply
                    // is sent only when the typed label matched.
                    if(cl.equalsIgnoreCase("unmute") && !playa.hasPermission("turtlechat.mute")){
                        playa.sendMessage(ChatColor.DARK_RED + "ERROR: You must have turtlechat.mute permission to complete this action!");
                    }
                }
                else{
                    if(cl.equalsIgnoreCase("unmute") && cs.hasPermission("turtlechat.mute")){
                        if(args.length == 0){
                            cs.sendMessage(ChatColor.DARK_RED + "You must specify a player to unmute!");
                        }
                        if(args.length == 1){
                            Player targ = cs.getServer().getPlayer(args[0]);
                            if(targ == null){
                                cs.sendMessage(ChatColor.RED + "Error: That player isn't online!");
                                return false;
                            }
                            pl.mute.remove(targ);
                            cs.sendMessage(ChatColor.GOLD + "You've unmuted " + ChatColor.AQUA + targ.getDisplayName());
                            targ.sendMessage(ChatColor.AQUA + "You're unmuted now." + ChatColor.RED + " BEHAVE!!");
                        }
                    }
                }
                // Every path returns false, which Bukkit treats as misuse and answers with the
                // command's usage text from plugin.yml, if one is set, after any message sent
                // above.
                return false;
            }
            
        });
        
        this.getCommand("mute").setExecutor(new CommandExecutor(){

            @Override
            public boolean onCommand(CommandSender cs, Command c, String cl, String[] args) {
                if(cs instanceof Player){
                    Player playa = (Player)cs;
                    if(cl.equalsIgnoreCase("mute") && playa.hasPermission("turtlechat.mute")){
                        if(args.length == 0){
                            playa.sendMessage(ChatColor.RED + "Error: You need someone to mute!");
                        }
                        if(args.length == 1){
                            Player targ = playa.getServer().getPlayer(args[0]);
                            if(targ == null){
                                cs.sendMessage(ChatColor.RED + "Error: That player isn't online!");
                                return false;
                            }
                            // Adds the target to the listener's mute collection; the sender and
                            // the target each get a message.
                            pl.mute.add(targ);
                            playa.sendMessage(ChatColor.GOLD + "You've muted " + ChatColor.AQUA + targ.getDisplayName());
                            targ.sendMessage(ChatColor.AQUA + "Ziiiiiip. You're muted now!");
                        }
                    }
                    if(cl.equalsIgnoreCase("mute") && !playa.hasPermission("turtlechat.mute")){
                        playa.sendMessage(ChatColor.DARK_RED + "ERROR: You must have turtlechat.mute permission to complete this action!");
                    }
                }
                else{
                    // The console branch needs only the permission check, the same as a player;
                    // the lookup and messages match the player path.
                    if(cl.equalsIgnoreCase("mute") && cs.hasPermission("turtlechat.mute")){
                        if(args.length == 0){
                            cs.sendMessage(ChatColor.DARK_RED + "You must specify a player to fixup!");
                        }
                        if(args.length == 1){
                            Player targ = cs.getServer().getPlayer(args[0]);
                            if(targ == null){
                                cs.sendMessage(ChatColor.RED + "Error: That player isn't online!");
                                return false;
                            }
                            pl.mute.add(targ);
                            cs.sendMessage(ChatColor.GOLD + "You've muted " + ChatColor.AQUA + targ.getDisplayName());
                            targ.sendMessage(ChatColor.AQUA + "Ziiiiiip. You're muted now!");
                        }
                    }
                }
                return false;
            }
            
        });
        
        this.getCommand("fixup").setExecutor(new CommandExecutor(){

            @Override
            public boolean onCommand(CommandSender cs, Command c, String cl, String[] args) {
                if(cs instanceof Player){
                    Player playa = (Player)cs;
                    if(cl.equalsIgnoreCase("fixup") && playa.hasPermission("turtlechat.fixup")){
                        // With no argument a player heals themself: 20 is full health and a full
                        // food bar, and zero fire ticks puts out burning.
                        if(args.length == 0){
                            playa.setHealth(20);
                            playa.setFoodLevel(20);
                            playa.setFireTicks(0);
                            playa.sendMessage(ChatColor.GOLD + "You've healed yourself!");
                        }
                        if(args.length == 1){
                            Player targ = playa.getServer().getPlayer(args[0]);
                            if(targ == null){
                                cs.sendMessage(ChatColor.RED + "Error: That player isn't online!");
                                return false;
                            }
                            // The same three resets applied to the named target; naming yourself
                            // sends both the sender and the target message to you.
                            targ.setHealth(20);
                            targ.setFireTicks(0);
                            targ.setFoodLevel(20);
                            playa.sendMessage(ChatColor.GOLD + "You've healed " + ChatColor.AQUA + targ.getDisplayName());
                            targ.sendMessage(ChatColor.AQUA + playa.getDisplayName() + ChatColor.GOLD + " healed you!");
                        }
                    }
                    if(cl.equalsIgnoreCase("fixup") && !playa.hasPermission("turtlechat.fixup")){
                        playa.sendMessage(ChatColor.DARK_RED + "ERROR: You must have turtlechat.fixup permission to complete this action!");
                    }
                }
                else{
                    if(cl.equalsIgnoreCase("fixup") && cs.hasPermission("turtlechat.fixup")){
                        // A non-player sender has no body to heal, so an empty argument list only
                        // earns an error.
                        if(args.length == 0){
                            cs.sendMessage(ChatColor.DARK_RED + "You must specify a player to fixup!");
                        }
                        if(args.length == 1){
                            Player targ = cs.getServer().getPlayer(args[0]);
                            if(targ == null){
                                cs.sendMessage(ChatColor.RED + "Error: That player isn't online!");
                                return false;
                            }
                            targ.setHealth(20);
                            targ.setFireTicks(0);
                            targ.setFoodLevel(20);
                            cs.sendMessage(ChatColor.GOLD + "You've healed " + ChatColor.AQUA + targ.getDisplayName());
                            // cs.getName() is used because a non-player sender has no display
                            // name.
                            targ.sendMessage(ChatColor.AQUA + cs.getName() + ChatColor.GOLD + " healed you!");
                        }
                    }
                }
                return false;
            }
            
        });
        
        this.getCommand("permaban").setExecutor(new CommandExecutor(){

            @Override
            public boolean onCommand(CommandSender cs, Command c, String cl, String[] args) {
                // Works for any sender, console included, since the target is looked up by name as
                // an offline player.
                if(cl.equalsIgnoreCase("permaban") && cs.hasPermission("turtlechat.permaban")){
                    if(args.length == 0){
                        cs.sendMessage(ChatColor.DARK_RED + "ERROR: You need to specify a player to permaban!");
                    }
                    else if(args.length == 1){
                        // getOfflinePlayer returns an object for any name, even one never seen, so
                        // there is no null check and the ban flag is set regardless.
                        OfflinePlayer targ = cs.getServer().getOfflinePlayer(args[0]);
                        // The name ban comes first, so it stands even when the address ban below
                        // is skipped because the player is offline.
                        targ.setBanned(true);
                        // The address is only known while the player is online
                        if(targ.hasPlayedBefore() && targ.isOnline()){
                            cs.getServer().banIP(((Player)targ).getAddress().getAddress().getHostAddress());
                        }
                        // The kick comes after both bans are set, so the player is disconnected
                        // already listed as banned.
                        if(targ.isOnline()){
                            ((Player)targ).kickPlayer("You've been permabanned!");
                        }
                        // Broadcast to every online player whether or not the target had ever
                        // joined.
                        cs.getServer().broadcastMessage(cs.getName() + ChatColor.LIGHT_PURPLE + " has just permabanned " + targ.getName());
                    }
                    else{
                        // Reached with two or more arguments; nothing is banned in that case.
                        cs.sendMessage(ChatColor.DARK_RED + "ERROR: Something went wrong! Try again!");
                    }
                }
                // Separate from the branch above so only a matching label without permission gets
                // this reply.
                if(cl.equalsIgnoreCase("permaban") && !cs.hasPermission("turtlechat.permaban")){
                    cs.sendMessage(ChatColor.DARK_RED + "ERROR: You don't have turtlechat.baban permission to complete this action!");
                }
                return false;
            }
            
        });
        
        // Only players can use it, since the time is set on the sender's own world.
        this.getCommand("daytime").setExecutor(new CommandExecutor(){

            @Override
            public boolean onCommand(CommandSender cs, Command c, String cl, String[] args) {
                if(cs instanceof Player){
                    Player playa = (Player)cs;
                    if(cl.equalsIgnoreCase("daytime") && playa.hasPermission("turtlechat.time")){
                        if(args.length == 0){
                        // World time is counted in ticks of a 24000-tick day, and 0 is the start
                        // of the day; extra arguments skip this and send nothing.
                        playa.getWorld().setTime(0);
                        }
                    }
                    else{
                    // Runs when the label differs or the permission is missing, so a player
                    // without turtlechat.time gets this line and then the permission line below.
                    playa.sendMessage(ChatColor.DARK_RED + "ERROR: Something went wrong! Try again!");
                    }
                    if(cl.equalsIgnoreCase("daytime") && !playa.hasPermission("turtlechat.time")){
                        playa.sendMessage(ChatColor.DARK_RED + "ERROR: You don't have turtlechat.time permission to complete this action!");
                    }
                }
                else{
                    cs.sendMessage(ChatColor.DARK_RED + "You must be a player to use this command!");
                }
                return false;
            }
            
        });
        
        this.getCommand("nighttime").setExecutor(new CommandExecutor(){

            @Override
            public boolean onCommand(CommandSender cs, Command c, String cl, String[] args) {
                if(cs instanceof Player){
                    Player playa = (Player)cs;
                    if(cl.equalsIgnoreCase("nighttime") && playa.hasPermission("turtlechat.time")){
                        if(args.length == 0){
                            // Changes only the sender's current world; other worlds keep their
                            // time.
                            playa.getWorld().setTime(15000);
                        }
                    }
                    else{
                        // As in daytime, a player without permission receives this generic line
                        // followed by the specific one.
                        playa.sendMessage(ChatColor.DARK_RED + "ERROR: Something went wrong! Try again!");
                    }
                    if(cl.equalsIgnoreCase("nighttime") && !playa.hasPermission("turtlechat.time")){
                        playa.sendMessage(ChatColor.DARK_RED + "ERROR: You don't have turtlechat.time permission to complete this action!");
                    }
                }
                else{
                    cs.sendMessage(ChatColor.DARK_RED + "You must be a player to use this command!");
                }
                return false;
                
            }
            
        });
        
        this.getCommand("noon").setExecutor(new CommandExecutor(){

            @Override
            public boolean onCommand(CommandSender cs, Command c, String cl, String[] args) {
                if(cs instanceof Player){
                    Player playa = (Player)cs;
                    if(cl.equalsIgnoreCase("noon") && playa.hasPermission("turtlechat.time")){
                        if(args.length == 0){
                            // 6000 is a quarter of the 24000-tick day, the point where the sun is
                            // highest.
                            playa.getWorld().setTime(6000);
                        }
                    }
                    else{
                        playa.sendMessage(ChatColor.DARK_RED + "ERROR: Something went wrong! Try again!");
                    }
                    if(cl.equalsIgnoreCase("noon") && !playa.hasPermission("turtlechat.time")){
                        playa.sendMessage(ChatColor.DARK_RED + "ERROR: You don't have turtlechat.time permission to complete this action!");
                    }
                }
                else{
                    // Console senders have no world of their own to change, so they are refused.
                    cs.sendMessage(ChatColor.DARK_RED + "You must be a player to use this command!");
                }
                return false;
            }
            
        });
        
        
    }
    
    /**
     * Only logs the name; the mute collection and copied settings live on the listener and nothing
     * here saves them.
     */
    public void onDisable(){
        PluginDescriptionFile pd = this.getDescription();
        this.logger.info(pd.getName() + " Disabled");
        
    }
    
}
