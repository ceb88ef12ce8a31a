/*
 * Returns the messages.yml text for a key with each %prefix% replaced by that file's prefix value;
 * a missing key or prefix throws NullPointerException.
 */
package elvinix.com.mcdiscord.util;

import org.bukkit.configuration.file.YamlConfiguration;

public class MessageUtil {

    public static String getMessage(String key) {
        FileUtil util = new FileUtil(FileUtil.getDataFile("messages"));
        YamlConfiguration configuration = util.getConfiguration();
        return configuration.getString(key).replace("%prefix%", configuration.getString("prefix"));
    }
}
