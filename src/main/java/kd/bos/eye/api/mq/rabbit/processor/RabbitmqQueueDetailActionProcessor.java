package kd.bos.eye.api.mq.rabbit.processor;

import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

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
        return "/api/queues/" + action.getVhost() + "/" + URLEncoder.encode(action.getQueue(), StandardCharsets.UTF_8).replace("+", "%20");
    }

    @Override
    String buildJson(String result) {
        JSONObject source = JSONObject.parseObject(result);
        JSONObject data = new JSONObject();
        data.put("total", source.getLongValue("messages"));
        data.put("ready", source.getLongValue("messages_ready"));
        data.put("unacknowledged", source.getLongValue("messages_unacknowledged"));
        data.put("vhost", source.getString("vhost"));
        data.put("consumers", source.getJSONArray("consumer_details"));
        return data.toJSONString();
    }
}
