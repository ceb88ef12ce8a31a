// Stand-in for the Minecraft server API: nested maps read by dotted paths, with defaults behind the values.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    protected Map<String, Object> map;
    protected ConfigurationSection defaults;

    public ConfigurationSection(Map<String, Object> map, ConfigurationSection defaults) {
        this.map = map;
        this.defaults = defaults;
    }

    private Object find(String path) {
        Object value = map;
        for (String key : path.split("\\.")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return value;
    }

    public Object get(String path) {
        Object value = find(path);
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public boolean isSet(String path) {
        return find(path) != null;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public int getInt(String path) {
        return get(path) instanceof Number value ? value.intValue() : 0;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        // Every element becomes text here, maps and lists included; Bukkit's getStringList keeps
        // only strings and primitive values.
        if (get(path) instanceof List<?> values) values.forEach(value -> list.add(String.valueOf(value)));
        return list;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object own = find(path);
        ConfigurationSection def = defaults == null ? null : defaults.getConfigurationSection(path);
        if (own instanceof Map) return new ConfigurationSection(cast(own), def);
        return own == null ? def : null;
    }

    public Set<String> getKeys(boolean deep) {
        // Default keys are always included here; Bukkit adds them only when the root's
        // copyDefaults option is on.
        Set<String> keys = defaults == null ? new LinkedHashSet<>() : defaults.getKeys(deep);
        keys(map, "", deep, keys);
        return keys;
    }

    private static void keys(Map<String, Object> map, String prefix, boolean deep, Set<String> keys) {
        map.forEach((key, value) -> {
            keys.add(prefix + key);
            if (deep && value instanceof Map) keys(cast(value), prefix + key + ".", true, keys);
        });
    }

    /** Sets a value, making the sections on its path; null removes it. */
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = map;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(section.get(keys[i]) instanceof Map)) section.put(keys[i], new LinkedHashMap<String, Object>());
            section = cast(section.get(keys[i]));
        }
        if (value == null) {
            section.remove(keys[keys.length - 1]);
        } else {
            section.put(keys[keys.length - 1], value);
        }
    }

    public void addDefault(String path, Object value) {
        if (defaults == null) defaults = new ConfigurationSection(new LinkedHashMap<>(), null);
        defaults.set(path, value);
    }

    public void setDefaults(ConfigurationSection defaults) {
        this.defaults = defaults;
    }

    /** Writes every default key that has no value into the values. */
    protected void copyDefaults() {
        if (defaults != null) merge(map, defaults.map);
    }

    private static Map<String, Object> merge(Map<String, Object> into, Map<String, Object> from) {
        from.forEach((key, value) -> {
            Object own = into.get(key);
            if (own == null) {
                into.put(key, value instanceof Map ? merge(new LinkedHashMap<>(), cast(value)) : value);
            } else if (own instanceof Map && value instanceof Map) {
                merge(cast(own), cast(value));
            }
        });
        return into;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object map) {
        return (Map<String, Object>) map;
    }
}
