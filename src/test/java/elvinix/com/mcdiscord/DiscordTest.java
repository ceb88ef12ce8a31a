/*
 * Runs the plug-in against Discord using the ids in discord.yml. The enable step first checks that
 * a wrong token stops the plug-in, then writes the real token and channel settings, starts a fresh
 * server and waits for JDA. Tests post Discord messages through discord.post, act in game through
 * run and as, and check results by waiting with await for text in the shared captured output.
 * Every test shares one server, plug-in, bot session and link file. Steve stays online and opped,
 * and any player a test adds leaves again.
 */
package elvinix.com.mcdiscord;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Discord;

/**
 * The jobs that need Discord, with the bot logged in to the Discord stand-in.
 */
class DiscordTest extends StandIn {
    /**
     * IDS is read once when the class loads and supplies the token and the user, channel and role
     * ids; a key missing from the file would be written into the configs as null.
     */
    static final File STATE = new File("../../stubs/discord.yml");
    static final YamlConfiguration IDS = YamlConfiguration.loadConfiguration(STATE);
    static Discord discord;

    @BeforeAll
    static void enable() throws Exception {
        clean();
        discord = new Discord(STATE, Integer.getInteger("socksProxyPort"));
        String bot = "prefix: '!'\nstatus:\n  type: playing\n  content: Minecraft\ntoken: ";
        write("bot.yml", bot + "wrong");
        // A token of wrong must make the enable fail with JDA's InvalidTokenException in the log
        // and must leave the plug-in disabled.
        assertTrue(start().contains("Error occurred while enabling MCDiscord v1.0\nnet.dv8tion.jda.api.exceptions.InvalidTokenException"));
        assertFalse(plugin.isEnabled());
        write("bot.yml", bot + IDS.getString("token"));
        // An update of 1 replaces the default 30 that MCDiscordTest sees, and the leave template
        // turns %player% left into Notch left in the leave test.
        write("config.yml", "chat-logs:\n  channel: '" + IDS.getString("channels.chat") + "'\n  channel-description:\n    update: 1\n"
                + "join-logs:\n  channel: '" + IDS.getString("channels.joins") + "'\n"
                + "leave-logs:\n  channel: '" + IDS.getString("channels.leaves") + "'\n  embed:\n    description: '%player% left'\n"
                + "linking:\n  grant-role: '" + IDS.getString("roles.Linked") + "'\n");
        start();
        MCDiscord.getJda().awaitReady();
        // Steve is opped before joining, which gives him the link and unlink permissions the tests
        // use.
        run(() -> {
            server.op("Steve");
            server.join("Steve");
        });
    }

    @AfterAll
    static void stop() throws Exception {
        run(() -> server.getPluginManager().disablePlugin(plugin));
        // The plug-in is disabled on the server thread first; the assertion fails unless JDA shuts
        // down within ten seconds, and the server thread is stopped last.
        assertTrue(MCDiscord.getJda().awaitShutdown(Duration.ofSeconds(10)));
        server.shutdown();
    }

    static String code(String player) throws Exception {
        // A reply such as Send !link 12345 to the bot yields 12345; a reply without the pattern
        // fails the test.
        Matcher code = Pattern.compile("!link (\\d+)").matcher(as(player, "link"));
        assertTrue(code.find());
        return code.group(1);
    }

    static void link(String player, String user) throws Exception {
        discord.post(user, "chat", "!link " + code(player));
        // The awaited text stops inside the embed, so later embed fields do not affect the match.
        await("[Discord #chat] MCDiscord:  [embed title=Account linked, description=This Discord account is now linked to " + player);
    }

    @Test
    void gameChatGoesToTheChannelAndDiscordChatComesBackButNotTheBots() throws Exception {
        run(() -> server.chat("Steve", "hello"));
        await("[Discord #chat] MCDiscord: **Steve**: hello");
        run(() -> server.chat("Steve", "@everyone look"));
        await("[Discord #chat] MCDiscord: **Steve**: @everyone look");
        // Firing the cancelled event straight through the plug-in manager skips server.chat and
        // its broadcast.
        AsyncPlayerChatEvent muted = new AsyncPlayerChatEvent(server.getPlayer("Steve"), "muted");
        muted.setCancelled(true);
        run(() -> server.getPluginManager().callEvent(muted));
        discord.post("alice", "chat", "hi");
        await("[to Steve] [Discord] alice: hi");
        discord.post("alice", "joins", "not relayed");
        // Half a second lets the asynchronous relay catch up before the negative checks: no bot
        // echo into the game, nothing relayed from #joins, no @everyone ping and no cancelled
        // chat.
        Thread.sleep(500);
        assertFalse(OUT.toString().contains("[Discord] MCDiscord:"));
        assertFalse(OUT.toString().contains("not relayed"));
        assertFalse(OUT.toString().contains("(pings everyone)"));
        assertFalse(OUT.toString().contains("**Steve**: muted"));
    }

