// Stand-in for the platform's node role: a web node when the setting webNode is true.
package kd.bos.util;

public class WebPortUtil {
    public static boolean isWebNode() {
        return Boolean.getBoolean("webNode");
    }
}
