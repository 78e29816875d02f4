package kd.bos.eye.util;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Parses a URI query into its parameters.
 */
public class EyeUriQuery {

    /**
     * The decoded parameters of the query in a mutable map, empty for no query; a name without a
     * value maps to "".
     */
    public static Map<String, String> toMap(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        // Splitting before decoding keeps an encoded %26 inside its value.
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            // Only the first = splits: "a=b=c" gives name a and value "b=c".
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // A repeated name keeps its last value; + decodes to a space.
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
