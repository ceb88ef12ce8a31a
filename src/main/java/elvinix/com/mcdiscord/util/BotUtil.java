/*
 * Reads the bot's settings (token, status text and type, command prefix) from bot.yml in the
 * plugin's data folder, each getter resolving the file again and passing it to the inherited
 * getConfiguration.
 */
package elvinix.com.mcdiscord.util;

import elvinix.com.mcdiscord.DiscordUtil;

import net.dv8tion.jda.api.entities.Activity;

import org.bukkit.configuration.file.YamlConfiguration;

public class BotUtil extends DiscordUtil {

    public static String getToken() {
        YamlConfiguration config = getConfiguration(FileUtil.getDataFile("bot"));
        return config.getString("token");
    }

    public static String getStatus() {
        YamlConfiguration config = getConfiguration(FileUtil.getDataFile("bot"));
        return config.getString("status.content");
    }

    public static String getPrefix() {
        YamlConfiguration config = getConfiguration(FileUtil.getDataFile("bot"));
        return config.getString("prefix");
    }

    public static Activity.ActivityType getStatusType() {
        YamlConfiguration config = getConfiguration(FileUtil.getDataFile("bot"));
        // Upper-casing lets "playing" match PLAYING; a missing status.type throws
        // NullPointerException, and a name with no matching constant throws
        // IllegalArgumentException.
        return Activity.ActivityType.valueOf(config.getString("status.type").toUpperCase());
    }
}
