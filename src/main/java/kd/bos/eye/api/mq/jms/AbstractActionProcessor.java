/*
 * Template for the queue query actions: buildResult asks the subclass for a QueuePanel through
 * doQuery, sets page count and page size, sorts and trims the panel's queue list in place, then
 * hands that same panel to doBuildResult to shape the JSON. Sorting runs before paging so that the
 * kept page follows the requested order. The request keys read here are page, page_size, sort and
 * asc.
 */
package kd.bos.eye.api.mq.jms;

import com.alibaba.fastjson.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.mq.support.monitor.vo.QueueInfo;
import kd.bos.mq.support.monitor.vo.QueuePanel;

/**
 * mq信息查询抽象类
 *
 */
public abstract class AbstractActionProcessor implements ActionProcessor {

    @Override
    public JSONObject buildResult(Map<String, String> params) throws Exception {
        // 获取队列信息面板
        QueuePanel queuePanel = doQuery(params);
        // A null panel returns an empty JSON object, and paging, sorting and doBuildResult are
        // skipped.
        if (queuePanel == null) {
            return new JSONObject();
        }
        // 获取页码信息
        int pageNum = Integer.parseInt(params.get("page") != null ? params.get("page") : "1");
        int pageSize = Integer.parseInt(params.get("page_size") != null ? params.get("page_size") : "100");
        // Ceiling division: 250 queues with page size 100 give count 2 and remainder 50, so 3
        // pages; 200 queues give exactly 2.
        int count = queuePanel.getTotalCount() / pageSize;
        queuePanel.setPageCount(queuePanel.getTotalCount() % pageSize == 0 ? count : count + 1);
        queuePanel.setPageSize(pageSize);

        // 根据条件排序
        String orderField = params.get("sort");
        // Only the literal value des gives a descending sort; any other or missing asc value sorts
        // ascending.
        boolean isDesc = "des".equals(params.get("asc"));

        // 排序
        sort(orderField, isDesc, queuePanel.getQueueInfos());
        // 分页
        splitPage(pageNum, pageSize, queuePanel.getQueueInfos());

        // 构建返回数据
        return doBuildResult(queuePanel);

    }

    /**
     * 排序
     *
     * @param orderField
     * @param isDesc
     * @param queueInfoList
     */
    private void sort(String orderField, boolean isDesc, List<QueueInfo> queueInfoList) {

        // An unknown or null sort field leaves the list in the order doQuery returned it.
        if ("messages".equals(orderField) || "total".equals(orderField)) {
            // 按照消息量排序
            queueInfoList.sort((o1, o2) -> {
                if (isDesc) {
                    return (int) (o2.getTotal() - o1.getTotal());
                } else {
                    return (int) (o1.getTotal() - o2.getTotal());
                }
            });
        } else if ("messages_ready".equals(orderField) || "ready".equals(orderField)) {
            // 按照待消费量排序
            queueInfoList.sort((o1, o2) -> {
                if (isDesc) {
                    return (int) (o2.getReady() - o1.getReady());
                } else {
                    return (int) (o1.getReady() - o2.getReady());
                }
            });
        } else if ("messages_unacknowledged".equals(orderField) || "unacknowledged".equals(orderField)) {
            // 按照消费中量排序
            queueInfoList.sort((o1, o2) -> {
                if (isDesc) {
                    return (int) (o2.getUnacknowledged() - o1.getUnacknowledged());
                } else {
                    return (int) (o1.getUnacknowledged() - o2.getUnacknowledged());
                }
            });
        }
    }

    /**
     * 分页
     *
     * @param pageNum
     * @param pageSize
     * @param queueInfoList
     */
    private void splitPage(int pageNum, int pageSize, List<QueueInfo> queueInfoList) {
        // Positions startNum through endNum are kept, both inclusive; page 2 with size 100 keeps
        // positions 100 to 199.
        int startNum = (pageNum - 1) * pageSize;
        int endNum = startNum + (pageSize - 1);

        int i = 0;
        // Items are removed through the iterator, so the panel's own list shrinks and
        // doBuildResult sees only this page. A page past the end empties the list.
        Iterator it = queueInfoList.iterator();
        while (it.hasNext()) {
            it.next();
            if (i < startNum || i > endNum) {
                it.remove();
            }
            i++;
        }
    }

    /**
     * 前端参数查询队列数据
     *
     * @param params
     * @return
     * @throws Exception
     */
    protected abstract QueuePanel doQuery(Map<String, String> params) throws Exception;

    /**
     * 创建返回数据
     *
     * @param queuePanel
     * @return
     */
    protected abstract JSONObject doBuildResult(QueuePanel queuePanel);
}
