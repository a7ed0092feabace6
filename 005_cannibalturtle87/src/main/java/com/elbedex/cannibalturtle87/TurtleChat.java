/*
 * Bukkit plugin class that wires configuration into a shared PlayerListener and registers in-game
 * admin commands. On enable it registers the listener, loads config.yml and a second YAML store,
 * plyrs.yml, and copies chat range, distance and colour settings into the listener's public
 * fields. It then optionally compares its own version against one fetched by UpdateChecker. Last,
 * it attaches anonymous executors for gm, mute, unmute, fixup, permaban, daytime, nighttime and
 * noon. The mute and unmute executors share state by editing the listener's mute collection, and
 * permaban reads stored addresses from plyrs.yml.
 */
package com.elbedex.cannibalturtle87;

import com.elbedex.cannibalturtle87.ListenerStuff.PlayerListener;
import com.elbedex.cannibalturtle87.UpdateChecker.UpdateChecker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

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

public class TurtleChat extends JavaPlugin
{
	/**
	 * Used only for the enable and disable banners; other messages go through log(), which uses
	 * the server logger with a prefix.
	 */
	public final Logger logger = Logger.getLogger("Minecraft");
	/**
	 * Created while this plugin object is being constructed; its public fields stay at their
	 * defaults until onEnable copies config values into them.
	 */
	public final PlayerListener pl = new PlayerListener(this);
	public void onEnable()
	{
		PluginDescriptionFile pd = this.getDescription();
		this.logger.info(pd.getName() + " V" + pd.getVersion() + " Enabled");
		PluginManager plm = getServer().getPluginManager();
		plm.registerEvents(this.pl, this);
	    // Loads config.yml into memory; saveDefaultConfig then writes the bundled copy to disk
	    // only when no file exists yet.
	    getConfig();
	    saveDefaultConfig();
	    // Lazily loads plyrs.yml before its bundled default is copied out, so a first run reads an
	    // empty file object backed by the jar defaults.
	    getPlayers();
	    saveDefaultPlayers();
	    // The two branches together just copy the boolean; getBoolean yields false for a missing
	    // key, so chat range is off unless configured.
	    if (getConfig().getBoolean("chat_range") == true)
	    {
	    	this.pl.chatRange = true;
	    }
	    else
	      if (getConfig().getBoolean("chat_range") == false)
	      {
	        this.pl.chatRange = false;
	      }
	    this.pl.range = getConfig().getDouble("distance");
	    // Each of these six colour keys must be present, since getString returns null for a
	    // missing key and toUpperCase would then throw and stop the rest of onEnable. Values are
	    // stored upper-cased, so "gold" becomes "GOLD".
	    this.pl.opColor = getConfig().getString("op_default_color").toUpperCase();
	    this.pl.shoutOpColor = getConfig().getString("op_shout_color").toUpperCase();
	    this.pl.questionOpColor = getConfig().getString("op_question_color").toUpperCase();
	    this.pl.color = getConfig().getString("default_color").toUpperCase();
	    this.pl.shoutColor = getConfig().getString("shout_color").toUpperCase();
	    this.pl.questionColor = getConfig().getString("question_color").toUpperCase();
	    // Gated by the CheckForUpdates key, which defaults to false.
	    if (autoUpdateCheck() == true)
	    {
	      try
	      {
	        String currentVersion = getDescription().getVersion();
	        String latestVersion = UpdateChecker.getVersion();
	        // Both versions must have at least three dot-separated numeric parts; a shorter string
	        // or a non-number throws and is caught below.
	        String[] splitCurrentVer = currentVersion.split("\\.");
	        String[] splitLatestVer = latestVersion.split("\\.");
	        // Indexes 0-2 hold the current major, minor and patch, and 3-5 hold the latest.
	        double[] versions = { Double.parseDouble(splitCurrentVer[0]), Double.parseDouble(splitCurrentVer[1]), Double.parseDouble(splitCurrentVer[2]), Double.parseDouble(splitLatestVer[0]), Double.parseDouble(splitLatestVer[1]), Double.parseDouble(splitLatestVer[2]) };
		        // Compares major, then minor, then patch. Example: current "1.2.3", latest "1.3.0"
		        // gives {1,2,3,1,3,0}; majors tie and 3 > 2, so an update is reported even though
		        // patch 0 < 3.
		        boolean updateAvailable = (versions[3] > versions[0]) || 
		        		(versions[3] == versions[0]) && (versions[4] > versions[1]) || 
		        		(versions[3] == versions[0]) && (versions[4] == versions[1]) && 
		        		(versions[5] > versions[2]);
		        if (updateAvailable == true)
		        {
		        	this.log(Level.WARNING, "TurtleChat is out of date! Update at BukkitDev!");
		        }
		        else if (updateAvailable == false)
		        {
		        	this.log(Level.INFO, "TurtleChat is up-to-date!");
		        }
	      }
	      catch (Exception e1)
	      {
	        // Any failure, whether fetching or parsing, is only printed, and enabling continues
	        // with command registration.
	        e1.printStackTrace();
	      }
	    }
	    // Only a player holding turtlechat.gm can switch their own mode. Matching is
	    // case-sensitive, so "Creative" or any other unlisted single argument changes nothing and
	    // sends no message.
	    getCommand("gm").setExecutor(new CommandExecutor()
	    {
	      public boolean onCommand(CommandSender cs, Command c, String cl, String[] args)
	      {
	        if ((cs instanceof Player))
	        {
	          Player playa = (Player)cs;
	          if ((cl.equalsIgnoreCase("gm")) && (playa.hasPermission("turtlechat.gm")))
	          {
	            if (args.length == 0)
	            {
	            	// Sends the error and falls through; the later length checks do not match an
	            	// empty array.
	            	TurtleChat.this.sendErrorMessage(cs, "You need a gamemode to switch to!");
	            }
	            if (args.length == 1)
	            {
	              if ((args[0].equals("1")) || (args[0].equals("creative")))
	              {
	                playa.setGameMode(GameMode.CREATIVE);
	              }
	              else if ((args[0].equals("0")) || (args[0].equals("survival")))
	              {
	                playa.setGameMode(GameMode.SURVIVAL);
	              }
	              else if ((args[0].equals("2")) || (args[0].equals("adventure")))
	              {
	                playa.setGameMode(GameMode.ADVENTURE);
	              }
	            }
	            else if (args.length > 1)
	            {
	            	TurtleChat.this.sendErrorMessage(cs, "Uh oh... Something went terribly wrong!");
	            }
	          }
	          else
	          {
	        	  TurtleChat.this.sendErrorMessage(cs, "You must have the turtlechat.gm permission to use this command!");
	          }
	        }
	        else
	        {
	        	TurtleChat.this.sendErrorMessage(cs, "You must be a player to use this command!");
	        }
	        // Every executor returns false, which makes Bukkit also send the command's usage text
	        // from plugin.yml when one is defined.
	        return false;
	      }
	    });
	    // Player and console senders take separate branches with the same effect: the named online
	    // player is removed from the listener's mute collection, and both sides are told.
	    getCommand("unmute").setExecutor(new CommandExecutor()
	    {
	      public boolean onCommand(CommandSender cs, Command c, String cl, String[] args)
	      {
	        if ((cs instanceof Player))
	        {
	          Player playa = (Player)cs;
	          if ((cl.equalsIgnoreCase("unmute")) && (playa.hasPermission("turtlechat.mute")))
	          {
	            if (args.length == 0)
	            {
	            	TurtleChat.this.sendErrorMessage(cs, "You need someone to unmute!");
	            }
	            if (args.length == 1)
	            {
	              // A null result is treated as "not online", and the command stops there.
	              Player targ = playa.getServer().getPlayer(args[0]);
	              if (targ == null)
	              {
	                TurtleChat.this.sendErrorMessage(cs, "Hmm... It appears that player isn't online!");
	                return false;
	              }
	              // Uses the same Player object that the mute command adds.
	              TurtleChat.this.pl.mute.remove(targ);
	              playa.sendMessage(ChatColor.GOLD + "You've unmuted " + ChatColor.AQUA + targ.getDisplayName());
	              targ.sendMessage(ChatColor.AQUA + "Alright. You're unmuted now." + ChatColor.RED + " BEHAVE!!");
	            }
	          }
	          // Checked separately from the branch above so that a player lacking the permission
	          // gets this message.
	          if ((cl.equalsIgnoreCase("unmute")) && (!playa.hasPermission("turtlechat.mute")))
	          {
	        	  TurtleChat.this.sendErrorMessage(cs, "You must have turtlechat.mute permission to complete this action!");
	          }
	        }
	        else if ((cl.equalsIgnoreCase("unmute")) && (cs.hasPermission("turtlechat.mute")))
	        {
	          if (args.length == 0)
	          {
	        	  TurtleChat.this.sendErrorMessage(cs, "You need someone to unmute!");
	          }
	          if (args.length == 1)
	          {
	            Player targ = cs.getServer().getPlayer(args[0]);
	            if (targ == null)
	            {
	              TurtleChat.this.sendErrorMessage(cs, "Hmm... It appears that player isn't online!");
	              return false;
	            }
	            TurtleChat.this.pl.mute.remove(targ);
	            cs.sendMessage(ChatColor.GOLD + "You've unmuted " + ChatColor.AQUA + targ.getDisplayName());
	            targ.sendMessage(ChatColor.AQUA + "You're unmuted now." + ChatColor.RED + " BEHAVE!!");
	          }
	        }
	        return false;
	      }
	    });
	    // Mirrors unmute but adds the target to the listener's mute collection; the sender and the
	    // target must both be online players resolved by name.
	    getCommand("mute").setExecutor(new CommandExecutor()
	    {
	      public boolean onCommand(CommandSender cs, Command c, String cl, String[] args)
	      {
	        if ((cs instanceof Player))
	        {
	          Player playa = (Player)cs;
	          if ((cl.equalsIgnoreCase("mute")) && (playa.hasPermission("turtlechat.mute")))
	          {
	            if (args.length == 0)
	            {
	              TurtleChat.this.sendErrorMessage(cs, "You need someone to mute!");
	            }
	            if (args.length == 1)
	            {
	              Player targ = playa.getServer().getPlayer(args[0]);
	              if (targ == null)
	              {
	                TurtleChat.this.sendErrorMessage(cs, "Hmm... It appears that player isn't online!");
	                return false;
	              }
	              TurtleChat.this.pl.mute.add(targ);
	              playa.sendMessage(ChatColor.GOLD + "You've muted " + ChatColor.AQUA + targ.getDisplayName());
	              targ.sendMessage(ChatColor.AQUA + "Ziiiiiip. You're muted now!");
	            }
	          }
	          if ((cl.equalsIgnoreCase("mute")) && (!playa.hasPermission("turtlechat.mute")))
	          {
	        	  TurtleChat.this.sendErrorMessage(cs, "You must have turtlechat.mute permission to complete this action!");
	          }
	        }
	        else if ((cl.equalsIgnoreCase("mute")) && (cs.hasPermission("turtlechat.mute")))
	        {
	          if (args.length == 0)
	          {
	        	  TurtleChat.this.sendErrorMessage(cs, "You must specify a player to mute!");
	          }
	          if (args.length == 1)
	          {
	            Player targ = cs.getServer().getPlayer(args[0]);
	            if (targ == null)
	            {
	              TurtleChat.this.sendErrorMessage(cs, "Hmm... It appears that player isn't online!");
	              return false;
	            }
	            TurtleChat.this.pl.mute.add(targ);
	            cs.sendMessage(ChatColor.GOLD + "You've muted " + ChatColor.AQUA + targ.getDisplayName());
	            targ.sendMessage(ChatColor.AQUA + "Ziiiiiip. You're muted now!");
	          }
	        }
	        return false;
	      }
	    });
	    // Restores full health, sets food level 20, which is the full hunger bar, and clears
	    // burning by zeroing fire ticks. Player senders with no argument heal themselves, while
	    // the console must name a target.
	    getCommand("fixup").setExecutor(new CommandExecutor()
	    {
	      public boolean onCommand(CommandSender cs, Command c, String cl, String[] args)
	      {
	        if ((cs instanceof Player))
	        {
	          Player playa = (Player)cs;
	          if ((cl.equalsIgnoreCase("fixup")) && (playa.hasPermission("turtlechat.fixup")))
	          {
	            if (args.length == 0)
	            {
	              playa.setHealth(playa.getMaxHealth());
	              playa.setFoodLevel(20);
	              playa.setFireTicks(0);
	              playa.sendMessage(ChatColor.GOLD + "You've healed yourself!");
	            }
	            if (args.length == 1)
	            {
	              Player targ = playa.getServer().getPlayer(args[0]);
	              if (targ == null)
	              {
	                TurtleChat.this.sendErrorMessage(cs, "Hmm... It appears that player isn't online!");
	                return false;
	              }
	              // The target path sets fire ticks before food; the order has no effect since the
	              // three setters are independent.
	              targ.setHealth(targ.getMaxHealth());
	              targ.setFireTicks(0);
	              targ.setFoodLevel(20);
	              playa.sendMessage(ChatColor.GOLD + "You've healed " + ChatColor.AQUA + targ.getDisplayName());
	              targ.sendMessage(ChatColor.AQUA + playa.getDisplayName() + ChatColor.GOLD + " healed you!");
	            }
	          }
	          if ((cl.equalsIgnoreCase("fixup")) && (!playa.hasPermission("turtlechat.fixup")))
	          {
	        	  TurtleChat.this.sendErrorMessage(cs, "You must have turtlechat.fixup permission to complete this action!");
	          }
	        }
	        else if ((cl.equalsIgnoreCase("fixup")) && (cs.hasPermission("turtlechat.fixup")))
	        {
	          if (args.length == 0)
	          {
	        	  TurtleChat.this.sendErrorMessage(cs, "You must specify a player to fixup!");
	          }
	          if (args.length == 1)
	          {
	            Player targ = cs.getServer().getPlayer(args[0]);
	            if (targ == null)
	            {
	              TurtleChat.this.sendErrorMessage(cs, "Hmm... It appears that player isn't online!");
	              return false;
	            }
	            targ.setHealth(targ.getMaxHealth());
	            targ.setFireTicks(0);
	            targ.setFoodLevel(20);
	            cs.sendMessage(ChatColor.GOLD + "You've healed " + ChatColor.AQUA + targ.getDisplayName());
	            // The console has no display name, so the sender's plain name is shown to the
	            // target.
	            targ.sendMessage(ChatColor.AQUA + cs.getName() + ChatColor.GOLD + " healed you!");
	          }
	        }
	        return false;
	      }
	    });
	    // Available to any sender with turtlechat.permaban. It bans the name, bans the address
	    // stored for that name in plyrs.yml when the player has joined before, kicks them if
	    // online and announces the ban to everyone.
	    getCommand("permaban").setExecutor(new CommandExecutor()
	    {
	      public boolean onCommand(CommandSender cs, Command c, String cl, String[] args)
	      {
	        if ((cl.equalsIgnoreCase("permaban")) && (cs.hasPermission("turtlechat.permaban")))
	        {
	          if (args.length == 0)
	          {
	        	  TurtleChat.this.sendErrorMessage(cs, "You need to specify a player to permaban!");
	          }
	          else if (args.length == 1)
	          {
	            // Resolving by name returns an OfflinePlayer even for names that never joined, so
	            // the name ban below always runs for one argument.
	            OfflinePlayer targ = cs.getServer().getOfflinePlayer(args[0]);
	            targ.setBanned(true);
	            if (targ.hasPlayedBefore() == true)
	            {
	              // Looks up the key "<name>.ip" in plyrs.yml, e.g. "Steve.ip" for a player named
	              // Steve, and passes that string to banIP.
	              cs.getServer().banIP(TurtleChat.this.getPlayers().getString(new StringBuilder(String.valueOf(targ.getName())).append(".ip").toString()));
	            }
	            // The cast relies on an online OfflinePlayer being a Player, so the kick only runs
	            // after isOnline is true.
	            if (targ.isOnline())
	            {
	              ((Player)targ).kickPlayer("You've been permabanned!");
	            }
	            cs.getServer().broadcastMessage(
	              new StringBuilder(String.valueOf(cs.getName())).append(ChatColor.LIGHT_PURPLE).append(" has just permabanned ").append(targ.getName()).toString());
	          }
	          else
	          {
	        	  TurtleChat.this.sendErrorMessage(cs, "Something went wrong! Try again!");
	          }
	        }
	        // Shares the label check with the branch above, so exactly one of the two branches
	        // runs for a given permission state.
	        if ((cl.equalsIgnoreCase("permaban")) && (!cs.hasPermission("turtlechat.permaban")))
	        {
	        	TurtleChat.this.sendErrorMessage(cs, "You don't have turtlechat.permaban permission to complete this action!");
	        }
	        return false;
	      }
	    });
	    // Sets the player's current world to tick 0 of the 24000-tick day. Arguments are ignored
	    // silently, and only player senders are accepted.
	    getCommand("daytime").setExecutor(new CommandExecutor()
	    {
	      public boolean onCommand(CommandSender cs, Command c, String cl, String[] args)
	      {
	        if ((cs instanceof Player))
	        {
	          Player playa = (Player)cs;
	          if ((cl.equalsIgnoreCase("daytime")) && (playa.hasPermission("turtlechat.time")))
	          {
	            if (args.length == 0)
	            {
	              playa.getWorld().setTime(0L);
	              playa.sendMessage("The time has been set to day!");
	            }
	          }
	          else
	          {
	        	  // Reached when the label does not match or the permission is missing; in the
	        	  // second case the permission message below is sent as well.
	        	  TurtleChat.this.sendErrorMessage(cs, "Something went wrong! Try again!");
	          }
	          if ((cl.equalsIgnoreCase("daytime")) && (!playa.hasPermission("turtlechat.time")))
	          {
	        	  TurtleChat.this.sendErrorMessage(cs, "You don't have turtlechat.time permission to complete this action!");
	          }
	        }
	        else
	        {
	        	TurtleChat.this.sendErrorMessage(cs, "You must be a player to use this command!");
	        }
	        return false;
	      }
	    });
	    // Same flow as daytime, setting the world to tick 15000, which falls in the night part of
	    // the day cycle.
	    getCommand("nighttime").setExecutor(new CommandExecutor()
	    {
	      public boolean onCommand(CommandSender cs, Command c, String cl, String[] args)
	      {
	        if ((cs instanceof Player))
	        {
	          Player playa = (Player)cs;
	          if ((cl.equalsIgnoreCase("nighttime")) && (playa.hasPermission("turtlechat.time")))
	          {
	            if (args.length == 0)
	            {
	              playa.getWorld().setTime(15000L);
	              playa.sendMessage("The time has been set to night");
	            }
	          }
	          else
	          {
	        	  TurtleChat.this.sendErrorMessage(cs, "Something went wrong! Try again!");
	          }
	          if ((cl.equalsIgnoreCase("nighttime")) && (!playa.hasPermission("turtlechat.time")))
	          {
	        	  TurtleChat.this.sendErrorMessage(cs, "You don't have turtlechat.time permission to complete this action!");
	          }
	        }
	        else
	        {
	        	TurtleChat.this.sendErrorMessage(cs, "You must be a player to use this command!");
	        }
	        return false;
	      }
	    });
	    // Same flow as daytime, setting the world to tick 6000, the midpoint of daylight.
	    getCommand("noon").setExecutor(new CommandExecutor()
	    {
	      public boolean onCommand(CommandSender cs, Command c, String cl, String[] args)
	      {
	        if ((cs instanceof Player))
	        {
	          Player playa = (Player)cs;
	          if ((cl.equalsIgnoreCase("noon")) && (playa.hasPermission("turtlechat.time")))
	          {
	            if (args.length == 0)
	            {
	              playa.getWorld().setTime(6000L);
	              playa.sendMessage("The time has been set to noon!");
	            }
	          }
	          else
	          {
	        	  TurtleChat.this.sendErrorMessage(cs, "Something went wrong! Try again!");
	          }
	          if ((cl.equalsIgnoreCase("noon")) && (!playa.hasPermission("turtlechat.time")))
	          {
	        	  TurtleChat.this.sendErrorMessage(cs, "You don't have turtlechat.time permission to complete this action!");
	          }
	        }
	        else
	        {
	        	TurtleChat.this.sendErrorMessage(cs, "You must be a player to use this command!");
	        }
	        return false;
	      }
	    });
	}

