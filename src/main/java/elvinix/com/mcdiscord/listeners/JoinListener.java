/*
 * Announces each player join in the join-logs Discord channel, using settings from the inherited
 * getConfig. An empty channel setting turns announcements off. An empty embed.description selects
 * a plain message; any other value selects an embed built from the title, RGB color, description
 * and author settings. %player% is replaced with the player's name in every text.
 */
package elvinix.com.mcdiscord.listeners;

import java.awt.Color;

import elvinix.com.mcdiscord.DiscordUtil;
import elvinix.com.mcdiscord.MCDiscord;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class JoinListener extends DiscordUtil implements Listener {

    private final String prefix = "join-logs.";

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        FileConfiguration config = this.getConfig();
        if (config.getString(prefix + "channel").equalsIgnoreCase("")) return;
        // The description doubles as the mode switch: when it is blank, the "message" text is
        // sent, e.g. "%player% joined" as "Steve joined".
        if (config.getString(prefix + "embed.description").equalsIgnoreCase("")) {
            String message = config.getString(prefix + "message");
            message = message.replace("%player%", e.getPlayer().getName());
            TextChannel channel = MCDiscord.getJda().getTextChannelById(config.getString(prefix + "channel"));
            channel.sendMessage(message).queue();
        } else {
            Player player = e.getPlayer();
            TextChannel channel = MCDiscord.getJda().getTextChannelById(config.getString(prefix + "channel"));
            EmbedBuilder eb = new EmbedBuilder();
            eb.setTitle(config.getString(prefix + "embed.title").replace("%player%", player.getName()), null);
            // Each component is a string parsed to an int and must lie from 0 to 255, e.g. "255",
            // "170", "0".
            Color color = new Color(Integer.parseInt(config.getString(prefix + "embed.color.r")), Integer.parseInt(config.getString(prefix + "embed.color.g")), Integer.parseInt(config.getString(prefix + "embed.color.b")));
            eb.setColor(color);
            eb.setDescription(config.getString(prefix + "embed.description").replace("%player%", player.getName()));
            // Only "true", in any case, adds the avatar icon; any other value leaves the author
            // without one.
            if (config.getString(prefix + "embed.use-head").equalsIgnoreCase("true")) {
                eb.setAuthor(config.getString(prefix + "embed.author").replace("%player%", player.getName()), null, "https://crafatar.com/avatars/" + player.getUniqueId());
            } else {
                eb.setAuthor(config.getString(prefix + "embed.author").replace("%player%", player.getName()));
            }
            channel.sendMessageEmbeds(eb.build()).queue();
        }
    }

}
