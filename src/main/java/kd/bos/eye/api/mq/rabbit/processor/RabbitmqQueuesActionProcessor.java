/*
 * Turns a queue-listing request into a call on the RabbitMQ management HTTP API and reshapes the
 * reply into a paged JSON summary. process checks that the server property is set and reads host,
 * user, password and web port from a ConfigPicker. It hands these with the action to the inherited
 * invoke and feeds the response text to buildJson. getApi builds the request path and query from
 * the action's vhost, page, page size, name filter and sort fields. buildJson accepts either a
 * bare array of queues or a paged object, and gives count fields plus an items array of trimmed
 * queue records.
 */
package kd.bos.eye.api.mq.rabbit.processor;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.eye.api.mq.rabbit.Action;
import kd.bos.eye.api.mq.rabbit.ConfigPicker;
import kd.bos.eye.api.mq.rabbit.RabbitmqAction;
import kd.bos.eye.api.mq.rabbit.action.RabbitmqQueuesAction;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

@Action(RabbitmqQueuesAction.class)
public class RabbitmqQueuesActionProcessor extends AbstractRabbitmqActionProcessor {

    private static final Log log = LogFactory.getLog(RabbitmqQueuesActionProcessor.class);

    private static final String V_HOST = "vhost";

    private static final String STATE = "state";

    private static final String ITEM_COUNT = "item_count",
            TOTAL_COUNT = "total_count",
            FILTERED_COUNT = "filtered_count",
            PAGE_COUNT = "page_count",
            PAGE_SIZE = "page_size",
            ITEMS = "items";

    @Override
    public String process(RabbitmqAction mqAction) {
        // The key set holds only "mq.server", so the loop runs once and result is that one
        // server's output.
        Set<String> serverKeys = this.getServerKeys();
        String result = null;
        if (!serverKeys.isEmpty()) {
            ConfigPicker cp = new ConfigPicker();
            for (String serverKey : serverKeys) {
                // Only the presence of the system property is checked here; the connection values
                // themselves come from the ConfigPicker.
                String serverInfo = System.getProperty(serverKey);
                if (serverInfo == null) {
                    throw new KDException(BosErrorCode.mqServerConfiguration, "rabbit server not config for " + serverKey);
                }
                try {
                    // Each required value fails fast with a NullPointerException naming it, which
                    // the catch below turns into a KDException carrying that message.
                    String host = Objects.requireNonNull(cp.getHost(), "host can't be empty.");
                    String user = Objects.requireNonNull(cp.getUser(), "user can't be empty.");
                    String password = Objects.requireNonNull(cp.getPassword(), "password can't be empty.");
                    // A non-numeric port throws NumberFormatException and takes the same error
                    // path.
                    int webPort = Integer.parseInt(Objects.requireNonNull(cp.getWebPort(), "web port can't be empty."));
                    String response = this.invoke(cp, user, password, host, webPort, mqAction);
                    result = this.buildJson(response);
                } catch (Exception e) {
                    log.error("http restful mqWebServer error", e);
                    throw new KDException(e, BosErrorCode.rabbitmqConfiguration, e.getMessage());
                }
            }
        }

        return result;
    }

    private Set<String> getServerKeys() {
        final Set<String> serverKeys = new HashSet<>();
        serverKeys.add("mq.server");

        return serverKeys;
    }

    @Override
    String getApi(RabbitmqAction mqAction) {
        RabbitmqQueuesAction action = (RabbitmqQueuesAction) mqAction;
        // Each value is percent-encoded, so a vhost such as the default "/" or a name holding
        // reserved characters stays one path segment or query value.
        String api = "/api/queues/" + encode(action.getVhost()) + "?page=" + encode(action.getPage()) + "&page_size=" + encode(action.getPageSize()) + "&name=" + encode(action.getName());
        // The flag is inverted for the server's parameter: "asc" gives sort_reverse=false, and any
        // other value gives true, which sorts descending.
        String asc = "asc".equals(action.getAsc()) ? "false" : "true";
        // Sort parameters are appended only when sort differs from the empty string; for example
        // sort "name" with asc "asc" adds "&sort=name&sort_reverse=false".
        if (!"".equals(action.getSort())){
            api += "&sort=" + encode(action.getSort()) + "&sort_reverse=" + asc;
        }
        return api;
    }

