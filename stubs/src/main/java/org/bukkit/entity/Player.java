// Stand-in for the Minecraft server API: an online player with the offline-mode UUID of its name.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    private final UUID id;

    public Player(String name) {
        super(name);
        id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUniqueId() {
        return id;
    }

    @Override
    public String toString() {
        return "CraftPlayer{name=" + getName() + "}";
    }
}
