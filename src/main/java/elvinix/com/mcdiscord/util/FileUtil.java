/*
 * Static helpers build .yml paths under the plugin's data folder and copy bundled resources out of
 * the jar when no copy exists yet. An instance wraps one file: getConfiguration loads it and keeps
 * the result, and save writes that kept object back, so callers edit the returned configuration
 * and then call save.
 */
package elvinix.com.mcdiscord.util;

import java.io.File;
import java.io.IOException;

import elvinix.com.mcdiscord.MCDiscord;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

public class FileUtil {

    public static File getDataFile(String name) {
        // Appends ".yml", so getDataFile("bot") gives <data folder>/bot.yml.
        return new File(MCDiscord.getInstance().getDataFolder().getAbsolutePath() + File.separator + name + ".yml");
    }

    public static File getDataFile(String name, String directory) {
        // For example, getDataFile("linking", "data") gives <data folder>/data/linking.yml.
        return new File(MCDiscord.getInstance().getDataFolder().getAbsolutePath() + File.separator + directory + File.separator + name + ".yml");
    }

    public static void createResourceFile(String name, String directory) {
        // Here name carries its own extension, since it is also the resource path inside the jar.
        File rf = new File(MCDiscord.getInstance().getDataFolder() + File.separator + directory, name);
        if (!rf.exists()) {
            rf.getParentFile().mkdirs();
            // Runs only when the file is absent, and replace is false, so an edited copy is never
            // overwritten.
            MCDiscord.getInstance().saveResource(directory + File.separator + name, false);
        }
    }

    public static void createResourceFile(String name) {
        File rf = new File(MCDiscord.getInstance().getDataFolder(), name);
        if (!rf.exists()) {
            rf.getParentFile().mkdirs();
            MCDiscord.getInstance().saveResource(name, false);
        }
    }


    private final File file;
    private YamlConfiguration configuration;

    public FileUtil(final File file) {
        this.file = file;
    }

    public YamlConfiguration getConfiguration() {
        YamlConfiguration configuration = new YamlConfiguration();
        try {
            // A file that does not exist yet fails to load, and the empty configuration is kept,
            // so save() creates it.
            configuration.load(file);
        } catch (IOException | InvalidConfigurationException e) {
            e.printStackTrace();
            // Not kept when an existing file could not be read, so save() cannot write over it.
            if (file.exists()) return configuration;
        }
        // Kept so save() writes this same object; save() before getConfiguration(), or after it
        // failed to read an existing file, has no configuration to write and throws.
        this.configuration = configuration;
        return configuration;
    }

    public File getFile() {
        return file;
    }

    public void save() {
        try {
            // A write failure is only printed; the caller is not told.
            configuration.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
