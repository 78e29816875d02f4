// Stand-in for the platform's MC (management center) API client: posts the parameters as JSON to
// the setting mc.server.url plus the API path. An error status, or an answer whose errorCode is
// set, becomes a KDException with that code.
package kd.bos.dc.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class MCApiUtil {

    public static Object getMCAPIInfo(String api, boolean post, Map<String, String> headers, Map<String, Object> params) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("mc.server.url") + api).openConnection();
        try {
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(post ? "POST" : "GET");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            if (headers != null) {
                headers.forEach(conn::setRequestProperty);
            }
            if (post) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(JSON.toJSONString(params).getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = conn.getResponseCode();
            try (InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream()) {
                String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                if (status >= 400) {
                    throw new KDException(new ErrorCode(String.valueOf(status), "mc api %s answered %s"), api, body);
                }
                Object answer = JSON.parse(body);
                if (answer instanceof JSONObject && ((JSONObject) answer).getString("errorCode") != null) {
                    JSONObject error = (JSONObject) answer;
                    throw new KDException(new ErrorCode(error.getString("errorCode"), "%s"), error.getString("message"));
                }
                return answer;
            }
        } finally {
            conn.disconnect();
        }
    }
}