	/**
	 * Writes through the server's logger rather than this plugin's own logger, prefixing each
	 * message with "[TurtleChat] ".
	 */
	public void log(Level level, String msg)
	{
		getServer().getLogger().log(level, "[TurtleChat] " + msg);
	}

	/**
	 * Reads the CheckForUpdates key, so a missing key disables the version check.
	 */
	public boolean autoUpdateCheck()
	{
		return getConfig().getBoolean("CheckForUpdates");
	}

	/**
	 * Renders as a dark red "Error: " label followed by the reason in dark aqua.
	 */
	public void sendErrorMessage(CommandSender cmds, String reason)
	{
		cmds.sendMessage(ChatColor.DARK_RED + "Error: " + ChatColor.DARK_AQUA + reason);
	}

	public void onDisable()
	{
		PluginDescriptionFile pd = this.getDescription();
		this.logger.info(pd.getName() + " Disabled");
	}

	
	/**
	 * Loaded lazily by getPlayers and replaced on every reloadPlayers; null means it has not been
	 * read yet.
	 */
	private FileConfiguration playersConfig = null;
	/**
	 * Resolved on first use by reloadPlayers or saveDefaultPlayers and then reused, so both always
	 * point at the same plyrs.yml in the data folder.
	 */
	private File playersFile = null;
	public File dataFolder = getDataFolder();
	
