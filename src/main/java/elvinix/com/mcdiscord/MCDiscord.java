/*
 * Plugin entry point. On enable it writes out the default resource files, builds the Discord bot,
 * starts the periodic description updater, registers the chat, join and leave listeners and three
 * commands, merges new default keys into config.yml and messages.yml, and optionally starts
 * bStats. The plugin instance and the JDA client sit in static fields that other classes read
 * through getInstance and getJda. They hold nothing useful until onEnable has run, and jda stays
 * null when the bot settings are incomplete.
 */
package elvinix.com.mcdiscord;

import com.google.common.base.Charsets;

import java.io.InputStreamReader;

import org.bstats.bukkit.Metrics;
import elvinix.com.mcdiscord.commandmaker.CommandAdapter;
import elvinix.com.mcdiscord.commands.LinkCommand;
import elvinix.com.mcdiscord.commands.MCDiscordCommand;
import elvinix.com.mcdiscord.commands.UnlinkCommand;
import elvinix.com.mcdiscord.discord.LinkAdapter;
import elvinix.com.mcdiscord.discord.MessageAdapter;
import elvinix.com.mcdiscord.listeners.ChatListener;
import elvinix.com.mcdiscord.listeners.JoinListener;
import elvinix.com.mcdiscord.listeners.LeaveListener;
import elvinix.com.mcdiscord.runnables.DescriptionUpdater;
import elvinix.com.mcdiscord.util.BotUtil;
import elvinix.com.mcdiscord.util.FileUtil;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.JDABuilder;
import net.dv8tion.jda.api.entities.Activity;
import net.dv8tion.jda.api.requests.GatewayIntent;
import net.dv8tion.jda.api.utils.Compression;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class MCDiscord extends JavaPlugin {

    /**
     * Assigned first thing in onEnable, because static helpers such as DiscordUtil.getConfig reach
     * the plugin through getInstance.
     */
    public static MCDiscord plugin;
    /**
     * Stays null when loadBot skips building a client because the status or token is missing, so
     * code that reads it sees null in that case.
     */
    public static JDA jda;

    @Override
    public void onEnable() {
        // Plugin startup logic
        plugin = this;
        // These files are created before loadBot and the listeners start. linking.yml takes the
        // extra "data" argument, matching the getDataFile("linking", "data") lookups in the
        // commands.
        FileUtil.createResourceFile("bot.yml");
        FileUtil.createResourceFile("messages.yml");
        FileUtil.createResourceFile("commands.yml");
        FileUtil.createResourceFile("linking.yml", "data");

        loadBot();
        // The first run has no delay, and the period is the configured update value in seconds
        // times 20 ticks; for example, update: 60 gives a period of 1200 ticks.
        new DescriptionUpdater().runTaskTimer(this, 0L, getConfig().getInt("chat-logs.channel-description.update") * 20L);
        getServer().getPluginManager().registerEvents(new ChatListener(), this);
        getServer().getPluginManager().registerEvents(new JoinListener(), this);
        getServer().getPluginManager().registerEvents(new LeaveListener(), this);
        getCommand("link").setExecutor(new LinkCommand());
        getCommand("mcdiscord").setExecutor(new MCDiscordCommand());
        getCommand("unlink").setExecutor(new UnlinkCommand());
        updateConfig();

        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") == null) {
            getLogger().info("PlaceholderAPI not installed, everything will still work as intended");
        } else {
            getLogger().info("PlaceholderAPI installed");
        }

        // Metrics start only when the bstats key is true; the Metrics object is created for its
        // registration side effect and is not kept.
        if (this.getConfig().getBoolean("bstats")) {
            int pluginId = 17015;
            Metrics metrics = new Metrics(this, pluginId);
        }
    }

    @Override
    public void onDisable() {
        // Plugin shutdown logic
        // The bot is stopped so it does not stay connected, or run twice once onEnable builds a new one.
        if (jda != null) jda.shutdown();
    }

    /**
     * Loads the jar's config.yml and messages.yml as defaults and saves the files on disk. With
     * copyDefaults(true), keys that are new in the jar are written out and values already set on
     * disk are kept.
     */
    private void updateConfig() {
        getConfig().options().copyDefaults(true);
        getConfig().setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(this.getClass().getClassLoader().getResourceAsStream("config.yml"), Charsets.UTF_8)));
        this.saveConfig();

        final FileUtil fileUtil = new FileUtil(FileUtil.getDataFile("messages"));

        final YamlConfiguration config = fileUtil.getConfiguration();
        config.options().copyDefaults(true);
        config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(this.getClass().getClassLoader().getResourceAsStream("messages.yml"), Charsets.UTF_8)));
        fileUtil.save();
    }

    public static MCDiscord getInstance() {
        return plugin;
    }

    private void loadBot() {
        // The status is checked before the token, so a missing status type or status text means no
        // client is built at all, even with a valid token.
        if (BotUtil.getStatusType() == null || BotUtil.getStatus().equals("")) {
            Bukkit.getLogger().warning("A status and or status type has not been defined");
        } else {
            final Activity activity = Activity.of(BotUtil.getStatusType(), BotUtil.getStatus());

            if (BotUtil.getToken().equalsIgnoreCase("")) {
                Bukkit.getLogger().warning("A token has not been defined");
            } else {
                // MESSAGE_CONTENT lets the listeners read message text, and it and GUILD_MEMBERS
                // are privileged intents that must also be enabled for the bot in Discord's
                // developer settings. build() starts the login in the background, and the three
                // listeners added here each receive every event.
                jda = JDABuilder.createDefault(BotUtil.getToken())
                        .enableIntents(GatewayIntent.GUILD_BANS
                                , GatewayIntent.GUILD_MEMBERS
                                , GatewayIntent.GUILD_EMOJIS_AND_STICKERS
                                , GatewayIntent.DIRECT_MESSAGES
                                , GatewayIntent.GUILD_MESSAGES
                                , GatewayIntent.GUILD_MESSAGE_REACTIONS
                                , GatewayIntent.MESSAGE_CONTENT)
                        .setCompression(Compression.NONE)
                        .setActivity(activity)
                        .addEventListeners(new LinkAdapter())
                        .addEventListeners(new MessageAdapter())
                        .addEventListeners(new CommandAdapter())
                        .build();
            }
        }
    }

    /**
     * Returns null when loadBot built no client.
     */
    public static JDA getJda() {
        return jda;
    }


}
