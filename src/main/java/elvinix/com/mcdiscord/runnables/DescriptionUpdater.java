/*
 * Bukkit task that writes the online and maximum player counts into the chat-logs channel's topic.
 * It returns without change while getJda returns null, when no channel id is configured, or when
 * the id matches no channel.
 */
package elvinix.com.mcdiscord.runnables;

import elvinix.com.mcdiscord.MCDiscord;

import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitRunnable;

public class DescriptionUpdater extends BukkitRunnable {

    @Override
    public void run() {
        if (MCDiscord.getJda() == null) return;
        if (MCDiscord.getInstance().getConfig().getString("chat-logs.channel") == null || MCDiscord.getInstance().getConfig().getString("chat-logs.channel").equalsIgnoreCase(""))
            return;
        TextChannel channel = MCDiscord.getJda().getTextChannelById(MCDiscord.getInstance().getConfig().getString("chat-logs.channel"));
        if (channel == null) return;
        String topic = MCDiscord.getInstance().getConfig().getString("chat-logs.channel-description.content");
        // With content "Online: %player-count%/%max-players%", 3 players out of 20 gives "Online:
        // 3/20".
        topic = topic.replace("%player-count%", String.valueOf(Bukkit.getOnlinePlayers().size()));
        topic = topic.replace("%max-players%", String.valueOf(Bukkit.getServer().getMaxPlayers()));
        channel.getManager().setTopic(topic).queue();
    }
}
