/*
 * Runs the Bukkit side of the plugin: on enable it registers the chat listener, loads three YAML
 * stores (config.yml, plyrs.yml and messages.yml), copies chat settings from config into fields of
 * that listener, and restarts the auto-broadcaster if config says it is on. It then attaches an
 * anonymous executor to each command. These cover broadcast management, parties, game mode, mute
 * and unmute, healing, permanent bans and world time. The broadcast executor edits messages.yml
 * and config.yml, saves and reloads them, then stops and restarts Broadcaster so the running loop
 * matches the stored data. The mute commands share the listener's mute collection. Every executor
 * returns false.
 */
package com.elbedex.cannibalturtle87;

import com.elbedex.cannibalturtle87.ListenerStuff.PlayerListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry class. Bukkit builds one instance, then calls onEnable and onDisable on it; all
 * command handlers are closures over this instance.
 */
public class TurtleChat extends JavaPlugin {
    
    //SUPER STUFF
    public static final Logger logger = Logger.getLogger("Minecraft");
    /**
     * Built once with this plugin as its owner. Its chat fields are only filled in onEnable, so
     * its handlers should not rely on them before then.
     */
    public final PlayerListener pl = new PlayerListener(this); //handles chat messages
    public static ArrayList<String> parties = new ArrayList<>();
    
    
    /////BROADCAST STUFF
    public static final String[] broadcastCommands = {"help", "start", "stop", "messages"}; //list of broadcastCommands
    public static final String[] broadcastDescriptions = {"Shows all broadcast commands", 
    "Starts the auto-broadcast feature. You may change the interval here.", "Stops the auto-broadcast feature.", "The main command for broadcast messages."}; //description list
    /**
     * Same index pairing as above, for the words after "/broadcast messages"; it feeds
     * messagesCommands and the "messages help" listing.
     */
    public static final String[] messagesSubCommands = {"help", "viewall", "add", "remove"};
    public static final String[] messagesSubCommandsDescriptions = {"Shows all commands for messages.", "Shows all messages currently in messages.yml.",
    "Adds a message to messages.yml. Message must be in quotation marks.", "Removes the specified message index from messages.yml."};
    
    //the lists below are a small-time hack
    public static HashMap<String, String> broadcastCommandsMap = new HashMap<String, String>(); //hashmap of broadcast commands for faster recall
    /**
     * Keyed by lower-case sub-command name. Help lookups lower-case the user's word before
     * checking it, so keys must stay lower-case. A duplicate name in the array would collapse into
     * one entry, and the help list would then stop early because it is bounded by this map's size.
     */
    public static HashMap<String, String> messagesCommands = new HashMap<String, String>();
    
