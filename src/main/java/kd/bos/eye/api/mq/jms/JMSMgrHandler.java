/*
 * Entry point for the JMS queue monitor: process sends a request to the processor named by its
 * action parameter, and getMqMeta lists the columns, operations and sortable fields the front end
 * may use. The column keys match the keys QueuesActionProcessor writes for each item, and the
 * consumers operation matches the key QueueDetailActionProcessor fills.
 */
package kd.bos.eye.api.mq.jms;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.eye.api.mq.MqMgr;
import kd.bos.eye.api.mq.support.vo.MqEyeMeta;
import kd.bos.eye.api.mq.support.vo.MqFieldVO;
import kd.bos.mq.jms.JMSSessionFactory;
import kd.bos.util.resource.Resources;

public class JMSMgrHandler implements MqMgr {
    /**
     * A numeric suffix is appended to form resource ids such as RabbitmqMgrHandler_2, which are
     * looked up under systemType.
     */
    private String resourceIdPrefix = "RabbitmqMgrHandler_";
    private String systemType = "bos-eye-api-enterprise";

    @Override
    public JSONObject process(Map<String, String> params) {
        // 获取操作器
        ActionProcessor actionProcessor = ActionProcessorFactory.getActionProcessor(params.get("action"));
        // A missing or unrecognised action yields no processor and fails with a RuntimeException.
        if (actionProcessor == null) {
            throw new RuntimeException("not support the operator");
        }
        try {
            //查询并构建返回数据
            return actionProcessor.buildResult(params);
        } catch (Exception e) {
            // Checked failures from querying or parsing are rethrown unchecked, since process
            // declares no exceptions.
            throw new RuntimeException(e);
        }
    }

    @Override
    public MqEyeMeta getMqMeta() {
        MqEyeMeta mqEyeMeta = new MqEyeMeta();
        //类型，参考：JMSInfo。
        mqEyeMeta.setMqType(JMSSessionFactory.getJMSInfo("mq.server").getType());

        //队列相关数据。
        List<MqFieldVO> queueFields = new ArrayList<>();
        queueFields.add(new MqFieldVO("name", Resources.getString("队列", resourceIdPrefix + "2", systemType)));
        queueFields.add(new MqFieldVO("vhost", Resources.getString("虚拟主机", resourceIdPrefix + "3", systemType)));
        queueFields.add(new MqFieldVO("total", Resources.getString("消息总数", resourceIdPrefix + "4", systemType)));
        queueFields.add(new MqFieldVO("ready", Resources.getString("待消费", resourceIdPrefix + "5", systemType)));
        queueFields.add(new MqFieldVO("unacknowledged", Resources.getString("消费中", resourceIdPrefix + "6", systemType)));
        queueFields.add(new MqFieldVO("state", Resources.getString("状态", resourceIdPrefix + "7", systemType)));
        mqEyeMeta.setQueueFields(queueFields);

        //操作相关数据。
        mqEyeMeta.setOperations(Collections.singletonList(
                new MqFieldVO("consumers", Resources.getString("消费者", resourceIdPrefix + "1", systemType))));

        //队列排序字段。
        mqEyeMeta.setOrderFields(Arrays.asList("total", "ready", "unacknowledged"));
        // The sort in AbstractActionProcessor takes these names as well as messages, messages_ready
        // and messages_unacknowledged.
        return mqEyeMeta;
    }
}
