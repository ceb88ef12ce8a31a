package elvinix.com.mcdiscord.util;

import java.util.UUID;

import elvinix.com.mcdiscord.MCDiscord;

import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.User;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class LinkUtil {

    public static void newLink(Player player, Member user) {
        FileUtil util = new FileUtil(FileUtil.getDataFile("linking", "data"));
        YamlConfiguration config = util.getConfiguration();
        // Both directions are stored so either side can be looked up in one read: Discord id to
        // UUID, and UUID to Discord id.
        config.set(user.getId(), String.valueOf(player.getUniqueId()));
        config.set(String.valueOf(player.getUniqueId()), user.getId());
        util.save();
    }

    public static Player getLink(Member user) {
        FileUtil util = new FileUtil(FileUtil.getDataFile("linking", "data"));
        YamlConfiguration config = util.getConfiguration();
        // Links are stored by player UUID, so look the player up by UUID rather than by name
        String uuid = config.getString(user.getId());
        // Bukkit.getPlayer returns only online players, so a linked but offline player also gives
        // null.
        return uuid == null ? null : Bukkit.getPlayer(UUID.fromString(uuid));
    }

    public static User getLink(Player player) {
        FileUtil util = new FileUtil(FileUtil.getDataFile("linking", "data"));
        YamlConfiguration config = util.getConfiguration();
        String id = config.getString(String.valueOf(player.getUniqueId()));
        // Fetched from Discord, since JDA's cache holds only some users; an unlinked player gives null.
        return id == null ? null : MCDiscord.getJda().retrieveUserById(id).complete();
    }
}