    @Override
    String buildJson(String result) {
        // Trimming keeps leading whitespace from hiding the "[" that marks an unpaged reply.
        result = result.trim();
        boolean isArray = false;
        if (result.startsWith("[")) {
            isArray = true;
        }
        // An array means the server returned every queue at once, so the reply is wrapped as a
        // single page whose item, total, filtered and page-size counts all equal the array length;
        // for 3 queues that gives page_count 1 and page_size 3.
        if (isArray) {
            JSONArray itemsArray = JSONObject.parseArray(result);
            JSONArray nArray = new JSONArray();
            for (int i = 0; i < itemsArray.size(); i++) {
                // Each queue keeps only name, vhost, state and message counts, with messages
                // renamed to total, messages_ready to ready and messages_unacknowledged to
                // unacknowledged; values are read as strings, and a missing field is read as null.
                JSONObject queueitem = (JSONObject) itemsArray.get(i);
                String total = queueitem.getString("messages");
                String messages_ready = queueitem.getString("messages_ready");
                String messages_unacknowledged = queueitem.getString("messages_unacknowledged");
                String vhost = queueitem.getString("vhost");
                String name = queueitem.getString("name");
                String state = queueitem.getString(STATE);
                JSONObject nitem = new JSONObject();
                nitem.put("name", name);
                nitem.put("total", total);
                nitem.put("ready", messages_ready);
                nitem.put("unacknowledged", messages_unacknowledged);
                nitem.put(V_HOST, vhost);
                nitem.put(STATE, state);
                nArray.add(nitem);
            }
            int size = nArray.size();       // 设置分页编辑，只显示一页
            JSONObject nobject = new JSONObject();
            nobject.put(ITEM_COUNT, size);
            nobject.put(TOTAL_COUNT, size);
            nobject.put(FILTERED_COUNT, size);
            nobject.put(PAGE_COUNT, 1);
            nobject.put(PAGE_SIZE, size);
            nobject.put(ITEMS, nArray);
            return nobject.toJSONString();
        }

        JSONObject sobject = JSONObject.parseObject(result);

        // An object carrying an "error" key becomes an empty page with zero counts, so callers get
        // the usual shape instead of the server's error body.
        if (sobject.containsKey("error")) {
            JSONObject nobject = new JSONObject();
            nobject.put(ITEM_COUNT, 0);
            nobject.put(TOTAL_COUNT, 0);
            nobject.put(PAGE_COUNT, 1);
            nobject.put(PAGE_SIZE, 1);
            nobject.put(FILTERED_COUNT, 0);
            JSONArray nArray = new JSONArray();
            nobject.put(ITEMS, nArray);
            return nobject.toJSONString();
        }

        // Paging counts are passed through from the server as strings, not recomputed; only the
        // items are reshaped, the same way as in the array branch.
        String item_count = sobject.getString(ITEM_COUNT);
        String total_count = sobject.getString(TOTAL_COUNT);
        String page_count = sobject.getString(PAGE_COUNT);
        String page_size = sobject.getString(PAGE_SIZE);
        String filtered_count = sobject.getString(FILTERED_COUNT);
        JSONArray itemsArray = sobject.getJSONArray("items");
        JSONObject nobject = new JSONObject();
        nobject.put(ITEM_COUNT, item_count);
        nobject.put(TOTAL_COUNT, total_count);
        nobject.put(PAGE_COUNT, page_count);
        nobject.put(PAGE_SIZE, page_size);
        nobject.put(FILTERED_COUNT, filtered_count);
        JSONArray nArray = new JSONArray();
        for (int i = 0; i < itemsArray.size(); i++) {
            JSONObject queueitem = (JSONObject) itemsArray.get(i);
            String total = queueitem.getString("messages");
            String messages_ready = queueitem.getString("messages_ready");
            String messages_unacknowledged = queueitem.getString("messages_unacknowledged");
            String vhost = queueitem.getString("vhost");
            String name = queueitem.getString("name");
            String state = queueitem.getString(STATE);
            JSONObject nitem = new JSONObject();
            nitem.put("name", name);
            nitem.put("total", total);
            nitem.put("ready", messages_ready);
            nitem.put("unacknowledged", messages_unacknowledged);
            nitem.put(V_HOST, vhost);
            nitem.put(STATE, state);
            nArray.add(nitem);
        }
        nobject.put(ITEMS, nArray);
        return nobject.toJSONString();
    }
}
