package com.elbedex.cannibalturtle87;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Membership lives in static maps shared by all parties, and each player maps to at most one
 * party.
 */
public class Party {
	private static HashMap<Player, Party> playerParties = new HashMap<Player, Party>();
	private static ArrayList<Party> allParties = new ArrayList<Party>();
	private static HashMap<Player, Party> playersWithPendingRequests = new HashMap<Player, Party>();
	private Player host;	
	
	/**
	 * Registers the party but leaves host unset; createParty sets it.
	 */
	public Party(Player creator) {
		allParties.add(this);
	}
	
	/**
	 * Creates a new Party instance, adds it to {@code allParties}, adds the host to the party, and returns the party
	 * @param creator The creator of the party (the host)
	 * @return The newly created party instance
	 */
	public static Party createParty(Player creator) {
		Party newParty = new Party(creator);
		
		// Host is set before addPlayer. The creator has no pending invite, so no join message goes
		// out.
		newParty.host = creator;
		newParty.addPlayer(creator);
		
		return newParty;
	}
	
	/**
	 * Gets whether or not a certain party instance exists
	 * @param p The Party instance to check for existance
	 * @return {@code True} if p is contained by {@code allParties}, false if otherwise
	 */
	public static boolean doesPartyExist(Party p) {
		return allParties.contains(p);
	}
	
	/**
	 * Removes a player from {@code playersWithPendingRequests}
	 * @param p The player to be removed
	 */
	public static void removePlayerFromPendingRequestList(Player p) {
		playersWithPendingRequests.remove(p);
	}
	
	public static boolean hasPendingInvite(Player p) {
		return playersWithPendingRequests.containsKey(p);
	}
	
	public static Party getPartyInvite(Player p) {
		return playersWithPendingRequests.get(p);
	}
	
	/**
	 * Constructs an ArrayList of players that are a part of this instance of Party 
	 * @return {@code ArrayList} of Player
	 */
	public ArrayList<Player> getPlayers() {
		// Returns a fresh list, so callers such as disband can remove members while looping over
		// it.
		ArrayList<Player> returnList = new ArrayList<Player>();
	
		// Scans every member of every party.
		for (Player p : playerParties.keySet())
			if (playerParties.get(p).equals(this))
				returnList.add(p);
		
		return returnList;
	}
	
	/**
	 * Gets the party host
	 * @return The party host as a Player object
	 */
	public Player getHost() {
		return host;
	}
	
	public boolean isHost(Player p) {
		return host.equals(p);
	}
	
	/**
	 * Removes all players from the party, then disposes of the party instance
	 * @param owner The player who requested that the party be disbanded
	 */
	public void disband(Player owner) {
		// Each removed member is announced to those not yet removed, so the last one removed tells
		// nobody.
		for (Player p : getPlayers())
			removePlayer(p);
		
		allParties.remove(this);
	}
	
	/**
	 * Gets whether or not a certain player is in a party
	 * @param p The Player to check the party status of
	 * @return {@code True} if the player if in a party, {@code False} if not
	 */
	public static boolean isInParty(Player p) {
		try {
			if (getParty(p) != null)
				return true;
			else
				return false;
		} catch (NullPointerException e) {
			return false;
		}
	}
	
	
	/**
	 * Gets a player's party
	 * @param p The Player to get the party from
	 * @return The player's Party. Returns null if the player isn't in a party.
	 */
	public static Party getParty(Player p) {
		
		//hosts are in the party in general, there doesn't need to be a special check
		// for them
		
		if (playerParties.containsKey(p))
			return playerParties.get(p);
		else
			return null;
	}
	
	/**
	 * Gets whether the party contains a player
	 * @param p The player to check if they are a part of the party
	 * @return {@code True} if the player is in the party, {@code False} if otherwise
	 */
	public boolean hasPlayer(Player p) {
		if (playerParties.containsKey(p))
			if (playerParties.get(p) == this)//Make sure this is the party that this player is in
				//(without checking, a player if party A could be checked as if he was in party B)
				return true;
		
		return false;
	}
		
	/**
	 * Removes a player from {@code playerParties}
	 * 
	 * @param p The Player to be removed
	 */
	public void removePlayer(Player p) {
		// Removed before the notice, so the leaver is not among the recipients.
		playerParties.remove(p);
		p.sendMessage(ChatColor.GREEN + "You left the party!");
		sendMessageToAllPartyMembers(p.getName() + " has left the party!", ChatColor.RED, p);
	}
	
	/**
	 * Sends a message to all party members, excluding the sender
	 * @param message The message to be sent
	 * @param messageColor The color that the message should be
	 * @param sender The player who sent the message. They will NOT see the message, as it is redundant to their screen.
	 */
	public void sendMessageToAllPartyMembers(String message, ChatColor messageColor, Player sender) {
		for (Player p : getPlayers())
			if (p != sender)
				p.sendMessage(messageColor + message);
	}
	
	public void declineInvite(Player p) throws NullPointerException {
		p.sendMessage(ChatColor.RED + "You declined to join the party!");
		sendMessageToAllPartyMembers(p.getName() + " has declined to join the party.", ChatColor.RED, p);
		playersWithPendingRequests.remove(p);
	}
	
	public void invite(Player inviter, Player invitee) throws NullPointerException {
		// An invitee holds at most one pending invite, from any party, and a second invite is
		// refused.
		if (!playersWithPendingRequests.containsKey(invitee)) {
			invitee.sendMessage(ChatColor.GOLD + inviter.getName() + " has invited you to a party! Type " + ChatColor.AQUA + "/acceptInvite" + ChatColor.GOLD + " to join and " + ChatColor.AQUA + "/declineInvite " + ChatColor.GOLD + "to decline.");
			inviter.sendMessage(ChatColor.GOLD + "You have invited " + invitee.getName() + " to your party.");
			
			sendMessageToAllPartyMembers(inviter.getName() + " has invited " + invitee.getName() + " to the party!", ChatColor.GOLD, inviter);
			
			playersWithPendingRequests.put(invitee, this);
		} else {
			inviter.sendMessage(ChatColor.RED + invitee.getName() + " already has a pending invitation!");
		}
	}
	

	/**
	 * Adds a player to the party and clears any pending invite they had
	 * @param p The player who joins the party
	 */
	public void addPlayer(Player p) {
			// Overwrites any earlier party for this player without telling that party.
			playerParties.put(p, this);
			p.sendMessage(ChatColor.GREEN + "You joined the party!");
			// Only joins through an invite are announced, so the host joining on creation is
			// silent.
			if (playersWithPendingRequests.containsKey(p)) {
				playersWithPendingRequests.remove(p);
				sendMessageToAllPartyMembers(p.getName() + " has joined the party!", ChatColor.GREEN, p);
			}
	}
}
