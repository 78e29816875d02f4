/*
 * Adds the queue parameter to the vhost its parent reads. Either may be null when the request
 * leaves it out, and the processor then encodes it as null.
 */
package kd.bos.eye.api.mq.rabbit.action;

import java.util.Map;

import kd.bos.eye.api.mq.rabbit.RabbitmqAction;

/**
 * One queue with its consumers.
 */
public class RabbitmqQueueDetailAction extends RabbitmqAction {
    private final String queue;

    public RabbitmqQueueDetailAction(Map<String, String> params) {
        super(params);
        this.queue = params.get("queue");
    }

    public String getQueue() {
        return queue;
    }
}
