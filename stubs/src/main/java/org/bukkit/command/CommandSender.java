// Stand-in for the Minecraft server API: who runs a command; messages are printed, operators have every permission.
package org.bukkit.command;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;

public class CommandSender {
    private final String name;

    public CommandSender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        System.out.println("[to " + name + "] " + ChatColor.stripColor(message));
    }

    public boolean hasPermission(String permission) {
        // The permission asked for is ignored and only operators pass. In Bukkit, non-operators
        // keep permissions that default to true.
        return Bukkit.getServer().isOp(name);
    }
}
