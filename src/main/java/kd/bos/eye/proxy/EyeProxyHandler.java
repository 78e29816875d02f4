package kd.bos.eye.proxy;

/**
 * The header that marks a request forwarded by another monitor node.
 */
public class EyeProxyHandler {
    /**
     * Sent as a name and value pair; PROXY_HEADER_VALUE below is the value for this name.
     */
    public static final String PROXY_HEADER_KEY = "X-Eye-Proxy";
    public static final String PROXY_HEADER_VALUE = "eye";
}
