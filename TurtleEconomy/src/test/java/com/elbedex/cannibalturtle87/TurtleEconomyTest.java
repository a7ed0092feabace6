/*
 * Exercises the TurtleEconomy plugin through commands, sign placement, block clicks and player
 * deaths, then checks messages, inventories and the YAML files it saves under
 * plugins/TurtleEconomy. Each test gets a fresh server in a temporary folder with Steve as op and
 * Alex and Bob holding the ordinary economy permissions. Carl, joined in some tests, has none, to
 * show refusals. Balances are read back from eco.yml rather than asked of the plugin, so every
 * check also proves what was saved. The helpers build on one another: sign and rightClick work in
 * one row, markDeed walks the claim steps, and claim adds /deedConfirm.
 */
package com.elbedex.cannibalturtle87;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** TurtleEconomy loaded through its plugin.yml into the stand-in server, used as players and the console use it. */
class TurtleEconomyTest
{
	/**
	 * JUnit supplies a new empty folder per test, and restart reuses it, so files the plugin saved
	 * survive a restart within one test.
	 */
	@TempDir
	File dir;
	Server server;
	Player steve, alex, bob;

	@BeforeEach
	void start() throws Exception
	{
		server = new Server(dir, null);
		server.load(new File("target/classes"));
		steve = server.join("Steve", true);
		alex = server.join("Alex", false);
		bob = server.join("Bob", false);
		for(Player p : List.of(alex, bob))
		{
			p.permissions.addAll(List.of("turtleeconomy.checkbalance", "turtleeconomy.deposit", "turtleeconomy.withdraw",
					"turtleeconomy.makeSign", "turtleeconomy.deed", "turtleeconomy.use", "turtleeconomy.cmd"));
		}
	}

	@AfterEach
	void stop()
	{
		server.stop();
	}

	/**
	 * Stops the server, writes config.yml when a text is given, then calls start. start makes a
	 * new server in the same folder and rejoins Steve, Alex and Bob as new Player objects, so
	 * earlier references go stale. null keeps the existing config.
	 */
	void restart(String config) throws Exception
	{
		server.stop();
		if(config != null)
		{
			Files.writeString(data("config.yml").toPath(), config);
		}
		start();
	}

	File data(String name)
	{
		return new File(dir, "plugins/TurtleEconomy/" + name);
	}

	FileConfiguration saved(String name)
	{
		return YamlConfiguration.loadConfiguration(data(name));
	}

	/**
	 * getInt gives 0 for a name with no entry, so an unknown player reads as an empty account.
	 */
	int cash(String name)
	{
		return saved("eco.yml").getInt(name + ".cash");
	}

	static String last(Player p)
	{
		return p.messages.isEmpty() ? null : ChatColor.stripColor(p.messages.get(p.messages.size() - 1));
	}

	/**
	 * Adds up stack amounts of one material over every slot; empty slots come back null and count
	 * nothing.
	 */
	static int count(Player p, Material m)
	{
		int n = 0;
		for(ItemStack item : p.getInventory().getContents())
		{
			n += item != null && item.getType() == m ? item.getAmount() : 0;
		}
		return n;
	}

	/**
	 * Test signs stand in a row at y 64, z 1, told apart by x, and rightClick hits the same spot,
	 * so each sign in a test needs its own x.
	 */
	Block sign(Player p, int x, String... lines)
	{
		return server.placeSign(p, x, 64, 1, lines);
	}

	void rightClick(Player p, int x)
	{
		server.click(p, Action.RIGHT_CLICK_BLOCK, x, 64, 1);
	}

	/** The player writes a [Deed] sign and clicks the two corners holding redstone; /deedConfirm is left to the caller. */
	void markDeed(Player p, String name, int x1, int z1, int x2, int z2)
	{
		// The [Deed] sign goes at 0, 70, 0, away from the test row. The redstone in hand then
		// marks the first corner with a right click and the second with a left click, both at y
		// 64.
		server.placeSign(p, 0, 70, 0, new String[] {"[Deed]", name, "", ""});
		p.getInventory().setItemInHand(new ItemStack(Material.REDSTONE, 1));
		server.click(p, Action.RIGHT_CLICK_BLOCK, x1, 64, z1);
		server.click(p, Action.LEFT_CLICK_BLOCK, x2, 64, z2);
	}

