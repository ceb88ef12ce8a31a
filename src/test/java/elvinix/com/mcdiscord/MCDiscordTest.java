/*
 * Starts the plug-in in a cleaned data folder that holds only the files the plug-in writes itself,
 * so bot.yml has no token and the bot never connects. Steve joins as an operator and Alex without
 * that status, which gives the tests a sender with permission and one without. The tests share the
 * server and the data folder, so a link written for Steve stays in place for the tests that
 * follow.
 */
package elvinix.com.mcdiscord;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The jobs that need no Discord, with the bot off since bot.yml has no token.
 */
class MCDiscordTest extends StandIn {
    static String started;

    @BeforeAll
    static void enable() throws Exception {
        clean();
        // The enable output is kept for the first test, which looks in it for the missing-token
        // warning.
        started = start();
        run(() -> {
            server.op("Steve");
            server.join("Steve");
            server.join("Alex");
        });
    }

    @AfterAll
    static void stop() {
        server.shutdown();
    }

    @Test
    void startCopiesTheFilesWritesTheConfigAndWarnsOfTheMissingToken() {
        for (String file : new String[]{"bot.yml", "messages.yml", "commands.yml", "data/linking.yml"}) {
            assertTrue(new File(DATA, file).isFile(), file);
        }
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(DATA, "config.yml"));
        assertEquals("mcdiscord.link", config.getString("permissions.linking"));
        assertEquals(30, config.getInt("chat-logs.channel-description.update"));
        assertTrue(started.contains("A token has not been defined"), started);
        assertTrue(plugin.isEnabled());
    }

    @Test
    void linkSendsACodeButNotTwiceNorWithoutPermission() throws Exception {
        // (?s) lets .* cover the following lines; the code after !link is five digits starting
        // with 1 or 2.
        assertTrue(as("Steve", "link").matches("(?s)\\[to Steve] \\[MCDiscord] Send !link [12]\\d{4} to the bot.*"));
        // Alex is not an operator, so he lacks the permission and nothing at all is printed.
        assertEquals("", as("Alex", "link"));
        // The UUID is quoted so it stays a string key, and /link must read this hand-written link
        // without a reload.
        write("data/linking.yml", "'" + server.getPlayer("Steve").getUniqueId() + "': '42'\n");
        assertTrue(as("Steve", "link").contains("Your account is already linked."));
    }

    @Test
    void unlinkAnswersUsageAndNotLinked() throws Exception {
        assertTrue(as("Steve", "unlink").contains("[to Steve] [MCDiscord] Usage: /unlink <player>"));
        assertTrue(as("Steve", "unlink Alex").contains("[to Steve] [MCDiscord] The account is not linked."));
    }

    @Test
    void mcdiscordReloadsTheConfigAndPrintsDebug() throws Exception {
        assertEquals("", as("Alex", "mcdiscord debug"));
        File file = new File(DATA, "config.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        config.set("bstats", false);
        config.save(file);
        assertTrue(console("mcdiscord reload").contains("The configuration has been reloaded."));
        assertFalse(plugin.getConfig().getBoolean("bstats"));
        String debug = console("mcdiscord debug");
        // The debug output must carry the version, the plug-in list and the flattened config and
        // message keys.
        for (String line : new String[]{"Version: 1.0", "Plugins: [MCDiscord v1.0]", "bstats: false", "permissions.linking: mcdiscord.link", "unlinking.usage: %prefix% Usage"}) {
            assertTrue(debug.contains(line), line);
        }
        // After a reload with an invalid commands.yml, the file must be left as written rather
        // than replaced by defaults.
        write("commands.yml", "commands: [\n");
        console("mcdiscord reload");
        assertEquals("commands: [\n", Files.readString(new File(DATA, "commands.yml").toPath()));
    }
}
