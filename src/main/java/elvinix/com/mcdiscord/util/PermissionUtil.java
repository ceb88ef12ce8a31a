/*
 * Looks up the permission string under permissions.<key> in the configuration returned by the
 * inherited getConfig.
 */
package elvinix.com.mcdiscord.util;

import elvinix.com.mcdiscord.DiscordUtil;

import org.bukkit.configuration.file.FileConfiguration;

public class PermissionUtil extends DiscordUtil {

    public static String getPermission(String key) {
        FileConfiguration config = getConfig();
        return config.getString("permissions." + key);
    }
}
