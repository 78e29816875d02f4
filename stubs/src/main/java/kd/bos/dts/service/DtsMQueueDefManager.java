// Stand-in for the DTS queue definitions: the app ids that run DTS, from the setting dts.appids.
package kd.bos.dts.service;

import java.util.HashSet;
import java.util.Set;

public class DtsMQueueDefManager {
    public static Set<String> getDtsAppids() {
        Set<String> appids = new HashSet<>();
        for (String appid : System.getProperty("dts.appids", "").split(",")) {
            if (!appid.isBlank()) {
                appids.add(appid.trim());
            }
        }
        return appids;
    }
}