	/**
	 * Re-reads plyrs.yml from disk, which gives an empty configuration when the file is absent. It
	 * then attaches the jar's bundled plyrs.yml as defaults, so keys missing on disk fall back to
	 * the bundled values.
	 */
	public void reloadPlayers()
	{
		if (this.playersFile == null)
		{
			this.playersFile = new File(dataFolder, "plyrs.yml");
		}
	    this.playersConfig = YamlConfiguration.loadConfiguration(this.playersFile);
	    InputStream is = getResource("plyrs.yml");
	    if (is != null)
	    {
	    	YamlConfiguration yc = YamlConfiguration.loadConfiguration(is);
	    	this.playersConfig.setDefaults(yc);
	    }
	}
	
	/**
	 * Returns the cached configuration, loading it on the first call. Callers therefore share one
	 * in-memory object, and edits stay unsaved until savePlayers runs.
	 */
	public FileConfiguration getPlayers()
	{
		if (this.playersConfig == null)
		{
			reloadPlayers();
		}
	    return this.playersConfig;
	}
	
	/**
	 * Does nothing before the players file has been loaded, so nothing is written unless
	 * getPlayers or reloadPlayers ran first. A write failure is logged as severe without its
	 * exception and is not rethrown.
	 */
	public void savePlayers()
	{
	    if ((this.playersConfig == null) || (this.playersFile == null))
	    {
	    	return;
	    }
	    try
	    {
	    	getPlayers().save(this.playersFile);
	    }
	    catch (IOException e)
	    {
	    	getLogger().log(Level.SEVERE, "Could not save plyrs.yml!");
	    }
	}
	
	/**
	 * Copies the bundled plyrs.yml into the data folder only when no file is there. Passing false
	 * to saveResource keeps an existing file untouched.
	 */
	public void saveDefaultPlayers()
	{
		if (this.playersFile == null)
		{
			this.playersFile = new File(dataFolder, "plyrs.yml");
		}
	    if (!this.playersFile.exists())
	    {
	    	saveResource("plyrs.yml", false);
	    }
	}
}
