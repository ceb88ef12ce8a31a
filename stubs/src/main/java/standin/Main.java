// The stand-in server's launcher: starts the Discord stand-in, loads the plug-in jar as a server does and reads
// console lines (see README). Arguments: the plug-in jar and stubs/discord.yml.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public class Main {
    public static void main(String[] args) throws Exception {
        Server server = new Server();
        Bukkit.setServer(server);
        Discord discord = new Discord(new File(args[1]), Integer.getInteger("socksProxyPort"));
        PluginManager plugins = server.getPluginManager();
        // Only the jar given as argument is loaded; a server loads every jar in its plugins
        // folder.
        Plugin plugin = plugins.loadPlugin(new File(args[0]));
        server.runAndWait(() -> plugins.enablePlugin(plugin));
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line = console.readLine(); line != null && !line.equals("stop"); line = console.readLine()) {
            String command = line;
            server.runAndWait(() -> run(server, discord, command));
        }
        server.runAndWait(() -> plugins.disablePlugin(plugin));
        System.exit(0);
    }

    private static void run(Server server, Discord discord, String line) {
        String[] words = line.split(" ", 3);
        // join, leave, chat, as and discord exist only on this console; other lines go to the
        // command dispatcher.
        switch (words[0]) {
            case "join" -> server.join(words[1]);
            case "leave" -> server.leave(words[1]);
            case "chat" -> server.chat(words[1], words[2]);
            case "op" -> server.op(words[1]);
            case "as" -> {
                Player player = server.getPlayer(words[1]);
                if (player == null) {
                    server.getLogger().warning(words[1] + " is not online");
                } else {
                    server.dispatchCommand(player, words[2]);
                }
            }
            case "discord" -> {
                String[] post = line.split(" ", 4);
                try {
                    discord.post(post[1], post[2], post[3]);
                } catch (IOException e) {
                    server.getLogger().warning("Discord stand-in: " + e);
                }
            }
            default -> server.dispatchCommand(server.getConsoleSender(), line);
        }
    }
}
