/*
 * Reports RabbitMQ queue statistics for data-sync queues through the broker's management REST API.
 * The handler reads the vhost from the mq.server system property and checks that an MqMgr
 * extension exists for the configured MQ type, answering code -1 when none does. It then builds an
 * API path from the query string and fetches either one named queue or a page of queues filtered
 * by the name dts. The answer is reshaped into paging counts plus a slim item per queue, and each
 * item triggers a second REST call for that queue to fill in its first consumer. Errors at any
 * step yield code -1 with the message.
 */
package kd.bos.eye.api.dts.handle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.extension.ExtensionFactory;
import kd.bos.eye.api.EyeExtendedHandlerHolder;
import kd.bos.eye.api.mq.MqMgr;
import kd.bos.eye.api.mq.rabbit.ConfigPicker;
import kd.bos.eye.api.mq.rabbit.RabbitRestTool;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.eye.util.EyeUriQuery;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.support.QueueManager;
import kd.bos.util.JSONUtils;

public class DtsMqHandel extends AbstractHttpHandler implements EyeExtendedHandlerHolder {
    private static final Log LOGGER = LogFactory.getLog(DtsMqHandel.class);
    /**
     * Looked up by MQ type in handle0 to decide whether monitoring is supported for the broker in
     * use.
     */
    private static ExtensionFactory<MqMgr> mqMgrExtensionFactory = ExtensionFactory.getExtensionFacotry(MqMgr.class);
    private static final String V_HOST = "vhost";
    private static final String PAGE_SIZE = "page_size";
    private static final DtsMqHandel instance = new DtsMqHandel();

    @Override
    public String[] getPaths() {
        return new String[]{"/eye/dtsMq/","/eye/dtsMq"};
    }

    @Override
    public HttpHandler getHandler() {
        return instance;
    }

    @Override
    protected void handle0(HttpExchange exchange) throws IOException {
        Map<String, Object> response = new HashMap<>(3);
        try {
            // mq.server holds properties-format text, and only its vhost entry is used below.
            String property = System.getProperty("mq.server");
            Properties prop = new Properties();
            StringReader reader = new StringReader(property);
            prop.load(reader);
            // The MQ type is looked up for a fixed region string and must name a registered MqMgr
            // extension to continue.
            String mqType = QueueManager.getMQType("NotExistRegion##@@!!");
            if (!mqMgrExtensionFactory.existsExtension(mqType)) {
                response.put("code", -1);
                response.put("msg", "MQ monitor not support:" + mqType);
                String str = JSONUtils.toString(response);
                writeJson(str, exchange);
                // This branch writes its own reply and returns, so the write at the end of the
                // method is not reached a second time.
                return;
            }
            String vhost = prop.getProperty(V_HOST);
            Map<String, String> params = EyeUriQuery.toMap(exchange.getRequestURI().getRawQuery());
            // The configured vhost overwrites any vhost the client sent, so every query stays
            // within it.
            params.put(V_HOST, vhost);
            // getApi picks the path, getMqInfo fetches and parses it, and buildJson reshapes it.
            // The reshaped text is parsed again so that vhost can be added beside the counts.
            JSONObject json = JSON.parseObject(buildJson(getMqInfo(getApi(params))));
            json.put(V_HOST,vhost);
            response.put("data", json);
            response.put("code", 0);
        } catch (Exception e) {
            LOGGER.error("query dts mq info error: ", e);
            response.put("code", -1);
            response.put("msg", e.getMessage());
        }
        String str = JSONUtils.toString(response);
        writeJson(str, exchange);
    }
    /**
     * With queue_name set, the path is /api/queues/{vhost}/{queue}; otherwise it lists queues by
     * page, page_size and name=dts. For example, vhost / with page 1 and page_size 20 gives
     * /api/queues/%2F?page=1&page_size=20&name=dts.
     */
    private String getApi(Map<String, String> params){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("/api/queues/");
        stringBuilder.append(encodeComponent(String.valueOf(params.get(V_HOST))));
        if(!Objects.isNull(params.get("queue_name"))){
            stringBuilder.append("/");
            stringBuilder.append(encodeComponent(params.get("queue_name")));
            return stringBuilder.toString();
        }
        stringBuilder.append("?page=");
        stringBuilder.append(encodeComponent(String.valueOf(params.get("page"))));
        stringBuilder.append("&page_size=");
        stringBuilder.append(encodeComponent(String.valueOf(params.get(PAGE_SIZE))));
        stringBuilder.append("&name=dts");
        return stringBuilder.toString();
    }
    private JSONObject getMqInfo(String apiUrl){
        // Host, credentials and web port are read from ConfigPicker on each call, and a
        // non-numeric web port makes parseInt throw.
        ConfigPicker configPicker = new ConfigPicker();
        String host = configPicker.getHost();
        String user = configPicker.getUser();
        String pwd = configPicker.getPassword();
        int webPort = Integer.parseInt(configPicker.getWebPort());
        String result = null;
        try {
            result = RabbitRestTool.getRestfulResult(host, webPort, apiUrl, user, pwd);
        } catch (Exception e) {
            // Any REST failure is rethrown as a KDException with the RabbitMQ configuration error
            // code, which handle0 reports as code -1.
            throw new KDException(e, BosErrorCode.rabbitmqConfiguration, e.getMessage());
        }
        return JSONObject.parseObject(result);
    }
    private JSONObject getQueueConsume(String vhost, String queName){
        // Both are percent-encoded, so the default vhost "/" stays one path segment.
        String apiUrl = "/api/queues/"+encodeComponent(vhost)+"/"+encodeComponent(queName);
        return getMqInfo(apiUrl);
    }

