/*
 * Exercises the TurtleChat plugin from outside, as a player or the console would. Each test starts
 * a fresh Server in its own temporary folder, loads the compiled plugin from target/classes, and
 * joins Steve with the op flag and Alex without it. Tests act through run, chat, console
 * dispatchCommand, join, quit and teleport. They then read what each player was sent, the world,
 * the captured log lines, or the YAML files under plugins/TurtleChat. run and chat let the server
 * run its pending tasks straight after the action, so anything the plugin scheduled has happened
 * before an assertion looks; only the timed broadcast is waited for with await.
 */
package com.elbedex.cannibalturtle87;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** TurtleChat loaded through its plugin.yml into the stand-in server, used as players and the console use it. */
class TurtleChatTest {
    /**
     * JUnit gives each test a new empty folder, so files the plugin writes in one test, such as
     * config.yml or plyrs.yml, never reach the next one.
     */
    @TempDir
    File dir;
    Server server;
    Player steve, alex;
    /**
     * Copy-on-write, so the handler may add records from whatever thread logs while the test
     * thread reads the list.
     */
    final List<String> log = new CopyOnWriteArrayList<>();
    final Handler logHandler = new Handler() {
        @Override
        public void publish(LogRecord r) {
            // formatMessage only fills the record's parameters into its text, with no level, time
            // or logger name, so tests can compare whole entries such as "Alex: hello".
            log.add(new SimpleFormatter().formatMessage(r));
        }

        @Override
        public void flush() {}

        @Override
        public void close() {}
    };

    @BeforeEach
    void start() throws Exception {
        // Added before the server starts, so anything logged while the plugin enables is captured
        // too.
        Logger.getLogger("Minecraft").addHandler(logHandler);
        startServer();
    }

    /**
     * Kept apart from start so the broadcast test can stop the server, write files into the same
     * folder and start again without adding the log handler twice. Steve joins with true, the op
     * flag, and is the one who passes the permission checks that Alex fails.
     */
    void startServer() throws Exception {
        server = new Server(dir, null);
        // Loads the plugin from the build's class output folder, so the main classes must already
        // be compiled there when these tests run.
        server.load(new File("target/classes"));
        steve = server.join("Steve", true);
        alex = server.join("Alex", false);
    }

    @AfterEach
    void stop() {
        // The server stops before the handler is removed, so lines logged while the plugin
        // disables still land in log. The "Minecraft" logger outlives the test, and a handler left
        // on it would pile up with one more for every later test.
        server.stop();
        Logger.getLogger("Minecraft").removeHandler(logHandler);
    }

    /** The player runs the command line (without its slash), then the server runs the tasks it was handed. */
    void run(Player p, String command) {
        p.performCommand(command);
        server.runTasks();
    }

    /**
     * Sends the text as the player's chat, then runs the server's pending tasks, as run does for
     * commands, so any delivery the plugin deferred has happened before the test checks.
     */
    void chat(Player p, String text) {
        server.chat(p, text);
        server.runTasks();
    }

    /**
     * Gives the newest message a player received with colour codes stripped, or null when there is
     * none, so an assertion fails with a plain mismatch rather than an index error.
     */
    static String last(Player p) {
        return p.messages.isEmpty() ? null : ChatColor.stripColor(p.messages.get(p.messages.size() - 1));
    }

