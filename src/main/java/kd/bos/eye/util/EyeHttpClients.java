package kd.bos.eye.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Plain HTTP calls from the monitor to other nodes.
 */
public class EyeHttpClients {

    /**
     * GETs the URL with the headers and answers the body; an error status throws.
     */
    public static String get(String url, Map<String, String> headers, int connectTimeout, int readTimeout) throws IOException {
        // A malformed URL throws MalformedURLException, which is itself an IOException.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Both timeouts are in milliseconds; 0 waits without limit.
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            if (headers != null) {
                headers.forEach(conn::setRequestProperty);
            }
            // This call sends the request, so the headers must be set before it.
            int status = conn.getResponseCode();
            if (status >= 400) {
                throw new IOException("GET " + url + " answered " + status);
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on every path, including the throw for an error status.
            conn.disconnect();
        }
    }
}
