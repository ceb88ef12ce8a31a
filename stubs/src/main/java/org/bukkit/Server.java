// Stand-in for the Minecraft server: players by name, the console, plug-in commands and one main thread at 20 ticks a second.
package org.bukkit;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class Server {
    private static final BukkitTask TASK = new BukkitTask() {
    };
    private final Logger logger = Logger.getLogger("Minecraft");
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>(Set.of("CONSOLE"));
    private final CommandSender console = new CommandSender("CONSOLE");
    private final PluginManager pluginManager = new PluginManager();
    private final ScheduledExecutorService thread = new ScheduledThreadPoolExecutor(1, task -> new Thread(task, "Server thread"));
    private final BukkitScheduler scheduler = new BukkitScheduler() {
        public BukkitTask runTask(Plugin plugin, Runnable task) {
            return runTaskLater(plugin, task, 0);
        }

        public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
            thread.schedule(guard(task), delay * 50, TimeUnit.MILLISECONDS);
            return TASK;
        }

        public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
            thread.scheduleAtFixedRate(guard(task), delay * 50, Math.max(period, 1) * 50, TimeUnit.MILLISECONDS);
            return TASK;
        }
    };

    public Server() {
        // Every log line goes to standard output as [LEVEL] [logger] message.
        Logger root = LogManager.getLogManager().getLogger("");
        Arrays.stream(root.getHandlers()).forEach(root::removeHandler);
        root.addHandler(new Handler() {
            public void publish(LogRecord record) {
                StringWriter trace = new StringWriter();
                if (record.getThrown() != null) record.getThrown().printStackTrace(new PrintWriter(trace));
                System.out.println("[" + record.getLevel() + "] [" + record.getLoggerName() + "] " + record.getMessage() + (record.getThrown() == null ? "" : "\n" + trace));
            }

            public void flush() {
            }

            public void close() {
            }
        });
    }

    private Runnable guard(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (Throwable e) {
                logger.log(Level.WARNING, "A task generated an exception", e);
            }
        };
    }

    public String getName() {
        return "StandIn";
    }

    public String getVersion() {
        return "stand-in server 1.0 (MC: 1.20)";
    }

    public boolean getOnlineMode() {
        return false;
    }

    public int getMaxPlayers() {
        // Fixed at 20 here, while a Bukkit server takes the maximum from its settings.
        return 20;
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /** Runs the task on the main thread and waits for it. */
    public void runAndWait(Runnable task) throws Exception {
        thread.submit(guard(task)).get();
    }

    public void shutdown() {
        thread.shutdownNow();
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public boolean isOp(String name) {
        return ops.contains(name);
    }

    public void op(String name) {
        ops.add(name);
        logger.info("Made " + name + " a server operator");
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    public Player getPlayer(String name) {
        // Only an exact name, ignoring case, is found here; Bukkit's getPlayer(String) also
        // accepts a unique name prefix.
        return players.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public Player getPlayer(UUID id) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public void join(String name) {
        Player player = new Player(name);
        players.put(name, player);
        logger.info(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    public void leave(String name) {
        Player player = players.get(name);
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(name);
        logger.info(name + " left the game");
    }

    public void chat(String name, String message) {
        // The message is broadcast even when a listener cancelled the event, and the event fires
        // on the calling thread; a Bukkit server fires player chat asynchronously and does not
        // broadcast cancelled chat.
        pluginManager.callEvent(new AsyncPlayerChatEvent(players.get(name), message));
        broadcastMessage("<" + name + "> " + message);
    }

    public int broadcastMessage(String message) {
        players.values().forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
        return players.size();
    }

    /** Runs a command of an enabled plug-in; any other command is only printed. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        for (Plugin plugin : pluginManager.getPlugins()) {
            PluginCommand command = ((JavaPlugin) plugin).getCommand(words[0]);
            if (command != null && plugin.isEnabled()) {
                command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
                return true;
            }
        }
        // Commands that no enabled plug-in owns, vanilla say included, are only logged here,
        // whereas a Bukkit server runs them.
        logger.info(sender.getName() + " issued server command: /" + commandLine);
        return false;
    }
}
