// Stand-in for the Minecraft server API: a configuration read from and written to YAML through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.exists()) config.load(file);
        } catch (IOException | InvalidConfigurationException e) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.loadFromString(new BufferedReader(reader).lines().collect(Collectors.joining("\n")));
        } catch (InvalidConfigurationException e) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load configuration from stream", e);
        }
        return config;
    }

    public void load(File file) throws IOException, InvalidConfigurationException {
        loadFromString(Files.readString(file.toPath()));
    }

    public void loadFromString(String text) throws InvalidConfigurationException {
        try {
            Object data = new Yaml().load(text);
            // A document whose top level is not a map, a list for instance, gives an empty
            // configuration here, where Bukkit throws InvalidConfigurationException.
            map = data instanceof Map<?, ?> values ? strings(values) : new LinkedHashMap<>();
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e);
        }
    }

    // Keys are read as strings, so numeric ids stay the same text they were written as.
    private static Map<String, Object> strings(Map<?, ?> values) {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> map.put(String.valueOf(key), value instanceof Map<?, ?> section ? strings(section) : value));
        return map;
    }

    public void save(File file) throws IOException {
        if (options.copyDefaults) copyDefaults();
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        String header = options.header == null ? "" : options.header.replaceAll("(?m)^", "# ") + "\n";
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), header + (map.isEmpty() ? "" : new Yaml(dumper).dump(map)));
    }
}