	void claim(Player p, String name, int x1, int z1, int x2, int z2)
	{
		markDeed(p, name, x1, z1, x2, z2);
		p.performCommand("deedConfirm");
	}

	@Test
	void firstJoinGivesStartingMoneyAndAReturningPlayerKeepsHisBalance()
	{
		// Each player starts with 100 in the bank. After withdrawing 30 and joining again Alex
		// still has 70, so the starting money is paid only once.
		assertEquals(100, cash("Alex"));
		alex.performCommand("withdraw 30");
		server.quit(alex);
		alex = server.join("Alex", false);
		assertEquals(70, cash("Alex"));
	}

	@Test
	void savedDeedsAreLoadedAtEnable() throws Exception
	{
		// After a restart the deed is still listed and Bob is still refused inside it, so deeds
		// saved to locations.yml are read back when the plugin enables.
		claim(alex, "Home", 10, 10, 15, 15);
		restart(null);
		bob.performCommand("lookupDeeds");
		assertEquals("Home", last(bob));
		server.click(bob, Action.LEFT_CLICK_BLOCK, 12, 64, 12);
		assertEquals("You don't have permission to build/destroy here!", last(bob));
	}

	@Test
	void bankMovesCurrencyItemsInAndOut()
	{
		// Balances trace as follows. Depositing 5 of 10 emeralds gives 105. Depositing 2 to Steve
		// lifts him to 102 and tells him. Withdrawing 20 leaves 85 in the bank and 10 - 5 - 2 + 20
		// = 23 emeralds in hand.
		alex.getInventory().addItem(new ItemStack(Material.EMERALD, 10));
		alex.performCommand("deposit 5");
		assertEquals(105, cash("Alex"));
		alex.performCommand("deposit 2 Steve");
		assertEquals(102, cash("Steve"));
		assertEquals("Alex has deposited 2 Emeralds into your bank!", last(steve));
		alex.performCommand("withdraw 20");
		assertEquals(85, cash("Alex"));
		assertEquals(23, count(alex, Material.EMERALD));
		alex.performCommand("balance");
		assertEquals("You have 85 Emeralds", last(alex));
	}

	@Test
	void bankRefusesWhatCannotBeDone()
	{
		alex.performCommand("deposit 1");
		assertEquals("Error: You don't have that many Emeralds!", last(alex));
		alex.performCommand("withdraw 500");
		assertEquals("Error: You don't have that many Emeralds in your bank account!", last(alex));
		// Negative amounts are expected to change nothing, so both Steve and Alex still read 100
		// below.
		alex.performCommand("withdraw -50");
		alex.performCommand("deposit -5 Steve");
		assertEquals(100, cash("Steve"));
		alex.getInventory().addItem(new ItemStack(Material.EMERALD, 1));
		alex.performCommand("deposit 1 Nobody");
		assertEquals("Error: Player not found: Nobody", last(alex));
		alex.performCommand("deposit");
		assertEquals("Error: You need to specify the amount of Emerald to deposit!", last(alex));
		alex.performCommand("withdraw");
		assertEquals("Error: You need to specify the amount of Emeralds to withdraw!", last(alex));
		Player carl = server.join("Carl", false);
		carl.performCommand("balance");
		assertEquals("Error: You don't have the turtleeconomy.checkbalance permission to do that!", last(carl));
		assertEquals(100, cash("Alex"));
		// Dirt fills every slot but the one holding Alex's single emerald. withdraw 100 pays out
		// only the 63 that fit, so the stack reaches 64 and the bank drops from 100 to 37.
		alex.getInventory().addItem(new ItemStack(Material.DIRT, 64 * 36));
		alex.performCommand("withdraw 100");
		assertEquals(64, count(alex, Material.EMERALD));
		assertEquals(37, cash("Alex"));
	}

