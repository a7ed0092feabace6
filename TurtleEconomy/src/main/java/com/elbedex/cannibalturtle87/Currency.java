package com.elbedex.cannibalturtle87;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Describes the item used as money, plus the symbol and name shown with amounts.
 */
public class Currency {
	
	private String symbol, name; //The symbol (the character used after the money (e.g. $250.00 or €20.00)
	//and the name of the currency (e.g. Dollar, US Dollar, Shiny)
	String ID; //The currency item id (the item used to pay/get paid)
	
	public Currency(String item, String symbol, String name) {
		this.symbol = symbol;
		this.name = name;
		// An item name in the config that is not a known Material falls back to EMERALD, so ID
		// always names a real Material.
		this.ID = Material.getMaterial(item) != null ? Material.getMaterial(item).name() : Material.EMERALD.name();
	}
	
	/**
	 * Gets the ID of the item
	 * @return the String ID of the item
	 */
	public String getID() {
		return this.ID;
	}
	
	/**
	 * Gets the name/type of the currency
	 * @return the String name of the currency
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * Gets the ID of the currency and turns it into an ItemStack
	 * @param amount The amount of currency the item will contain
	 * @return the ItemStack with the ID and the given amount
	 */
	public ItemStack getCurrency(int amount){
		// ID is always a valid Material name, so this lookup finds a material.
		return new ItemStack(Material.getMaterial(getID()), amount);
	}
	
	/**
	 * Gets the currency symbol (comes after currency numerical value e.g. 10€)
	 * @return the String name of the currency symbol (e.g. $)
	 */
	public String getSymbol() {
		return this.symbol;
	}

}
