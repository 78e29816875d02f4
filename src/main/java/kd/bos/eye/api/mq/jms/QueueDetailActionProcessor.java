/*
 * Builds the detail view for one queue: doQuery fetches panel data for the queue named by the
 * queue parameter from the configured broker, and doBuildResult reads the first remaining entry
 * into totals, vhost and a consumers array. Because the base class sorts and pages before
 * doBuildResult, the entry read is the first one on the requested page.
 */
package kd.bos.eye.api.mq.jms;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.mq.jms.JMSAdminFactory;
import kd.bos.mq.jms.JMSInfo;
import kd.bos.mq.jms.JMSSessionFactory;
import kd.bos.mq.support.monitor.vo.ConnectionInfo;
import kd.bos.mq.support.monitor.vo.ConsumerInfo;
import kd.bos.mq.support.monitor.vo.QueueInfo;
import kd.bos.mq.support.monitor.vo.QueuePanel;

/**
 * 队列详情查询器
 *
 */
public class QueueDetailActionProcessor extends AbstractActionProcessor {

    /**
     * 前端参数查询队列数据
     *
     * @param params
     * @return
     * @throws Exception
     */
    @Override
    protected QueuePanel doQuery(Map<String, String> params) throws Exception {
        // 获取mq服务器配置信息
        JMSInfo jmsInfo = JMSSessionFactory.getJMSInfo("mq.server");
        // 查询队列信息
        return JMSAdminFactory.getJMSAdminImpl(jmsInfo.getType()).getQueueInfo(jmsInfo, params.get("queue"));
    }

    /**
     * 创建返回值
     *
     * @param queuePanel
     * @return
     */
    @Override
    public JSONObject doBuildResult(QueuePanel queuePanel) {

        // With no entries the response still has every key: zero counts, an empty vhost and an
        // empty consumers array.
        QueueInfo queueInfo = null;
        // 获取该队列信息
        if (queuePanel.getQueueInfos().size() != 0) {
            queueInfo = queuePanel.getQueueInfos().get(0);
        }

        JSONObject data = new JSONObject();
        // 空值处理
        JSONArray consumerArray = new JSONArray();

        // 填充字段数据
        data.put("consumers", consumerArray);
        data.put("total", queueInfo == null ? 0L : queueInfo.getTotal());
        data.put("ready", queueInfo == null ? 0L : queueInfo.getReady());
        data.put("unacknowledged", queueInfo == null ? 0L : queueInfo.getUnacknowledged());
        data.put("vhost", queueInfo == null ? "" : queueInfo.getVhost());

        // A null or empty consumer list leaves the array empty.
        if (queueInfo != null && queueInfo.getConsumers() != null && queueInfo.getConsumers().size() > 0) {
            for (ConsumerInfo consumerInfo : queueInfo.getConsumers()) {
                // 填充消费者信息
                JSONObject consumer = new JSONObject();
                consumer.put("consumer_tag", consumerInfo.getConsumerTag());
                consumer.put("prefetch_count", consumerInfo.getPrefetchsize());
                JSONObject connectionObj = new JSONObject();
                ConnectionInfo connectionInfo = consumerInfo.getConnectionInfo();
                // Built as the remote address, then ->, then the broker address; it is empty when
                // the consumer has no connection info.
                connectionObj.put("connection_name",
                        connectionInfo != null ? connectionInfo.getRemoteAdress() + "->" + connectionInfo.getBrokerAdress() : "");
                connectionObj.put("peer_host", connectionInfo != null ? connectionInfo.getRemoteAdress() : "");
                consumer.put("channel_details", connectionObj);
                consumerArray.add(consumer);
            }
        }

        return data;
    }
}
