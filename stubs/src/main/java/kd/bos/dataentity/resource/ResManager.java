// Stand-in for the platform's multi-language texts: the default text.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String defaultText, String key, String project) {
        return defaultText;
    }
}
