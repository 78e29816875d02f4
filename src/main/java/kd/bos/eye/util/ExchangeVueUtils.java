package kd.bos.eye.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads what the monitor's pages post.
 */
public class ExchangeVueUtils {
    /**
     * One mapper serves all calls; an ObjectMapper is thread-safe once configured, and this one is
     * never reconfigured.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * The posted JSON body as the given type; an empty body gives null.
     */
    public static <T> T parseJsonFromPost(HttpExchange exchange, Class<T> clazz) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            byte[] body = in.readAllBytes();
            return body.length == 0 ? null : MAPPER.readValue(body, clazz);
        }
    }
}