    /**
     * Checks up to 100 times with 50 ms pauses, about five seconds, then asserts once more so the
     * test fails if the condition never held; it runs no server tasks itself.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    File data(String name) {
        return new File(dir, "plugins/TurtleChat/" + name);
    }

    @Test
    void chatReachesPlayersWithinDistanceInTheirColours() {
        // Bob is moved to 500, 64, 500, far from where Steve and Alex joined, so Alex's ordinary
        // chat reaches Steve but not Bob.
        Player bob = server.join("Bob", false);
        bob.teleport(new Location(bob.getWorld(), 500, 64, 500));
        chat(alex, "hello");
        // The exact string pins the format: an aqua name in angle brackets, then white text after
        // a space. The log gets the same line uncoloured as "Alex: hello".
        assertEquals(ChatColor.AQUA + "<Alex" + ChatColor.AQUA + ">" + ChatColor.WHITE + " hello", steve.messages.get(0));
        assertTrue(bob.messages.isEmpty());
        assertTrue(log.contains("Alex: hello"));

        // Steve's chat does reach the distant Bob, and in other colours (white name, red text), so
        // both reach and colours depend on who speaks.
        chat(steve, "from the op");
        assertEquals(ChatColor.WHITE + "<Steve" + ChatColor.WHITE + ">" + ChatColor.RED + " from the op", bob.messages.get(0));
    }

    @Test
    void shoutsAndQuestionsReachFarPlayersAndLoneMarksAreDropped() {
        Player bob = server.join("Bob", false);
        bob.teleport(new Location(bob.getWorld(), 500, 64, 500));
        // A leading ! is stripped and the rest reaches Bob despite the distance, with a blue name
        // and bold yellow text.
        chat(alex, "!anyone");
        assertEquals(ChatColor.BLUE + "<Alex" + ChatColor.BLUE + ">" + ChatColor.YELLOW + ChatColor.BOLD + " anyone", bob.messages.get(0));
        chat(alex, "?where");
        assertEquals("<Alex> where", last(bob));
        // A mark with nothing after it sends nothing, so Bob still holds exactly the two messages
        // above.
        chat(alex, "!");
        chat(alex, "?");
        assertEquals(2, bob.messages.size());
    }

    @Test
    void swearingIsCensoredThenKicked() {
        // The first swear is replaced by [CENSORED] in what others see and only warns the speaker,
        // who stays online.
        chat(alex, "that is damn bad");
        assertEquals("<Alex> that is [CENSORED] bad", last(steve));
        assertTrue(alex.messages.contains(ChatColor.DARK_RED + "No more swearing!!"));
        assertTrue(alex.isOnline());

        // A second swear kicks Alex, and the others are told why.
        chat(alex, "crap");
        assertFalse(alex.isOnline());
        assertEquals("Alex has been kicked for swearing!", last(steve));
    }

    @Test
    void partyChatReachesThePartyAndItsSpies() {
        Player spy = server.join("Spy", false);
        // Spy never joins the party; this permission alone lets him read party chat.
        spy.permissions.add("turtlechat.seePartyChat");
        Player bob = server.join("Bob", false);
        run(steve, "startParty");
        run(steve, "invite Alex");
        run(alex, "acceptInvite");
        // Members see the line without angle brackets and Spy sees it behind a [Party-Chat]
        // prefix. Bob, who is neither, sees nothing, and the prefixed form goes to the log.
        chat(alex, "secret");
        assertEquals("Alex: secret", last(steve));
        assertEquals("Alex: secret", last(alex));
        assertEquals("[Party-Chat] Alex: secret", last(spy));
        assertTrue(bob.messages.isEmpty());
        assertTrue(log.contains("[Party-Chat] Alex: secret"));
    }

    @Test
    void joinRecordsTheAddress() {
        // plyrs.yml keeps each player under his name, and the test expects the ip key to hold the
        // address's toString form right after join.
        assertEquals(alex.getAddress().toString(), YamlConfiguration.loadConfiguration(data("plyrs.yml")).getString("Alex.ip"));
    }

    @Test
    void timedBroadcastStartsAtEnableAndStops() throws Exception {
        // Stopping first lets config.yml and messages.yml be written before the plugin enables
        // again in the same folder, replacing whatever it saved earlier.
        server.stop();
        Files.writeString(data("config.yml").toPath(), "broadcast: true\ninterval: 1\n");
        // The first message carries a &a colour code and a @p-perm=turtlechat.broadcast suffix.
        // The test expects it at Steve in green with the suffix gone and never at Alex, while
        // "two" reaches Alex as well.
        Files.writeString(data("messages.yml").toPath(), "messages:\n- '&aone@p-perm=turtlechat.broadcast'\n- two\n");
        startServer();
        await(() -> alex.messages.contains("two"));
        assertTrue(steve.messages.contains(ChatColor.GREEN + "one"));
        assertFalse(alex.messages.contains(ChatColor.GREEN + "one"));

        // broadcast stop writes broadcast: false; start refuses an interval that is not an
        // integer, and start 2 saves both interval: 2 and broadcast: true.
        run(steve, "broadcast stop");
        assertFalse(YamlConfiguration.loadConfiguration(data("config.yml")).getBoolean("broadcast"));
        run(steve, "broadcast start x");
        assertEquals("x is not a valid interval. It MUST be an integer!", last(steve));
        run(steve, "broadcast start 2");
        assertEquals(2, YamlConfiguration.loadConfiguration(data("config.yml")).getInt("interval"));
        assertTrue(YamlConfiguration.loadConfiguration(data("config.yml")).getBoolean("broadcast"));
    }

    @Test
    void broadcastMessagesAreAddedViewedAndRemoved() {
        // Each quoted argument becomes one message, so "two words" is stored as a single entry.
        // The new entries are expected at indexes 3 and 4, after the three the file already held.
        run(steve, "broadcast messages add \"&bone\" \"two words\"");
        List<String> saved = YamlConfiguration.loadConfiguration(data("messages.yml")).getStringList("messages");
        assertEquals(List.of("&bone", "two words"), saved.subList(3, 5));
        run(steve, "broadcast messages viewall");
        // viewall numbers from 1 and turns the & code into colour, so the entry at index 3,
        // "&bone", shows as "4)" and aqua "one".
        assertTrue(steve.messages.contains(ChatColor.YELLOW + "4) " + ChatColor.WHITE + ChatColor.AQUA + "one"));
        // With five messages, 9 is refused; remove 4 then deletes the entry viewall calls 4), so
        // "two words" moves up to index 3.
        run(steve, "broadcast messages remove 9");
        assertTrue(last(steve).startsWith("9 is out of bounds!"));
        run(steve, "broadcast messages remove 4");
        assertEquals(List.of("two words"), YamlConfiguration.loadConfiguration(data("messages.yml")).getStringList("messages").subList(3, 4));
        run(alex, "broadcast messages viewall");
        assertEquals("Lack of permissions!", last(alex));
    }

    @Test
    void broadcastHelpPages() {
        // Help lists subcommands by number, here messages as "4)". help followed by a name gives
        // that command's line, and an unknown name is echoed back with a hint.
        run(steve, "broadcast help");
        assertTrue(steve.messages.contains("4) " + ChatColor.YELLOW + "messages"));
        run(steve, "broadcast help start");
        assertEquals("/broadcast start - Starts the auto-broadcast feature. You may change the interval here.", last(steve));
        run(steve, "broadcast messages help remove");
        assertEquals("/broadcast messages remove - Removes the specified message index from messages.yml.", last(steve));
        run(steve, "broadcast messages help nope");
        assertEquals("/broadcast messages help nope not recognized. Try using /broadcast messages help", last(steve));
    }

    @Test
    void partiesAreJoinedLeftAndDisbanded() {
        Player bob = server.join("Bob", false);
        run(steve, "startParty");
        run(steve, "invite Alex");
        run(steve, "invite Bob");
        run(alex, "acceptInvite");
        run(bob, "declineInvite");
        assertEquals("Bob has declined to join the party.", last(steve));
        // Being kicked reads to Alex the same as leaving, and his next chat is ordinary again,
        // reaching Bob in the usual format.
        run(steve, "partyKick Alex");
        assertEquals("You left the party!", last(alex));
        chat(alex, "out");
        assertEquals("<Alex> out", last(bob));

        run(steve, "invite Bob");
        run(bob, "acceptInvite");
        run(bob, "leave");
        assertEquals("Bob has left the party!", last(steve));
        run(steve, "invite Alex");
        run(alex, "acceptInvite");
        // The leader quitting ends Alex's membership as well, so Alex chats normally again.
        server.quit(steve);
        assertEquals("You left the party!", last(alex));
        chat(alex, "alone again");
        assertEquals("<Alex> alone again", last(bob));
    }

    @Test
    void partyCommandsRefuseWhatTheyCannotDo() {
        Player bob = server.join("Bob", false);
        run(alex, "invite Bob");
        assertEquals("Error: You need to be in a party to send an invitation!", last(alex));
        run(steve, "startParty");
        run(steve, "invite Nobody");
        assertEquals("Error: Nobody is not online.", last(steve));
        run(steve, "invite Bob");
        // A second invite while Bob's first is still pending is refused.
        run(steve, "invite Bob");
        assertEquals("Bob already has a pending invitation!", last(steve));
        run(alex, "acceptInvite");
        assertEquals("Error: You haven't been invited to a party!", last(alex));
        run(bob, "acceptInvite");
        run(bob, "partyKick Steve");
        assertEquals("Error: You aren't the party leader!", last(bob));
        // Once Steve, the leader, leaves, Bob is no longer in a party either, so the party ends
        // with its leader.
        run(steve, "leave");
        run(bob, "leave");
        assertEquals("Error: You aren't in a party!", last(bob));
        run(steve, "startParty extra");
        assertEquals("Error: Too many arguments!", last(steve));
    }

    @Test
    void gmChangesGameModes() {
        // gm takes the mode as a number or a name; 1 is refused here only for lack of
        // turtlechat.gm.
        run(alex, "gm 1");
        assertEquals("Error: You must have the turtlechat.gm permission to use this command!", last(alex));
        alex.permissions.add("turtlechat.gm");
        run(alex, "gm creative");
        assertEquals(GameMode.CREATIVE, alex.getGameMode());
        // A player name after the mode changes that player instead; mode 2 gives Alex adventure
        // mode.
        run(steve, "gm 2 Alex");
        assertEquals(GameMode.ADVENTURE, alex.getGameMode());
        run(steve, "gm 0 Nobody");
        assertEquals("Error: Hmm... It appears that player is not currently online!", last(steve));
    }

    @Test
    void mutedPlayerIsToldAndNobodyHearsHim() {
        // The console sender mutes Alex; its first message is the confirmation, checked uncoloured
        // below.
        server.dispatchCommand(server.getConsoleSender(), "mute Alex");
        // A muted player's chat reaches nobody, and only he is told.
        chat(alex, "hello?");
        assertEquals("You're muted. Good luck talking!", last(alex));
        assertEquals("You've muted Alex", ChatColor.stripColor(server.getConsoleSender().messages.get(0)));
        assertTrue(steve.messages.isEmpty());

        run(steve, "unmute Alex");
        chat(alex, "back");
        assertEquals("<Alex> back", last(steve));
        run(alex, "mute Steve");
        assertEquals("Error: You must have turtlechat.mute permission to complete this action!", last(alex));
    }

    @Test
    void fixupHeals() {
        // Alex is hurt, starved and set on fire so fixup can be seen restoring health and food to
        // 20 and putting the fire out.
        alex.setHealth(5);
        alex.setFoodLevel(5);
        alex.setFireTicks(100);
        run(steve, "fixup Alex");
        assertEquals(20, alex.getHealth());
        assertEquals(20, alex.getFoodLevel());
        assertEquals(0, alex.getFireTicks());
        assertEquals("Steve healed you!", last(alex));
        // The console is not a player, so fixup from it needs a name.
        server.dispatchCommand(server.getConsoleSender(), "fixup");
        assertEquals("Error: You must specify a player to fixup!", ChatColor.stripColor(server.getConsoleSender().messages.get(0)));
        run(alex, "fixup");
        assertEquals("Error: You must have turtlechat.fixup permission to complete this action!", last(alex));
    }

    @Test
    void permabanBansAndKicks() {
        run(alex, "permaban Steve");
        assertEquals("Error: You don't have turtlechat.permaban permission to complete this action!", last(alex));
        // permaban kicks Alex and tells Steve, and the test expects a later join under that name
        // to return null.
        run(steve, "permaban Alex");
        assertFalse(alex.isOnline());
        assertEquals("Steve has just permabanned Alex", last(steve));
        assertNull(server.join("Alex", false));
    }

    @Test
    void timeCommandsSetTheWorldTime() {
        run(alex, "noon");
        assertEquals("Error: You don't have turtlechat.time permission to complete this action!", last(alex));
        alex.permissions.add("turtlechat.time");
        // The three commands set fixed times: nighttime 15000, noon 6000 and daytime 0.
        run(alex, "nighttime");
        assertEquals(15000, alex.getWorld().getTime());
        run(alex, "noon");
        assertEquals(6000, alex.getWorld().getTime());
        run(alex, "daytime");
        assertEquals(0, alex.getWorld().getTime());
        // These commands need a player, so the console is refused.
        server.dispatchCommand(server.getConsoleSender(), "noon");
        assertEquals("Error: You must be a player to use this command!", ChatColor.stripColor(server.getConsoleSender().messages.get(0)));
    }
}
