/*
 * Performs one authenticated GET against the broker's management HTTP port, opening and
 * disconnecting one connection per call.
 */
package kd.bos.eye.api.mq.rabbit;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Calls the RabbitMQ management API.
 */
public class RabbitRestTool {

    /**
     * GETs the API path with basic authentication and answers the body; an error status throws
     * with the broker's answer.
     */
    public static String getRestfulResult(String host, int webPort, String api, String user, String password) throws IOException {
        // api must begin with a slash, because it is appended straight after the port; host and
        // port go in as given.
        HttpURLConnection conn = (HttpURLConnection) new URL("http://" + host + ":" + webPort + api).openConnection();
        try {
            // Allows 5 s to connect and 30 s to read; a timeout surfaces as an IOException.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(30000);
            // The credentials are user:password in UTF-8, Base64 encoded; for example, u and p
            // give dTpw.
            String auth = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
            conn.setRequestProperty("Authorization", "Basic " + auth);
            int status = conn.getResponseCode();
            // From status 400 up, the body comes from the error stream, which may be null, hence
            // the empty-body fallback.
            try (InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream()) {
                String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                if (status >= 400) {
                    throw new IOException("rabbitmq management api " + api + " answered " + status + ": " + body);
                }
                return body;
            }
        } finally {
            // Runs in finally, so it also runs when the status check throws.
            conn.disconnect();
        }
    }
}
