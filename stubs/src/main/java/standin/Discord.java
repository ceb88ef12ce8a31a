// Stand-in for Discord's servers, so that JDA logs the bot in here: a SOCKS5 port that JDA's clients are sent to by
// JVM settings, TLS with the certificate in stubs/, then Discord's REST API and its WebSocket gateway, over the guild,
// channels, roles and users of stubs/discord.yml. Prints what the bot posts, topic changes and role grants.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.bukkit.configuration.file.YamlConfiguration;

public class Discord {
    private static final ObjectMapper JSON = new ObjectMapper();
    private final YamlConfiguration state;
    private final String guild;
    private final Map<String, String> names = new HashMap<>();
    private final List<String> channels = new ArrayList<>();
    private final Set<String> users = new LinkedHashSet<>();
    private final Map<String, String> topics = new ConcurrentHashMap<>();
    private final Set<OutputStream> gateways = ConcurrentHashMap.newKeySet();
    private final AtomicLong sequence = new AtomicLong();
    private final SSLContext tls = SSLContext.getInstance("TLS");

    /** Listens on the SOCKS port; the key store is the trust store that the JVM settings name. */
    public Discord(File yml, int port) throws Exception {
        state = YamlConfiguration.loadConfiguration(yml);
        guild = state.getString("guild.id");
        names.put(state.getString("bot.id"), state.getString("bot.name"));
        users.add(state.getString("bot.id"));
        for (String kind : new String[]{"channels", "roles", "users"}) {
            for (String name : state.getConfigurationSection(kind).getKeys(false)) {
                String id = state.getString(kind + "." + name);
                names.put(id, name);
                if (kind.equals("channels")) channels.add(id);
                if (kind.equals("users")) users.add(id);
            }
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        tls.init(factory.getKeyManagers(), null, null);
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                Socket socket = server.accept();
                daemon(() -> {
                    try (socket) {
                        connection(socket);
                    }
                });
            }
        });
    }

    private interface Job {
        void run() throws Exception;
    }

    private static void daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (Exception e) {
                // the client went away
            }
        }, "Discord stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    private void connection(Socket socket) throws Exception {
        // SOCKS5, read unbuffered: no authentication, any CONNECT is accepted.
        InputStream raw = socket.getInputStream();
        raw.readNBytes(raw.readNBytes(2)[1]);
        socket.getOutputStream().write(new byte[]{5, 0});
        byte[] request = raw.readNBytes(4);
        // The destination address and port are read and then ignored: every connection is served
        // here instead of being forwarded on, as a SOCKS5 proxy would.
        raw.readNBytes(request[3] == 1 ? 4 : request[3] == 4 ? 16 : raw.read());
        raw.readNBytes(2);
        socket.getOutputStream().write(new byte[]{5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
        SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(socket, null, socket.getPort(), true);
        secure.setUseClientMode(false);
        InputStream in = secure.getInputStream();
        OutputStream out = secure.getOutputStream();
        for (String line = line(in); !line.isEmpty(); line = line(in)) {
            String[] words = line.split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                headers.put(header.substring(0, header.indexOf(':')).toLowerCase(), header.substring(header.indexOf(':') + 1).trim());
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            if (headers.containsKey("upgrade")) {
                gateway(in, out, headers.get("sec-websocket-key"));
                return;
            }
            rest(out, words[0], words[1].split("\\?")[0], headers.get("authorization"), body.length == 0 ? null : JSON.readTree(body));
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n' && b != -1; b = in.read()) {
            if (b != '\r') line.write(b);
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private void rest(OutputStream out, String method, String path, String authorization, JsonNode body) throws IOException {
        String[] route = path.replaceFirst("^/api/v10/", "").split("/");
        String type = null;
        Object reply;
        int status = 200;
        if (!("Bot " + state.getString("token")).equals(authorization)) {
            status = 401;
            reply = Map.of("message", "401: Unauthorized", "code", 0);
        } else if (method.equals("GET") && route[0].equals("users")) {
            String id = route[1].equals("@me") ? state.getString("bot.id") : route[1];
            reply = users.contains(id) ? user(id) : null;
            if (reply == null) {
                status = 404;
                reply = Map.of("message", "Unknown User", "code", 10013);
            }
        } else if (method.equals("POST") && route[0].equals("channels") && route[2].equals("messages")) {
            // Any channel id is accepted, and mentions and mention_roles stay empty; Discord
            // answers Unknown Channel for an unknown id and fills mentions from the content.
            ObjectNode message = message(route[1], state.getString("bot.id"), body.path("content").asText(""));
            body.path("embeds").forEach(embed -> ((ObjectNode) embed).put("type", "rich"));
            message.set("embeds", body.path("embeds").isMissingNode() ? JSON.createArrayNode() : body.get("embeds"));
            // As in Discord, @everyone and @here ping only where allowed_mentions, when given, lets "everyone" through.
            JsonNode parse = body.path("allowed_mentions").path("parse");
            message.put("mention_everyone", message.get("content").asText().matches("(?s).*@(everyone|here).*") && (parse.isMissingNode() || parse.toString().contains("\"everyone\"")));
            System.out.println("[Discord #" + names.get(route[1]) + "] " + names.get(state.getString("bot.id")) + ": " + message.get("content").asText() + embeds(message)
                    + (message.get("mention_everyone").asBoolean() ? " (pings everyone)" : ""));
            type = "MESSAGE_CREATE";
            reply = message;
        } else if (method.equals("PATCH") && route[0].equals("channels")) {
            // Only the topic is applied, and a body without one sets an empty topic; Discord
            // changes just the fields that are sent.
            topics.put(route[1], body.path("topic").asText());
            System.out.println("[Discord #" + names.get(route[1]) + "] topic: " + topics.get(route[1]));
            type = "CHANNEL_UPDATE";
            reply = channel(route[1]);
        } else if (method.equals("PUT") && route.length == 6 && route[4].equals("roles")) {
            // The role is only printed, not stored, so members still report an empty role list and
            // no member update is dispatched, unlike Discord.
            System.out.println("[Discord] " + names.get(route[3]) + " was given the role " + names.get(route[5]));
            status = 204;
            reply = null;
        } else {
            status = 404;
            reply = Map.of("message", "404: Not Found", "code", 0);
        }
        byte[] bytes = reply == null ? new byte[0] : JSON.writeValueAsBytes(reply);
        out.write(("HTTP/1.1 " + status + " Stand-in\r\nContent-Type: application/json\r\nContent-Length: " + bytes.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(bytes);
        out.flush();
        if (type != null) {
            if (reply instanceof ObjectNode message && type.equals("MESSAGE_CREATE")) message.set("member", JSON.valueToTree(member(state.getString("bot.id"))));
            dispatch(type, reply);
        }
    }

    private static String embeds(JsonNode message) {
        StringBuilder text = new StringBuilder();
        for (JsonNode embed : message.get("embeds")) {
            text.append(" [embed title=").append(embed.path("title").asText()).append(", description=").append(embed.path("description").asText())
                    .append(", author=").append(embed.path("author").path("name").asText()).append(", colour=#").append(Integer.toHexString(embed.path("color").asInt())).append("]");
        }
        return text.toString();
    }

    /** A user posts in a channel: both by their names in discord.yml. */
    public void post(String user, String channel, String text) throws IOException {
        String id = state.getString("channels." + channel);
        ObjectNode message = message(id, state.getString("users." + user), text);
        message.set("member", JSON.valueToTree(member(state.getString("users." + user))));
        dispatch("MESSAGE_CREATE", message);
    }

    private ObjectNode message(String channel, String author, String content) {
        ObjectNode message = JSON.createObjectNode();
        message.put("id", snowflake()).put("type", 0).put("channel_id", channel).put("guild_id", guild).put("content", content);
        message.set("author", JSON.valueToTree(user(author)));
        message.putArray("mentions");
        message.putArray("mention_roles");
        message.putArray("embeds");
        return message;
    }

    private String snowflake() {
        return String.valueOf((System.currentTimeMillis() - 1420070400000L) << 22 | sequence.incrementAndGet() & 4095);
    }

    private Map<String, Object> user(String id) {
        return Map.of("id", id, "username", names.get(id), "discriminator", "0", "bot", id.equals(state.getString("bot.id")));
    }

    private Map<String, Object> member(String id) {
        return Map.of("user", user(id), "roles", List.of());
    }

    private Map<String, Object> channel(String id) {
        Map<String, Object> channel = new LinkedHashMap<>(Map.of("id", id, "type", 0, "guild_id", guild, "name", names.get(id), "position", channels.indexOf(id), "permission_overwrites", List.of()));
        if (topics.containsKey(id)) channel.put("topic", topics.get(id));
        return channel;
    }

    private Map<String, Object> guild() {
        List<Object> roles = new ArrayList<>(List.of(Map.of("id", guild, "name", "@everyone", "color", 0, "position", 0, "permissions", "0")));
        state.getConfigurationSection("roles").getKeys(false).forEach(name -> roles.add(Map.of("id", state.getString("roles." + name), "name", name, "color", 0, "position", roles.size(), "permissions", "0")));
        List<Map<String, Object>> members = users.stream().map(this::member).toList();
        Map<String, Object> guild = new LinkedHashMap<>(Map.of("id", this.guild, "name", state.getString("guild.name"), "owner_id", state.getString("bot.id"), "afk_timeout", 300,
                "member_count", members.size(), "members", members, "roles", roles, "channels", channels.stream().map(this::channel).toList()));
        for (String empty : new String[]{"threads", "emojis", "stickers", "voice_states", "guild_scheduled_events"}) guild.put(empty, List.of());
        return guild;
    }

    private void gateway(InputStream in, OutputStream out, String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8));
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                + Base64.getEncoder().encodeToString(digest) + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        // Heartbeats are answered but never required; Discord closes a session whose heartbeats
        // stop.
        send(out, Map.of("op", 10, "d", Map.of("heartbeat_interval", 41250)));
        try {
            // Control frames other than close are skipped, so a ping gets no pong, and a close
            // frame ends the loop without the closing reply RFC 6455 calls for.
            for (int head = in.read(); head != -1 && (head & 15) != 8; head = in.read()) {
                long length = in.read() & 127;
                if (length >= 126) length = new java.math.BigInteger(1, in.readNBytes(length == 126 ? 2 : 8)).longValue();
                byte[] mask = in.readNBytes(4);
                byte[] data = in.readNBytes((int) length);
                for (int i = 0; i < data.length; i++) data[i] ^= mask[i % 4];
                if ((head & 15) != 1) continue;
                JsonNode payload = JSON.readTree(data);
                if (payload.path("op").asInt() == 1) {
                    send(out, Map.of("op", 11));
                } else if (payload.path("op").asInt() == 2) {
                    if (!payload.path("d").path("token").asText().equals(state.getString("token"))) {
                        // Authentication failed: a close frame with code 4004.
                        out.write(new byte[]{(byte) 0x88, 2, 0x0f, (byte) 0xa4});
                        return;
                    }
                    Map<String, Object> ready = Map.of("v", 10, "session_id", snowflake(), "user", user(state.getString("bot.id")),
                            "guilds", List.of(Map.of("id", guild, "unavailable", true)), "private_channels", List.of());
                    send(out, Map.of("op", 0, "t", "READY", "s", sequence.incrementAndGet(), "d", ready));
                    send(out, Map.of("op", 0, "t", "GUILD_CREATE", "s", sequence.incrementAndGet(), "d", guild()));
                    gateways.add(out);
                }
            }
        } finally {
            gateways.remove(out);
        }
    }

    private void dispatch(String type, Object data) throws IOException {
        // One counter serves every session and every snowflake, so a session can see gaps in s;
        // Discord numbers each session's dispatches on their own.
        for (OutputStream out : gateways) send(out, Map.of("op", 0, "t", type, "s", sequence.incrementAndGet(), "d", data));
    }

    /** Sends one unmasked text frame. */
    private static void send(OutputStream out, Object payload) throws IOException {
        byte[] data = JSON.writeValueAsBytes(payload);
        synchronized (out) {
            out.write(0x81);
            if (data.length < 126) {
                out.write(data.length);
            } else if (data.length < 65536) {
                out.write(new byte[]{126, (byte) (data.length >> 8), (byte) data.length});
            } else {
                out.write(127);
                for (int shift = 56; shift >= 0; shift -= 8) out.write((int) ((long) data.length >> shift));
            }
            out.write(data);
            out.flush();
        }
    }
}