	@Test
	void findIdAndFindName()
	{
		alex.permissions.addAll(List.of("turtleeconomy.findid", "turtleeconomy.findname"));
		alex.performCommand("findId diamond");
		assertEquals("The id for Item diamond is 264", last(alex));
		alex.performCommand("findName 264");
		assertEquals("The name for Item 264 is DIAMOND", last(alex));
		alex.performCommand("findId unobtainium");
		assertEquals("Error: Unknown item name unobtainium", last(alex));
		alex.performCommand("findName 9999");
		assertEquals("Error: Unknown item ID 9999", last(alex));
	}

	@Test
	void signsAreCheckedAndColoured()
	{
		Sign buy = (Sign) sign(alex, 1, "[Buy]", "3", "5", "10").getState();
		assertEquals(ChatColor.GOLD + "[Buy]", buy.getLine(0));
		assertEquals("DIRT", buy.getLine(1));
		assertEquals(ChatColor.DARK_RED + "$" + ChatColor.BLACK + "5", buy.getLine(2));
		assertEquals(ChatColor.GREEN + "[Sell]", ((Sign) sign(alex, 2, "[Sell]", "DIRT", "4", "10").getState()).getLine(0));
		Sign cmd = (Sign) sign(alex, 3, "[CMD]", "/balance", "3", "").getState();
		assertEquals(ChatColor.AQUA + "[CMD]", cmd.getLine(0));
		assertEquals("Success!", last(alex));
	}

	@Test
	void badSignsBreak() throws Exception
	{
		assertEquals(Material.AIR, sign(alex, 1, "[Buy]", "unobtainium", "5", "10").getType());
		assertEquals("Unknown item unobtainium on line 2!", last(alex));
		assertEquals(Material.AIR, sign(alex, 2, "[Buy]", "9999", "5", "10").getType());
		assertEquals("Unknown item 9999 on line 2!", last(alex));
		assertEquals(Material.AIR, sign(alex, 3, "[Sell]", "DIRT", "", "10").getType());
		assertEquals(Material.AIR, sign(alex, 4, "[CMD]", "/balance", "3", "x").getType());
		assertEquals(Material.AIR, sign(alex, 5, "[Deed]", "", "", "").getType());
		Player carl = server.join("Carl", false);
		assertEquals(Material.AIR, sign(carl, 6, "[Buy]", "DIRT", "5", "10").getType());
		assertEquals("You can't make these signs", last(carl));

		// With disableBuy_SellSign set, a [Buy] sign is left as written, uncoloured and unchecked.
		restart("disableBuy_SellSign: true\n");
		assertEquals("[Buy]", ((Sign) sign(alex, 7, "[Buy]", "DIRT", "5", "10").getState()).getLine(0));
	}

	@Test
	void signsTradeItemsForMoney()
	{
		sign(steve, 1, "[Buy]", "DIRT", "5", "10");
		sign(steve, 2, "[Sell]", "DIRT", "4", "10");
		sign(steve, 3, "[CMD]", "/balance", "3", "");
		// With no emeralds on hand the price of 5 comes from the bank, 100 to 95. Once Alex
		// carries 5 emeralds, the next purchase takes those instead and the bank stays at 95.
		rightClick(alex, 1);
		assertEquals(95, cash("Alex"));
		alex.getInventory().addItem(new ItemStack(Material.EMERALD, 5));
		rightClick(alex, 1);
		assertEquals(95, cash("Alex"));
		assertEquals(0, count(alex, Material.EMERALD));
		assertEquals(20, count(alex, Material.DIRT));
		assertEquals("You've bought 10 DIRT for $5", last(alex));

		// The 4 paid for 10 dirt arrive as emeralds in the inventory, not in the bank.
		rightClick(alex, 2);
		assertEquals(10, count(alex, Material.DIRT));
		assertEquals(4, count(alex, Material.EMERALD));

		// The command sign takes 3 of the 4 emeralds and runs /balance as Alex, which still
		// reports 95, then confirms the charge.
		rightClick(alex, 3);
		assertEquals(1, count(alex, Material.EMERALD));
		assertTrue(alex.messages.contains(ChatColor.BLUE + "You have 95 Emeralds"));
		assertEquals("You've performed balance for $3.", last(alex));
	}

