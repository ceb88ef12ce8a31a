/*
 * Relays messages from the configured chat-logs channel to every online player as a broadcast. Bot
 * authors are skipped, so the bot's own relayed game chat, posted to that same channel, is not
 * echoed back.
 */
package elvinix.com.mcdiscord.discord;

import elvinix.com.mcdiscord.MCDiscord;

import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;

public class MessageAdapter extends ListenerAdapter {

    private final String prefix = "chat-logs.";


    @Override
    public void onMessageReceived(MessageReceivedEvent e) {
        FileConfiguration config = MCDiscord.getInstance().getConfig();
        if (config.getString(prefix + "channel") == null) return;
        if (!e.getChannel().getId().equalsIgnoreCase(config.getString(prefix + "channel"))) return;
        if (e.getAuthor().isBot()) return;
        // %user% is the member's effective name, which is their server nickname when one is set.
        Bukkit.broadcastMessage(t(config.getString(prefix + "discord-format")
                .replace("%user%", e.getMember().getEffectiveName())
                .replace("%message%", e.getMessage().getContentRaw())));
    }

    /**
     * '&' plus a code becomes a Minecraft color code, e.g. "&aHi" shows green.
     */
    private String t(String m) {
        return ChatColor.translateAlternateColorCodes('&', m);
    }

}
