// Stand-in for the platform's instance settings, read from system properties.
package kd.bos.instance;

public class Instance {
    public static String getAppName() {
        return System.getProperty("appName", "eye");
    }

    public static String getClusterName() {
        return System.getProperty("clusterName", "cluster");
    }

    public static String getInstanceId() {
        return System.getProperty("instanceId", "eye-1");
    }

    public static boolean isAppSplit() {
        return Boolean.getBoolean("appSplit");
    }

    public static boolean isWebMserviceInOne() {
        return Boolean.getBoolean("webMserviceInOne");
    }
}
