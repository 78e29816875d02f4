/*
 * Serves the MQ page's RabbitMQ requests in two steps. First, the action parameter picks a factory
 * that turns the request parameters into a RabbitmqAction. Then the processor whose @Action value
 * is exactly that action's class sends the action to the management API and shapes the answer.
 * Both tables are built once, statically, and shared by all calls. A new action needs an entry in
 * ACTIONS, a processor annotated with its class, and an entry in PROCESSORS. getMqMeta separately
 * describes the queue columns and the operations the page shows.
 */
package kd.bos.eye.api.mq.rabbit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.eye.api.mq.MqMgr;
import kd.bos.eye.api.mq.rabbit.action.RabbitmqQueueDetailAction;
import kd.bos.eye.api.mq.rabbit.action.RabbitmqQueuesAction;
import kd.bos.eye.api.mq.rabbit.action.RabbitmqVhostsAction;
import kd.bos.eye.api.mq.rabbit.processor.AbstractRabbitmqActionProcessor;
import kd.bos.eye.api.mq.rabbit.processor.RabbitmqQueueDetailActionProcessor;
import kd.bos.eye.api.mq.rabbit.processor.RabbitmqQueuesActionProcessor;
import kd.bos.eye.api.mq.rabbit.processor.RabbitmqVhostsActionProcessor;
import kd.bos.eye.api.mq.support.vo.MqEyeMeta;
import kd.bos.eye.api.mq.support.vo.MqFieldVO;
import kd.bos.util.resource.Resources;

/**
 * The MQ monitor of RabbitMQ: each action of the page runs through the processor whose @Action
 * names it.
 */
public class RabbitmqMgrHandler implements MqMgr {
    /**
     * Keys are the exact values of the action parameter; Map.of rejects duplicate keys when the
     * class loads.
     */
    private static final Map<String, Function<Map<String, String>, RabbitmqAction>> ACTIONS = Map.of(
            "queues", RabbitmqQueuesAction::new,
            "vhosts", RabbitmqVhostsAction::new,
            "queueDetail", RabbitmqQueueDetailAction::new);
    private static final List<AbstractRabbitmqActionProcessor> PROCESSORS = List.of(new RabbitmqQueuesActionProcessor(),
            new RabbitmqVhostsActionProcessor(), new RabbitmqQueueDetailActionProcessor());

    private final String resourceIdPrefix = "RabbitmqMgrHandler_";
    private final String systemType = "bos-eye-api-enterprise";

    /**
     * Runs the action of the "action" parameter; an answer that is a list is put under "items".
     */
    @Override
    public JSONObject process(Map<String, String> params) {
        Function<Map<String, String>, RabbitmqAction> actionFactory = ACTIONS.get(params.get("action"));
        if (actionFactory == null) {
            // An unknown or missing action gets the same exception as an action that no processor
            // serves.
            throw new RuntimeException("not support the operator");
        }
        RabbitmqAction action = actionFactory.apply(params);
        for (AbstractRabbitmqActionProcessor processor : PROCESSORS) {
            // Compares classes for equality, not instanceof, so a subclass of an action matches no
            // processor and falls through to the exception below.
            if (processor.getClass().getAnnotation(Action.class).value() == action.getClass()) {
                // The processor answers JSON text. An object is returned as it is; any other
                // value, such as an array, is wrapped, so [a,b] becomes {"items":[a,b]}.
                Object result = JSON.parse(processor.process(action));
                if (result instanceof JSONObject) {
                    return (JSONObject) result;
                }
                JSONObject data = new JSONObject();
                data.put("items", result);
                return data;
            }
        }
        throw new RuntimeException("not support the operator");
    }

    @Override
    public MqEyeMeta getMqMeta() {
        MqEyeMeta mqEyeMeta = new MqEyeMeta();
        mqEyeMeta.setMqType("rabbitmq");
        List<MqFieldVO> queueFields = new ArrayList<>();
        // Labels come from resource ids RabbitmqMgrHandler_2 to _7 in the given system type. The
        // column keys match the fields the processors answer, such as total, ready and
        // unacknowledged.
        queueFields.add(new MqFieldVO("name", Resources.getString("队列", resourceIdPrefix + "2", systemType)));
        queueFields.add(new MqFieldVO("vhost", Resources.getString("虚拟主机", resourceIdPrefix + "3", systemType)));
        queueFields.add(new MqFieldVO("total", Resources.getString("消息总数", resourceIdPrefix + "4", systemType)));
        queueFields.add(new MqFieldVO("ready", Resources.getString("待消费", resourceIdPrefix + "5", systemType)));
        queueFields.add(new MqFieldVO("unacknowledged", Resources.getString("消费中", resourceIdPrefix + "6", systemType)));
        queueFields.add(new MqFieldVO("state", Resources.getString("状态", resourceIdPrefix + "7", systemType)));
        mqEyeMeta.setQueueFields(queueFields);
        mqEyeMeta.setOperations(Collections.singletonList(
                new MqFieldVO("consumers", Resources.getString("消费者", resourceIdPrefix + "1", systemType))));
        return mqEyeMeta;
    }
}
