package kd.bos.eye.httpserver;

import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Properties;
import java.util.ServiceLoader;

import kd.bos.eye.api.EyeExtendedHandlerHolder;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Starts the monitor web server: every EyeExtendedHandlerHolder listed in META-INF/services is
 * served under each of its paths.
 */
public class EyeServer {
    private static final Log LOGGER = LogFactory.getLog(EyeServer.class);

    /**
     * The optional argument names a properties file loaded into the system properties; a
     * property already given with -D is kept. The port is the setting eye.port.
     */
    public static void main(String[] args) throws IOException {
        if (args.length > 0) {
            Properties settings = new Properties();
            try (InputStream in = new FileInputStream(args[0])) {
                settings.load(in);
            }
            settings.forEach((k, v) -> System.getProperties().putIfAbsent(k, v));
        }
        HttpServer server = start(Integer.getInteger("eye.port", 8989));
        LOGGER.info("eye server listening on port " + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        for (EyeExtendedHandlerHolder holder : ServiceLoader.load(EyeExtendedHandlerHolder.class)) {
            for (String path : holder.getPaths()) {
                server.createContext(path, holder.getHandler());
            }
        }
        server.start();
        return server;
    }
}
