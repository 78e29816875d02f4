/*
 * Maps action names to processors: queues to the list processor and queueDetail to the
 * single-queue one. Both are built once when the class loads and shared across calls, and any
 * other name gets null.
 */
package kd.bos.eye.api.mq.jms;

import java.util.HashMap;
import java.util.Map;

/**
 * 面板查询器工厂类
 *
 */
public class ActionProcessorFactory {

    private static final String QUEUES = "queues";
    private static final String QUEUE_DETAIL = "queueDetail";

    private static Map<String, ActionProcessor> actionProcessorMap = new HashMap<>();

    static {
        actionProcessorMap.put(QUEUES, new QueuesActionProcessor());
        actionProcessorMap.put(QUEUE_DETAIL, new QueueDetailActionProcessor());
    }

    /**
     * 获取面板数据查询器
     *
     * @param action
     * @return
     */
    public static ActionProcessor getActionProcessor(String action) {
        return actionProcessorMap.get(action);
    }

}
