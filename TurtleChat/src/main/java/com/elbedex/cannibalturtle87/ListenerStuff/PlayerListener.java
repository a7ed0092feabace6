/*
 * Handles player events for a chat plugin. On join it records the player's address in the players
 * config. On chat, a sender outside any party is checked for mute, a bare prefix and blacklisted
 * words, and the message is then shouted, asked or said by range. A party member's text goes to
 * the party and to outside watchers with a permission. Both paths cancel the event, so the
 * server's own chat line is not sent. On quit a party host disbands the party and any other member
 * just leaves.
 */
package com.elbedex.cannibalturtle87.ListenerStuff;

import com.elbedex.cannibalturtle87.Party;
import com.elbedex.cannibalturtle87.TurtleChat;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {
	TurtleChat tc;
	public boolean chatRange;
	
	/**
	 * Index 0 marks a shout and index 1 a question; onPlayerChat relies on this order.
	 */
	String[] chars = new String[] { "!", "?" };
	
	/**
	 * Half-width, in blocks, of the square on X and Z that a normal message reaches.
	 */
	public double range;
	/**
	 * The colour fields must hold ChatColor constant names, because ChatColor.valueOf throws
	 * IllegalArgumentException on any other text.
	 */
	public String shoutColor;
	public String shoutOpColor;
	public String questionColor;
	public String questionOpColor;
	public String color;
	public String opColor;
	public ArrayList<Player> mute = new ArrayList<Player>();
	/**
	 * A player already listed here who uses a blacklisted word again is kicked.
	 */
	public ArrayList<Player> warned = new ArrayList<Player>();
	
	
	
	public PlayerListener(TurtleChat turtlechat) {
		tc = turtlechat;
	}
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e){
		Player playa = e.getPlayer();
		if(tc.getPlayers().contains(playa.getName()) && tc.getPlayers().contains(playa.getName() + ".ip")){
		}else{
			tc.getPlayers().createSection(playa.getName());
			tc.getPlayers().createSection(playa.getName() + ".ip");
			tc.savePlayers();
			tc.reloadPlayers();
		}
		tc.getPlayers().set(playa.getName() + ".ip", playa.getAddress().toString());
		tc.savePlayers();
		tc.reloadPlayers();
	}
	
	/**
	 * Bold text to every recipient given; opColor holders get red brackets and shoutOpColor,
	 * others blue and shoutColor.
	 */
	private void shoutMsg(Player playa, Player[] p, String msg){
		if (playa.hasPermission("turtlechat.opColor")){
			for (Player recipient : p) {
				recipient.sendMessage(ChatColor.RED + "<" + playa.getDisplayName() + ChatColor.RED + ">" + ChatColor.valueOf(shoutOpColor) + ChatColor.BOLD + " " + msg);
			}
		}else if (!playa.hasPermission("turtlechat.opColor")){
			for (Player recipient : p) {
				recipient.sendMessage(ChatColor.BLUE + "<" + playa.getDisplayName() + ChatColor.BLUE + ">" + ChatColor.valueOf(shoutColor) + ChatColor.BOLD + " " + msg);
			}
		}
		
	}
	
	/**
	 * The same as shoutMsg, but italic, with gold or light purple brackets and the question
	 * colours.
	 */
	private void questionMsg(Player playa, Player[] p, String msg){
		if (playa.hasPermission("turtlechat.opColor")){
			for (Player recipient : p) {
				recipient.sendMessage(ChatColor.GOLD + "<" + playa.getDisplayName() + ChatColor.GOLD + ">" + ChatColor.valueOf(questionOpColor) + ChatColor.ITALIC + " " + msg);
			}
		}else if (!playa.hasPermission("turtlechat.opColor")){
			for (Player recipient : p) {
				recipient.sendMessage(ChatColor.LIGHT_PURPLE + "<" + playa.getDisplayName() + ChatColor.LIGHT_PURPLE + ">" + ChatColor.valueOf(questionColor) + ChatColor.ITALIC + " " + msg);
			}
		}
		
	}
	
	@SuppressWarnings("deprecation")
	private void normalMsg(Player playa, Player[] p, String msg){
		if (playa.hasPermission("turtlechat.opColor")){
			if(playa.hasPermission("turtlechat.opDistance")){
				for (Player recipient : p) {
					recipient.sendMessage(ChatColor.WHITE + "<" + playa.getDisplayName() + ChatColor.WHITE + ">" + ChatColor.valueOf(opColor) + " " + msg);
				}
			}else if(!playa.hasPermission("turtlechat.opDistance")){
				for (Player recipient : p) {
					if (recipient.getWorld().equals(playa.getWorld()) && recipient.getLocation().getX() <= (playa.getLocation().getX() + range) && recipient.getLocation().getX() >= (playa.getLocation().getX() - range)
							&& recipient.getLocation().getZ() <= (playa.getLocation().getZ() + range) && recipient.getLocation().getZ() >= (playa.getLocation().getZ() - range)) {
						recipient.sendMessage(ChatColor.RED + "<" + playa.getDisplayName() + ChatColor.RED + ">" + ChatColor.valueOf(opColor) + " " + msg);
					}
				}
			}
		}else if (!playa.hasPermission("turtlechat.opColor")){
			if(playa.hasPermission("turtlechat.opDistance")){
				for (Player recipient : p) {
					recipient.sendMessage(ChatColor.AQUA + "<" + playa.getDisplayName() + ChatColor.AQUA + ">" + ChatColor.valueOf(color) + " " + msg);
				}
			}else if(!playa.hasPermission("turtlechat.opDistance")){
				for (Player recipient : p) {
					if (recipient.getWorld().equals(playa.getWorld()) && (recipient.getLocation().getX() <= (playa.getLocation().getX() + range)) && (recipient.getLocation().getX() >= (playa.getLocation().getX() - range))
							&& (recipient.getLocation().getZ() <= (playa.getLocation().getZ() + range)) && (recipient.getLocation().getZ() >= (playa.getLocation().getZ() - range))) {
						recipient.sendMessage(ChatColor.AQUA + "<" + playa.getDisplayName() + ChatColor.AQUA + ">" + ChatColor.valueOf(color) + " " + msg);
					}
				}
			}
		}
		
	}
	
	/**
	 * Checks only the start of the string, so "a!" gives false.
	 */
	public boolean containsChar(String str) {
        boolean ret = false;
        for (String ch : chars) {
        	if (str.startsWith(ch)) {
        		ret = true;
        		break;
        	}
        }
        return ret;
	}
	
	/**
	 * True for exactly "!", "?" or an empty message, so a bare prefix is never sent.
	 */
	public boolean isOnlyChar(String str) {
		boolean ret = false;
		for(String ch : chars){
			if (str.equals(ch) || str.equals("")) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	@EventHandler
	public void onPlayerChat(AsyncPlayerChatEvent e) {
		Player playa = e.getPlayer();
		if(!Party.isInParty(playa)) {
			ArrayList<Player> onlinePlayers = new ArrayList<Player>();
			for(Player p : playa.getServer().getOnlinePlayers()) {
				if (!Party.isInParty(p)) {
					onlinePlayers.add(p);
				}
			}
			
			if(mute.contains(playa))
				playa.sendMessage(ChatColor.GREEN + "You're muted. Good luck talking!");
			
			String msg = e.getMessage();
			boolean canTalk = false;
			if(!mute.contains(playa) && !isOnlyChar(msg))
				canTalk = true;
			else 
				canTalk = false;
			
			String blacklist = tc.getConfig().getString("blacklist");
			// Spaces are stripped before the split, so "foo, bar" gives foo and bar; an empty
			// setting gives one empty entry, which is skipped below.
			String [] wordBlacklist = blacklist.replaceAll(" ", "").split(",");
			String[] words;
			if (msg.contains(" ")) {
				words = msg.split(" ");
			} else {
				words = new String[] { msg };
			}
			// Taken once before the loop, so a first message with several banned words censors
			// them all and warns, without a kick.
			boolean warnedBefore = warned.contains(playa);
			for (String swear : wordBlacklist) {
				if (swear.isEmpty())
					continue;
				for (String word : words) {
					// Together these tests mean the word equals the entry exactly and
					// case-sensitively, so "foo!" does not match "foo".
					if (word.contains(swear) && word.length() == swear.length()) {
						// first offence censors and warns, a repeat offence kicks and is not sent
						if(!warnedBefore) {
						msg = msg.replaceAll("(?<![^ ])" + Pattern.quote(swear) + "(?![^ ])", "[CENSORED]"); //the whole word only
						if(!warned.contains(playa)) { //one warning for the whole message
						playa.sendMessage(ChatColor.DARK_RED + "No more swearing!!");
						warned.add(playa);
						playa.getServer().getLogger().log(Level.WARNING, "{0} has used an unpermitted word!", playa.getName());
						}
						} else {
							// The kick runs as a task on the main server thread, since this chat
							// event is handled asynchronously.
							Bukkit.getScheduler().runTask(tc, new Runnable() {
						            @Override
						            public void run() {
						            	playa.getServer().broadcastMessage(ChatColor.DARK_RED + playa.getName() + " has been kicked for swearing!");
						            	playa.kickPlayer("Don't swear anymore!");
						            }
						         });
							canTalk = false;
						}
						// replaceAll has already censored every occurrence, so the other words
						// need no check for this entry.
						break;
					}
				}
			}
			Player[] online = new Player[0];
			// A shout goes to every online player, party members included; questions and normal
			// text reach only players outside a party. Pattern.quote is needed because "?" is a
			// regex symbol; "!hello" becomes "hello".
			if (msg.startsWith(chars[0]) && canTalk) {
				shoutMsg(playa, playa.getServer().getOnlinePlayers().toArray(online), msg.replaceFirst(Pattern.quote(chars[0]), ""));
			}else if (msg.startsWith(chars[1]) && canTalk) {
				questionMsg(playa, onlinePlayers.toArray(online), msg.replaceFirst(Pattern.quote(chars[1]), ""));
			}else if(!containsChar(msg) && canTalk){
				normalMsg(playa, onlinePlayers.toArray(online), msg);
			}
			if(canTalk && tc.getConfig().getBoolean("logChat")) {
				// The log uses the text as the player typed it, not the censored msg.
				playa.getServer().getLogger().log(Level.INFO, "{0}: {1}", new Object[] { playa.getName(), e.getMessage() });
			}
			e.setCancelled(true);
		}
	// Party text skips the blacklist and prefixes and is sent in plain form to each party member.
	if(Party.isInParty(playa)) {
		if (!mute.contains(playa)) {
			Party playaParty = Party.getParty(playa);
			for (Player p : playaParty.getPlayers())
				p.sendMessage(playa.getName() + ": " + e.getMessage());
			for (Player p : playa.getServer().getOnlinePlayers()) {
				// Watchers in the sender's own party are skipped, since the loop above has already
				// sent them the message.
				if (p.hasPermission("turtlechat.seePartyChat") && !playaParty.hasPlayer(p)) {
					
					p.sendMessage(ChatColor.GRAY + "[Party-Chat] " + ChatColor.WHITE + playa.getName() + ": " + e.getMessage());
				}
			}
			if(tc.getConfig().getBoolean("logPartyChat"))
				playa.getServer().getLogger().log(Level.INFO, "[Party-Chat] {0}: {1}", new Object[] { playa.getName(), e.getMessage() });
		}else{
			playa.sendMessage(ChatColor.GREEN + "You're muted. Good luck talking!");
		}
		e.setCancelled(true);
		
		}
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent e) {
		Player playa = e.getPlayer();
		
		if (Party.isInParty(playa)) {
			Party p = Party.getParty(playa);
			
			if (p.isHost(playa))
				Party.getParty(playa).disband(playa);
			else
				p.removePlayer(playa);
		}
	}
}
