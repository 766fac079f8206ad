/*
 * Stand-in for the members server, which can't be had here; it is not the real server. It serves
 * the endpoints that the app posts to (signin, get-profile, child, set-enquiry) from a members
 * file read at start, on the JDK's own HTTP server. Every reply is one JSON object.
 *
 * Run it by itself from the project's root: java stubs/MembersServer.java PORT [MEMBERS_FILE]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class MembersServer {

    /** One line of the members file: id,name,password,auth,parent. */
    private static class Member {
        final String id, name, password, auth, parent;

        Member(String[] fields) {
            id = fields[0];
            name = fields[1];
            password = fields[2];
            auth = fields[3];
            parent = fields[4];
        }
    }

    private final Map<String, Member> members = new LinkedHashMap<>();
    /** Every enquiry received, as its form fields, in order. */
    public final List<Map<String, String>> enquiries = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public MembersServer(int port, Path membersFile) throws IOException {
        for (String line : Files.readAllLines(membersFile, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                Member member = new Member(line.split(",", -1));
                members.put(member.id, member);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] reply = answer(path.substring(path.lastIndexOf('/') + 1), form(body)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** Decodes a form body; empty pairs, such as the one after a trailing "&", are skipped. */
    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    protected String answer(String endpoint, Map<String, String> form) {
        String userId = form.getOrDefault("user_id", "");
        String auth = form.getOrDefault("auth", "");
        Member member = members.get(userId);
        boolean own = member != null && member.auth.equals(auth);
        switch (endpoint) {
            case "signin":
                if (member == null || !member.password.equals(form.get("password"))) {
                    return failure("Invalid user id or password!");
                }
                return "{\"status\":true,\"data\":[{\"user_id\":" + quote(member.id) + ",\"user_name\":"
                        + quote(member.name) + ",\"auth\":" + quote(member.auth) + "}]}";
            case "get-profile":
                return own ? "{\"status\":true,\"data\":[" + profile(member) + "]}" : failure("Not signed in!");
            case "child":
                if (members.values().stream().noneMatch(m -> m.auth.equals(auth))) {
                    return failure("Not signed in!");
                }
                StringJoiner children = new StringJoiner(",");
                for (Member m : members.values()) {
                    if (m.parent.equals(userId)) {
                        children.add(profile(m));
                    }
                }
                return children.length() == 0 ? failure("No member found!")
                        : "{\"status\":true,\"message\":[" + children + "]}";
            case "set-enquiry":
                if (!own) {
                    return failure("Not signed in!");
                }
                String subject = form.getOrDefault("subject", ""), description = form.getOrDefault("description", "");
                if (subject.isEmpty() || description.isEmpty()) {
                    return failure("Required field empty!");
                }
                enquiries.add(form);
                System.out.println("Enquiry from " + userId + ": " + subject + ": " + description);
                return "{\"status\":true,\"message\":\"Enquiry received.\"}";
            default:
                return failure("Unknown endpoint: " + endpoint);
        }
    }

    private static String profile(Member member) {
        return "{\"user_id\":" + quote(member.id) + ",\"user_name\":" + quote(member.name) + "}";
    }

    private static String failure(String message) {
        return "{\"status\":false,\"message\":" + quote(message) + "}";
    }

    private static String quote(String text) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < ' ') {
                json.append(String.format("\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        return json.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/members.csv");
        MembersServer server = new MembersServer(Integer.parseInt(args[0]), file);
        System.out.println("Members stand-in on http://127.0.0.1:" + server.port() + "/ from " + file);
    }
}
