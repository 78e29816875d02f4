// Stand-in for the platform's multi-language texts: the default text, formatted with the arguments.
package kd.bos.bundle;

import kd.bos.util.resource.Resources;

public class BosRes {
    public static String get(String project, String key, String defaultText, Object... args) {
        return Resources.getString(defaultText, key, project, args);
    }
}
