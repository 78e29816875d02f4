/*
 * Gives monitor tests one monitor server per test class, plus two helpers that send a GET or POST
 * to it and parse the reply body as a JSON object. The server starts on the first request, so
 * system properties set in a subclass's @BeforeAll are already in place when it starts. @AfterAll
 * stops it and clears the field, so the next test class starts a fresh server with its own
 * settings.
 */
package kd.bos.eye;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import kd.bos.eye.httpserver.EyeServer;

import org.junit.jupiter.api.AfterAll;

/**
 * Starts the real monitor server on a free port at the first call, after the test class has set
 * its settings, and calls it over HTTP.
 */
public abstract class EyeServerTestBase {
    private static HttpServer server;

    @AfterAll
    static void stopServer() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    protected static JSONObject get(String pathAndQuery) throws Exception {
        return send(HttpRequest.newBuilder(uri(pathAndQuery)).GET().build());
    }

    protected static JSONObject post(String path, String json) throws Exception {
        return send(HttpRequest.newBuilder(uri(path)).POST(HttpRequest.BodyPublishers.ofString(json)).build());
    }

    private static URI uri(String pathAndQuery) throws Exception {
        if (server == null) {
            // Port 0 asks the system for any free port; the bound port is then read back from the
            // server's address on the next line.
            server = EyeServer.start(0);
        }
        return URI.create("http://127.0.0.1:" + server.getAddress().getPort() + pathAndQuery);
    }

    private static JSONObject send(HttpRequest request) throws Exception {
        HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        return JSON.parseObject(response.body());
    }
}
