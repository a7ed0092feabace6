/*
 * Parses, checks and rewrites the four lines of shop signs, both for a sign still being edited
 * (SignChangeEvent) and for a placed Sign, so each reader and formatter exists once per source.
 * verifySign runs the line readers in a fixed order and returns the first failing code. format
 * then rewrites the lines into a colored layout whose price and command lines the same readers can
 * parse again. Item lines are resolved against the language section from te, while price and
 * amount lines are integers. EconSign instances register themselves in a shared static map keyed
 * by Sign.
 */
package com.elbedex.cannibalturtle87;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.inventory.ItemStack;

public class EconSign
{
	
	private final SignType type;
	private final Sign sign;
	
	/**
	 * Trade data is filled in through the setters after construction; until then these are null or
	 * zero.
	 */
	private ItemStack items;
	private int price;
	private int amount;
	private String command;
	
	/**
	 * Static registry from sign to its EconSign, shared by every instance; lookups rely on Sign's
	 * equals and hashCode.
	 */
	private static final HashMap<Sign, EconSign> allSigns = new HashMap<Sign, EconSign>();
	
	/**
	 * Plugin handle assigned from outside; the static readers and formatters dereference it for
	 * the language section, currency symbol or localized names, so it must be set before they run.
	 */
	public static TurtleEconomy te;
	
	/**
	 * Result codes returned by verifySign; OKAY is the only success value.
	 */
	public static final int OKAY = 0;
	public static final int UNKNOWN_ITEM = 1;
	public static final int UNKNOWN_PRICE = 2;
	public static final int UNKNOWN_DEED_NAME = 3;
	public static final int UNKNOWN_COMMAND = 4;
	public static final int UNKNOWN_SIGN = 6;
	public static final int INCORRECT_TYPE_FORMAT = 7;
	public static final int UNKNOWN_AMOUNT = 8;
	public static final int INCORRECT_AMOUNT_FORMAT = 9;
	public static final int INCORRECT_PRICE_FORMAT = 16;
	

	public EconSign(Sign sign, SignType type)
	{
		this.type = type;
		this.sign = sign;
		addSign(sign, this);
	}
	
	public void setAmount(int amount)
	{
		this.amount = amount;
	}
	
	public int getAmount()
	{
		return amount;
	}
	
	public void setCommand(String command)
	{
		this.command = command;
	}
	
	public String getCommand()
	{
		return command;
	}
	
	public void setPrice(int price)
	{
		this.price = price;
	}
	
	public int getPrice()
	{
		return price;
	}
	
	public void setItem(ItemStack item)
	{
		this.items = item;
	}
	
	public ItemStack getItem()
	{
		return items;
	}

	public Sign getSign()
	{
		return sign;
	}
	
	
	/**
	 * Rewrites the lines into the display layout, reading each value before its line is
	 * overwritten. It expects lines that verifySign accepted: for BUY and SELL the resolved stack
	 * is used without a null check, and the price is written as getPriceFromSign returns it, so an
	 * unparsed price would show as -1 or -2. DEED signs are left untouched. Changes to the event
	 * are applied by the server when the event completes, so no update call is needed.
	 */
	public static void format(SignChangeEvent event, SignType type)
	{
			if(type == SignType.BUY)
			{
				event.setLine(0, ChatColor.DARK_RED+"[Buy]");
				ItemStack stack = getItemFromSign(event);
				String name = te.getLocalizedName(stack);
				// Only the part of the localized name before its first colon is kept.
				if(name.contains(":"))
				{
					name = name.split(":")[0];
				}
				// Names of up to 15 characters are shown; longer ones are replaced by the numeric
				// type id, and a nonzero durability is appended after a colon. A 20-character name
				// with type id 5 and durability 2 gives '5:2', and 'Planks' with durability 0
				// stays 'Planks'.
				event.setLine(1, (name.length()<=15?name:stack.getTypeId())+(stack.getDurability()==0?"":":"+stack.getDurability()));
			}
			if(type == SignType.SELL)
			{
				event.setLine(0, ChatColor.GREEN+"[Sell]");
				ItemStack stack = getItemFromSign(event);
				String name = te.getLocalizedName(stack);
				if(name.contains(":"))
				{
					name = name.split(":")[0];
				}
				event.setLine(1, (name.length()<=15?name:stack.getTypeId())+(stack.getDurability()==0?"":":"+stack.getDurability()));
			}
			if(type == SignType.CMD)
			{
				event.setLine(0, ChatColor.DARK_BLUE+"[CMD]");
				event.setLine(1, ChatColor.AQUA+getCommandFromSign(event));
				event.setLine(3, "");
			}
			if(!(type == SignType.DEED))
			{
				event.setLine(2, ChatColor.DARK_PURPLE+te.getCurrencySymbol()+getPriceFromSign(event));
			}
	}
	
