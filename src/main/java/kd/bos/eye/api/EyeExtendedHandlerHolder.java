package kd.bos.eye.api;

import com.sun.net.httpserver.HttpHandler;

/**
 * A plug-in of the monitor web server: the handler it serves and the paths it is served under.
 * Holders are found through META-INF/services.
 */
public interface EyeExtendedHandlerHolder {

    /**
     * Each path is served twice by EyeServer, as given and below /monitor, so it should start with
     * "/".
     */
    String[] getPaths();

    HttpHandler getHandler();
}
