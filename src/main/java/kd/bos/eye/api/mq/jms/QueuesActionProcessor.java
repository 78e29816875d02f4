/*
 * Builds the queue list view: doQuery fetches queues for the name parameter from the configured
 * broker, and doBuildResult writes paging counts plus one item per remaining queue. The constants
 * are the JSON keys of that response, and the per-item keys match the queue fields JMSMgrHandler
 * advertises.
 */
package kd.bos.eye.api.mq.jms;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.mq.jms.JMSAdminFactory;
import kd.bos.mq.jms.JMSInfo;
import kd.bos.mq.jms.JMSSessionFactory;
import kd.bos.mq.support.monitor.vo.QueueInfo;
import kd.bos.mq.support.monitor.vo.QueuePanel;

/**
 * 队列面板数据查询器
 *
 */
public class QueuesActionProcessor extends AbstractActionProcessor {

    private static final String V_HOST = "vhost";
    private static final String STATE = "state";
    private static final String ITEM_COUNT = "item_count";
    private static final String TOTAL_COUNT = "total_count";
    private static final String FILTERED_COUNT = "filtered_count";
    private static final String PAGE_COUNT = "page_count";
    private static final String PAGE_SIZE = "page_size";
    private static final String ITEMS = "items";
    private static final String NAME = "name";
    private static final String TOTAL = "total";
    private static final String READY = "ready";
    private static final String UNACKNOWLEDGED = "unacknowledged";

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
        return JMSAdminFactory.getJMSAdminImpl(jmsInfo.getType()).getQueueInfo(jmsInfo, params.get(NAME));
    }

    @Override
    public JSONObject doBuildResult(QueuePanel queuePanel) {

        JSONObject data = new JSONObject();
        // item_count is the list size after the base class cut it to one page, while total_count
        // is the panel's full count; 250 queues on page 3 with size 100 give 50 and 250.
        data.put(ITEM_COUNT, queuePanel.getQueueInfos().size());
        data.put(TOTAL_COUNT, queuePanel.getTotalCount());
        // page_count and page_size hold the values buildResult set just before sorting.
        data.put(PAGE_COUNT, queuePanel.getPageCount());
        data.put(PAGE_SIZE, queuePanel.getPageSize());
        // filtered_count is passed through as doQuery's panel reported it; nothing here changes
        // it.
        data.put(FILTERED_COUNT, queuePanel.getFilteredCount());

        JSONArray nArray = new JSONArray();
        // 填充字段数据
        for (int i = 0; i < queuePanel.getQueueInfos().size(); i++) {
            QueueInfo queueInfo = queuePanel.getQueueInfos().get(i);
            JSONObject item = new JSONObject();
            item.put(NAME, queueInfo.getName());
            item.put(TOTAL, queueInfo.getTotal());
            item.put(READY, queueInfo.getReady());
            item.put(UNACKNOWLEDGED, queueInfo.getUnacknowledged());
            item.put(V_HOST, queueInfo.getVhost());
            item.put(STATE, queueInfo.getState());
            nArray.add(item);
        }

        data.put(ITEMS, nArray);

        return data;
    }
}