	@Test
	void signTradingRefusesWhatCannotBeDone()
	{
		sign(steve, 1, "[Buy]", "DIRT", "500", "1");
		sign(steve, 2, "[Sell]", "DIRT", "4", "10");
		sign(steve, 3, "[CMD]", "/balance", "3", "");
		sign(steve, 4, "Hello", "", "", "");
		assertTrue(server.click(alex, Action.RIGHT_CLICK_BLOCK, 4, 64, 1).isCancelled()); // a plain sign passes through to the end
		// The price of 500 exceeds Alex's 100, and he then has no dirt to sell. Carl lacks the
		// permissions, and the two sign types word that reason slightly differently.
		rightClick(alex, 1);
		assertEquals("You aren't able to do that! Reason: Lack of funds!.", last(alex));
		rightClick(alex, 2);
		assertEquals("You aren't able to do that! Reason: You don't have enough DIRT with you!.", last(alex));
		Player carl = server.join("Carl", false);
		rightClick(carl, 1);
		assertEquals("You aren't able to do that! Reason: Lack of permissions..", last(carl));
		rightClick(carl, 3);
		assertEquals("You aren't able to do that! Reason: Lack of permissions!.", last(carl));

		// With dirt in every slot, buying is refused but selling still pays: the 4 goes to the
		// bank, 100 to 104.
		alex.getInventory().addItem(new ItemStack(Material.DIRT, 64 * 36));
		rightClick(alex, 1);
		assertEquals("You aren't able to do that! Reason: Your inventory is full!.", last(alex));
		rightClick(alex, 2);
		assertEquals(104, cash("Alex"));

		// After 64 dirt are removed, selling 10 dirt for 100 puts 64 emeralds in the inventory and
		// the other 36 in the bank, 104 to 140.
		sign(steve, 5, "[Sell]", "DIRT", "100", "10");
		alex.getInventory().removeItem(new ItemStack(Material.DIRT, 64));
		rightClick(alex, 5);
		assertEquals(64, count(alex, Material.EMERALD));
		assertEquals(140, cash("Alex"));
		// After 44 more dirt are removed, the test expects 64 of the 100 cobblestone bought to fit
		// and the other 36 to be dropped in the world.
		sign(steve, 6, "[Buy]", "COBBLESTONE", "5", "100");
		alex.getInventory().removeItem(new ItemStack(Material.DIRT, 44));
		rightClick(alex, 6);
		assertEquals(64, count(alex, Material.COBBLESTONE));
		assertEquals("[COBBLESTONE x 36]", alex.getWorld().drops.toString());
	}

	@Test
	void deedIsClaimedConfirmedAndCancelled()
	{
		// Placing the [Deed] sign hands Alex one redstone to mark corners with.
		server.placeSign(alex, 0, 70, 0, new String[] {"[Deed]", "Home", "", ""});
		assertEquals(1, count(alex, Material.REDSTONE));
		server.click(alex, Action.RIGHT_CLICK_BLOCK, 10, 64, 10);
		server.click(alex, Action.LEFT_CLICK_BLOCK, 15, 64, 15);
		// The price is the area between the corners, (15 - 10) x (15 - 10) = 25. It is charged on
		// /deedConfirm, 100 to 75.
		assertEquals("This will cost you 25.0! Type /deedConfirm to buy and /deedCancel to cancel.", last(alex));
		alex.performCommand("deedConfirm");
		assertEquals("Deed size confirmed!", last(alex));
		assertEquals(75, cash("Alex"));
		// Deed names are kept in one string with a comma before each name. Each deed's owner and
		// corner coordinates sit under areaNames.
		assertEquals(",Home", saved("locations.yml").getString("names"));
		assertEquals("Alex", saved("locations.yml").getString("areaNames.Home.owner"));
		assertEquals(15.0, saved("locations.yml").getDouble("areaNames.Home.endZ"));

		// Cancelling drops the pending deed, so a later confirm finds nothing and Bob keeps his
		// 100.
		markDeed(bob, "Shed", 30, 30, 32, 32);
		bob.performCommand("deedCancel");
		assertEquals("Deed canceled.", last(bob));
		bob.performCommand("deedConfirm");
		assertEquals("You don't have a deed to confirm!", last(bob));
		assertEquals(100, cash("Bob"));
	}

