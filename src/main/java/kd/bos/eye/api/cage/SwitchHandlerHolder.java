/*
 * Registers the switch handler singleton for the switch configuration path, with and without a
 * trailing slash.
 */
package kd.bos.eye.api.cage;

import com.sun.net.httpserver.HttpHandler;

import kd.bos.eye.api.EyeExtendedHandlerHolder;

/**
 * cage开关Handler持有者
 *
 */
public class SwitchHandlerHolder implements EyeExtendedHandlerHolder {

    @Override
    public String[] getPaths() {
        return new String[] { "/eye/cage/switchCfg", "/eye/cage/switchCfg/" };
    }

    @Override
    public HttpHandler getHandler() {
        // Returns the same instance every time, so the first call builds it and starts its
        // ZooKeeper work.
        return SwitchHandler.getInstance();
    }
}
