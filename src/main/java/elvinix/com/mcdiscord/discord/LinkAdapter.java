/*
 * Redeems link codes sent on Discord as the prefix plus "link" and a number, matching them against
 * the static code map in LinkCommand. A message must pass the enabled flag, the argument count,
 * integer parsing, the map lookup and the online-player lookup, in that order; each failure
 * replies and stops. On success it posts a configured embed and removes the code. It then records
 * the link through LinkUtil.newLink with the sending member, and optionally grants a configured
 * role and runs configured console commands.
 */
package elvinix.com.mcdiscord.discord;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;

import elvinix.com.mcdiscord.MCDiscord;
import elvinix.com.mcdiscord.commands.LinkCommand;
import elvinix.com.mcdiscord.util.BotUtil;
import elvinix.com.mcdiscord.util.LinkUtil;
import elvinix.com.mcdiscord.util.MessageUtil;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class LinkAdapter extends ListenerAdapter {

    @Override
    public void onMessageReceived(MessageReceivedEvent e) {
        // Checked first, so while linking is disabled no message gets any reply, not even usage
        // help.
        if (!MCDiscord.getInstance().getConfig().getBoolean("linking.enabled")) {
            return;
        }
        String msg = e.getMessage().getContentRaw();
        // A prefix test, so with prefix "!" both "!link 42" and "!linked 42" reach the argument
        // check.
        if (!msg.startsWith(BotUtil.getPrefix() + "link")) return;
        List<String> args = Arrays.asList(msg.split(" "));
        // Splitting is on single spaces: "!link 42" gives two parts, while "!link", "!link 4 2" or
        // a double space give another count and the usage reply.
        if (args.size() != 2) {
            e.getChannel().sendMessage("Usage: " + BotUtil.getPrefix() + "link <code>").queue();
            return;
        }
        int code;
        try {
            // Text that is not a number, or is outside the int range, gets the same reply as an
            // unknown code.
            code = Integer.parseInt(args.get(1));
        } catch (NumberFormatException ex) {
            e.getChannel().sendMessage(MessageUtil.getMessage("linking.discord.invalid-code")).queue();
            return;
        }
        if (!LinkCommand.codeHashMap.containsKey(code)) {
            e.getChannel().sendMessage(MessageUtil.getMessage("linking.discord.invalid-code")).queue();
            return;
        }
        // The map holds the value passed to Bukkit.getPlayer; while that player is offline the code
        // cannot be used, and it stays valid for when they are back.
        Player player = Bukkit.getPlayer(LinkCommand.codeHashMap.get(code));
        if (player == null) {
            e.getChannel().sendMessage(MessageUtil.getMessage("linking.discord.invalid-code")).queue();
            return;
        }
        String prefix = "linking.discord.linked";
        EmbedBuilder eb = new EmbedBuilder();
        eb.setTitle(MessageUtil.getMessage(prefix + ".title").replace("%player%", player.getName()), null);
        // Each channel string must parse to a value from 0 to 255 for java.awt.Color, e.g. r 88, g
        // 101, b 242.
        Color color = new Color(Integer.parseInt(MessageUtil.getMessage(prefix + ".color.r")), Integer.parseInt(MessageUtil.getMessage(prefix + ".color.g")), Integer.parseInt(MessageUtil.getMessage(prefix + ".color.b")));
        eb.setColor(color);
        eb.setDescription(MessageUtil.getMessage(prefix + ".description").replace("%player%", player.getName()));
        if (MessageUtil.getMessage(prefix + ".use-head").equalsIgnoreCase("true")) {
            // The author icon is the player's avatar from the public Crafatar service, keyed by
            // UUID.
            eb.setAuthor(MessageUtil.getMessage(prefix + ".author").replace("%player%", player.getName()), null, "https://crafatar.com/avatars/" + player.getUniqueId());
        } else {
            eb.setAuthor(MessageUtil.getMessage(prefix + ".author").replace("%player%", player.getName()));
        }
        e.getChannel().sendMessageEmbeds(eb.build()).queue();
        // Removing the code makes it single-use, so sending it again fails the containsKey check.
        LinkCommand.codeHashMap.remove(code);
        LinkUtil.newLink(player, e.getMember());
        ConfigurationSection section = MCDiscord.getInstance().getConfig().getConfigurationSection("linking");
        // An empty grant-role skips this step; any other value is used as a role id looked up
        // through JDA.
        if (!section.getString("grant-role").equalsIgnoreCase("")) {
            Role role = MCDiscord.getJda().getRoleById(section.getString("grant-role"));
            e.getGuild().addRoleToMember(e.getMember(), role).queue();
        }
        if (section.getStringList("commands").size() >= 1) {
            // Each command is scheduled with runTask because JDA delivers events off the server's
            // main thread, and Bukkit commands must run on that thread; %player% becomes the
            // Minecraft name.
            section.getStringList("commands").forEach(command -> Bukkit.getScheduler().runTask(MCDiscord.getInstance(), () -> Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command.replace("%player%", player.getName()))));
        }

    }
}
