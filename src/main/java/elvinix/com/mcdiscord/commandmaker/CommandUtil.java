/*
 * Helpers for the Discord command system: listing command names from commands.yml, testing whether
 * a message invokes one, and filling user and server values into reply text. The command names are
 * read from disk on every call.
 */
package elvinix.com.mcdiscord.commandmaker;

import java.util.ArrayList;

import elvinix.com.mcdiscord.DiscordUtil;
import elvinix.com.mcdiscord.util.BotUtil;
import elvinix.com.mcdiscord.util.FileUtil;

import net.dv8tion.jda.api.events.message.MessageReceivedEvent;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;

public class CommandUtil extends DiscordUtil {

    /**
     * Top-level keys under commands; a file without a commands section makes
     * getConfigurationSection return null and this call throw.
     */
    public static ArrayList<String> getCommandNames() {
        YamlConfiguration config = new FileUtil(FileUtil.getDataFile("commands")).getConfiguration();
        return new ArrayList<>(config.getConfigurationSection("commands").getKeys(false));
    }

    public static boolean isCommand(String input) {
        for (String command : getCommandNames()) {
            // A prefix match is enough, so "!helpme" counts for a command named help, and names
            // are compared case-sensitively.
            if (input.startsWith(BotUtil.getPrefix() + command)) return true;
        }
        return false;
    }

    public static String placeholders(String input, MessageReceivedEvent e) {
        String replaced = input;
        // With no member, as in a direct message, the text comes back unchanged.
        if (e.getMember() != null) {
            replaced = replaced.replace("%user%", e.getMember().getEffectiveName());
            if (e.getMember().getAvatarUrl() != null) {
                replaced = replaced.replace("%user's avatar%", e.getMember().getAvatarUrl());
            }
            replaced = replaced.replace("%message%", e.getMessage().getContentRaw());
            // Strips the player list's text form down to names. With players printing as
            // CraftPlayer{name=Steve}, the list "[CraftPlayer{name=Steve},
            // CraftPlayer{name=Alex}]" becomes "Steve, Alex", and an empty list stays "[]".
            replaced = replaced.replace("%online players%", String.valueOf(Bukkit.getOnlinePlayers()).replace("[CraftPlayer{", "").replace("name=", "").replace("}]", "").replace("}", "").replace("{", "").replace("CraftPlayer", ""));
        }
        return replaced;
    }
}
