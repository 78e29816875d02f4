// Stand-in for the CPU-isolation switch of a node: it keeps the switch table it is given; whether
// the cgroup runtime is on is the setting cage.cgroup.enable.
package kd.bos.cage.funswitch;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CageSwitch {
    private static volatile Map<String, String> switches = Collections.emptyMap();

    public static void updatedSwitch(Map<String, String> switchMap) {
        switches = Collections.unmodifiableMap(new HashMap<>(switchMap));
    }

    public static Map<String, String> getSwitches() {
        return switches;
    }

    public static boolean cgroupRuntimeEnvIsOn() {
        return Boolean.getBoolean("cage.cgroup.enable");
    }
}
