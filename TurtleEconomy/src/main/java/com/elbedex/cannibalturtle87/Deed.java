/*
 * Tracks rectangular land claims, each a name, a world and two x/z corners, both as objects in
 * three static lists and as entries in the plugin's locations config under "areaNames.<name>" plus
 * a comma-joined "names" key. addCurrentDeeds and refreshDeeds build objects from the config,
 * while setForSale, setOwner and deleteDeed write back, save and reload it. canBuildHere and
 * canClaimHere read the config directly, not the lists. The static te must be set before any
 * method that touches the config.
 */
package com.elbedex.cannibalturtle87;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class  Deed {

	/**
	 * Every config read and write goes through this shared instance, so config-touching methods
	 * fail with NullPointerException while it is unset.
	 */
	public static TurtleEconomy te;

	/**
	 * Registers itself in allDeeds but writes nothing to the config. Corners may come in any
	 * order; getArea sorts them.
	 */
	public Deed(String name, World w, double x1, double z1, double x2, double z2){
		this.name = name;
		this.x1 = x1; this.x2 = x2; this.z1 = z1; this.z2 = z2;
		this.w = w;
		allDeeds.add(this);
	}
	/**
	 * Only X and Z of each location are kept; Y and the locations' own worlds are ignored in
	 * favour of w.
	 */
	public Deed(String name, World w, Location l1, Location l2){
		this.name = name;
		this.x1 = l1.getX(); this.x2 = l2.getX(); this.z1 = l1.getZ(); this.z2 = l2.getZ();
		this.w = w;
		allDeeds.add(this);
	}

	private boolean isForSale = false;
	private boolean isSizeConfirmed = true;

	private double x1, x2, z1, z2;

	private int price;

	public void removeFromMarket() {
		if(isForSale){
			deedsForSale.remove(this);
			setForSale(false);
		}
	}

	private World w;

	private String name;
	private Player owner;

	/**
	 * Keyed by Player, so one player maps to at most one deed; a later setOwner for the same
	 * player replaces the earlier entry.
	 */
	private static HashMap<Player, Deed> playerDeeds = new HashMap<Player, Deed>();
	private static ArrayList<Deed> deedsForSale = new ArrayList<Deed>();
	private static ArrayList<Deed> allDeeds = new ArrayList<Deed>();
	public static ArrayList<Deed> getDeedsForSale(){
		return deedsForSale;
	}
	public boolean isOnMarket() {
		return deedsForSale.contains(this);
	}
	/**
	 * No duplicate check: calling it twice lists the deed twice. setForSale also saves the current
	 * price, so call setPrice first.
	 */
	public void addToMarket() {
		deedsForSale.add(this);
		setForSale(true);
	}
	public void setPrice(int p){
		price = p;
	}
	public int getPrice(){
		return price;
	}

	public static void addCurrentDeeds(){
		// With names ",home,farm" the split gives ["", "home", "farm"], so the loop visits home
		// and farm. Nothing is cleared first, so a second call adds every deed again.
		String[] names = te.getLocations().getString("names").split(",");
		// entry 0 is skipped; every name is stored after a leading comma
		for(int i = 1; i < names.length; i++){
			String s = names[i];

			boolean isForSale = te.getLocations().getBoolean(("areaNames." + s) + ".isForSale");

			double x1 = te.getLocations().getDouble("areaNames." + s + ".startX");
			double z1 = te.getLocations().getDouble("areaNames." + s + ".startZ");
			double x2 = te.getLocations().getDouble("areaNames." + s + ".endX");
			double z2 = te.getLocations().getDouble("areaNames." + s + ".endZ");

			// Bukkit's getPlayer by name finds only online players, so an offline owner is left
			// unset here.
			Player owner = te.getServer().getPlayer(te.getLocations().getString("areaNames." + s + ".owner"));
			World w = te.getServer().getWorld(te.getLocations().getString("areaNames." + s + ".world"));

			Deed d = new Deed(s, w, x1, z1, x2, z2);
			if(isForSale){
				d.setPrice(te.getLocations().getInt("areaNames." + s + ".price")); //the listed price, saved by setForSale
				d.addToMarket();
			}
			if(owner != null){
				d.setOwner(owner);
			}
		}
	}
	/**
	 * Sorts each axis before subtracting, e.g. x1=10, x2=0, z1=0, z2=5 gives (10-0)*(5-0)=50;
	 * corners count as distances, not inclusive block counts.
	 */
	public double getArea(){
		double x1 = this.x1;
		double x2 = this.x2;
		double z1 = this.z1;
		double z2 = this.z2;
		if(x1 > x2){
			x1 = this.x2;
			x2 = this.x1;
		}
		if(z1 > z2){
			z1 = this.z2;
			z2 = this.z1;
		}
		return (x2 - x1) * (z2 - z1);
	}

	public void setSizeConfirmed(boolean b){
		isSizeConfirmed = b;
	}
	public boolean isSizeConfirmed() {
		return isSizeConfirmed;
	}
	/**
	 * Unlike addCurrentDeeds, empties the three lists first, so Deed objects held elsewhere are no
	 * longer in them afterwards.
	 */
	public static void refreshDeeds(){
		playerDeeds.clear();
		allDeeds.clear();
		deedsForSale.clear(); //the listed deeds are made anew below, like the others
		String[] names = te.getLocations().getString("names").split(",");
		for(int i = 1; i < names.length; i++){
			String s = names[i];

			boolean isForSale = te.getLocations().getBoolean(("areaNames." + s) + ".isForSale");

			double x1 = te.getLocations().getDouble("areaNames." + s + ".startX");
			double z1 = te.getLocations().getDouble("areaNames." + s + ".startZ");
			double x2 = te.getLocations().getDouble("areaNames." + s + ".endX");
			double z2 = te.getLocations().getDouble("areaNames." + s + ".endZ");

			Player owner = te.getServer().getPlayer(te.getLocations().getString("areaNames." + s + ".owner"));
			World w = te.getServer().getWorld(te.getLocations().getString("areaNames." + s + ".world"));

			Deed d = new Deed(s, w, x1, z1, x2, z2);
			if(isForSale){
				d.setPrice(te.getLocations().getInt("areaNames." + s + ".price")); //the listed price, saved by setForSale
				d.addToMarket();
			}
			if(owner != null){
				d.setOwner(owner);
			}
		}
	}
	/**
	 * Persists both the flag and whatever price is set at call time, then saves and reloads so
	 * later config reads see them.
	 */
	public void setForSale(boolean isForSale){
		this.isForSale = isForSale;
		te.getLocations().set("areaNames." + getName() + ".isForSale", isForSale);
		te.getLocations().set("areaNames." + getName() + ".price", price);
		te.saveLocations();
		te.reloadLocations();
	}
	public boolean isForSale(){
		return isForSale;
	}

	/**
	 * Drops this deed from the lists, then, if its name is in the names key (compared ignoring
	 * case), removes it there and blanks its stored keys.
	 */
	public void deleteDeed(){
		allDeeds.remove(this);
		deedsForSale.remove(this);
		playerDeeds.remove(owner);
		String[] names = te.getLocations().getString("names").split(",");
		for(int i = 1; i < names.length; i++){
			String s = names[i];
			if(s.equalsIgnoreCase(this.getName())){
				// Deleting home from ",home,farm": append a comma to get ",home,farm,", replace
				// ",home," with "," to get ",farm,", then strip the trailing comma to leave
				// ",farm". The added comma lets the last name match too.
				te.getLocations().set("names", (te.getLocations().getString("names") + ",").replace("," + this.getName() + ",", ",").replaceFirst(",$", ""));
				te.getLocations().set("areaNames." + this.getName() + ".startX", "");
				te.getLocations().set("areaNames." + this.getName() + ".startZ", "");
				te.getLocations().set("areaNames." + this.getName() + ".endX", "");
				te.getLocations().set("areaNames." + this.getName() + ".endZ", "");
				te.getLocations().set("areaNames." + this.getName() + ".owner", "");
				te.getLocations().set("areaNames." + this.getName() + ".world", "");
				te.getLocations().set("areaNames." + this.getName(), "");
				te.saveLocations();
				te.reloadLocations();
			}
		}
	}

	public static ArrayList<Deed> getAllDeeds(){
		return allDeeds;
	}

	public Player getOwner(){
		return this.owner;
	}
	/**
	 * p must not be null, since its name is written to the config; the old owner's map entry is
	 * removed before the new one is added.
	 */
	public void setOwner(Player p){
		playerDeeds.remove(owner);
		owner = p;
		playerDeeds.put(owner, this);
		te.getLocations().set("areaNames." + this.getName() + ".owner", owner.getName());
		te.saveLocations();
		te.reloadLocations();
	}
	/**
	 * These setters change only the object: the config keeps the old values, so canBuildHere and
	 * canClaimHere, which read the config, do not see them.
	 */
	public void setWorld(World w){
		this.w = w;
	}
	public void setX1(double a){
		x1 = a;
	}
	public void setX2(double a){
		x2 = a;
	}
	public void setZ1(double a){
		z1 = a;
	}
	public void setZ2(double a){
		z2 = a;
	}
	public void setName(String s){
		name = s;
	}

	public World getWorld(){
		return this.w;
	}
	public double getX1(){
		return x1;
	}
	public double getX2(){
		return x2;
	}
	public double getZ1(){
		return z1;
	}
	public double getZ2(){
		return z2;
	}
	public String getName(){
		return this.name;
	}

	/**
	 * Returns the first deed whose name matches ignoring case, or null if none does.
	 */
	public static Deed getDeedByName(String name){
		for(Deed d : allDeeds){
			if(d.getName().equalsIgnoreCase(name)){
				return d;
			}
		}
		return null;
	}
	public static boolean isNameBeingUsed(String name){
		for(Deed d : allDeeds){
			if(d.getName().equalsIgnoreCase(name)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false as soon as one area holds the location, lies in the player's current world and
	 * is owned by someone else; otherwise true. E.g. Ann at x=10, z=5 inside Bob's area 0..10 by
	 * 0..10 is refused, as bounds are inclusive.
	 */
	public static boolean canBuildHere(Player player, Location l){

		String[] names = te.getLocations().getString("names").split(",");
		boolean toReturn = false;

		for(String s : names){
			double startx = te.getLocations().getDouble("areaNames." + s + ".startX");
			double startz = te.getLocations().getDouble("areaNames." + s + ".startZ");
			double endx = te.getLocations().getDouble("areaNames." + s + ".endX");
			double endz = te.getLocations().getDouble("areaNames." + s + ".endZ");

			// Re-reads the bounds from the config so that start ends up the smaller value on each
			// axis.
			if(startx > endx){	
				endx = te.getLocations().getDouble("areaNames." + s + ".startX");
				startx = te.getLocations().getDouble("areaNames." + s + ".endX");
			}
			if(startz > endz){
				endz = te.getLocations().getDouble("areaNames." + s + ".startZ");
				startz = te.getLocations().getDouble("areaNames." + s + ".endZ");
			}

			double x = l.getX();
			double z = l.getZ();

			String world = te.getLocations().getString("areaNames." + s + ".world");
			String owner = te.getLocations().getString("areaNames." + s + ".owner");

			World w = player.getWorld();

			if(player.getName().equals(owner) || (!w.getName().equals(world)) || !(x >= startx && x <= endx && z >= startz && z <= endz)){
				toReturn = true;
			} else {
				toReturn = false;
				break;
			}
		}
		return toReturn;
	}
	/**
	 * Returns false if the claimed rectangle overlaps any area of another player in world w; the
	 * player's own areas never block. Intervals are inclusive, so touching edges count: a claim x
	 * 10..20 meets an area x 0..10.
	 */
	public static boolean canClaimHere(Player player, World w, double x1, double z1, double x2, double z2){

		String[] names = te.getLocations().getString("names").split(",");
		for(int i = 1; i < names.length; i++){
			String s = names[i];
			double startx = te.getLocations().getDouble("areaNames." + s + ".startX");
			double startz = te.getLocations().getDouble("areaNames." + s + ".startZ");
			double endx = te.getLocations().getDouble("areaNames." + s + ".endX");
			double endz = te.getLocations().getDouble("areaNames." + s + ".endZ");

			String owner = te.getLocations().getString("areaNames." + s + ".owner");

			if(startx > endx){	
				endx = te.getLocations().getDouble("areaNames." + s + ".startX");
				startx = te.getLocations().getDouble("areaNames." + s + ".endX");
			}
			if(startz > endz){
				endz = te.getLocations().getDouble("areaNames." + s + ".startZ");
				startz = te.getLocations().getDouble("areaNames." + s + ".endZ");
			}

			World area = Bukkit.getWorld(te.getLocations().getString("areaNames." + s + ".world"));

			// a claim is refused when it overlaps another player's area in the same world
			if(player.getName().equalsIgnoreCase(owner) || area != w || !(Math.min(x1, x2) <= endx && Math.max(x1, x2) >= startx && Math.min(z1, z2) <= endz && Math.max(z1, z2) >= startz)){
			} else {
				return false;
			}
		}
		return true;
	}
}
