/*
 * Holds a currency's name and symbol, plus a Bukkit item ID found from either a numeric ID or a
 * material name.
 */
package com.elbedex.cannibalturtle87;

import org.bukkit.Material;

public class Currency {
    //Data fields
    private String name;
    private String symbol;
    int ID;
    
    //Constructors
    public Currency(int currencyID, String currencyName, String currencySymbol) {
        this.name = currencyName;
        this.symbol = currencySymbol;
        // An ID with no matching material is stored as 0 instead of the value passed in.
        this.ID = (Material.getMaterial(currencyID) != null)? Material.getMaterial(currencyID).getId() : 0;
    }
    
    public Currency(String material, String currencyName, String currencySymbol) {
        this.name = currencyName;
        this.symbol = currencySymbol;
        // An unrecognized material name also falls back to 0.
        this.ID = (Material.getMaterial(material) != null)? Material.getMaterial(material).getId() : 0;
    }
    
    //Getters
    public int getID() {
        return this.ID;
    }
    
    public String getName() {
        return this.name;
    }
    
    public String getSymbol() {
        return this.symbol;
    }
}
