/*
 * Handles /link for players. When linking is enabled, the sender has permission and no link exists
 * yet, it draws a random code and stores it against the player's UUID in the shared codeHashMap.
 * It then sends the link message with the code and bot prefix filled in, and schedules a task that
 * drops the code if it is still pending. Every path returns false.
 */
package elvinix.com.mcdiscord.commands;

import java.security.SecureRandom;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import elvinix.com.mcdiscord.DiscordUtil;
import elvinix.com.mcdiscord.MCDiscord;
import elvinix.com.mcdiscord.util.BotUtil;
import elvinix.com.mcdiscord.util.FileUtil;
import elvinix.com.mcdiscord.util.MessageUtil;
import elvinix.com.mcdiscord.util.PermissionUtil;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class LinkCommand extends DiscordUtil implements CommandExecutor {

    /**
     * Maps pending link codes to the player who requested them; a new code with the same number
     * overwrites the older entry. Concurrent, since the Discord listener reads and removes codes on
     * a JDA thread.
     */
    public static ConcurrentHashMap<Integer, UUID> codeHashMap = new ConcurrentHashMap<>();

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Each refusal returns quietly, with no message to the sender.
        if (!MCDiscord.getInstance().getConfig().getBoolean("linking.enabled")) return false;
        if (!sender.hasPermission(PermissionUtil.getPermission("linking"))) return false;
        if (!(sender instanceof Player)) return false;
        Player p = (Player) sender;

        if (isLinked(p)) {
            p.sendMessage(DiscordUtil.t(MessageUtil.getMessage("linking.minecraft.account-already-linked")));
            return false;
        }

        int code = generateCode();

        // Stored before the message goes out, so the code is already valid when the player sees
        // it.
        codeHashMap.put(code, p.getUniqueId());

        p.sendMessage(DiscordUtil.t(MessageUtil.getMessage("linking.minecraft.link")
                .replace("%code%", String.valueOf(code))
                .replace("%bot-prefix%", BotUtil.getPrefix())));

        // the code expires after one minute
        Bukkit.getScheduler().runTaskLater(MCDiscord.getInstance(), () -> {
            // A code already removed by the Discord side is skipped, so a player who linked in
            // time gets no expiry notice.
            if (codeHashMap.get(code) == null) return;
            codeHashMap.remove(code);
            // An empty code-expired message turns the notice off.
            if (!MessageUtil.getMessage("linking.discord.code-expired").equalsIgnoreCase("")) {
                p.sendMessage(DiscordUtil.t(MessageUtil.getMessage("linking.discord.code-expired")));
            }

        }, 1200L);

        return false;
    }

    /**
     * Always five digits from 10000 to 29999: nextInt(2) gives the leading 1 or 2 and
     * nextInt(10000) the rest, so draws of 1 and 437 give 2*10000+437 = 20437. Only 20000 values
     * exist, so two pending codes can coincide.
     */
    private int generateCode() {
        Random r = new SecureRandom();
        return (1 + r.nextInt(2)) * 10000 + r.nextInt(10000);
    }

    /**
     * A player counts as linked when linking.yml holds any string under their UUID; the file is
     * read from disk on each call.
     */
    private boolean isLinked(Player player) {
        final FileUtil fileUtil = new FileUtil(FileUtil.getDataFile("linking", "data"));
        final YamlConfiguration config = fileUtil.getConfiguration();

        if (config.getString(String.valueOf(player.getUniqueId())) != null) {
            return true;
        }
        return false;
    }
}
