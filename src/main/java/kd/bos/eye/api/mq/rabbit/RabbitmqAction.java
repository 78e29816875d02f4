package kd.bos.eye.api.mq.rabbit;

import java.util.Map;

/**
 * A request of the MQ page to the RabbitMQ management API, read from the request parameters.
 */
public abstract class RabbitmqAction {
    private final String vhost;

    protected RabbitmqAction(Map<String, String> params) {
        // Null when the request has no vhost; encode then sends the text "null".
        this.vhost = params.get("vhost");
    }

    public String getVhost() {
        return vhost;
    }
}
