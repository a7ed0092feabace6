package com.elbedex.cannibalturtle87.ListenerStuff;

import com.elbedex.cannibalturtle87.TurtleChat;
import com.elbedex.cannibalturtle87.UpdateChecker.UpdateChecker;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Replaces the server's chat with prefix-based shout, question and ranged normal messages, and
 * tells permitted players about updates on join.
 */
public class PlayerListener implements Listener
{
	
	TurtleChat tc;
	
	//Booleans. False until set.
	public boolean update;
	public boolean chatRange;
	
	//Prefixes that mark a shout, a question and a normal message respectively.
	String[] chars = {
			"!",
			"?",
			""
	};
	
	//Distance between two places to determine enabling chat. 0.0 until set.
	public double range;
	
	//Message color names. Null until set.
	public String shoutColor, shoutOpColor, questionColor, questionOpColor, color, opColor;
	
	//The ArrayList of players who are muted. Blank for now.
	public ArrayList<Player> mute = new ArrayList<Player>();
	
	public PlayerListener (TurtleChat turtlechat)
	{
		this.tc = turtlechat;
	}
	
	//When a player joins, run a few checks if they should be notified of an update.
	@EventHandler
	public void onPlayerJoin (PlayerJoinEvent e)
	{
		Player playa = e.getPlayer();
		//Is updateChecker enabled, and does the player has the permission to get the message?
		if (update == true && playa.hasPermission("turtlechat.receiveUpdateNotice")){
			try {
				//Try to get current and latest version.
				double currentVersion = Double.parseDouble(tc.getDescription().getVersion());
				double latestVersion = Double.parseDouble(UpdateChecker.getVersion());
				//If there's a newer one, then print a notification
				if (latestVersion > currentVersion)
				{
					playa.sendMessage(ChatColor.BLUE + "TurtleChat is out of date! Update at BukkitDev!");
				}
			}
			
			//If a version can't be read or parsed, skip the notice.
			catch (Exception ex)
			{
				return;
			}
		}
	}
	
	//Shout Message
	private void shoutMsg(Player playa, Player[] p, String msg)
	{
		// Shouts go to every online player with no range limit. The opColor permission only picks
		// the color pair.
		if (playa.hasPermission("turtlechat.opColor"))
		{	
			for (int i = 0; i < p.length; i++)
			{
				// The color fields must hold a ChatColor constant name such as "RED". valueOf
				// fails on any other name or on null.
				p[i].sendMessage(ChatColor.RED + "<" + playa.getDisplayName() + ChatColor.RED
						+ ">" + ChatColor.valueOf(shoutOpColor) + ChatColor.BOLD + " " + msg);
			}
			return;
		}
		else if (!playa.hasPermission("turtlechat.opColor"))
		{	
			for (int i = 0; i < p.length; i++)
			{
				p[i].sendMessage(ChatColor.BLUE + "<" + playa.getDisplayName() + ChatColor.BLUE
				+ ">" + ChatColor.valueOf(shoutColor) + ChatColor.BOLD + " " + msg);
			}
			return;
		}
	}
	
	//Question Message
	private void questionMsg(Player playa, Player[] p, String msg)
	{
		if (playa.hasPermission("turtlechat.opColor"))
		{	
			for (int i = 0; i < p.length; i++)
			{
				p[i].sendMessage(ChatColor.GOLD + "<" + playa.getDisplayName() + ChatColor.GOLD + ">"
						+ ChatColor.valueOf(questionOpColor) + ChatColor.ITALIC + " " + msg);
			}
			return;
		}
		else if (!playa.hasPermission("turtlechat.opColor"))
		{	
			for (int i = 0; i < p.length; i++)
			{
				p[i].sendMessage(ChatColor.LIGHT_PURPLE + "<" + playa.getDisplayName() + ChatColor.LIGHT_PURPLE + ">"
						+ ChatColor.valueOf(questionColor) + ChatColor.ITALIC + " " + msg);
			}
			return;
		}
	}
	
