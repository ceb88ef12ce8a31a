/*
 * Static helpers that the plugin's classes call or inherit: they translate '&' colour codes, load
 * YAML through FileUtil, return the main plugin config and evaluate PlaceholderAPI text. isPAPI
 * looks the plugin up by name, so callers can check it before evalPlaceholder touches
 * PlaceholderAPI classes.
 */
package elvinix.com.mcdiscord;

import java.io.File;

import me.clip.placeholderapi.PlaceholderAPI;

import elvinix.com.mcdiscord.util.FileUtil;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public abstract class DiscordUtil {
    /**
     * Turns '&' codes such as "&7" into the section-sign codes that chat renders as colours.
     */
    public static String t(String m) {
        return ChatColor.translateAlternateColorCodes('&', m);
    }
    public static YamlConfiguration getConfiguration(File file) {
        return new FileUtil(file).getConfiguration();
    }

    public static FileConfiguration getConfig() {
        return MCDiscord.getInstance().getConfig();
    }

    /**
     * True when a plugin is registered under the name PlaceholderAPI, enabled or not.
     */
    public static boolean isPAPI() {
        return Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null;
    }

    public static String evalPlaceholder(String text, Player player) {
        return PlaceholderAPI.setPlaceholders(player, text);
    }
}
