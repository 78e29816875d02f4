// Stand-in for the platform's environment helpers.
package kd.bos.util;

import java.nio.file.Files;
import java.nio.file.Paths;

public class EnvUtils {
    /** True in a Docker container or a Kubernetes pod. */
    public static boolean isRunningInsideContainer() {
        return Files.exists(Paths.get("/.dockerenv")) || System.getenv("KUBERNETES_SERVICE_HOST") != null;
    }
}