	// Line 1 holds either a numeric id ("id[:data]") or a localized item name from the language file
	public static ItemStack getItemFromSign(SignChangeEvent event)
	{
		// Walks the language entries, whose key goes to Material.getMaterial and whose value is a
		// name or comma-separated aliases, and returns the first match. It returns null when
		// nothing matches or when a null line or missing split part throws. With an empty language
		// section the loop never runs, so even a numeric line gives null.
		try
		{
			Map<String, Object> items = te.getLang().getValues(false);
			Set<String> keys = items.keySet();
			ItemStack stack = null;
			for(String key : keys)
			{
				String materialName = key;
				String localizedName = items.get(key).toString().replaceAll(" ", "");
				try
				{
					// The numeric form does not depend on the current entry, so it succeeds on the
					// first iteration and breaks: '5:2' gives id 5 with subtype 2, and '5' gives
					// subtype 0.
					short subType = 0;
					int materialId;
					if(event.getLine(1).contains(":"))
					{
						materialId = Integer.parseInt(ChatColor.stripColor(event.getLine(1)).split(":")[0]);
						subType = Short.parseShort(ChatColor.stripColor(event.getLine(1)).split(":")[1]);
					}
					else
					{
						materialId = Integer.parseInt(ChatColor.stripColor(event.getLine(1)));
					}
					stack = new ItemStack(Material.getMaterial(materialId), 1, subType);
					break;
				}
				catch(NumberFormatException e)
				{
					// In the name form, the line is compared without spaces or case, and a ':n'
					// suffix sets the subtype, which falls back to 0 when n is not a number.
					String materialId;
					short subType = 0;
					materialId = event.getLine(1).toUpperCase().replaceAll(" ", "");
					if(materialId.contains(":"))
					{
						materialId = ChatColor.stripColor(event.getLine(1).replaceAll(" ", "")).split(":")[0];
						try
						{
							subType = Short.parseShort(ChatColor.stripColor(event.getLine(1)).split(":")[1]);
						}
						catch(NumberFormatException e2)
						{
							subType = 0;
						}
					}
					// A value like 'Stone,Rock:1' lists aliases, each optionally carrying its own
					// subtype. A subtype typed on the sign beats the alias's own, so 'rock' gives
					// 1 and 'rock:3' gives 3. On a match, localizedName is narrowed to that alias
					// so that the comparison below succeeds.
					if(localizedName.contains(","))
					{
						for(String part : localizedName.split(","))
						{
							String main = part;
							short aliasType = subType;
							if(main.contains(":"))
							{
								// Only an alias with exactly one colon-separated part after its
								// name is split; any other is compared as written.
								if(main.split(":").length == 2)
								{
									String[] splitMain = main.split(":");
									main = splitMain[0];
									aliasType = subType != 0 ? subType : Short.parseShort(splitMain[1]);
								}
							}
							if(main.equalsIgnoreCase(materialId))
							{
								localizedName = main;
								subType = aliasType;
								break;
							}
						}
					}
					if(localizedName.equalsIgnoreCase(materialId))
					{
						// For example, key 'STONE' with value 'Stone,Rock:1' and sign text 'rock'
						// gives one STONE item with subtype 1.
						stack = new ItemStack(Material.getMaterial(materialName), 1, subType);
						break;
					}
				}
			}
			return stack;
		}
		catch(NullPointerException | ArrayIndexOutOfBoundsException e)
		{
			return null;
		}
	}
	
