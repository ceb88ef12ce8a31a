// Stand-in for the Minecraft server API: a loaded plug-in.
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {
    PluginDescriptionFile getDescription();

    Logger getLogger();

    boolean isEnabled();
}
