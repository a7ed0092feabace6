/*
 * Handles player joins and chat. On join, an operator may be told that a newer version exists.
 * Each chat message is replaced by the handler's own formatted broadcast. The chat handler picks
 * one of three styles from the first character ('!' shout, '?' question, otherwise normal). It
 * uses the operator or ordinary color flags depending on op status or the turtlechat.opColor
 * permission, and sends one copy per enabled flag to every online player, or only to nearby
 * players for ordinary normal chat with chatRange on. After each message a waitforcooldown thread
 * counts five seconds down and then removes the player from the shared cooldown list, which the
 * chat thread reads to block messages and report the wait.
 */
package com.elbedex.cannibalturtle87.ListenerStuff;

import com.elbedex.cannibalturtle87.TurtleChat;
import com.elbedex.cannibalturtle87.UpdateChecker.UpdateChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerListener  implements Listener {
	
	public static TurtleChat tc;
	public static int wait = 0;
	public static UpdateChecker UC;
	public int cooldown_time;
	/**
	 * update turns on the join version notice, and chatRange limits ordinary normal chat to range.
	 * The color flags set the text color of normal chat for ordinary players (red to green) and
	 * for operators (op prefix). Each true flag sends one more copy of the message, so several
	 * true flags repeat it and none sends nothing.
	 */
	public boolean update, chatRange, red, aqua, gold, yellow, green, opRed, opAqua, opGold, opYellow, opGreen;
	/**
	 * The same color choice for '!' shout messages, which are bold with a red name.
	 */
	public boolean shoutred, shoutaqua, shoutgold, shoutyellow, shoutgreen, shoutopRed, shoutopAqua, shoutopGold, shoutopYellow, shoutopGreen;
	/**
	 * The same color choice for '?' question messages, which are italic with a blue name.
	 */
	public boolean quesred, quesaqua, quesgold, quesyellow, quesgreen, quesopRed, quesopAqua, quesopGold, quesopYellow, quesopGreen;
	/**
	 * Half-width in blocks of the square X/Z area around the sender used when chatRange is on;
	 * height is not checked.
	 */
	public double range;
	/**
	 * A player may be listed more than once, since each chat without turtlechat.nocool adds
	 * another entry and each timer removes only one.
	 */
	private List<Player> cooldown = new CopyOnWriteArrayList<Player>(); //chat and timer threads share it
	private Map<Player, waitforcooldown> cooldowns = new ConcurrentHashMap<Player, waitforcooldown>(); //each player's latest cooldown
	/**
	 * Only read by the chat handler; this class never adds or removes entries.
	 */
	public ArrayList<Player> mute = new ArrayList<Player>();
	/**
	 * Overwritten with a fresh timer each time a cooldown starts, so it only ever holds the newest
	 * one.
	 */
	waitforcooldown wfcd = new waitforcooldown();

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) throws NumberFormatException, Exception{
		
		Player playa = e.getPlayer();
		if(update == true){
			if(playa.isOp()){
				double currentVer = 1.9;
				// The remote version string must parse as a double or the handler throws
				// NumberFormatException. Example: remote "2.0" gives 1.9 < 2.0, so both notices
				// are sent; remote "1.9" sends nothing.
				double updatedVer = Double.parseDouble(UpdateChecker.getVersion());
				String whatBeNew = UpdateChecker.getWhatsNew();
				if(currentVer < updatedVer){
					playa.sendMessage("TurtleChat is out of date! Your version: " + currentVer + " Current version: " + updatedVer);
					playa.sendMessage("Here's what is new: " + whatBeNew);
				}
			}
		}
		
	}	
		
	@EventHandler
	public void onPlayerChat(AsyncPlayerChatEvent e) {

		Player playa = e.getPlayer();
		// The online players are read once, and every broadcast below loops over this array,
		// sender included.
		Player[] p = playa.getServer().getOnlinePlayers();
		int timeLeft = cooldown.contains(playa) && cooldowns.containsKey(playa) ? cooldowns.get(playa).time : 0; //this player's seconds left
		
		// Only the notice is sent here; the actual blocking comes from the cooldown checks in each
		// branch below. When a timer has reached 0 but not yet removed the player, timeLeft is 0,
		// so no notice appears though the message is still dropped.
		if(cooldown.contains(playa) && timeLeft > 1 ){
			playa.sendMessage(ChatColor.GOLD + "Please wait " + ChatColor.AQUA + timeLeft + ChatColor.GOLD + " seconds to chat again.");
		}
		if(cooldown.contains(playa) && timeLeft == 1 ){
			playa.sendMessage(ChatColor.GOLD + "Please wait " + ChatColor.AQUA + timeLeft + ChatColor.GOLD + " second to chat again.");
		}
		// A player who is both muted and cooling down gets both notices.
		if(mute.contains(playa)){
			playa.sendMessage(ChatColor.GREEN + "You're muted. Good luck talking!");
		}
		
		if(e.getMessage().startsWith("!") && !cooldown.contains(playa) && !mute.contains(playa)){
			// Strips only the leading '!', which is literal in a regex. A message of just "!"
			// becomes empty, so the length checks below send nothing, though it is still logged.
			e.setMessage(e.getMessage().replaceFirst("!",""));
			
				// Operators and holders of turtlechat.opColor keep their original case with the op
				// flags; everyone else falls to the else branch, where the text is lowercased.
				if((playa.isOp() && e.getMessage().length() > 0) || (playa.hasPermission("turtlechat.opColor") && e.getMessage().length() > 0)){
					if(shoutopRed){
					for(int i = 0; i < p.length; i++){
					p[i].sendMessage(ChatColor.RED + "<" + playa.getDisplayName() + ChatColor.RED + "> " + ChatColor.RED + ChatColor.BOLD + e.getMessage());
					}
				}
					if(shoutopAqua){
					for(int i = 0; i < p.length; i++){
					p[i].sendMessage(ChatColor.RED + "<" + playa.getDisplayName() + ChatColor.RED + "> " + ChatColor.AQUA + ChatColor.BOLD + e.getMessage());
					}
					}
					if(shoutopGold){
					for(int i = 0; i < p.length; i++){
					p[i].sendMessage(ChatColor.RED + "<" + playa.getDisplayName() + ChatColor.RED + "> " + ChatColor.GOLD + ChatColor.BOLD + e.getMessage());
					}
					}
					if(shoutopYellow){
					for(int i = 0; i < p.length; i++){
					p[i].sendMessage(ChatColor.RED + "<" + playa.getDisplayName() + ChatColor.RED + "> " + ChatColor.YELLOW + ChatColor.BOLD + e.getMessage());
					}
					}
					if(shoutopGreen){
						for(int i = 0; i < p.length; i++){
						p[i].sendMessage(ChatColor.RED + "<" + playa.getDisplayName() + ChatColor.RED + "> " + ChatColor.GREEN + ChatColor.BOLD + e.getMessage());
						}
						}
				}	
				
				else if(e.getMessage().length() > 0){
					// Ordinary players' shouts are lowercased before sending.
					if(shoutred){
					for(int i = 0; i < p.length; i++){
					p[i].sendMessage(ChatColor.RED + "<" + playa.getDisplayName() + ChatColor.RED + "> " + ChatColor.RED + ChatColor.BOLD + e.getMessage().toLowerCase());
					}
					}
					if(shoutaqua){
					for(int i = 0; i < p.length; i++){
					p[i].sendMessage(ChatColor.RED + "<" + playa.getDisplayName() + ChatColor.RED + "> " + ChatColor.AQUA + ChatColor.BOLD + e.getMessage().toLowerCase());
					}
					}
					if(shoutgold){
					for(int i = 0; i < p.length; i++){
					p[i].sendMessage(ChatColor.RED + "<" + playa.getDisplayName() + ChatColor.RED + "> " + ChatColor.GOLD + ChatColor.BOLD + e.getMessage().toLowerCase());
					}
					}
					if(shoutyellow){
					for(int i = 0; i < p.length; i++){
					p[i].sendMessage(ChatColor.RED + "<" + playa.getDisplayName() + ChatColor.RED + "> " + ChatColor.YELLOW + ChatColor.BOLD + e.getMessage().toLowerCase());
					}
					}
					if(shoutgreen){
						for(int i = 0; i < p.length; i++){
						p[i].sendMessage(ChatColor.RED + "<" + playa.getDisplayName() + ChatColor.RED + "> " + ChatColor.GREEN + ChatColor.BOLD + e.getMessage().toLowerCase());
						}
						}
				}		
		}
		else if(e.getMessage().startsWith("?") && !cooldown.contains(playa) && !mute.contains(playa)){
			// '?' is a regex quantifier, so it is escaped for replaceFirst.
			e.setMessage(e.getMessage().replaceFirst("\\?",""));
			
				// Same op-or-permission split as for shouts, with blue names and italic text.
				if((playa.isOp() && e.getMessage().length() > 0) || (playa.hasPermission("turtlechat.opColor") && e.getMessage().length() > 0)){
					if(quesopRed){
					for(int i = 0; i< p.length; i++){
					p[i].sendMessage(ChatColor.BLUE + "<" + playa.getDisplayName() + ChatColor.BLUE + "> " + ChatColor.RED + ChatColor.ITALIC + e.getMessage());
					}
					}
					if(quesopAqua){
					for(int i = 0; i< p.length; i++){
					p[i].sendMessage(ChatColor.BLUE + "<" + playa.getDisplayName() + ChatColor.BLUE + "> " + ChatColor.AQUA + ChatColor.ITALIC + e.getMessage());
					}
					}
					if(quesopGold){
					for(int i = 0; i< p.length; i++){
					p[i].sendMessage(ChatColor.BLUE + "<" + playa.getDisplayName() + ChatColor.BLUE + "> " + ChatColor.GOLD + ChatColor.ITALIC + e.getMessage());
					}
					}
					if(quesopYellow){
					for(int i = 0; i< p.length; i++){
					p[i].sendMessage(ChatColor.BLUE + "<" + playa.getDisplayName() + ChatColor.BLUE + "> " + ChatColor.YELLOW + ChatColor.ITALIC + e.getMessage());
					}
					}
					if(quesopGreen){
						for(int i = 0; i< p.length; i++){
						p[i].sendMessage(ChatColor.BLUE + "<" + playa.getDisplayName() + ChatColor.BLUE + "> " + ChatColor.GREEN + ChatColor.ITALIC + e.getMessage());
						}
						}
				}
				
				else if(e.getMessage().length() > 0){
					if(quesred){
					for(int i = 0; i< p.length; i++){
					p[i].sendMessage(ChatColor.BLUE + "<" + playa.getDisplayName() + ChatColor.BLUE + "> " + ChatColor.RED + ChatColor.ITALIC + e.getMessage().toLowerCase());
					}
					}
					if(quesaqua){
					for(int i = 0; i< p.length; i++){
					p[i].sendMessage(ChatColor.BLUE + "<" + playa.getDisplayName() + ChatColor.BLUE + "> " + ChatColor.AQUA + ChatColor.ITALIC + e.getMessage().toLowerCase());
					}
					}
					if(quesgold){
					for(int i = 0; i< p.length; i++){
					p[i].sendMessage(ChatColor.BLUE + "<" + playa.getDisplayName() + ChatColor.BLUE + "> " + ChatColor.GOLD + ChatColor.ITALIC + e.getMessage().toLowerCase());
					}
					}
					if(quesyellow){
					for(int i = 0; i< p.length; i++){
					p[i].sendMessage(ChatColor.BLUE + "<" + playa.getDisplayName() + ChatColor.BLUE + "> " + ChatColor.YELLOW + ChatColor.ITALIC + e.getMessage().toLowerCase());
					}
					}
					if(quesgreen){
						for(int i = 0; i< p.length; i++){
						p[i].sendMessage(ChatColor.BLUE + "<" + playa.getDisplayName() + ChatColor.BLUE + "> " + ChatColor.GREEN + ChatColor.ITALIC + e.getMessage().toLowerCase());
						}
						}
				}
					
		}
		else if(!cooldown.contains(playa) && !mute.contains(playa)){

			
				// Normal chat has no prefix to strip; operators get a dark aqua name and reach
				// every online player.
				if((playa.isOp() && e.getMessage().length() > 0) || (playa.hasPermission("turtlechat.opColor") && e.getMessage().length() > 0)){
					if(opRed){
					for(int i = 0; i< p.length; i++){
					p[i].sendMessage(ChatColor.DARK_AQUA + "<" + playa.getDisplayName() + ChatColor.DARK_AQUA + "> " + ChatColor.RED + e.getMessage());
					}
					}
					if(opAqua){
					for(int i = 0; i< p.length; i++){
					p[i].sendMessage(ChatColor.DARK_AQUA + "<" + playa.getDisplayName() + ChatColor.DARK_AQUA + "> " + ChatColor.AQUA + e.getMessage());
					}
					}
					if(opGold){
					for(int i = 0; i< p.length; i++){
					p[i].sendMessage(ChatColor.DARK_AQUA + "<" + playa.getDisplayName() + ChatColor.DARK_AQUA + "> " + ChatColor.GOLD + e.getMessage());
					}
					}
					if(opYellow){
					for(int i = 0; i< p.length; i++){
					p[i].sendMessage(ChatColor.DARK_AQUA + "<" + playa.getDisplayName() + ChatColor.DARK_AQUA + "> " + ChatColor.YELLOW + e.getMessage());
					}
					}
					if(opGreen){
						for(int i = 0; i< p.length; i++){
						p[i].sendMessage(ChatColor.DARK_AQUA + "<" + playa.getDisplayName() + ChatColor.DARK_AQUA + "> " + ChatColor.GREEN + e.getMessage());
						}
						}
				}
				
				else if(e.getMessage().length() > 0){
					// chatRange applies only to ordinary players' normal chat; operator, shout and
					// question messages always go to every online player.
					if(chatRange){
						
						if(red){
							for(int i = 0; i< p.length; i++){
								// The receiver must be in the sender's world and within range on
								// both X and Z, bounds inclusive. Example: with range 50 and the
								// sender at X 100, Z 0, a player at X 150, Z -50 receives it and
								// one at X 151 does not; the sender always matches itself.
								if(p[i].getWorld().equals(playa.getWorld()) && p[i].getLocation().getX() <= (playa.getLocation().getX() + range) && p[i].getLocation().getX() >= (playa.getLocation().getX() - range) && p[i].getLocation().getZ() <= (playa.getLocation().getZ() + range) && p[i].getLocation().getZ() >= (playa.getLocation().getZ() - range)){
							p[i].sendMessage(ChatColor.DARK_PURPLE + "<" + playa.getDisplayName() + ChatColor.DARK_PURPLE + "> " + ChatColor.RED + e.getMessage().toLowerCase());
							}
							}
							}
						if(aqua){
							for(int i = 0; i< p.length; i++){
								if(p[i].getWorld().equals(playa.getWorld()) && p[i].getLocation().getX() <= (playa.getLocation().getX() + range) && p[i].getLocation().getX() >= (playa.getLocation().getX() - range) && p[i].getLocation().getZ() <= (playa.getLocation().getZ() + range) && p[i].getLocation().getZ() >= (playa.getLocation().getZ() - range)){
									p[i].sendMessage(ChatColor.DARK_PURPLE + "<" + playa.getDisplayName() + ChatColor.DARK_PURPLE + "> " + ChatColor.AQUA + e.getMessage().toLowerCase());
							}
							}
							}
						if(gold){
							for(int i = 0; i< p.length; i++){
								if(p[i].getWorld().equals(playa.getWorld()) && p[i].getLocation().getX() <= (playa.getLocation().getX() + range) && p[i].getLocation().getX() >= (playa.getLocation().getX() - range) && p[i].getLocation().getZ() <= (playa.getLocation().getZ() + range) && p[i].getLocation().getZ() >= (playa.getLocation().getZ() - range)){
							p[i].sendMessage(ChatColor.DARK_PURPLE + "<" + playa.getDisplayName() + ChatColor.DARK_PURPLE + "> " + ChatColor.GOLD + e.getMessage().toLowerCase());
							}
							}
							}
						if(yellow){
							for(int i = 0; i< p.length; i++){
								if(p[i].getWorld().equals(playa.getWorld()) && p[i].getLocation().getX() <= (playa.getLocation().getX() + range) && p[i].getLocation().getX() >= (playa.getLocation().getX() - range) && p[i].getLocation().getZ() <= (playa.getLocation().getZ() + range) && p[i].getLocation().getZ() >= (playa.getLocation().getZ() - range)){
							p[i].sendMessage(ChatColor.DARK_PURPLE + "<" + playa.getDisplayName() + ChatColor.DARK_PURPLE + "> " + ChatColor.YELLOW + e.getMessage().toLowerCase());
							}
							}
							}
						if(green){
							for(int i = 0; i< p.length; i++){
								if(p[i].getWorld().equals(playa.getWorld()) && p[i].getLocation().getX() <= (playa.getLocation().getX() + range) && p[i].getLocation().getX() >= (playa.getLocation().getX() - range) && p[i].getLocation().getZ() <= (playa.getLocation().getZ() + range) && p[i].getLocation().getZ() >= (playa.getLocation().getZ() - range)){
							p[i].sendMessage(ChatColor.DARK_PURPLE + "<" + playa.getDisplayName() + ChatColor.DARK_PURPLE + "> " + ChatColor.GREEN + e.getMessage().toLowerCase());
							}
							}
							}
							
					}
					else{
					
						// Without chatRange the message goes to every online player.
						if(red){
					for(int i = 0; i< p.length; i++){
					p[i].sendMessage(ChatColor.DARK_PURPLE + "<" + playa.getDisplayName() + ChatColor.DARK_PURPLE + "> " + ChatColor.RED + e.getMessage().toLowerCase());
					}
						}
					if(aqua){
					for(int i = 0; i< p.length; i++){
					p[i].sendMessage(ChatColor.DARK_PURPLE + "<" + playa.getDisplayName() + ChatColor.DARK_PURPLE + "> " + ChatColor.AQUA + e.getMessage().toLowerCase());
					}
					}
					if(gold){
					for(int i = 0; i< p.length; i++){
					p[i].sendMessage(ChatColor.DARK_PURPLE + "<" + playa.getDisplayName() + ChatColor.DARK_PURPLE + "> " + ChatColor.GOLD + e.getMessage().toLowerCase());
					}
					}
					if(yellow){
					for(int i = 0; i< p.length; i++){
					p[i].sendMessage(ChatColor.DARK_PURPLE + "<" + playa.getDisplayName() + ChatColor.DARK_PURPLE + "> " + ChatColor.YELLOW + e.getMessage().toLowerCase());
					}
					}
					if(green){
						for(int i = 0; i< p.length; i++){
						p[i].sendMessage(ChatColor.DARK_PURPLE + "<" + playa.getDisplayName() + ChatColor.DARK_PURPLE + "> " + ChatColor.GREEN + e.getMessage().toLowerCase());
						}
						}
					}
				}
		}
		
		
		// Logs the text after prefix stripping, and only for messages that passed the mute and
		// cooldown checks, so blocked attempts are not logged.
		if(!mute.contains(playa) && !cooldown.contains(playa)){
		playa.getServer().getLogger().log(Level.INFO, playa.getName() + ": " + e.getMessage());
		}
		// Starts a new timer on every message, blocked ones included, so chatting during a
		// cooldown adds another list entry and restarts the wait from that attempt.
		// turtlechat.nocool skips the cooldown entirely.
		if(!playa.hasPermission("turtlechat.nocool")){
		cooldown.add(playa);
		wfcd = new waitforcooldown();
		// The timer must get the shared list and the player before it starts, or its removal would
		// act on its own empty list.
		wfcd.setList(cooldown);
		wfcd.setPlayer(playa);
		// Set to 5 on each message, so every cooldown lasts five seconds.
		cooldown_time = 5;
		wfcd.time = cooldown_time;
		// Replacing the map entry makes the wait notice show the newest timer's count.
		cooldowns.put(playa, wfcd);
		new Thread(wfcd).start();
		}
		// Cancelled for every message, so the server's own broadcast never appears and players see
		// only the copies sent above, or nothing when the message is blocked.
		e.setCancelled(true);
	}
		/**
		 * Counts one player's cooldown down on its own thread, one second per step, then removes
		 * one entry for that player from the shared list. As an inner class it is always created
		 * from a listener instance.
		 */
		public class waitforcooldown implements Runnable{
			
			public Player playa1 = null;
			public volatile int time; //seconds left of this cooldown
			public List<Player> cooldown = new ArrayList<Player>();
			
			public void setPlayer(Player player){
				this.playa1 = player;	
			}
			
			public void setList(List<Player> cooldown){
		            this.cooldown = cooldown;
		    }

		    public List<Player> getList(){
		            return this.cooldown;
		    }
			
			 @Override
			 public void run() {
				 
				 // Example: time 5 takes five one-second sleeps to reach 0, so the player is
				 // removed about five seconds after chatting; a chat thread reading time after two
				 // seconds sees 3.
				 while(time >= 1){
					 try {
					Thread.sleep(1000);
					// Decrements only after a full sleep; an interrupted sleep skips the decrement
					// and the loop sleeps again.
					time--;
					} catch (Exception e) {
					e.printStackTrace();
					}
				 }
				 
				 if(time <= 0){
						// List.remove drops a single occurrence, so another timer's entry for the
						// same player keeps them blocked until that timer also ends.
						cooldown.remove(this.playa1);
				 }
			
			}
		
		}
			  
}
