// Stand-in for the DTS switches, from the settings dts.enable and dts.bizrun.enable.
package kd.bos.dts;

public class DtsUtils {
    public static boolean dtsEnable() {
        return Boolean.getBoolean("dts.enable");
    }

    public static boolean dtsBizRunEnable() {
        return Boolean.getBoolean("dts.bizrun.enable");
    }
}