	@Test
	void deedClaimsRefuseTakenNamesAndAreasAndTooLittleMoney()
	{
		claim(alex, "Home", 10, 10, 15, 15);
		// Names clash regardless of case, so "home" is refused after Home.
		server.placeSign(bob, 0, 70, 0, new String[] {"[Deed]", "home", "", ""});
		assertEquals("Error: The deed name is already in use!", last(bob));
		// A second corner whose area would overlap Home, whether crossing it or enclosing it, is
		// thrown away with "Position 2 has been reset!".
		markDeed(bob, "Shed", 12, 12, 30, 30);
		assertTrue(bob.messages.contains(ChatColor.GOLD + "Position 2 has been reset!"));
		markDeed(bob, "Yard", 5, 5, 20, 20);
		assertEquals("Position 2 has been reset!", last(bob));
		// Field spans 20 to 40 both ways, 20 x 20 = 400, more than Bob's 100, so confirming fails
		// and only Home is saved.
		markDeed(bob, "Field", 20, 20, 40, 40);
		bob.performCommand("deedConfirm");
		assertEquals("You don't have enough money to do that!", last(bob));
		assertEquals(",Home", saved("locations.yml").getString("names"));
	}

	@Test
	void deedRecordsAreLookedUpAndDeleted()
	{
		claim(alex, "Home", 10, 10, 15, 15);
		bob.performCommand("lookupDeeds");
		assertEquals("Home", last(bob));
		bob.performCommand("findDeedOwner Home");
		assertEquals("The owner of Home is Alex.", last(bob));
		bob.performCommand("findDeedOwner Nope");
		assertEquals("Error: Deed not found: Nope! Try using the /lookupDeeds command!", last(bob));
		bob.performCommand("deleteDeed Home");
		assertEquals("Error: You aren't the deed owner!", last(bob));
		bob.performCommand("deleteDeed Nope");
		assertEquals("Error: Deed not found Nope! Try using the /lookupDeeds command!", last(bob));
		claim(alex, "HomeTwo", 30, 30, 32, 32);
		// Home is put on the market before Alex deletes it, and the market is then empty, so
		// deleting a deed also withdraws it from sale.
		alex.performCommand("sellDeed Home 30");
		alex.performCommand("deleteDeed Home");
		assertEquals("Deed successfully deleted!", last(alex));
		assertEquals(",HomeTwo", saved("locations.yml").getString("names"));
		bob.performCommand("deedMarket");
		assertEquals("The available deeds are: ", last(bob));
		// turtleeconomy.deleteAnyDeed lets Bob delete a deed he does not own. Barn takes the
		// deleted Home's area, which shows that area was freed.
		bob.permissions.add("turtleeconomy.deleteAnyDeed");
		claim(alex, "Barn", 10, 10, 15, 15);
		bob.performCommand("deleteDeed Barn");
		assertEquals("Deed successfully deleted!", last(bob));
	}

