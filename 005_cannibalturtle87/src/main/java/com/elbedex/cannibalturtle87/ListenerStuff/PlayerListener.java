/*
 * Replaces normal chat with the listener's own delivery. Each chat event is cancelled, and the
 * text is re-sent as a shout, a question or a normal line, chosen by a leading "!" or "?". Normal
 * lines reach only a square around the sender unless the sender holds turtlechat.opDistance.
 * Before sending, entries from the comma-separated "blacklist" config value are censored on a
 * first offense and cause a kick on a repeat, tracked through the shared warned list. Joins record
 * each player's name and socket address in the plugin's player data.
 */
package com.elbedex.cannibalturtle87.ListenerStuff;

import com.elbedex.cannibalturtle87.TurtleChat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerListener implements Listener {
	
	TurtleChat tc;
	public boolean chatRange;
	/**
	 * Prefix markers: index 0 selects shouts and index 1 questions in onPlayerChat, so their order
	 * matters.
	 */
	String[] chars = new String[]{"!","?"};
	/**
	 * Half the side of the square checked in normalMsg, applied separately to X and Z; height is
	 * ignored.
	 */
	public double range;
	/**
	 * Each holds a ChatColor constant name passed to ChatColor.valueOf, so a value that is not an
	 * exact constant name makes sending throw IllegalArgumentException.
	 */
	public String shoutColor, shoutOpColor, questionColor, questionOpColor, color, opColor;
	public List<Player> mute = new CopyOnWriteArrayList<Player>(); //chat events come on their own threads
	/**
	 * Players who have already had a blacklisted word censored; another match from a listed player
	 * schedules a kick instead.
	 */
	public List<Player> warned = new CopyOnWriteArrayList<Player>();
	public PlayerListener(TurtleChat turtlechat){
		this.tc = turtlechat;
	}
	/**
	 * First join creates the name section and its ip child and saves them; every join then
	 * overwrites ip with the socket address string, which includes the port, and saves and reloads
	 * again.
	 */
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e){
		Player playa = e.getPlayer();
		if(!tc.getPlayers().contains(playa.getName())){
		tc.getPlayers().createSection(playa.getName());
		tc.getPlayers().createSection(playa.getName() + ".ip");
		tc.savePlayers();
		tc.reloadPlayers();}
		tc.getPlayers().set(playa.getName() + ".ip", playa.getAddress().toString());
		tc.savePlayers();
		tc.reloadPlayers();
	}
	/**
	 * Sends to every player in p with no range check, in bold; the header is red for
	 * turtlechat.opColor holders and blue otherwise.
	 */
	private void shoutMsg(Player playa, Player[] p, String msg){
		if(playa.hasPermission("turtlechat.opColor")){
			for(int i = 0;i < p.length;i++){
				p[i].sendMessage(ChatColor.RED + "<" + playa.getDisplayName() + ChatColor.RED + ">" + ChatColor.valueOf(this.shoutOpColor) + ChatColor.BOLD + " " + msg);
			}
		}
		else if(!playa.hasPermission("turtlechat.opColor")){
			for(int i = 0;i < p.length;i++){
				p[i].sendMessage(ChatColor.BLUE + "<" + playa.getDisplayName() + ChatColor.BLUE + ">" + ChatColor.valueOf(this.shoutColor) + ChatColor.BOLD + " " + msg);
			}
		}
	}
	/**
	 * Same shape as shoutMsg but italic, with gold or light purple headers.
	 */
	private void questionMsg(Player playa, Player[] p, String msg){
		if(playa.hasPermission("turtlechat.opColor")){
			for(int i = 0;i < p.length;i++){
				p[i].sendMessage(ChatColor.GOLD + "<" + playa.getDisplayName() + ChatColor.GOLD + ">" + ChatColor.valueOf(this.questionOpColor) + ChatColor.ITALIC + " " + msg);
			}
		}
		else if(!playa.hasPermission("turtlechat.opColor")){
			for(int i = 0;i < p.length;i++){
				p[i].sendMessage(ChatColor.LIGHT_PURPLE + "<" + playa.getDisplayName() + ChatColor.LIGHT_PURPLE + ">" + ChatColor.valueOf(this.questionColor) + ChatColor.ITALIC + " " + msg);
			}
		}
	}
	/**
	 * opColor picks the colour pair and opDistance skips the range check, giving four branches.
	 */
	private void normalMsg(Player playa, Player[] p, String msg){
		if(playa.hasPermission("turtlechat.opColor")){
			if(playa.hasPermission("turtlechat.opDistance")){
				for(int i = 0;i < p.length;i++){
					p[i].sendMessage(ChatColor.WHITE + "<" + playa.getDisplayName() + ChatColor.WHITE + ">" + ChatColor.valueOf(this.opColor) + " " + msg);
				}
			}
			else if(!playa.hasPermission("turtlechat.opDistance")){
				for(int i = 0;i < p.length;i++){
					// Passes when in the same world with both X and Z within range; with range 50
					// and the sender at x=100, recipients at x=50 through 150 pass, and the sender
					// always does.
					if(p[i].getWorld().equals(playa.getWorld()) && p[i].getLocation().getX() <= playa.getLocation().getX() + this.range && p[i].getLocation().getX() >= playa.getLocation().getX() - this.range && p[i].getLocation().getZ() <= playa.getLocation().getZ() + this.range && p[i].getLocation().getZ() >= playa.getLocation().getZ() - this.range){
						p[i].sendMessage(ChatColor.RED + "<" + playa.getDisplayName() + ChatColor.RED + ">" + ChatColor.valueOf(opColor) + " " + msg);
					}

				}
			}
		}
		else if(!playa.hasPermission("turtlechat.opColor")){
			if(playa.hasPermission("turtlechat.opDistance")){
				for(int i = 0;i < p.length;i++){
					p[i].sendMessage(ChatColor.AQUA + "<" + playa.getDisplayName() + ChatColor.AQUA + ">" + ChatColor.valueOf(this.color) + " " + msg);
				}
			}
			else if(!playa.hasPermission("turtlechat.opDistance")){
					for(int i = 0;i < p.length;i++){
						if(p[i].getWorld().equals(playa.getWorld()) && p[i].getLocation().getX() <= playa.getLocation().getX() + this.range && p[i].getLocation().getX() >= playa.getLocation().getX() - this.range && p[i].getLocation().getZ() <= playa.getLocation().getZ() + this.range && p[i].getLocation().getZ() >= playa.getLocation().getZ() - this.range){
							p[i].sendMessage(ChatColor.AQUA + "<" + playa.getDisplayName() + ChatColor.AQUA + ">" + ChatColor.valueOf(color) + " " + msg);
						}
					}
			}
		}
	}
	/**
	 * True when str begins with either marker; keeps prefixed text out of normalMsg.
	 */
	public boolean containsChar(String str){
		boolean ret = false;
		for(int i =0; i < chars.length; i++){
			if(str.startsWith(chars[i])){
				ret = true;
				break;
			}
		}
		return ret;
	}
	/**
	 * True for an empty message or one that is exactly a marker, which onPlayerChat treats as
	 * nothing to say.
	 */
	public boolean isOnlyChar(String str){
		boolean ret = false;
		for(int i =0; i < chars.length; i++){
			if(str.equals(chars[i]) || str.equals("")){
				ret = true;
				break;
			}
		}
		return ret;
	}
	@EventHandler
	public void onPlayerChat(AsyncPlayerChatEvent e){
		Player playa = e.getPlayer();

		// One snapshot of online players; every send method picks recipients from it.
		Player[] p = playa.getServer().getOnlinePlayers();
		if(mute.contains(playa)){
			playa.sendMessage(ChatColor.GREEN + "You're muted. Good luck talking!");
		}
		String msg = e.getMessage();
		boolean canTalk = !mute.contains(playa) && !isOnlyChar(msg);
		// Spaces are stripped before splitting, so "a, b" yields a and b.
		String wordBlacklist[] = tc.getConfig().getString("blacklist").replaceAll(" ", "").split(",");
		String words[];
		if(msg.contains(" ")){
			words = msg.split(" ");
		}else{
			words = new String[]{msg};
		}
		boolean warnedBefore = warned.contains(playa);
		for(int i = 0;i < wordBlacklist.length;i++){
			for(int j = 0;j < words.length;j++){
				// contains plus equal length means the word equals the entry exactly.
				if(words[j].contains(wordBlacklist[i])){
					if(words[j].length() == wordBlacklist[i].length()){
						// warnedBefore is read once before the loops, so on a first offense every
						// listed word in this message is censored while the warning is sent once.
						if(!warnedBefore){
							// The lookarounds match the entry only between spaces or string ends;
							// entry bad turns "bad badge" into "[CENSORED] badge".
							msg = msg.replaceAll("(?<![^ ])" + Pattern.quote(wordBlacklist[i]) + "(?![^ ])", "[CENSORED]");
							if(!warned.contains(playa)){
							playa.sendMessage(ChatColor.DARK_RED + "No more swearing!!");
							warned.add(playa);
							playa.getServer().getLogger().log(Level.WARNING, playa.getName() + " has used an unpermitted word!");
							}
							// Stops scanning words for this entry; later entries are still
							// checked.
							break;
						}else{
							//the kick runs on the main thread, and the message is not sent
							Bukkit.getScheduler().runTask(tc, new Runnable(){
								public void run(){
							playa.getServer().broadcastMessage(ChatColor.DARK_RED + playa.getName() + " has been kicked for swearing!");
							playa.kickPlayer("Don't swear anymore!");
								}
							});
							// Blocks delivery and logging of this message.
							canTalk = false;
							break;
						}
					}
				}
			}
		}
		if(msg.startsWith(chars[0]) && canTalk){
			// replaceFirst drops only the leading marker, so "!hi!" is shouted as "hi!".
			shoutMsg(playa, p, msg.replaceFirst(Pattern.quote(chars[0]), ""));
		} else if(msg.startsWith(chars[1]) && canTalk){
			questionMsg(playa, p, msg.replaceFirst(Pattern.quote(chars[1]), ""));
		}else if(!containsChar(msg) && canTalk){
			normalMsg(playa, p, msg);
		}
		if(canTalk){
			// Logs the original text, before any censoring.
			playa.getServer().getLogger().log(Level.INFO, playa.getName() + ": " + e.getMessage());
		}
		// Always cancelled so the server's own chat broadcast never runs; players see only what
		// the sends above delivered.
		e.setCancelled(true);
	}

}
