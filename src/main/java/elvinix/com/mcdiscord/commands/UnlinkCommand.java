/*
 * Handles /unlink <player> for senders with the unlinking permission. It looks up the named online
 * player, confirms linking.yml holds a link under their UUID, deletes both the Discord-id and UUID
 * entries, and saves. The target can be any online player, not only the sender. A wrong argument
 * count gets the usage message, while an unknown or offline name returns with no message.
 */
package elvinix.com.mcdiscord.commands;

import elvinix.com.mcdiscord.MCDiscord;
import elvinix.com.mcdiscord.util.FileUtil;
import elvinix.com.mcdiscord.util.LinkUtil;
import elvinix.com.mcdiscord.util.MessageUtil;
import elvinix.com.mcdiscord.util.PermissionUtil;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class UnlinkCommand implements CommandExecutor {
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!MCDiscord.getInstance().getConfig().getBoolean("linking.enabled")) return false;
        if (!sender.hasPermission(PermissionUtil.getPermission("unlinking"))) return false;
        if (!(sender instanceof Player)) return false;
        final Player csender = (Player) sender;

        if (args.length != 1) {
            csender.sendMessage(t(MessageUtil.getMessage("unlinking.usage")));
            return false;
        }

        // Bukkit.getPlayer finds online players only and also accepts a name prefix, so a partial
        // name can select a player.
        final Player p = Bukkit.getPlayer(args[0]);
        if (p == null) return false;

        if (!isLinked(p)) {
            csender.sendMessage(t(MessageUtil.getMessage("unlinking.account-isnt-linked")));
            return false;
        }
        // Assumes the link data still names a Discord user; an unknown one throws here.
        final String discordid = LinkUtil.getLink(p).getId();

        FileUtil util = new FileUtil(FileUtil.getDataFile("linking", "data"));
        YamlConfiguration configuration = util.getConfiguration();
        // The link is stored in both directions; setting each key to null deletes it, and one save
        // then writes both removals.
        configuration.set(discordid, null);
        configuration.set(String.valueOf(p.getUniqueId()), null);
        util.save();
        csender.sendMessage(t(MessageUtil.getMessage("unlinking.account-unlinked")));
        return false;
    }

    /**
     * Same check as LinkCommand's: any string under the UUID in linking.yml, read fresh from disk.
     */
    private boolean isLinked(Player player) {
        final FileUtil fileUtil = new FileUtil(FileUtil.getDataFile("linking", "data"));
        final YamlConfiguration config = fileUtil.getConfiguration();

        if (config.getString(String.valueOf(player.getUniqueId())) != null) {
            return true;
        }
        return false;
    }

    /**
     * A local '&' colour translation, needed because this class does not extend DiscordUtil.
     */
    private String t(String m) {
        return ChatColor.translateAlternateColorCodes('&', m);
    }
}
