/*
 * Base of both test classes, holding the data folder, the captured output, the current server and
 * the plug-in as static state they share. Loading the class sends System.out into OUT, so plain
 * prints and log lines both land there. Tests call clean, then write their files, then start. run,
 * as and console do their work on the server thread and return only what was printed meanwhile,
 * while await polls OUT for output from other threads.
 */
package elvinix.com.mcdiscord;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.Server;

/**
 * Enables the plug-in on the stand-in server in a fresh data folder and records what the server prints.
 */
abstract class StandIn {
    static final File DATA = new File("plugins/MCDiscord");
    /**
     * OUT is never cleared, so await can also match text printed earlier in the run.
     */
    static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    static Server server;
    static MCDiscord plugin;

    static {
        System.setOut(new PrintStream(OUT, true));
    }

    static void clean() throws IOException {
        if (!DATA.getParentFile().exists()) return;
        try (Stream<Path> files = Files.walk(DATA.getParentFile().toPath())) {
            // Reverse order visits children before their parent directories, and the whole plugins
            // folder is removed, not only the MCDiscord folder.
            files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
    }

    static void write(String file, String text) throws IOException {
        File target = new File(DATA, file);
        target.getParentFile().mkdirs();
        Files.writeString(target.toPath(), text);
    }

    static String start() throws Exception {
        server = new Server();
        Bukkit.setServer(server);
        plugin = new MCDiscord();
        return run(() -> server.getPluginManager().enablePlugin(plugin));
    }

    /** Runs the task on the main thread and returns what it printed. */
    static String run(Runnable task) throws Exception {
        // Output that other threads print while the task runs is returned too.
        int from = OUT.size();
        server.runAndWait(task);
        return OUT.toString().substring(from);
    }

    static String as(String player, String command) throws Exception {
        return run(() -> server.dispatchCommand(server.getPlayer(player), command));
    }

    static String console(String command) throws Exception {
        return run(() -> server.dispatchCommand(server.getConsoleSender(), command));
    }

    /** Waits up to ten seconds for the text to be printed. */
    static void await(String text) throws InterruptedException {
        // Up to 100 checks 100 ms apart, ten seconds in all.
        for (int i = 0; i < 100 && !OUT.toString().contains(text); i++) Thread.sleep(100);
        if (!OUT.toString().contains(text)) fail("Not printed: " + text + "\n" + OUT);
    }
}
