/*
 * Stand-in for the SDK's three servers (online config, analytics and ad-error reports), which
 * can't be had here. It answers on this machine from what it is sent:
 *   GET  /config/<appKey>  the config file <appKey>.json of its config folders, else error_code 1;
 *   POST /log/event        a gzip or plain JSON body whose sign is MD5(game_appkey + timestamp +
 *                          "logupload"): keeps its data entries and answers error_code 0;
 *   POST /api/feedback     a JSON body whose sign is MD5("client_ad" + timestamp +
 *                          "SIGN_SALT_PLACEHOLDER"): keeps its data and answers error_code 0.
 * A bad sign or body answers a non-zero error_code and keeps nothing. It prints what it keeps,
 * and a caller in the same JVM reads it with getEvents and getFeedback.
 */
package com.drateno.stubserver;

import com.drateno.sdk.kit.SignUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class StubServer {
    private final HttpServer server;
    private final File[] configDirs;
    private final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());
    private final List<JSONObject> feedback = Collections.synchronizedList(new ArrayList<>());

    private StubServer(int port, File[] configDirs) throws IOException {
        this.configDirs = configDirs;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/config/", this::config);
        server.createContext("/log/event", this::event);
        server.createContext("/api/feedback", this::feedback);
    }

    /**
     * Starts the server on the port (0 takes a free one), reading app configs from the folders
     * in turn.
     */
    public static StubServer start(int port, File... configDirs) throws IOException {
        StubServer stub = new StubServer(port, configDirs);
        stub.server.start();
        return stub;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer stub = start(port, new File("stubs/config"));
        System.out.println("[stub server] listening on " + stub.getUrl());
    }

    /** The scheme and host for the drateno.server setting. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The analytics entries kept so far, in the order they came. */
    public List<JSONObject> getEvents() {
        return new ArrayList<>(events);
    }

    /** The ad-error reports kept so far, in the order they came. */
    public List<JSONObject> getFeedback() {
        return new ArrayList<>(feedback);
    }

    private void config(HttpExchange exchange) throws IOException {
        String appKey = exchange.getRequestURI().getPath().substring("/config/".length());
        for (File dir : configDirs) {
            File file = new File(dir, appKey + ".json");
            if (!appKey.contains("/") && file.isFile()) {
                answer(exchange, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                return;
            }
        }
        answer(exchange, "{\"error_code\":1,\"error\":\"unknown app key\"}");
    }

    private void event(HttpExchange exchange) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            InputStream in = new ByteArrayInputStream(body);
            if (body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
                in = new GZIPInputStream(in);
            }
            JSONObject request = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            String sign = SignUtils.sign(request.optString("game_appkey") + request.optString("timestamp") + "logupload");
            if (!sign.equals(request.optString("sign"))) {
                answer(exchange, "{\"error_code\":2,\"error\":\"bad sign\"}");
                return;
            }
            JSONArray data = request.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                events.add(data.getJSONObject(i));
                System.out.println("[stub server] kept analytics entry: " + data.getJSONObject(i));
            }
            answer(exchange, "{\"error_code\":0}");
        } catch (JSONException | IOException e) {
            answer(exchange, "{\"error_code\":3,\"error\":\"bad body\"}");
        }
    }

    private void feedback(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String sign = SignUtils.sign("client_ad" + request.optString("timestamp") + "SIGN_SALT_PLACEHOLDER");
            if (!sign.equals(request.optString("sign"))) {
                answer(exchange, "{\"error_code\":2,\"error\":\"bad sign\"}");
                return;
            }
            JSONObject data = request.getJSONObject("data");
            feedback.add(data);
            System.out.println("[stub server] kept ad-error report: " + data);
            answer(exchange, "{\"error_code\":0}");
        } catch (JSONException e) {
            answer(exchange, "{\"error_code\":3,\"error\":\"bad body\"}");
        }
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
