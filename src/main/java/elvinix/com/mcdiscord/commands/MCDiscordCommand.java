/*
 * Handles /mcdiscord for senders with the mcdiscord permission. The reload subcommand rereads
 * config.yml, writes it back and round-trips commands.yml. The debug subcommand prints the plugin
 * and server versions, the plugin list and every key of config.yml and messages.yml to the sender.
 * No argument, an unknown argument or a missing permission does nothing, and the command always
 * returns false.
 */
package elvinix.com.mcdiscord.commands;

import java.util.Arrays;

import elvinix.com.mcdiscord.DiscordUtil;
import elvinix.com.mcdiscord.MCDiscord;
import elvinix.com.mcdiscord.util.FileUtil;
import elvinix.com.mcdiscord.util.MessageUtil;
import elvinix.com.mcdiscord.util.PermissionUtil;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;
import org.jetbrains.annotations.NotNull;

public class MCDiscordCommand extends DiscordUtil implements CommandExecutor {
    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!sender.hasPermission(PermissionUtil.getPermission("mcdiscord"))) {
            return false;
        }
        if (args.length == 0) {
            return false;
        }
        if (args[0].equalsIgnoreCase("reload")) {
            // The in-memory config is replaced from disk first, then written back, and only then
            // is the confirmation sent.
            MCDiscord.getInstance().reloadConfig();
            MCDiscord.getInstance().saveConfig();

            sender.sendMessage(DiscordUtil.t(MessageUtil.getMessage("mcdiscord.config-reloaded")));
            // Loads commands.yml and saves it back unchanged; FileUtil does not save over one it
            // could not read.
            final FileUtil commands = new FileUtil(FileUtil.getDataFile("commands"));
            commands.getConfiguration();
            commands.save();
        } else if (args[0].equalsIgnoreCase("debug")) {
            PluginDescriptionFile pdf = MCDiscord.getInstance().getDescription();
            sender.sendMessage(DiscordUtil.t("&7Version: " + pdf.getVersion()));
            sender.sendMessage(DiscordUtil.t("&7Server: " + Bukkit.getServer().getVersion()));
            sender.sendMessage(DiscordUtil.t("&7Plugins: " + Arrays.toString(Bukkit.getServer().getPluginManager().getPlugins())));
            sender.sendMessage(DiscordUtil.t("&7--> Config.yml <--"));
            // getKeys(true) includes nested paths such as a.b as well as their parent a, so every
            // entry of the file is listed.
            for (String key : MCDiscord.getInstance().getConfig().getKeys(true)) {
                sender.sendMessage(DiscordUtil.t("&7" + key + ": " + MCDiscord.getInstance().getConfig().getString(key)));
            }
            // A single space prints as a blank separator line between the two files.
            sender.sendMessage(DiscordUtil.t(" "));
            final FileUtil fileUtil = new FileUtil(FileUtil.getDataFile("messages"));
            final YamlConfiguration config = fileUtil.getConfiguration();
            sender.sendMessage(DiscordUtil.t("&7--> Messages.yml <--"));

            for (String key : config.getKeys(true)) {
                sender.sendMessage(DiscordUtil.t("&7" + key + ": " + config.getString(key)));
            }
        }
        return false;
    }
}
