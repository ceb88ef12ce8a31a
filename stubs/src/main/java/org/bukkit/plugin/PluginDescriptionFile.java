// Stand-in for the Minecraft server API: a plug-in's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class PluginDescriptionFile {
    private final YamlConfiguration yaml;

    /**
     * Missing name, version or main give null here; Bukkit's constructor rejects such a plugin.yml
     * with InvalidDescriptionException.
     */
    public PluginDescriptionFile(InputStream stream) {
        yaml = YamlConfiguration.loadConfiguration(new InputStreamReader(stream, StandardCharsets.UTF_8));
    }

    public String getName() {
        return yaml.getString("name");
    }

    public String getVersion() {
        return yaml.getString("version");
    }

    public String getMain() {
        return yaml.getString("main");
    }

    public String getFullName() {
        return getName() + " v" + getVersion();
    }

    public Set<String> getCommands() {
        ConfigurationSection commands = yaml.getConfigurationSection("commands");
        return commands == null ? Set.of() : commands.getKeys(false);
    }
}
