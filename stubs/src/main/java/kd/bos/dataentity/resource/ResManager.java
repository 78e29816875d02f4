// Stand-in for the platform's multi-language texts: the default text, formatted with the arguments where given.
package kd.bos.dataentity.resource;

import kd.bos.util.resource.Resources;

public class ResManager {
    public static String loadKDString(String defaultText, String key, String project, Object... args) {
        return Resources.getString(defaultText, key, project, args);
    }
}