    private static String encodeComponent(String value) {
        try {
            // URLEncoder does form encoding, which turns spaces into +. Replacing + with %20 gives
            // path encoding, for example my queue becomes my%20queue. A literal + in the input has
            // already become %2B, so it is left as it is.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Every JVM must support UTF-8, so this branch only wraps the checked exception.
            throw new IllegalStateException(e);
        }
    }

    private String buildJson(JSONObject result) {
        // Paging counts are copied as strings. A single-queue answer has none of them, so they
        // come out null.
        String item_count = result.getString("item_count");
        String total_count = result.getString("total_count");
        String page_count = result.getString("page_count");
        String page_size = result.getString("page_size");
        String filtered_count = result.getString("filtered_count");
        // A single queue (queue_name given) is answered as the queue itself, without "items".
        JSONArray itemsArray = result.containsKey("items") ? result.getJSONArray("items") : new JSONArray(Collections.singletonList(result));
        JSONObject nobject = new JSONObject();
        nobject.put("item_count",item_count);
        nobject.put("total_count",total_count);
        nobject.put("page_count",page_count);
        nobject.put("page_size",page_size);
        nobject.put("filtered_count",filtered_count);
        JSONArray nArray = new JSONArray();
        // Each queue costs one extra REST call in setQueuesConsumer, so a page of n queues makes
        // n+1 requests in all.
        for(int i=0;i<itemsArray.size();i++){
            JSONObject queueitem = (JSONObject) itemsArray.get(i);
            String total = queueitem.getString("messages");
            String messages_ready = queueitem.getString("messages_ready");
            String messages_unacknowledged = queueitem.getString("messages_unacknowledged");
            String vhost = queueitem.getString("vhost");
            String name = queueitem.getString("name");
            String state = queueitem.getString("state");
            JSONObject nitem = new JSONObject();
            nitem.put("name", name);
            nitem.put("total", total);
            nitem.put("ready", messages_ready);
            nitem.put("unacknowledged", messages_unacknowledged);
            nitem.put("vhost", vhost);
            nitem.put("state", state);
            //查询队列链接信息，设置queues[i].consumer的内容
            setQueuesConsumer(nitem,vhost,name);
            nArray.add(nitem);
        }
        nobject.put("items",nArray);
        return nobject.toJSONString();
    }

    private void setQueuesConsumer(JSONObject nitem, String vhost, String name) {
        JSONObject result = getQueueConsume(vhost, name);
        // An empty consumer_details list marks the queue with consumer set to no.
        if(result.getJSONArray("consumer_details").isEmpty()){
            nitem.put("consumer","no");
            return;
        }
        JSONArray itemsArray = result.getJSONArray("consumer_details");
        // Only the first consumer is reported, formatted as peer_host:peer_port@consumer_tag from
        // its channel details.
        JSONObject detail = (JSONObject) itemsArray.get(0);
        String tag = detail.getString("consumer_tag");
        JSONObject channel = detail.getJSONObject("channel_details");
        String ip = channel.getString("peer_host");
        String port = channel.getString("peer_port");
        nitem.put("consumer",ip+":"+port+"@"+tag);
    }
}
