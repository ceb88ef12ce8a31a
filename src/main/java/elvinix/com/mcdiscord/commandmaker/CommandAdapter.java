/*
 * Answers custom Discord commands defined in commands.yml. For a message that begins with the
 * prefix plus a configured name, it reads commands.yml again and picks a reply. It sends the
 * section's plain message if there is one. Otherwise it sends the section's embed. If neither
 * exists and an argument was given, it sends the reply of every subkey that matches the first
 * argument or is named dynamic. In the argument embeds, text passes through PlaceholderAPI with no
 * player, then %arg-1% substitution, then CommandUtil.placeholders.
 */
package elvinix.com.mcdiscord.commandmaker;

import java.awt.Color;

import elvinix.com.mcdiscord.hooks.PAPIHook;
import elvinix.com.mcdiscord.util.BotUtil;
import elvinix.com.mcdiscord.util.FileUtil;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class CommandAdapter extends ListenerAdapter {

    @Override
    public void onMessageReceived(MessageReceivedEvent e) {
        String msg = e.getMessage().getContentRaw();
        if (CommandUtil.isCommand(msg)) {
            // Read from disk on each command, so edits to commands.yml apply without a restart;
            // isCommand has already read the same file for this message.
            YamlConfiguration config = new FileUtil(FileUtil.getDataFile("commands")).getConfiguration();
            // Splitting on single spaces makes args[0] the prefix plus the name and args[1] the
            // first word after it; two spaces in a row leave args[1] empty.
            String[] args = msg.split(" ");
            // replace removes every occurrence of the prefix; for example, with prefix "!", the
            // message "!help me" looks up commands.help.
            ConfigurationSection section = config.getConfigurationSection("commands." + args[0].replace(BotUtil.getPrefix(), ""));
            // a message may only start with a command name, e.g. "!helpme" for "help"
            if (section == null) {
                return;
            }
            // A plain message takes priority over an embed and is sent exactly as stored, with no
            // placeholders filled in.
            if (section.getString("message") != null) {
                e.getChannel().sendMessage(section.getString("message")).queue();
            } else {
                if (section.getConfigurationSection("embed") != null) {
                    ConfigurationSection embed = section.getConfigurationSection("embed");
                    EmbedBuilder eb = new EmbedBuilder();
                    eb.setTitle(CommandUtil.placeholders(embed.getString("title"), e), null);
                    // The colour is stored as separate r, g and b keys, each parsed as an integer
                    // from 0 to 255, for example 88, 101 and 242. A missing or non-numeric key
                    // throws before anything is sent.
                    Color color = new Color(Integer.parseInt(embed.getString("color.r")), Integer.parseInt(embed.getString("color.g")), Integer.parseInt(embed.getString("color.b")));
                    eb.setColor(color);
                    eb.setDescription(CommandUtil.placeholders(embed.getString("description"), e));
                    // The author line is optional; the title and description are not checked for
                    // presence.
                    if (embed.getString("author") != null ) {
                        eb.setAuthor(CommandUtil.placeholders(embed.getString("author"), e));
                    }
                    e.getChannel().sendMessageEmbeds(eb.build()).queue();
                } else {
                    // Argument replies need at least one word after the command; with none,
                    // nothing is sent.
                    if (args.length >= 2) {
                        // Each subkey is tested, ignoring case. If args[1] names a key and a
                        // dynamic key also exists, both replies are sent.
                        for (String arg : section.getKeys(false)) {
                            // A dynamic key matches any first argument; for example, "!stats
                            // Steve" with the message "Stats for %arg-1%" sends "Stats for Steve".
                            if (arg.equalsIgnoreCase(args[1]) || arg.equalsIgnoreCase("dynamic")) {
                                ConfigurationSection argument = section.getConfigurationSection(arg);
                                if (argument.getString("message") != null) {
                                    if (PAPIHook.isPAPI()) {
                                        // Placeholders are evaluated with no player, so only
                                        // player-independent ones resolve, and before the
                                        // argument goes in, so a user's text is never evaluated.
                                        e.getChannel().sendMessage(PAPIHook.evalPlaceholder(argument.getString("message"), null).replace("%arg-1%", args[1])).queue();
                                    } else {
                                        e.getChannel().sendMessage(argument.getString("message").replace("%arg-1%", args[1])).queue();
                                    }
                                } else {
                                    if (argument.getConfigurationSection("embed") != null) {
                                        ConfigurationSection embed = argument.getConfigurationSection("embed");
                                        EmbedBuilder eb = new EmbedBuilder();
                                        if (PAPIHook.isPAPI()) {
                                            // The title must exist, since a missing title
                                            // throws.
                                            eb.setTitle(CommandUtil.placeholders(PAPIHook.evalPlaceholder(embed.getString("title"), null).replace("%arg-1%", args[1]), e), null);

                                        } else {
                                            eb.setTitle(CommandUtil.placeholders(embed.getString("title").replace("%arg-1%", args[1]), e), null);

                                        }
                                        Color color = new Color(Integer.parseInt(embed.getString("color.r")), Integer.parseInt(embed.getString("color.g")), Integer.parseInt(embed.getString("color.b")));
                                        eb.setColor(color);
                                        if (PAPIHook.isPAPI()) {
                                            // The argument is inserted before
                                            // CommandUtil.placeholders runs, so tokens like %user%
                                            // typed as the argument are also replaced.
                                            eb.setDescription(CommandUtil.placeholders(PAPIHook.evalPlaceholder(embed.getString("description"), null).replace("%arg-1%", args[1]), e));
                                        } else {
                                            eb.setDescription(CommandUtil.placeholders(embed.getString("description").replace("%arg-1%", args[1]), e));
                                        }
                                        if (embed.getString("author") != null) {
                                            // The author gets %arg-1% and CommandUtil placeholders
                                            // but no PlaceholderAPI pass.
                                            eb.setAuthor(CommandUtil.placeholders(embed.getString("author").replace("%arg-1%", args[1]), e));
                                        }
                                        e.getChannel().sendMessageEmbeds(eb.build()).queue();
                                    }
                                }
                            }
                        }
                    } else {
                        return;
                    }
                }
            }

        }
    }
}
