package elvinix.com.mcdiscord.listeners;

import java.util.EnumSet;

import elvinix.com.mcdiscord.DiscordUtil;
import elvinix.com.mcdiscord.MCDiscord;

import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Sends Minecraft chat to the configured Discord channel.
 */
public class ChatListener extends DiscordUtil implements Listener {

    private final String prefix = "chat-logs.";

    // A chat message that another plug-in cancelled, such as a muted player's, is not relayed.
    @EventHandler(ignoreCancelled = true)
    public void onPlayerChat(AsyncPlayerChatEvent e) {
        FileConfiguration config = getConfig();
        // An empty channel id turns relaying off; the key must be present or this throws.
        if (config.getString(prefix + "channel").equalsIgnoreCase("")) return;

        // A channel id unknown to the bot gives null and the send throws.
        TextChannel channel = MCDiscord.getJda().getTextChannelById(config.getString(prefix + "channel"));
        channel.sendMessage(config.getString(prefix + "minecraft-format").replace("%player%", e.getPlayer().getName()).replace("%message%", e.getMessage()))
                // Only user mentions may ping, so a player cannot ping everyone or a role.
                .setAllowedMentions(EnumSet.of(Message.MentionType.USER)).queue();
    }

}
