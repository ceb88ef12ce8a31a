// Stand-in for the Minecraft server API: a configuration kept in a file.
package org.bukkit.configuration.file;

import java.util.LinkedHashMap;

import org.bukkit.configuration.ConfigurationSection;

public class FileConfiguration extends ConfigurationSection {
    protected final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public FileConfiguration() {
        super(new LinkedHashMap<>(), null);
    }

    public YamlConfigurationOptions options() {
        return options;
    }
}
