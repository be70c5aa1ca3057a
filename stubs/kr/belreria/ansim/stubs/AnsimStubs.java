/*
 * Stand-ins for the three servers the app talks to, which can't be had here:
 *   POST /api/alerts            guardian alert server: keeps every alert it receives; GET lists them
 *   GET  /api/phishing-numbers  phishing-number server: serves the number list from a data file
 *   POST /api/chat              AI chat server: a plain stand-in that answers from the message it gets
 * The app reaches them when the system property ansim.server points at this address.
 *
 * Run alone:  java stubs/kr/belreria/ansim/stubs/AnsimStubs.java [port] [numbers-file]   (defaults 8089, stubs/phishing-numbers.json)
 */
package kr.belreria.ansim.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AnsimStubs {
    private static final Pattern MESSAGE = Pattern.compile("\"message\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final HttpServer server;
    private final List<String> alerts = Collections.synchronizedList(new ArrayList<>());

    private AnsimStubs(HttpServer server) {
        this.server = server;
    }

    /** Starts all three on 127.0.0.1 (port 0 picks a free one). */
    public static AnsimStubs start(int port, Path numbersFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        AnsimStubs stubs = new AnsimStubs(server);
        server.createContext("/api/alerts", stubs::alerts);
        server.createContext("/api/phishing-numbers", exchange -> numbers(exchange, numbersFile));
        server.createContext("/api/chat", AnsimStubs::chat);
        server.start();
        return stubs;
    }

    /** The base address to give the app as ansim.server. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The alert bodies received so far, oldest first. */
    public List<String> receivedAlerts() {
        synchronized (alerts) {
            return new ArrayList<>(alerts);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void alerts(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            alerts.add(body);
            System.out.println("[alert server] received " + body);
            send(exchange, 201, "{\"received\":" + alerts.size() + "}");
        } else {
            send(exchange, 200, "[" + String.join(",", receivedAlerts()) + "]");
        }
    }

    private static void numbers(HttpExchange exchange, Path numbersFile) throws IOException {
        if (!Files.isReadable(numbersFile)) {
            send(exchange, 500, "{\"error\":\"no number list\"}");
            return;
        }
        send(exchange, 200, Files.readString(numbersFile, StandardCharsets.UTF_8));
    }

    private static void chat(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher m = MESSAGE.matcher(body);
        if (!m.find()) {
            send(exchange, 400, "{\"error\":\"no message\"}");
            return;
        }
        String reply = "\\\"" + m.group(1) + "\\\" 라고 했구나! 하미가 잘 들었어. 더 얘기해 줄래?";
        send(exchange, 200, "{\"response\":\"" + reply + "\"}");
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path numbers = Path.of(args.length > 1 ? args[1] : "stubs/phishing-numbers.json");
        AnsimStubs stubs = start(port, numbers);
        System.out.println("stand-in servers on " + stubs.url() + " (run the app with -Dansim.server=" + stubs.url() + ")");
    }
}