    @Test
    void joinNoticeIsPlainAndLeaveNoticeAnEmbed() throws Exception {
        run(() -> server.join("Notch"));
        await("[Discord #joins] MCDiscord: **Notch** joined the server");
        run(() -> server.leave("Notch"));
        await("[Discord #leaves] MCDiscord:  [embed title=Player left, description=Notch left, author=Notch, colour=#f04747]");
    }

    @Test
    void topicShowsThePlayerCounts() throws Exception {
        // 1 is Steve, the only player online between tests, and 20 is the server's maximum.
        await("[Discord #chat] topic: Players online: 1/20");
    }

    @Test
    void linkingFromDiscordStoresBothWaysGrantsTheRoleAndRunsTheCommands() throws Exception {
        link("Steve", "alice");
        await("[Discord] alice was given the role Linked");
        // /say belongs to no plug-in, so dispatchCommand only logs it, and that log line is what
        // is awaited here.
        await("CONSOLE issued server command: /say Steve linked their Discord account");
        YamlConfiguration links = YamlConfiguration.loadConfiguration(new File(DATA, "data/linking.yml"));
        String uuid = server.getPlayer("Steve").getUniqueId().toString();
        // The link is stored both ways: the Discord user id maps to the UUID, and the UUID maps
        // back to the id.
        assertEquals(uuid, links.getString(IDS.getString("users.alice")));
        assertEquals(IDS.getString("users.alice"), links.getString(uuid));
        discord.post("alice", "chat", "!link 1");
        await("[Discord #chat] MCDiscord: That code is not valid.");
        discord.post("alice", "chat", "!link");
        await("[Discord #chat] MCDiscord: Usage: !link <code>");

        run(() -> {
            server.op("Herobrine");
            server.join("Herobrine");
        });
        String code = code("Herobrine");
        run(() -> server.leave("Herobrine"));
        // The code was issued while Herobrine was online; it is refused when posted after he has
        // left, and in #joins.
        discord.post("bob", "joins", "!link " + code);
        await("[Discord #joins] MCDiscord: That code is not valid.");
        run(() -> server.join("Herobrine"));
        File file = new File(DATA, "data/linking.yml");
        String stored = Files.readString(file.toPath());
        // With linking.yml unparseable, linking is still confirmed, and half a second later the
        // file must still hold exactly what was written.
        write("data/linking.yml", "broken: [\n");
        discord.post("bob", "chat", "!link " + code);
        await("[Discord #chat] MCDiscord:  [embed title=Account linked, description=This Discord account is now linked to Herobrine");
        Thread.sleep(500);
        assertEquals("broken: [\n", Files.readString(file.toPath()));
        write("data/linking.yml", stored);
        run(() -> server.leave("Herobrine"));
    }

    @Test
    void unlinkRemovesBothEntriesOfALinkMadeInDiscord() throws Exception {
        run(() -> {
            server.op("Alex");
            server.join("Alex");
        });
        link("Alex", "bob");
        assertTrue(as("Steve", "unlink Alex").contains("[to Steve] [MCDiscord] The account has been unlinked."));
        YamlConfiguration links = YamlConfiguration.loadConfiguration(new File(DATA, "data/linking.yml"));
        assertFalse(links.isSet(IDS.getString("users.bob")));
        assertFalse(links.isSet(server.getPlayer("Alex").getUniqueId().toString()));
        run(() -> server.leave("Alex"));
    }

    @Test
    void commandsAnswerWithMessagesEmbedsAndArguments() throws Exception {
        discord.post("bob", "chat", "!ip");
        await("[Discord #chat] MCDiscord: Join us at play.example.com");
        discord.post("bob", "chat", "!online");
        await("[Discord #chat] MCDiscord:  [embed title=Online players, description=Steve, author=Asked by bob, colour=#5865f2]");
        discord.post("bob", "chat", "!player Steve");
        await("[Discord #chat] MCDiscord: Steve runs this server.");
        await("[Discord #chat] MCDiscord:  [embed title=Player Steve, description=bob asked: !player Steve, author=, colour=#faa61a]");
    }
}
