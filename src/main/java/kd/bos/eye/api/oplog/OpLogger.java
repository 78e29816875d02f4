package kd.bos.eye.api.oplog;

import com.sun.net.httpserver.HttpExchange;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Writes one log line per operator action: client address, type, module and text.
 */
public class OpLogger {
    private static final Log LOGGER = LogFactory.getLog(OpLogger.class);

    public void opLog(HttpExchange exchange, OpType type, String module, String text) {
        // Everything goes on one info line; the client address includes its port.
        LOGGER.info("oplog client=" + exchange.getRemoteAddress() + " type=" + type + " module=" + module + " text=" + text);
    }
}