	@Test
	void deedMarketSellsAndBuysDeeds()
	{
		claim(alex, "Home", 10, 10, 15, 15);
		bob.performCommand("sellDeed Home 30");
		assertEquals("You don't own this deed!", last(bob));
		alex.performCommand("sellDeed Home 30");
		server.join("Carl", false);
		bob.performCommand("deedMarket");
		// The market sends a header and then one line per listed deed, giving name, seller, price
		// and area.
		assertEquals("The available deeds are: ", ChatColor.stripColor(bob.messages.get(bob.messages.size() - 2)));
		assertEquals("Home listed by Alex for 30 with an area of 25.0 square meters.", last(bob));
		// Buying moves the price from buyer to seller (Bob 100 to 70, Alex 75 to 105) and makes
		// Bob the owner.
		bob.performCommand("buyDeed Home");
		assertEquals(70, cash("Bob"));
		assertEquals(105, cash("Alex"));
		assertEquals("Bob", saved("locations.yml").getString("areaNames.Home.owner"));

		bob.performCommand("sellDeed Home 20");
		// Only the owner can take a deed off the market, and a deed taken down cannot be bought.
		alex.performCommand("takeDownDeed Home");
		assertEquals("Error: You aren't the deed owner!", last(alex));
		bob.performCommand("takeDownDeed Home");
		assertEquals("Deed successfully removed from the market!", last(bob));
		alex.performCommand("buyDeed Home");
		assertEquals("Error: Deed not for sale: Home", last(alex));
		bob.performCommand("sellDeed Home 500");
		alex.performCommand("buyDeed Home");
		// At 500 against Alex's 105, the refusal names the shortfall, 500 - 105 = 395.
		assertEquals("Error: Lack of funds! You need 395 more!", last(alex));
	}

	@Test
	void deedSignSellsTheDeedOnTheSecondRightClick()
	{
		claim(alex, "Home", 10, 10, 15, 15);
		// Bob writes a sign offering Alex's Home for 50. The first right click quotes the price, a
		// left click elsewhere cancels, and two right clicks in a row buy.
		sign(bob, 1, "[Deed]", "Home", "50", "");
		rightClick(bob, 1);
		assertEquals("That will cost you $50! Right click the sign to confirm your purchase or left click anything else to cancel it!", last(bob));
		server.click(bob, Action.LEFT_CLICK_BLOCK, 40, 64, 40);
		assertEquals("Purchase cancelled!", last(bob));
		rightClick(bob, 1);
		rightClick(bob, 1);
		assertEquals("Home has been purchased by you!", last(bob));
		// The 50 goes from Bob to the owner Alex (100 to 50, 75 to 125), and ownership passes to
		// Bob.
		assertEquals(50, cash("Bob"));
		assertEquals(125, cash("Alex"));
		assertEquals("Bob", saved("locations.yml").getString("areaNames.Home.owner"));
	}

	@Test
	void buildingInsideAnotherPlayersDeedIsStopped()
	{
		claim(alex, "Home", 10, 10, 15, 15);
		// Inside Home, Bob's click is cancelled and he is told why. The owner Alex and the op
		// Steve are let through, as is Bob outside the area at 20, 20.
		assertTrue(server.click(bob, Action.LEFT_CLICK_BLOCK, 12, 64, 12).isCancelled());
		assertEquals("You don't have permission to build/destroy here!", last(bob));
		assertFalse(server.click(alex, Action.LEFT_CLICK_BLOCK, 12, 64, 12).isCancelled());
		assertFalse(server.click(steve, Action.RIGHT_CLICK_BLOCK, 12, 64, 12).isCancelled());
		assertFalse(server.click(bob, Action.RIGHT_CLICK_BLOCK, 20, 64, 20).isCancelled());
	}

	@Test
	void aKilledPlayerDropsUpToPaidKillsFromHisBank()
	{
		// A player killed by another drops 10 emeralds taken from his bank, 100 to 90, while a
		// death with no killer drops nothing. With 5 left after withdrawing 85, the drop is those
		// 5; with 0 left, nothing.
		assertEquals("[EMERALD x 10]", server.kill(alex, bob).toString());
		assertEquals(90, cash("Alex"));
		assertTrue(server.kill(alex, null).isEmpty());
		alex.performCommand("withdraw 85");
		assertEquals("[EMERALD x 5]", server.kill(alex, bob).toString());
		assertEquals(0, cash("Alex"));
		assertTrue(server.kill(alex, bob).isEmpty());
	}
}