    /**
     * Startup path. The order matters: the listener is registered and the files are loaded before
     * any command can run, and the help maps are filled before any help request can read them.
     */
    @Override
    public void onEnable(){
        PluginDescriptionFile pd = getDescription();
        logger.log(Level.INFO, "{0} V{1} Enabled", new Object[]{pd.getName(), pd.getVersion()}); //message

        //handling the events
        PluginManager plm = getServer().getPluginManager();
        // From here the listener receives server events; it is registered before its settings are
        // assigned a few steps below.
        plm.registerEvents(pl, this);
        
        //saving the config
        getConfig();
        // Loads config.yml into memory, then writes the jar's default config.yml to the data
        // folder if no file is there yet; an existing file is left untouched.
        saveDefaultConfig();
        
        //saving the players.yml
        getPlayers();
        // getPlayers runs first on purpose. Through reloadPlayers it sets playersFile to
        // dataFolder/plyrs.yml, so saveDefaultPlayers checks that same path instead of its own
        // nested fallback path. Before the copy exists, reads fall back to the jar copy, which is
        // set as the defaults.
        saveDefaultPlayers();
        
        //saving the messages.yml
        getMessages();
        saveDefaultMessages();
        
        //fill the hashMap
        for(int i = 0; i < broadcastCommands.length; i++){
            // For example, index 1 gives the entry "start" mapped to "Starts the auto-broadcast
            // feature. ...".
            broadcastCommandsMap.put(broadcastCommands[i], broadcastDescriptions[i]); //this on puts the commands and descriptions on a foreach, based on index
        }
        
        for(int i = 0; i < messagesSubCommands.length; i++){ //super lazy way of doing a 2-string (key to value) hashmap
            messagesCommands.put(messagesSubCommands[i], messagesSubCommandsDescriptions[i]); //messages help sub commands
        }
        
        //set important stuff
        if(getConfig().getBoolean("chat_range")){ //chat_range
            pl.chatRange = true;
        } else if(!getConfig().getBoolean("chat_range")){
            pl.chatRange = false;
        }
        // Read with getDouble, so a missing key gives 0.0.
        pl.range = getConfig().getDouble("distance");
        //ops
        pl.opColor = getConfig().getString("op_default_color").toUpperCase();
        pl.shoutOpColor = getConfig().getString("op_shout_color").toUpperCase();
        pl.questionOpColor = getConfig().getString("op_question_color").toUpperCase();
        //users
        pl.color = getConfig().getString("default_color").toUpperCase();
        pl.shoutColor = getConfig().getString("shout_color").toUpperCase();
        pl.questionColor = getConfig().getString("question_color").toUpperCase();
        
        // Auto-broadcast resumes across restarts because /broadcast start and /broadcast stop
        // persist the "broadcast" flag. Here, and after every later change, stop is called before
        // start so Broadcaster is restarted with the current message list and interval.
        if(getConfig().getBoolean("broadcast")){ //the auto-broadcast
            Broadcaster.stop();
            Broadcaster.start(getMessages().getStringList("messages"), getConfig().getInt("interval"), getServer());
        }
        
        //COMMANDS
        //broadcast command
        TurtleChat.this.getCommand("broadcast").setExecutor(new CommandExecutor(){ //command
            // Handles /broadcast and its sub-commands by testing args[0] and then args[1] with a
            // chain of separate ifs. The words compared are distinct, so at most one branch
            // matches. An unknown word matches none and only the usage text from the false return
            // is shown.
            @Override
            public boolean onCommand(CommandSender cs, Command cmnd, String string, String[] args) {
                // The permission check only guards calls that have arguments. A player who sends a
                // bare /broadcast is redirected to "broadcast help", which then has an argument,
                // so without permission that player still gets "Lack of permissions!".
                if(args.length > 0){ //subcommands
                    if(!cs.hasPermission("turtlechat.broadcast")){
                        cs.sendMessage(ChatColor.RED + "Lack of permissions!");
                        return false;
                    }
                    if(args[0].equalsIgnoreCase("messages")){
                        if(args.length > 1){
                            // /broadcast messages remove N takes the 1-based number that viewall
                            // prints.
                            if(args[1].equalsIgnoreCase("remove")){
                                if(args.length == 3){
                                    try{
                                        List<String> newMessages = getMessages().getStringList("messages");
                                        // Converts to 0-based. For example, "3" gives index 2, the
                                        // third message. "0", numbers past the end and non-numbers
                                        // all get the same out-of-bounds reply.
                                        final int index = Integer.parseInt(args[2]) - 1;
                                        if(index >= 0 && index < newMessages.size()){
                                            // The edited list is written back, saved to
                                            // messages.yml, reloaded from disk, and then the
                                            // broadcaster is restarted with that same list so the
                                            // running loop no longer shows the removed message.
                                            newMessages.remove(index);
                                            
                                            getMessages().set("messages", newMessages);
                                            saveMessages();
                                            reloadMessages();

                                            //restart broadcaster
                                            Broadcaster.stop();
                                            Broadcaster.start(newMessages, getConfig().getInt("interval"), getServer());

                                            cs.sendMessage(ChatColor.GREEN + "Successfully removed message " + args[2] + " from broadcaster.");
                                        } else cs.sendMessage(ChatColor.RED + args[2] + " is out of bounds! Use /broadcast messages viewall to get the index of the message you wish to remove.");
                                    }catch(NumberFormatException e){
                                        cs.sendMessage(ChatColor.RED + args[2] + " is out of bounds! Use /broadcast messages viewall to get the index of the message you wish to remove.");
                                    }
                                } else cs.sendMessage(ChatColor.RED + "Usage: /broadcast messages remove [index]");
                            }
                            if(args[1].equalsIgnoreCase("add")){
                                // Everything after "add" is rejoined with spaces, each word
                                // followed by one, so the quoted parts can be split apart again.
                                if(args.length >= 3){
                                    String groupedMessage = "";
                                    for(int i = 2; i < args.length; i++){
                                        String message = args[i];
                                        groupedMessage = groupedMessage + message + " ";
                                    }
                                    List<String> newMessages = getMessages().getStringList("messages");
                                    
                                    // Splits on double quotes and keeps the text between them. For
                                    // example, add "Hello world" "Bye" joins to `"Hello world"
                                    // "Bye" ` and splits to "", "Hello world", " ", "Bye", " ".
                                    // The blank and single-space pieces are skipped, which adds
                                    // two messages. Unquoted input such as add hi there becomes
                                    // one message, "hi there ", with its trailing space.
                                    for(String split:groupedMessage.split("\"")){
                                        if(split.equals(" ")) continue;
                                        if(split.equals("")) continue;
                                        newMessages.add(split);
                                    }
                                    
                                    getMessages().set("messages", newMessages);
                                    saveMessages();
                                    reloadMessages();

                                    //restart broadcaster
                                    Broadcaster.stop();
                                    // Restarted with newMessages, the list that was just saved, so
                                    // the loop starts using the new entries.
                                    Broadcaster.start(newMessages, getConfig().getInt("interval"), getServer());

                                    cs.sendMessage(ChatColor.GREEN + "Successfully added messages to broadcaster.");
                                }
                                else cs.sendMessage(ChatColor.RED + "Usage: /broadcast messages add \"message1\" \"message2\" \"message3\" ...");
                            }
                            if(args[1].equalsIgnoreCase("viewall")){
                                cs.sendMessage(ChatColor.WHITE + "------ " + ChatColor.GREEN + "Messages" + ChatColor.WHITE + " ------"); //21 char vs. hard coding 6...
                                cs.sendMessage("The current messages are:");

                                // Pages hold six messages. Page p prints 0-based indexes (p-1)*6
                                // up to p*6, capped at the list size.
                                int index = 1;
                                int maxSize = 6; //initial max size
                                try{
                                    // With no page argument, reading args[2] throws
                                    // ArrayIndexOutOfBoundsException; the empty catch leaves page
                                    // 1. A non-number also falls back to page 1, and maxSize stays
                                    // 6.
                                    if(!args[2].equals("")){
                                        try{
                                            // Pages below 1 become 1. For example, page 2 with 8
                                            // messages gives index 2 and maxSize 12, which the cap
                                            // below lowers to 8. Entries 7) and 8) are printed. A
                                            // page past the end prints no entries.
                                            index = Math.max(1, Integer.parseInt(args[2]));
                                            maxSize = index*maxSize;
                                        } catch(NumberFormatException e){
                                            index = 1; //1st index
                                        }
                                    }
                                } catch(ArrayIndexOutOfBoundsException e){}

                                if(maxSize > getMessages().getStringList("messages").size()){
                                    maxSize = getMessages().getStringList("messages").size();
                                }
                                
                                for(int i = (index-1)*6; i < maxSize; i++){
                                    // Stored messages may use & colour codes, which are turned
                                    // into real colours only for display; messages.yml keeps the &
                                    // form.
                                    cs.sendMessage(ChatColor.YELLOW + "" + (i+1) + ") " + ChatColor.WHITE 
                                    + ChatColor.translateAlternateColorCodes('&', getMessages().getStringList("messages").get(i)));
                                }
                                
                                // A next-page hint is shown only while messages remain past this
                                // page; page 1 of 8 prints the hint for page 2.
                                if(maxSize < getMessages().getStringList("messages").size()){
                                    cs.sendMessage(ChatColor.GREEN + "Type /broadcast messages viewall " + (index + 1) + " to view the next page.");
                                }
                            }
                            // Takes either a page number or a sub-command name. Anything that
                            // fails to parse as an integer is looked up as a name, and
                            // specificCommand then suppresses the paged list.
                            if(args[1].equalsIgnoreCase("help")){
                                    boolean specificCommand = false;
                                    cs.sendMessage(ChatColor.WHITE + "------ " + ChatColor.GREEN + "Broadcast Messages Help" + ChatColor.WHITE + " ------"); //21 char vs. hard coding 6...
                                    cs.sendMessage("The available commands are:");

                                    int index = 1;
                                    int maxSize = 6; //initial max size
                                    try{
                                        if(!args[2].equals("")){
                                            try{
                                                index = Math.max(1, Integer.parseInt(args[2]));
                                                maxSize = index*maxSize;
                                            } catch(NumberFormatException e){
                                                specificCommand = true;
                                                // Lower-cased because messagesCommands keys are
                                                // lower-case, so "ADD" finds "add".
                                                String commandName = args[2].toLowerCase(); //makes sure no upperCase letters are allowed when handling commands
                                                if(messagesCommands.containsKey(commandName)){
                                                    cs.sendMessage(ChatColor.WHITE + "------ " + ChatColor.GREEN + "Command Information" + ChatColor.WHITE + " ------");
                                                    cs.sendMessage(ChatColor.YELLOW + "/broadcast messages " + commandName + " - " + messagesCommands.get(commandName)); //from hashmap
                                                } else cs.sendMessage(ChatColor.RED + "/broadcast messages help " + args[2] + " not recognized. Try using /broadcast messages help");
                                            }
                                        }
                                    } catch(ArrayIndexOutOfBoundsException e){}

                                    if(!specificCommand){
                                        // The map holds four entries, so only page 1 lists
                                        // anything. Names come from messagesSubCommands by
                                        // position, so display order follows that array.
                                        if(maxSize > messagesCommands.size()) maxSize = messagesCommands.size();
                                        for(int i = (index-1)*6; i < maxSize; i++){
                                            cs.sendMessage((i+1) + ") " + ChatColor.YELLOW + messagesSubCommands[i]);
                                        }
                                        if(maxSize < messagesCommands.size()){
                                            cs.sendMessage(ChatColor.GREEN + "Type /broadcast messages help " + (index + 1) + " to view the next page.");
                                        }
                                        cs.sendMessage(ChatColor.GREEN + "Type /broadcast messages help [command] to see details about a command.");
                                    }
                            }
                        } else if(cs instanceof Player){
                            Player p = (Player) cs;
                            p.performCommand("broadcast messages help");
                        } else cs.sendMessage(ChatColor.RED + "No command specified. Try '/broadcast messages help'!");
                    } //messages
                    if(args[0].equalsIgnoreCase("start")){
                        // The interval defaults to the saved value. "/broadcast start 30" replaces
                        // it with 30, and a non-integer rejects the whole command before anything
                        // is saved.
                        int interval = getConfig().getInt("interval");
                        if(args.length == 2){
                            try{
                                interval = Integer.parseInt(args[1]);
                            } catch(NumberFormatException e){
                                cs.sendMessage(ChatColor.RED + args[1] + " is not a valid interval. It MUST be an integer!");
                                return false;
                            }
                        }
                        // The interval and the "on" flag are both persisted, so onEnable restarts
                        // the broadcaster with this interval on the next server start.
                        getConfig().set("interval", interval);
                        getConfig().set("broadcast", true);
                        // Saved and then reloaded, so the in-memory config matches the file before
                        // Broadcaster reads the interval.
                        saveConfig();
                        reloadConfig();
                        Broadcaster.stop(); //explained below
                        Broadcaster.start(getMessages().getStringList("messages"), interval, getServer()); //you have to restart the Broadcaster because it must loop on the right interval
                        cs.sendMessage(ChatColor.GREEN + "Auto-broadcast feature enabled with a " + interval + " second interval between messages.");
                    }
                    // Persists "off" so onEnable will not restart broadcasting, then stops the
                    // running loop.
                    if(args[0].equalsIgnoreCase("stop")){
                        getConfig().set("broadcast", false);
                        saveConfig();
                        reloadConfig();
                        Broadcaster.stop();
                        cs.sendMessage(ChatColor.GREEN + "Auto-broadcast feature disabled.");
                    }
                    // Same page-or-name logic as "messages help", but reads args[1] and uses
                    // broadcastCommandsMap. With four commands everything fits on page 1.
                    if(args[0].equalsIgnoreCase("help")){
                        boolean specificCommand = false;
                        cs.sendMessage(ChatColor.WHITE + "------ " + ChatColor.GREEN + "Broadcast Help" + ChatColor.WHITE + " ------"); //21 char vs. hard coding 6...
                        cs.sendMessage("The available commands are:");
                        
                        int index = 1;
                        int maxSize = 6; //initial max size
                        try{
                            // With no args[1], the out-of-bounds exception is swallowed and page 1
                            // is listed.
                            if(!args[1].equals("")){
                                try{
                                    index = Math.max(1, Integer.parseInt(args[1]));
                                    maxSize = index*maxSize;
                                } catch(NumberFormatException e){
                                    specificCommand = true;
                                    String commandName = args[1].toLowerCase(); //makes sure no upperCase letters are allowed when handling commands
                                    if(broadcastCommandsMap.containsKey(commandName)){
                                        cs.sendMessage(ChatColor.WHITE + "------ " + ChatColor.GREEN + "Command Information" + ChatColor.WHITE + " ------");
                                        cs.sendMessage(ChatColor.YELLOW + "/broadcast " + commandName + " - " + broadcastCommandsMap.get(commandName)); //from hashmap
                                    } else cs.sendMessage(ChatColor.RED + "/broadcast help " + args[1] + " not recognized. Try using /broadcast help");

                                }
                            }
                        } catch(ArrayIndexOutOfBoundsException e){}
                        
                        if(!specificCommand){
                            if(maxSize > broadcastCommandsMap.size()) maxSize = broadcastCommandsMap.size();
                            for(int i = (index-1)*6; i < maxSize; i++){
                                cs.sendMessage((i+1) + ") " + ChatColor.YELLOW + broadcastCommands[i]);
                            }
                            if(maxSize < broadcastCommandsMap.size()){
                                cs.sendMessage(ChatColor.GREEN + "Type /broadcast help " + (index + 1) + " to view the next page.");
                            }
                            cs.sendMessage(ChatColor.GREEN + "Type /broadcast help [command] to see details about a command.");
                        }
                    }
                } else if(cs instanceof Player){
                    Player p = (Player) cs;
                    // The console cannot be redirected, so it only gets a hint.
                    p.performCommand("broadcast help");
                } else cs.sendMessage(ChatColor.RED + "Too few arguments. Try '/broadcast help'!");
                // Every path ends by returning false, so Bukkit also sends the command's usage
                // text from plugin.yml, if one is set, after the plugin's own replies.
                return false;
            }
        });
        
        //party stuff here
        getCommand("startParty").setExecutor(new CommandExecutor() {
            @Override
            public boolean onCommand(CommandSender cs, Command cmnd, String string, String[] args) {
                // Only players can create parties; an argument count other than zero is rejected
                // before Party is touched.
                if(cs instanceof Player){
                    if(args.length == 0){
                        Player playa = (Player) cs;
                        Party.createParty(playa);
                        playa.sendMessage(ChatColor.GREEN + "Party created!");
                    } else {
                        sendErrorMessage(cs, "Too many arguments!");
                    }
                } else {
                    sendErrorMessage(cs, "You must be a player!");
                }
                return false;
            }
        });
        
        // The inviter must already be in a party, and the invitee is looked up by name among
        // online players; the invitation itself is handled by that party object.
        getCommand("invite").setExecutor(new CommandExecutor() {
            @Override
            public boolean onCommand(CommandSender cs, Command cmnd, String string, String[] args) {
                if(cs instanceof Player){
                    if(args.length == 1){
                        Player playa = (Player) cs;
                        if(Party.isInParty(playa)){
                            Party p = Party.getParty(playa);
                            Player invitee = getServer().getPlayer(args[0]);
                            if(invitee != null){
                                p.invite(playa, getServer().getPlayer(args[0]));
                            } else sendErrorMessage(cs, args[0] + " is not online.");
                        } else {
                            sendErrorMessage(cs, "You need to be in a party to send an invitation!");
                        }
                    } else {
                        sendErrorMessage(cs, (args.length > 1) ? "Too many arguments!" : "Too few arguments! Who are you inviting?");
                    }
                } else {
                    sendErrorMessage(cs, "You must be a player!");
                }
                return false;
            }
        });
        
        // Joining requires no current party and a pending invite. The inviting party is checked
        // again because it may have been disbanded since the invite; in that case the stale
        // pending entry is cleared so the player is no longer treated as invited.
        getCommand("acceptInvite").setExecutor(new CommandExecutor(){
            @Override
            public boolean onCommand(CommandSender cs, Command cmnd, String string, String[] args) {
                if(cs instanceof Player){
                    if(args.length == 0){
                        Player playa = (Player) cs;
                        if(!Party.isInParty(playa)){
                            if(Party.hasPendingInvite(playa)){
                                Party p = Party.getPartyInvite(playa);
                                if(Party.doesPartyExist(p)){
                                    p.addPlayer(playa);
                                } else {
                                    playa.sendMessage(ChatColor.RED + "The party you tried to join no longer exists!");
                                    Party.removePlayerFromPendingRequestList(playa);
                                }
                            } else sendErrorMessage(cs, "You haven't been invited to a party!");
                        } else sendErrorMessage(cs, "You are already in a party!");
                    } else sendErrorMessage(cs, "Too many arguments!");
                } else sendErrorMessage(cs, "You must be a player!");
                return false;
            }
        });
        
        // Declining has the same preconditions as accepting; the party object handles the pending
        // invite.
        getCommand("declineInvite").setExecutor(new CommandExecutor(){
            @Override
            public boolean onCommand(CommandSender cs, Command cmnd, String string, String[] args) {
                if(cs instanceof Player){
                    if(args.length == 0){
                        Player playa = (Player) cs;
                        if(!Party.isInParty(playa)){
                            if(Party.hasPendingInvite(playa)){
                                Party p = Party.getPartyInvite(playa);
                                p.declineInvite(playa);
                            } else sendErrorMessage(cs, "You haven't been invited to a party!");
                        } else sendErrorMessage(cs, "You are already in a party!");
                    } else sendErrorMessage(cs, "Too many arguments!");
                } else sendErrorMessage(cs, "You must be a player!");
                return false;
            }
        });
        
        // Only the party's host may kick. The target is looked up by name among online players,
        // and the party's own member check decides whether the kick goes ahead.
        getCommand("partyKick").setExecutor(new CommandExecutor(){
            @Override
            public boolean onCommand(CommandSender cs, Command cmnd, String string, String[] args) {
                if(cs instanceof Player){
                    if(args.length == 1){
                        Player playa = (Player) cs;
                        if(Party.isInParty(playa)){
                            Party p = Party.getParty(playa);
                            if(p.isHost(playa)){
                                Player badee = getServer().getPlayer(args[0]);
                                if(p.hasPlayer(badee)){
                                    p.removePlayer(getServer().getPlayer(args[0]));
                                    playa.sendMessage(ChatColor.GREEN + "You've successfully kicked " + ChatColor.RED + badee.getName());
                                } else sendErrorMessage(cs, args[0] + " is not in your party!");
                            } else sendErrorMessage(cs, "You aren't the party leader!");
                        } else sendErrorMessage(cs, "You aren't in a party!");
                    } else sendErrorMessage(cs, (args.length > 1) ? "Too many arguments!" : "Too few arguments! Who did you want to kick?");
                } else sendErrorMessage(cs, "You must be a player!");
                return false;
            }
        });
        
        // A host who leaves disbands the whole party instead of just being removed; other members
        // are simply removed.
        getCommand("leave").setExecutor(new CommandExecutor(){
            @Override
            public boolean onCommand(CommandSender cs, Command cmnd, String string, String[] args) {
                if(cs instanceof Player){
                    if(args.length == 0){
                        Player playa = (Player) cs;
                        if(Party.isInParty(playa)){
                            Party p = Party.getParty(playa);
                            if(p.isHost(playa)){
                               p.disband(playa);
                            } else p.removePlayer(playa);
                        } else sendErrorMessage(cs, "You aren't in a party!");
                    } else sendErrorMessage(cs, "Too many arguments!");
                } else sendErrorMessage(cs, "You must be a player!");
                return false;
            }
        });
        
        // Switches game mode for the caller, or with a second argument for a named online player.
        // Only players may use it.
        getCommand("gm").setExecutor(new CommandExecutor(){
            @Override
            public boolean onCommand(CommandSender cs, Command c, String cl, String[] args) {
                if(cs instanceof Player) { //can't be from console
                    Player playa = (Player) cs;
                    // The label must be "gm" in any case. If Bukkit reports a different label,
                    // such as an alias, this test fails and the sender gets the permission error
                    // even if they have the permission.
                    if(cl.equalsIgnoreCase("gm") && playa.hasPermission("turtlechat.gm")){
                        if(args.length == 0){
                            sendErrorMessage(cs, "Too few arguments! You need a gamemode to switch to and, optionally, a player whose gamemode will be changed!");
                        } else if(args.length == 1){
                            // Matching is case-sensitive and accepts a word or its number. An
                            // unrecognised mode falls through with no reply in the one-argument
                            // form.
                            switch(args[0]){
                                case "survival":
                                case "0":
                                    playa.setGameMode(GameMode.SURVIVAL);
                                    break;
                                case "creative":
                                case "1":
                                    playa.setGameMode(GameMode.CREATIVE);
                                    break;
                                case "adventure":
                                case "2":
                                    playa.setGameMode(GameMode.ADVENTURE);
                                    break;
                            }
                        } else if(args.length == 2){
                            
                            // Null when no such player is online.
                            Player target = getServer().getPlayer(args[1]); //since we need the player later
                            
                            try{
                                // With a null target, a valid mode throws NullPointerException,
                                // which the catch below reports as "not online". An invalid mode
                                // reaches default first and reports the bad mode instead, because
                                // that branch does not touch the target.
                                switch(args[0]){
                                    case "survival":
                                    case "0":
                                        target.setGameMode(GameMode.SURVIVAL);
                                        break;
                                    case "creative":
                                    case "1":
                                        target.setGameMode(GameMode.CREATIVE);
                                        break;
                                    case "adventure":
                                    case "2":
                                        target.setGameMode(GameMode.ADVENTURE);
                                        break;
                                    default:
                                        sendErrorMessage(cs, args[0] + " is not a gamemode!");
                                        return false;
                                }

                                playa.sendMessage(ChatColor.GREEN + target.getName() + " had his gamemode changed to " + args[0]);
                            } catch(Exception e){
                                sendErrorMessage(cs, "Hmm... It appears that player is not currently online!");
                            }
                        } 
                        else{ //More than two arguments
                            sendErrorMessage(cs, "Too many arguments!");
                        }
                    } else sendErrorMessage(cs, "You must have the turtlechat.gm permission to use this command!");
                } else sendErrorMessage(cs, "You must be a player to use this command!");
                return false;
            }
        });
        
        // Removes an online player from the listener's shared mute collection. It accepts exactly
        // one name, from players and from the console; two or more arguments do nothing except
        // show the usage text.
        getCommand("unmute").setExecutor(new CommandExecutor(){ //unmute
            @Override
                public boolean onCommand(CommandSender cs, Command c, String cl, String[] args){
                    if(cs instanceof Player){ //can't be from console
                        Player playa = (Player) cs;
                        if(cl.equalsIgnoreCase("unmute") && playa.hasPermission("turtlechat.mute")){
                            // The second check is a separate if, not an else, so zero arguments
                            // send only the first error and exactly one argument goes on to the
                            // lookup.
                            if(args.length == 0){
                                sendErrorMessage(cs, "You need someone to unmute!");
                            } if(args.length == 1){
                                
                                Player targ = playa.getServer().getPlayer(args[0]);
                                if(targ == null){
                                    sendErrorMessage(cs, "Hmm... It appears that player isn't online!");
                                    return false;
                                }
                                pl.mute.remove(targ);
                                playa.sendMessage(ChatColor.GOLD + "You've unmuted " + ChatColor.AQUA +targ.getDisplayName());
                                targ.sendMessage(ChatColor.AQUA + "Alright. You're unmuted now." + ChatColor.RED + " BEHAVE!!");
                            }
                        }
                        // Checked separately from the branch above, so a player without permission
                        // gets this message. The console branch below has no such message and
                        // returns silently.
                        if(cl.equalsIgnoreCase("unmute") && !playa.hasPermission("turtlechat.mute")){
                            TurtleChat.this.sendErrorMessage(cs, "You must have turtlechat.mute permission to complete this action!");
                        }
                    }
                    
                    else{ //console
                        if(cl.equalsIgnoreCase("unmute") && cs.hasPermission("turtlechat.mute")){
                            if(args.length == 0){
                                sendErrorMessage(cs, "You need someone to unmute!");
                            } if(args.length == 1){
                                // The console path looks up the name through its own server
                                // reference and uses the same mute collection as the player path.
                                Player targ = cs.getServer().getPlayer(args[0]);
                                if(targ == null){
                                    sendErrorMessage(cs, "Hmm... It appears that player isn't online!");
                                    return false;
                                }
                                pl.mute.remove(targ);
                                cs.sendMessage(ChatColor.GOLD + "You've unmuted " + ChatColor.AQUA + targ.getDisplayName());
                                targ.sendMessage(ChatColor.AQUA + "You're unmuted now." + ChatColor.RED + " BEHAVE!!");
                            }
                        }
                    }
                return false;
                }        
        });

        // Mirror of unmute: it adds the named online player to the listener's mute collection and
        // tells both sides.
        getCommand("mute").setExecutor(new CommandExecutor(){
                @Override
                public boolean onCommand(CommandSender cs, Command c, String cl, String[] args) {
                    if(cs instanceof Player){ //can't be from the console
                        Player playa = (Player) cs;
                        if(cl.equalsIgnoreCase("mute") && playa.hasPermission("turtlechat.mute")){
                            if(args.length == 0){
                                sendErrorMessage(cs, "You need someone to mute!");
                            } if(args.length == 1){

                                Player targ = playa.getServer().getPlayer(args[0]); //lets the method get the name from an arg
                                if(targ == null){
                                    sendErrorMessage(cs, "Hmm... It appears that player isn't online!");
                                    return false;
                                }
                                // The player object is added as is; unmute removes the same online
                                // player object.
                                pl.mute.add(targ);
                                playa.sendMessage(ChatColor.GOLD + "You've muted " + ChatColor.AQUA + targ.getDisplayName());
                                targ.sendMessage(ChatColor.AQUA + "Ziiiiiip. You're muted now!");
                            }
                        }
                        if(cl.equalsIgnoreCase("mute") && !playa.hasPermission("turtlechat.mute")){
                            sendErrorMessage(cs, "You must have turtlechat.mute permission to complete this action!");
                        }
                    } 
                    
                    else{ //console
                        if(cl.equalsIgnoreCase("mute") && cs.hasPermission("turtlechat.mute")){
                            if(args.length == 0){
                                sendErrorMessage(cs, "You must specify a player to mute!");
                            } if(args.length == 1){
                                Player targ = cs.getServer().getPlayer(args[0]);
                                if(targ == null){
                                    sendErrorMessage(cs, "Hmm... It appears that player isn't online!");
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

        // Heals a player by filling health to maximum, setting food to 20, the full hunger bar,
        // and clearing fire ticks. A player with no arguments heals themselves; the console must
        // name a target.
        getCommand("fixup").setExecutor(new CommandExecutor(){ //super hyper multi-heal command of ultimate destiny!
            @Override
                public boolean onCommand(CommandSender cs, Command c, String cl, String[] args) {
                    if(cs instanceof Player){
                        Player playa = (Player) cs;
                        if(cl.equalsIgnoreCase("fixup") && playa.hasPermission("turtlechat.fixup")){
                            if(args.length == 0){ //no args
                                playa.setHealth(playa.getMaxHealth()); //sets your health
                                playa.setFoodLevel(20); //sets your hunger
                                playa.setFireTicks(0); //takes the flames off
                                playa.sendMessage (ChatColor.GOLD + "You've healed yourself!");
                            }
                            if(args.length == 1){
                                // A null result from an offline name makes the first call below
                                // throw; the catch turns that into the "isn't online" reply.
                                Player targ = playa.getServer().getPlayer(args[0]); //target player
                                try{
                                    targ.setHealth(targ.getMaxHealth()); //sets targets health
                                    targ.setFireTicks(0); //takes flames off
                                    targ.setFoodLevel(20); //sets target's hunger
                                    playa.sendMessage(ChatColor.GOLD + "You've healed " + ChatColor.AQUA + targ.getDisplayName());
                                    targ.sendMessage(ChatColor.AQUA + playa.getDisplayName() + ChatColor.GOLD + " healed you!");
                                } catch(Exception e){
                                    TurtleChat.this.sendErrorMessage(cs, "Hmm... It appears that player isn't online!");
                                }
                            }
                        }
                        if(cl.equalsIgnoreCase("fixup") && !playa.hasPermission("turtlechat.fixup")){
                            TurtleChat.this.sendErrorMessage(cs, "You must have turtlechat.fixup permission to complete this action!");
                        }
                    }

                    else{ //console
                        if(cl.equalsIgnoreCase("fixup") && cs.hasPermission("turtlechat.fixup")){
                            if(args.length == 0){ //no args
                                sendErrorMessage(cs, "You must specify a player to fixup!");
                            }
                            if(args.length == 1){
                                try{
                                    // The lookup sits inside the try, so an offline name is
                                    // reported the same way as for players.
                                    Player targ = cs.getServer().getPlayer(args[0]); //target player
                                    targ.setHealth(targ.getMaxHealth()); //sets targets health
                                    targ.setFireTicks(0); //takes flames off
                                    targ.setFoodLevel(20); //sets target's hunger
                                    cs.sendMessage(ChatColor.GOLD + "You've healed " + ChatColor.AQUA + targ.getDisplayName());
                                    targ.sendMessage(ChatColor.AQUA + cs.getName() + ChatColor.GOLD + " healed you!"); //a plain CommandSender has no display name
                                }catch(Exception e){
                                    TurtleChat.this.sendErrorMessage(cs, "Hmm... It appears that player isn't online!");
                                }
                            }
                        }
                    }
                return false;
                }

        });

        // Bans by name, online or not, from players or the console. Exactly one argument is
        // needed; more than one gives "Something went wrong".
        getCommand("permaban").setExecutor(new CommandExecutor(){ //ultimate banstick command!
                @Override
                public boolean onCommand(CommandSender cs, Command c, String cl, String[] args){
                    if(cl.equalsIgnoreCase("permaban") && cs.hasPermission("turtlechat.permaban")){
                        if(args.length == 0){
                            sendErrorMessage(cs, "You need to specify a player to permaban!");
                        }
                        else if(args.length == 1){
                            // Looked up as an OfflinePlayer, so names that are not online can
                            // still be banned.
                            OfflinePlayer targ = cs.getServer().getOfflinePlayer(args[0]); //sets target player by arg
                            targ.setBanned(true); //sets him banned
                            
                            // The IP ban reads the address stored in plyrs.yml under "<name>.ip",
                            // and only for names that have played on this server before.
                            if(targ.hasPlayedBefore()){ //don't want 500 errors in the console >.>
                                cs.getServer().banIP(getPlayers().getString(targ.getName() + ".ip")); //sets IP ban
                            }
                            
                            if(targ.isOnline()){ //kicks if online
                                //runs task to kick player
                                Bukkit.getScheduler().runTask(TurtleChat.this, new Runnable(){ //NEEDED TO KICK
                                    @Override
                                    public void run(){
                                        ((Player)targ).kickPlayer("You've been permabanned!");
                                    }
                                });
                            }
                            // Announced to the whole server, naming the sender and the target.
                            cs.getServer().broadcastMessage(cs.getName() + ChatColor.LIGHT_PURPLE + " has just permabanned " + targ.getName()); //message
                        } else
                            sendErrorMessage(cs, "Something went wrong! Try again!");
                    }
                    
                    if(cl.equalsIgnoreCase("permaban") && !cs.hasPermission("turtlechat.permaban")){
                        TurtleChat.this.sendErrorMessage(cs, "You don't have turtlechat.permaban permission to complete this action!");
                    }
                return false;
                }

        });
        
        // Sets the caller's current world to time 0 on Minecraft's 24000-tick day clock. Only
        // players may use it, and any argument makes it do nothing.
        getCommand("daytime").setExecutor(new CommandExecutor(){ //sets daytime
           
            @Override
            public boolean onCommand(CommandSender cs, Command c, String cl, String[] args){
                if(cs instanceof Player){
                    Player playa = (Player) cs;
                    // Without permission this else sends "Something went wrong", and the check
                    // below then also sends the permission error, so the sender gets both.
                    if(cl.equalsIgnoreCase("daytime") && playa.hasPermission("turtlechat.time")){
                            if(args.length == 0){
                                //world change!
                                playa.getWorld().setTime(0);
                                playa.sendMessage("The time has been set to day!");
                            }
                    } else
                        sendErrorMessage(cs, "Something went wrong! Try again!");

                    if(cl.equalsIgnoreCase("daytime") && !playa.hasPermission("turtlechat.time")){
                        TurtleChat.this.sendErrorMessage(cs, "You don't have turtlechat.time permission to complete this action!");
                    }
                }else{
                    sendErrorMessage(cs, "You must be a player to use this command!");
                }
            return false;
            }
        });
        
        // Same flow as daytime, but sets 15000 ticks, which falls in the night part of the day
        // clock.
        getCommand("nighttime").setExecutor(new CommandExecutor(){ //set night time
           
            @Override
            public boolean onCommand(CommandSender cs, Command c, String cl, String[] args){
                if(cs instanceof Player){
                    Player playa = (Player) cs;
                    if(cl.equalsIgnoreCase("nighttime") && playa.hasPermission("turtlechat.time")){
                            if(args.length == 0){
                                //world change!
                                playa.getWorld().setTime(15000);
                                playa.sendMessage("The time has been set to night");
                            }
                    } else
                        sendErrorMessage(cs, "Something went wrong! Try again!");

                    if(cl.equalsIgnoreCase("nighttime") && !playa.hasPermission("turtlechat.time")){
                        TurtleChat.this.sendErrorMessage(cs, "You don't have turtlechat.time permission to complete this action!");
                    }
                }else{
                    sendErrorMessage(cs, "You must be a player to use this command!");
                }
            return false;
            }  
        });
        
        // Same flow as daytime, but sets 6000 ticks, the midpoint of daylight.
        getCommand("noon").setExecutor(new CommandExecutor(){ //sets noon
           
            @Override
            public boolean onCommand(CommandSender cs, Command c, String cl, String[] args){
                if(cs instanceof Player){
                    Player playa = (Player) cs;
                    if(cl.equalsIgnoreCase("noon") && playa.hasPermission("turtlechat.time")){
                            if(args.length == 0){
                                //world change!
                                playa.getWorld().setTime(6000);
                                playa.sendMessage("The time has been set to noon!");
                            }
                    } else
                        sendErrorMessage(cs, "Something went wrong! Try again!");

                    if(cl.equalsIgnoreCase("noon") && !playa.hasPermission("turtlechat.time")){
                        TurtleChat.this.sendErrorMessage(cs, "You don't have turtlechat.time permission to complete this action!");
                    }
                }else{
                    sendErrorMessage(cs, "You must be a player to use this command!");
                }
            return false;
            }
        });
    } //enabling part
    
    /**
     * Sends a message through the server's logger with a "[TurtleChat]" prefix; msg is passed as
     * the {0} format argument.
     */
    public void log(Level level, String msg){
        getServer().getLogger().log(level, "[TurtleChat] {0}", msg);
    }
    
    /**
     * Shared format for every error reply: a red "Error:" label followed by the reason in dark
     * aqua.
     */
    public void sendErrorMessage(CommandSender cmds, String reason){
        cmds.sendMessage(ChatColor.DARK_RED + "Error: " + ChatColor.DARK_AQUA + reason);
    }
    
    /**
     * Stops any running broadcast loop so it does not outlive the plugin, then logs the shutdown.
     */
    @Override
    public void onDisable(){
        Broadcaster.stop(); //stops the broadcast if enabled
        PluginDescriptionFile pd = getDescription();
        logger.log(Level.INFO, "{0} Disabled", pd.getName());
    }
    
    //FileConfiguration for players.yml
    private FileConfiguration playersConfig = null;
    private File playersFile = null;
    /**
     * Captured once, when the plugin object is built; every file path below is resolved against
     * it.
     */
    public File dataFolder = getDataFolder();
    
    /**
     * Always re-reads plyrs.yml from the data folder. A missing file gives an empty configuration
     * rather than an error. The jar's plyrs.yml, when present, becomes the defaults, so keys
     * missing from the disk copy resolve from it.
     */
    public void reloadPlayers(){
        if(playersFile == null){
            playersFile = new File(dataFolder, "plyrs.yml");
        }
        
        playersConfig = YamlConfiguration.loadConfiguration(playersFile);
        InputStream is = getResource("plyrs.yml"); //the jar holds it as plyrs.yml
        
        if(is != null){
            YamlConfiguration yc = YamlConfiguration.loadConfiguration(is);
            playersConfig.setDefaults(yc);
        }
    }
    
    /**
     * Loads on first use only; later calls return the same in-memory object until reloadPlayers
     * replaces it.
     */
    public FileConfiguration getPlayers(){
        if(playersConfig == null){
            reloadPlayers();
        }
        return playersConfig;
    }
    
    /**
     * Writes in-memory changes back to playersFile. A save error is logged as SEVERE and not
     * rethrown, so callers cannot tell that it failed.
     */
    public void savePlayers(){
        if(playersConfig == null || playersFile == null){
            return; //don't save or it's going to bring errors
        }
        
        try{
            getPlayers().save(playersFile);
        } catch(IOException e){
            getLogger().log(Level.SEVERE, "Could not save plyrs.yml!");
        }
    }
    
    /**
     * Copies the jar's plyrs.yml into the data folder when the file is missing, without
     * overwriting an existing copy. The nested fallback path is used only if nothing has set
     * playersFile yet; onEnable calls getPlayers first to avoid that.
     */
    public void saveDefaultPlayers(){
        if(playersFile == null){
            playersFile = new File(dataFolder, "plugins/TurtleChat/plyrs.yml");
        }
        if(!playersFile.exists()){
            this.saveResource("plyrs.yml", false); //players.yml
        }
    }
    
    private FileConfiguration messagesConfig = null;
    private File messagesFile = null;
    
    /**
     * Same loading scheme as reloadPlayers, for messages.yml. The broadcast command calls this
     * after each save so later reads see the file as written.
     */
    public void reloadMessages(){
        if(messagesFile == null){
            messagesFile = new File(dataFolder, "messages.yml");
        }
        
        messagesConfig = YamlConfiguration.loadConfiguration(messagesFile);
        InputStream is = getResource("messages.yml"); //the jar holds it as messages.yml
        
        if(is != null){
            YamlConfiguration yc = YamlConfiguration.loadConfiguration(is);
            messagesConfig.setDefaults(yc);
        }
    }
    
    /**
     * Lazily loaded shared instance. The broadcast sub-commands read and write the "messages" list
     * through it.
     */
    public FileConfiguration getMessages(){
        if(messagesConfig == null){
            reloadMessages();
        }
        return messagesConfig;
    }
    
    /**
     * Skips saving until the file has been loaded; an IOException is logged as SEVERE and
     * otherwise ignored.
     */
    public void saveMessages(){
        if(messagesConfig == null || messagesFile == null){
            return; //don't save or it's going to bring errors
        }
        
        try{
            getMessages().save(messagesFile);
        }catch(IOException e){
            getLogger().log(Level.SEVERE, "Could not save messages.yml!");
        }
    }
    
    /**
     * Copies the bundled messages.yml only when the data-folder file is missing. As with
     * plyrs.yml, the nested fallback path applies only if messagesFile has not been set by an
     * earlier load.
     */
    public void saveDefaultMessages(){
        if(messagesFile == null){
            messagesFile = new File(dataFolder, "plugins/TurtleChat/messages.yml");
        }
        if(!messagesFile.exists()){
            this.saveResource("messages.yml", false); //messages.yml
        }
    }
}
