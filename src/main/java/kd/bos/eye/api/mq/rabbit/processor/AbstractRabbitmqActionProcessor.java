package kd.bos.eye.api.mq.rabbit.processor;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import kd.bos.eye.api.mq.rabbit.ConfigPicker;
import kd.bos.eye.api.mq.rabbit.RabbitRestTool;
import kd.bos.eye.api.mq.rabbit.RabbitmqAction;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

/**
 * Runs an action against the management API of the broker that mq.server names: the answer of
 * the API at getApi goes through buildJson.
 */
public abstract class AbstractRabbitmqActionProcessor {

    public String process(RabbitmqAction action) {
        // A new picker on each call, so a changed mq.server takes effect on the next request.
        ConfigPicker cp = new ConfigPicker();
        try {
            // A missing or non-numeric webport makes parseInt throw; like any other failure here
            // it becomes a KDException with the rabbitmqConfiguration code.
            return buildJson(invoke(cp, cp.getUser(), cp.getPassword(), cp.getHost(), Integer.parseInt(cp.getWebPort()), action));
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.rabbitmqConfiguration, e.getMessage());
        }
    }

    String invoke(ConfigPicker cp, String user, String password, String host, int webPort, RabbitmqAction action) throws Exception {
        return RabbitRestTool.getRestfulResult(host, webPort, getApi(action), user, password);
    }

    abstract String getApi(RabbitmqAction action);

    /** A value percent-encoded for a path segment or query value of the API ("null" for none). */
    static String encode(String value) {
        // URLEncoder writes a space as "+", which in a path stays a plus, hence "%20": "my queue"
        // becomes "my%20queue" and the vhost "/" becomes "%2F".
        return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8).replace("+", "%20");
    }

    abstract String buildJson(String result);
}
