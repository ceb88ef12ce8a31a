// Stand-in for the Minecraft server API: a class with event handler methods.
package org.bukkit.event;

public interface Listener {
}