	// Returns -1 when the line is missing and -2 when it is not a number
	public static int getPriceFromSign(SignChangeEvent event)
	{
		// stripColor yields null only for a null line. Pattern.quote stops a symbol such as '$'
		// from acting as a regex; any other leftover text makes parsing fail and gives -2.
		if(ChatColor.stripColor(event.getLine(2)) != null)
		{
			try
			{
				return Integer.parseInt(ChatColor.stripColor(event.getLine(2))
						.replaceAll(Pattern.quote(te.getCurrencySymbol()), ""));
			}
			catch(NumberFormatException e)
			{
				return -2;
			}
		}
		else
		{
			return -1;
		}
	}
	
	public static int getAmountFromSign(SignChangeEvent event)
	{
		// Uses the same -1 / -2 convention as the price reader, but after colors are stripped the
		// line must be a bare integer, with no currency symbol removed.
		if(ChatColor.stripColor(event.getLine(3)) != null)
		{
			try
			{
				return Integer.parseInt(ChatColor.stripColor(event.getLine(3)));
			}
			catch(NumberFormatException e)
			{
				return -2;
			}
		}
		else
		{
			return -1;
		}
	}
	
	public static String getDeedNameFromSign(SignChangeEvent event)
	{
		if(ChatColor.stripColor(event.getLine(1)) != null)
		{
			String[] illegalChars = {" ", "!", "?", "."};
			for(String iChar : illegalChars)
			{
				if(event.getLine(1).contains(iChar))
				{
					event.setLine(1, ChatColor.stripColor(event.getLine(1)).replace(iChar, (iChar.equals(" ")?"_":"")));
				}
			}
			return event.getLine(1);
		}
		else
		{
			return null;
		}
	}
	
