/*
 * Needs no parameters of its own: only its class matters, because the class selects the matching
 * processor.
 */
package kd.bos.eye.api.mq.rabbit.action;

import java.util.Map;

import kd.bos.eye.api.mq.rabbit.RabbitmqAction;

/**
 * Lists the virtual hosts.
 */
public class RabbitmqVhostsAction extends RabbitmqAction {
    public RabbitmqVhostsAction(Map<String, String> params) {
        super(params);
    }
}
