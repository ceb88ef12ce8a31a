// Stand-in for the PlaceholderAPI plug-in with no expansion installed: text comes back as it is.
package me.clip.placeholderapi;

import org.bukkit.entity.Player;

public class PlaceholderAPI {
    public static String setPlaceholders(Player player, String text) {
        return text;
    }
}