	public static String getCommandFromSign(SignChangeEvent event)
	{
		if(ChatColor.stripColor(event.getLine(1)) != null)
		{
			// replaceFirst removes the first slash wherever it occurs, after colors are stripped,
			// so '/spawn' gives 'spawn'.
			return ChatColor.stripColor(event.getLine(1)).replaceFirst("/", "");
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Produces the same layout with the same precondition that the lines pass verifySign; the
	 * closing update() pushes the changed lines of this block state to the world.
	 */
	public static void format(Sign sign, SignType type)
	{
		if(type == SignType.BUY)
		{
			sign.setLine(0, ChatColor.DARK_RED+"[Buy]");
			ItemStack stack = getItemFromSign(sign);
			String name = te.getLocalizedName(stack);
			if(name.contains(":"))
			{
				name = name.split(":")[0];
			}
			sign.setLine(1, (name.length()<=15?name:stack.getTypeId())+(stack.getDurability()==0?"":":"+stack.getDurability()));
		}
		if(type == SignType.SELL)
		{
			sign.setLine(0, ChatColor.GREEN+"[Sell]");
			ItemStack stack = getItemFromSign(sign);
			String name = te.getLocalizedName(stack);
			if(name.contains(":"))
			{
				name = name.split(":")[0];
			}
			sign.setLine(1, (name.length()<=15?name:stack.getTypeId())+(stack.getDurability()==0?"":":"+stack.getDurability()));
		}
		if(type == SignType.CMD)
		{
			sign.setLine(0, ChatColor.DARK_BLUE+"[CMD]");
			sign.setLine(1, ChatColor.AQUA+getCommandFromSign(sign));
			sign.setLine(3, "");
		}
		if(!(type == SignType.DEED))
		{
			sign.setLine(2, ChatColor.DARK_PURPLE+te.getCurrencySymbol()+getPriceFromSign(sign));
		}
		sign.update();
		
	}
	
	/**
	 * Resolves items the same way as the event reader, on the placed sign's lines.
	 */
	public static ItemStack getItemFromSign(Sign sign)
	{
		try
		{
			Map<String, Object> items = te.getLang().getValues(false);
			Set<String> keys = items.keySet();
			ItemStack stack = null;
			for(String key : keys)
			{
				String materialName = key;
				String localizedName = items.get(key).toString().replaceAll(" ", "");
				try
				{
					short subType = 0;
					int materialId;
					if(sign.getLine(1).contains(":"))
					{
						materialId = Integer.parseInt(ChatColor.stripColor(sign.getLine(1)).split(":")[0]);
						subType = Short.parseShort(ChatColor.stripColor(sign.getLine(1)).split(":")[1]);
					}
					else
					{
						materialId = Integer.parseInt(ChatColor.stripColor(sign.getLine(1)));
					}
					stack = new ItemStack(Material.getMaterial(materialId), 1, subType);
					break;
				}
				catch(NumberFormatException e)
				{
					String materialId;
					short subType = 0;
					materialId = sign.getLine(1).toUpperCase().replaceAll(" ", "");
					if(sign.getLine(1).contains(":"))
					{
						materialId = ChatColor.stripColor(sign.getLine(1).replaceAll(" ", "")).split(":")[0];
						try
						{
							subType = Short.parseShort(ChatColor.stripColor(sign.getLine(1)).split(":")[1]);
						}
						catch(NumberFormatException e2)
						{
							subType = 0;
						}
					}
					if(localizedName.contains(","))
					{
						for(String part : localizedName.split(","))
						{
							String main = part;
							short aliasType = subType;
							// Unlike the event reader, any alias containing a colon is split here
							// and its second part parsed as the subtype.
							if(main.contains(":"))
							{
								String[] splitMain = main.split(":");
								main = splitMain[0];
								aliasType = subType != 0 ? subType : Short.parseShort(splitMain[1]);
							}
							if(main.equalsIgnoreCase(materialId))
							{
								localizedName = main;
								subType = aliasType;
								break;
							}
						}
					}
					// Spaces are removed from materialId again before the final comparison.
					if(localizedName.equalsIgnoreCase(materialId.replaceAll(" ", "")))
					{
						stack = new ItemStack(Material.getMaterial(materialName), 1, subType);
						break;
					}
				}
			}
			return stack;
		}
		catch(NullPointerException | ArrayIndexOutOfBoundsException e)
		{
			return null;
		}
	}
	
	/**
	 * Parses the same way as the event reader: -1 for a null line, -2 for text that is not an
	 * integer once colors and the currency symbol are removed.
	 */
	public static int getPriceFromSign(Sign sign)
	{
		if(ChatColor.stripColor(sign.getLine(2)) != null)
		{
			try
			{
				return Integer.parseInt(ChatColor.stripColor(sign.getLine(2))
						.replaceAll(Pattern.quote(te.getCurrencySymbol()), ""));
			}
			catch(NumberFormatException e)
			{
				return -2;
			}
		}
		else
		{
			return -1;
		}
	}
	
	public static int getAmountFromSign(Sign sign)
	{
		if(ChatColor.stripColor(sign.getLine(3)) != null)
		{
			try
			{
				return Integer.parseInt(ChatColor.stripColor(sign.getLine(3)));
			}
			catch(NumberFormatException e)
			{
				return -2;
			}
		}
		else
		{
			return -1;
		}
	}
	
	/**
	 * Sanitizes like the event reader, but the cleaned name is written into this sign's state and
	 * is not pushed to the world here, since update() is not called.
	 */
	public static String getDeedNameFromSign(Sign sign)
	{
		if(ChatColor.stripColor(sign.getLine(1)) != null)
		{
			String[] illegalChars = {" ", "!", "?", "."};
			for(String iChar : illegalChars)
			{
				if(sign.getLine(1).contains(iChar))
				{
					sign.setLine(1, ChatColor.stripColor(sign.getLine(1)).replace(iChar, (iChar.equals(" ")?"_":"")));
				}
			}
			return sign.getLine(1);
		}
		else
		{
			return null;
		}
	}
	
	public static String getCommandFromSign(Sign sign)
	{
		if(ChatColor.stripColor(sign.getLine(1)) != null)
		{
			return ChatColor.stripColor(sign.getLine(1)).replaceFirst("/", "");
		}
		else
		{
			return null;
		}
	}
	public static int verifySign(SignChangeEvent event, SignType type)
	{
		switch(type.getHumanForm())
		{
			case "BUY":
				if(ChatColor.stripColor(event.getLine(0)) == null) return EconSign.UNKNOWN_SIGN;
				if(!ChatColor.stripColor(event.getLine(0)).equalsIgnoreCase("[Buy]")) return EconSign.INCORRECT_TYPE_FORMAT;
				if(EconSign.getAmountFromSign(event) == -1) return EconSign.UNKNOWN_AMOUNT;
				if(EconSign.getAmountFromSign(event) == -2) return EconSign.INCORRECT_AMOUNT_FORMAT;
				if(EconSign.getItemFromSign(event) == null) return EconSign.UNKNOWN_ITEM;
				if(EconSign.getPriceFromSign(event) == -1) return EconSign.UNKNOWN_PRICE;
				if(EconSign.getPriceFromSign(event) == -2) return EconSign.INCORRECT_PRICE_FORMAT;
				return EconSign.OKAY;
			case "SELL":
				if(event.getLine(0) == null) return EconSign.UNKNOWN_SIGN;
				if(!ChatColor.stripColor(event.getLine(0)).equalsIgnoreCase("[Sell]")) return EconSign.INCORRECT_TYPE_FORMAT;
				if(EconSign.getAmountFromSign(event) == -1) return EconSign.UNKNOWN_AMOUNT;
				if(EconSign.getAmountFromSign(event) == -2) return EconSign.INCORRECT_AMOUNT_FORMAT;
				if(EconSign.getItemFromSign(event) == null) return EconSign.UNKNOWN_ITEM;
				if(EconSign.getPriceFromSign(event) == -1) return EconSign.UNKNOWN_PRICE;
				if(EconSign.getPriceFromSign(event) == -2) return EconSign.INCORRECT_PRICE_FORMAT;
				return EconSign.OKAY;
			case "DEED":
				if(ChatColor.stripColor(event.getLine(0)) == null) return EconSign.UNKNOWN_SIGN;
				if(!ChatColor.stripColor(event.getLine(0)).equalsIgnoreCase("[Deed]")) return EconSign.INCORRECT_TYPE_FORMAT;
				if(EconSign.getDeedNameFromSign(event) == null) return EconSign.UNKNOWN_DEED_NAME;
				return EconSign.OKAY;
			case "CMD":
				if(ChatColor.stripColor(event.getLine(0)) == null) return EconSign.UNKNOWN_SIGN;
				if(!ChatColor.stripColor(event.getLine(0)).equalsIgnoreCase("[CMD]")) return EconSign.INCORRECT_TYPE_FORMAT;
				if(EconSign.getPriceFromSign(event) == -1) return EconSign.UNKNOWN_PRICE;
				if(EconSign.getPriceFromSign(event) == -2) return EconSign.INCORRECT_PRICE_FORMAT;
				if(EconSign.getCommandFromSign(event) == null) return EconSign.UNKNOWN_COMMAND;
				return EconSign.OKAY;
		}
		return EconSign.UNKNOWN_SIGN;
		
	}
	
	/**
	 * Runs the same checks in the same order on the placed sign's current lines; for DEED this
	 * also rewrites the sign's name line.
	 */
	public static int verifySign(Sign sign, SignType type)
	{
		switch(type.getHumanForm())
		{
			case "BUY":
				if(ChatColor.stripColor(sign.getLine(0)) == null) return EconSign.UNKNOWN_SIGN;
				if(!ChatColor.stripColor(sign.getLine(0)).equalsIgnoreCase("[Buy]")) return EconSign.INCORRECT_TYPE_FORMAT;
				if(EconSign.getAmountFromSign(sign) == -1) return EconSign.UNKNOWN_AMOUNT;
				if(EconSign.getAmountFromSign(sign) == -2) return EconSign.INCORRECT_AMOUNT_FORMAT;
				if(EconSign.getItemFromSign(sign) == null) return EconSign.UNKNOWN_ITEM;
				if(EconSign.getPriceFromSign(sign) == -1) return EconSign.UNKNOWN_PRICE;
				if(EconSign.getPriceFromSign(sign) == -2) return EconSign.INCORRECT_PRICE_FORMAT;
				return EconSign.OKAY;
			case "SELL":
				if(sign.getLine(0) == null) return EconSign.UNKNOWN_SIGN;
				if(!ChatColor.stripColor(sign.getLine(0)).equalsIgnoreCase("[Sell]")) return EconSign.INCORRECT_TYPE_FORMAT;
				if(EconSign.getAmountFromSign(sign) == -1) return EconSign.UNKNOWN_AMOUNT;
				if(EconSign.getAmountFromSign(sign) == -2) return EconSign.INCORRECT_AMOUNT_FORMAT;
				if(EconSign.getItemFromSign(sign) == null) return EconSign.UNKNOWN_ITEM;
				if(EconSign.getPriceFromSign(sign) == -1) return EconSign.UNKNOWN_PRICE;
				if(EconSign.getPriceFromSign(sign) == -2) return EconSign.INCORRECT_PRICE_FORMAT;
				return EconSign.OKAY;
			case "DEED":
				if(ChatColor.stripColor(sign.getLine(0)) == null) return EconSign.UNKNOWN_SIGN;
				if(!ChatColor.stripColor(sign.getLine(0)).equalsIgnoreCase("[Deed]")) return EconSign.INCORRECT_TYPE_FORMAT;
				if(EconSign.getDeedNameFromSign(sign) == null) return EconSign.UNKNOWN_DEED_NAME;
				return EconSign.OKAY;
			case "CMD":
				if(ChatColor.stripColor(sign.getLine(0)) == null) return EconSign.UNKNOWN_SIGN;
				if(!ChatColor.stripColor(sign.getLine(0)).equalsIgnoreCase("[CMD]")) return EconSign.INCORRECT_TYPE_FORMAT;
				if(EconSign.getPriceFromSign(sign) == -1) return EconSign.UNKNOWN_PRICE;
				if(EconSign.getPriceFromSign(sign) == -2) return EconSign.INCORRECT_PRICE_FORMAT;
				if(EconSign.getCommandFromSign(sign) == null) return EconSign.UNKNOWN_COMMAND;
				return EconSign.OKAY;
		}
		return EconSign.UNKNOWN_SIGN;
		
	}
	
	/**
	 * Returns the live map rather than a copy, so callers change the registry directly.
	 */
	public static HashMap<Sign, EconSign> getAllSigns()
	{
		return allSigns;
	}
	
	/**
	 * Keeps the first EconSign registered for a Sign; a later one for the same key is ignored.
	 */
	public static void addSign(Sign sign, EconSign econSign)
	{
		if(!allSigns.containsKey(sign))
			allSigns.put(sign, econSign);
	}
	
	/**
	 * Removing a Sign that is not registered does nothing.
	 */
	public static void removeSign(Sign sign)
	{
		if(allSigns.containsKey(sign))
			allSigns.remove(sign);
	}
	
	public static SignType getSignTypeFromSign(Sign sign)
	{
		String line0NoColor = ChatColor.stripColor(sign.getLine(0)).replaceAll("\\[", "").replaceAll("\\]", "");
		for(SignType type : SignType.signTypes)
		{
			if(type.getHumanForm().equalsIgnoreCase(line0NoColor))
			{
				return type;
			}
		}
		return null;
	}
	
	/**
	 * Performs the same lookup on the line being edited.
	 */
	public static SignType getSignTypeFromSign(SignChangeEvent event)
	{
		String line0NoColor = ChatColor.stripColor(event.getLine(0)).replaceAll("\\[", "").replaceAll("\\]", "");
		for(SignType type : SignType.signTypes)
		{
			if(type.getHumanForm().equalsIgnoreCase(line0NoColor))
			{
				return type;
			}
		}
		return null;
	}
}
