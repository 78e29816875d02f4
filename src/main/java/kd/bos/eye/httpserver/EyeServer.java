package kd.bos.eye.httpserver;

import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.ServiceLoader;

import kd.bos.eye.api.EyeExtendedHandlerHolder;
import kd.bos.eye.api.appinfo.EyeNodeInfo;
import kd.bos.eye.api.dts.handle.DtsNodeHandel;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.JSONUtils;
import kd.bos.zk.ZKFactory;

import org.apache.curator.framework.CuratorFramework;
import org.apache.zookeeper.CreateMode;

/**
 * Starts the monitor web server: every EyeExtendedHandlerHolder listed in META-INF/services is
 * served under each of its paths, also below the monitor's context path /monitor (where a web node
 * forwards its speed test). Once it listens, the server registers its node in ZooKeeper.
 */
public class EyeServer {
    private static final Log LOGGER = LogFactory.getLog(EyeServer.class);
    private static final String CONTEXT_PATH = "/monitor";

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
            // Values from the file never replace a property already given with -D.
            settings.forEach((k, v) -> System.getProperties().putIfAbsent(k, v));
        }
        // 8989 applies when eye.port is unset or not a whole number.
        HttpServer server = start(Integer.getInteger("eye.port", 8989));
        LOGGER.info("eye server listening on port " + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException {
        // Port 0 binds a free port, which is why the log and the registration read the bound
        // address; backlog 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        for (EyeExtendedHandlerHolder holder : ServiceLoader.load(EyeExtendedHandlerHolder.class)) {
            for (String path : holder.getPaths()) {
                // Registering the same path twice throws IllegalArgumentException, so two holders
                // must not share a path.
                server.createContext(path, holder.getHandler());
                // "/speedtest", for example, is also served at "/monitor/speedtest".
                server.createContext(CONTEXT_PATH + path, holder.getHandler());
            }
        }
        server.start();
        // Registration follows start, so the node appears only once the server accepts requests.
        register(server.getAddress().getPort());
        return server;
    }

    /**
     * Writes this node as an ephemeral child, named by the instance id, of the monitor nodes path
     * that DtsNodeHandel lists; it goes away with the ZooKeeper session. A failure is logged and
     * the server keeps serving.
     */
    private static void register(int port) {
        try {
            EyeNodeInfo node = new EyeNodeInfo();
            // A comma-separated list, "a,b" giving ["a", "b"]; without the property the app name
            // is the only id.
            node.setAppIds(System.getProperty("appIds", Instance.getAppName()).split(","));
            node.setHostIp(InetAddress.getLocalHost().getHostAddress());
            node.setMonitorPort(port);
            node.setInstanceId(Instance.getInstanceId());
            node.setStartTime(System.currentTimeMillis());
            CuratorFramework client = ZKFactory.getZKClient(System.getProperty("configUrl"));
            String path = DtsNodeHandel.getRootPath() + "/" + node.getInstanceId();
            // a node left by this instance's previous run stays until that session expires
            client.delete().quietly().forPath(path);
            // Missing parents of the root path are created as persistent nodes; only the node's
            // own entry is ephemeral.
            client.create().creatingParentsIfNeeded().withMode(CreateMode.EPHEMERAL)
                    .forPath(path, JSONUtils.toString(node).getBytes(StandardCharsets.UTF_8));
            // Closing the client at JVM exit ends the session, so the ephemeral node goes away at
            // once instead of at session timeout.
            Runtime.getRuntime().addShutdownHook(new Thread(client::close));
        } catch (Exception e) {
            LOGGER.error("register monitor node error", e);
        }
    }
}
