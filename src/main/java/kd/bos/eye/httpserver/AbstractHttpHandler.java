/*
 * Gives subclasses one guarantee: the exchange is closed after handle0 returns or throws.
 */
package kd.bos.eye.httpserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Base of the monitor's JSON handlers: handle runs handle0, writeJson answers the JSON text.
 */
public abstract class AbstractHttpHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            handle0(exchange);
        } finally {
            exchange.close();
        }
    }

    protected abstract void handle0(HttpExchange exchange) throws IOException;

    public boolean isApiClose() {
        return false;
    }

    /**
     * Sends status 200 with the byte length of the UTF-8 body, so headers must not have been sent
     * yet. The length counts bytes, not characters; a two-character Chinese string counts 6.
     */
    protected void writeJson(String json, HttpExchange exchange) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
