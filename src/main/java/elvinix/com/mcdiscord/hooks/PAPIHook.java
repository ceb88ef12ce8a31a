/*
 * PlaceholderAPI helpers: evalPlaceholder calls the library directly, and isPAPI tests whether
 * that plugin is loaded, by name.
 */
package elvinix.com.mcdiscord.hooks;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class PAPIHook {

    public static String evalPlaceholder(String text, Player player) {
        return PlaceholderAPI.setPlaceholders(player, text);
    }

    public static boolean isPAPI() {
        return Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null;
    }

}
