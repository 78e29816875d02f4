// Stand-in for the platform's multi-language texts: the default text, formatted with the arguments.
package kd.bos.util.resource;

public class Resources {
    public static String getString(String defaultText, String key, String project, Object... args) {
        return args.length == 0 ? defaultText : String.format(defaultText, args);
    }
}
