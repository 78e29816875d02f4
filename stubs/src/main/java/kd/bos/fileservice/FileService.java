// Stand-in for the platform's file service: its servers and a connection check (an HTTP GET of
// the server URL that must not answer an error).
package kd.bos.fileservice;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FileService {
    private final String setting;

    FileService(String setting) {
        this.setting = setting;
    }

    public List<String> getFileServerList() {
        List<String> servers = new ArrayList<>();
        for (String url : System.getProperty(setting, "").split(",")) {
            if (!url.isBlank()) {
                servers.add(url.trim());
            }
        }
        return servers;
    }

    public void checkServer(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(5000);
            int status = conn.getResponseCode();
            conn.disconnect();
            if (status >= 400) {
                throw new IOException("file server " + url + " answered " + status);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e.getMessage(), e);
        }
    }
}
