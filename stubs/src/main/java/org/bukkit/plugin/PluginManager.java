// Stand-in for the Minecraft server API: loads, enables and disables plug-ins and calls their event handlers.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final List<Plugin> plugins = new ArrayList<>();
    private final List<Object[]> handlers = new ArrayList<>();

    /** Loads the plug-in jar's main class, named by its plugin.yml, in a class loader of its own. */
    public Plugin loadPlugin(File jar) throws Exception {
        ClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, getClass().getClassLoader());
        try (InputStream yml = loader.getResourceAsStream("plugin.yml")) {
            String main = new PluginDescriptionFile(yml).getMain();
            return (Plugin) Class.forName(main, true, loader).getDeclaredConstructor().newInstance();
        }
    }

    public void enablePlugin(Plugin plugin) {
        if (!plugins.contains(plugin)) plugins.add(plugin);
        Bukkit.getLogger().info("Enabling " + plugin);
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable e) {
            Bukkit.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin, e);
            disablePlugin(plugin);
        }
    }

    public void disablePlugin(Plugin plugin) {
        handlers.removeIf(handler -> handler[0] == plugin);
        ((JavaPlugin) plugin).setEnabled(false);
    }

    public Plugin getPlugin(String name) {
        return plugins.stream().filter(p -> p.getDescription().getName().equals(name)).findFirst().orElse(null);
    }

    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    /**
     * Only public methods are found, and the plug-in need not be enabled; Bukkit also takes
     * non-public handler methods and throws IllegalPluginAccessException for a disabled plug-in.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) handlers.add(new Object[]{plugin, listener, method});
        }
    }

    /**
     * Handlers run in the order they were registered, without the EventPriority ordering Bukkit
     * applies.
     */
    public void callEvent(PlayerEvent event) {
        for (Object[] handler : handlers) {
            Method method = (Method) handler[2];
            if (!method.getParameterTypes()[0].isInstance(event)) continue;
            if (method.getAnnotation(EventHandler.class).ignoreCancelled() && event instanceof AsyncPlayerChatEvent chat && chat.isCancelled()) continue;
            try {
                method.invoke(handler[1], event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                Bukkit.getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to " + handler[0], e.getCause());
            }
        }
    }
}
