// Stand-in for the Minecraft server API: a plug-in read from the plugin.yml beside its classes, with its data in plugins/<name>.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private final PluginDescriptionFile description;
    private final File dataFolder;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private boolean enabled;
    private YamlConfiguration config;

    /**
     * Works under any class loader; Bukkit's constructor throws IllegalStateException unless its
     * own plug-in class loader loaded the class.
     */
    public JavaPlugin() {
        try (InputStream yml = getResource("plugin.yml")) {
            description = new PluginDescriptionFile(yml);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        dataFolder = new File("plugins", description.getName());
        description.getCommands().forEach(name -> commands.put(name, new PluginCommand(name)));
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) {
            onEnable();
        } else {
            onDisable();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    /**
     * A plain logger named after the plug-in; Bukkit's PluginLogger also prefixes each message
     * with the plug-in's name.
     */
    public Logger getLogger() {
        return Logger.getLogger(description.getName());
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public InputStream getResource(String path) {
        return getClass().getClassLoader().getResourceAsStream(path);
    }

    /** Copies a file out of the jar into the data folder; an existing file is kept unless replace is set. */
    public void saveResource(String path, boolean replace) {
        path = path.replace('\\', '/');
        File out = new File(dataFolder, path);
        try (InputStream in = getResource(path)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            // Bukkit logs a warning when it keeps an existing file; this stub returns silently.
            if (out.exists() && !replace) return;
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save " + out, e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        InputStream defaults = getResource("config.yml");
        if (defaults != null) config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
    }

    public void saveConfig() {
        try {
            getConfig();
            config.save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save config.yml", e);
        }
    }

    @Override
    public String toString() {
        return description.getFullName();
    }
}
