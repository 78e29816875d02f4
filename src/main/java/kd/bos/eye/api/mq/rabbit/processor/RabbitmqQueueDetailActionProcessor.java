/*
 * Fetches a single queue from the management API and reduces the answer to its counts, its vhost
 * and its consumer list.
 */
package kd.bos.eye.api.mq.rabbit.processor;

import com.alibaba.fastjson.JSONObject;

import kd.bos.eye.api.mq.rabbit.Action;
import kd.bos.eye.api.mq.rabbit.RabbitmqAction;
import kd.bos.eye.api.mq.rabbit.action.RabbitmqQueueDetailAction;

/**
 * One queue's counts and consumers, in the shape of the JMS queue detail.
 */
@Action(RabbitmqQueueDetailAction.class)
public class RabbitmqQueueDetailActionProcessor extends AbstractRabbitmqActionProcessor {

    @Override
    String getApi(RabbitmqAction mqAction) {
        RabbitmqQueueDetailAction action = (RabbitmqQueueDetailAction) mqAction;
        // The vhost and the queue each go in as one encoded path segment, so the default vhost /
        // becomes %2F, as in /api/queues/%2F/orders.
        return "/api/queues/" + encode(action.getVhost()) + "/" + encode(action.getQueue());
    }

    @Override
    String buildJson(String result) {
        JSONObject source = JSONObject.parseObject(result);
        JSONObject data = new JSONObject();
        // getLongValue answers 0 for a missing count, while vhost and consumers stay null when
        // they are absent.
        data.put("total", source.getLongValue("messages"));
        data.put("ready", source.getLongValue("messages_ready"));
        data.put("unacknowledged", source.getLongValue("messages_unacknowledged"));
        data.put("vhost", source.getString("vhost"));
        data.put("consumers", source.getJSONArray("consumer_details"));
        return data.toJSONString();
    }
}