	//Normal Message
	private void normalMsg(Player playa, Player[] p, String msg)
	{
		//Test for permission to determine color the user's text. Then test for permission to determine
		//if the player will use distance chat or interdimensional chat.
		if (playa.hasPermission("turtlechat.opColor"))
		{
			if (playa.hasPermission("turtlechat.opDistance"))
			{
				for (int i = 0; i < p.length; i++)
				{
					p[i].sendMessage(ChatColor.WHITE + "<" + playa.getDisplayName() + ChatColor.WHITE
							+ ">" + ChatColor.valueOf(opColor) + " " + msg);
				}
				return;
			}
			else if (!playa.hasPermission("turtlechat.opDistance"))
			{
				for (int i = 0; i < p.length; i++)
				{
					// The range test is a square on X and Z in the sender's world, and height is
					// ignored. With range 50 and the sender at x=100, z=0, receivers need x in
					// 50..150 and z in -50..50. The sender always passes.
					if (p[i].getWorld().equals(playa.getWorld()) && p[i].getLocation().getX() <= playa.getLocation().getX() + range
							&& p[i].getLocation().getX() >= playa.getLocation().getX() - range 
							&& p[i].getLocation().getZ() <= playa.getLocation().getZ() + range
							&& p[i].getLocation().getZ() >= playa.getLocation().getZ() - range)
					{
						p[i].sendMessage(ChatColor.RED + "<" + playa.getDisplayName() + ChatColor.RED
								+ ">" + ChatColor.valueOf(opColor) + " " + msg);
					}
				}
				return;
			}
		}
		else if (!playa.hasPermission("turtlechat.opColor"))
		{
			if (playa.hasPermission("turtlechat.opDistance"))
			{
				for (int i = 0; i < p.length; i++)
				{
					p[i].sendMessage(ChatColor.AQUA + "<" + playa.getDisplayName() + ChatColor.AQUA + ">"
							+ ChatColor.valueOf(color) + " " + msg);
				}
				return;
			}
			else if (!playa.hasPermission("turtlechat.opDistance"))
			{
				for (int i = 0; i < p.length; i++)
				{
					if (p[i].getWorld().equals(playa.getWorld()) && p[i].getLocation().getX() <= playa.getLocation().getX() + range
							&& p[i].getLocation().getX() >= playa.getLocation().getX() - range 
							&& p[i].getLocation().getZ() <= playa.getLocation().getZ() + range
							&& p[i].getLocation().getZ() >= playa.getLocation().getZ() - range)
					{
						p[i].sendMessage(ChatColor.AQUA + "<" + playa.getDisplayName() + ChatColor.AQUA + ">"
								+ ChatColor.valueOf(color) + " " + msg);
					}
				}
				return;
			}
		}
	}
	
	
	@EventHandler
	public void onPlayerChat (AsyncPlayerChatEvent e)
	{
		//Grab the chatting player and store the sender and receiver in objects
		Player playa = e.getPlayer();
		Player[] p = playa.getServer().getOnlinePlayers();
		
		if (mute.contains(playa))
		{
			playa.sendMessage(ChatColor.GREEN + "You're muted. Good luck talking!");
		}
		
		//If they aren't muted and what they chat begins with ! and is longer than just the !, let them shout
		//and likewise with the question mark. If they don't fit in any condition above, then it's normal chat.
		boolean canTalk = !(mute.contains(playa));
		
		if (e.getMessage().startsWith(chars[0]) && canTalk == true && !(e.getMessage().equals(chars[0])))
		{
			// replaceFirst reads its first argument as a regex, and a bare "?" is not a valid
			// pattern, so the prefix is quoted. "!hi there" is sent as "hi there".
			shoutMsg(playa, p, e.getMessage().replaceFirst(Pattern.quote(chars[0]), ""));
		}
				
		else if (e.getMessage().startsWith(chars[1]) && canTalk == true && !(e.getMessage().equals(chars[1])))
		{
			questionMsg(playa, p, e.getMessage().replaceFirst(Pattern.quote(chars[1]), ""));
		}
			
		else if (e.getMessage().startsWith(chars[2]) && canTalk == true && !(e.getMessage().equals(chars[2])) & !(e.getMessage().equals(chars[0])) & !(e.getMessage().equals(chars[1])))
		{
			normalMsg(playa, p, e.getMessage());
		}
		
		//Put it in console too for good measure, check if they're muted and if the message is apropriate
		if (canTalk == true && !(e.getMessage().equals(chars[0])) && !(e.getMessage().equals(chars[1])) && !(e.getMessage().equals(chars[2])))
		{
			playa.getServer().getLogger().log(Level.INFO, playa.getName() + ": " + e.getMessage());
		}
		
		//Cancel the event so we don't have two messages being sent out
		e.setCancelled(true);
	}

}
