/*
 * Serves /eye/mqList. It reads the vhost from the "mq.server" system property, parsed as
 * properties text, and finds the MqMgr extension registered for the current MQ type. It then
 * dispatches on the "action" query parameter. For rocketmq and kafka it uses the typed queueList
 * and consumers methods; other types go through the generic process call, with the vhost added to
 * the returned JSON. Each reply is ApiResponse JSON with code 0 on success or -1 with a message.
 * Successful requests are recorded in the operation log.
 */
package kd.bos.eye.api.mq;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.bos.bundle.BosRes;
import kd.bos.extension.ExtensionFactory;
import kd.bos.eye.api.EyeExtendedHandlerHolder;
import kd.bos.eye.api.mq.support.vo.MqConsumerVO;
import kd.bos.eye.api.mq.support.vo.MqEyeMeta;
import kd.bos.eye.api.mq.support.vo.MqFieldVO;
import kd.bos.eye.api.mq.support.vo.MqListVO;
import kd.bos.eye.api.mq.support.vo.MqStatusVO;
import kd.bos.eye.api.oplog.OpLogManager;
import kd.bos.eye.api.oplog.OpLogger;
import kd.bos.eye.api.oplog.OpType;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.eye.util.ApiResponse;
import kd.bos.eye.util.EyeUriQuery;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.support.QueueManager;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;
import kd.bos.util.resource.Resources;

public class MqMgrHandler extends AbstractHttpHandler implements EyeExtendedHandlerHolder {

    private static Log logger = LogFactory.getLog(MqMgrHandler.class);
    /**
     * Keyed by MQ type string; getExtension returns null when no monitor is registered for a type,
     * which handle0 checks for.
     */
    private static ExtensionFactory<MqMgr> mqMgrExtensionFactory = ExtensionFactory.getExtensionFacotry(MqMgr.class);
	private static final OpLogger opLogger = OpLogManager.getLogger();
    private static final String V_HOST = "vhost";
	private static final String MQ_TYPE_KEY = "type";
    /**
     * getHandler returns this single instance, so one handler object serves every request to the
     * path.
     */
    private static final MqMgrHandler instance  = new MqMgrHandler();

    @Override
    public String[] getPaths() {
        return new String[] {"/eye/mqList"};
    }

    @Override
    public HttpHandler getHandler() {
        return instance;
    }

    @Override
    protected void handle0(HttpExchange exchange) throws IOException {
        ApiResponse<Object> response = new ApiResponse<>();
        String mqType = "";
        Properties prop = new Properties();
        try {
            // The property holds properties-format text with a vhost entry rather than a single
            // value. If the property is absent, the StringReader constructor throws
            // NullPointerException, which ends in the catch block.
            String property = System.getProperty("mq.server");
            StringReader reader = new StringReader(property);
            prop.load(reader);
            String vhost = prop.getProperty(V_HOST);
            // mqType is assigned before the later steps so the catch block can report an
            // unsupported type by name.
            mqType = QueueManager.getMQType("NotExistRegion##@@!!");
            MqMgr mqMgr = mqMgrExtensionFactory.getExtension(mqType);
            // An unsupported type writes its own -1 response and returns early, skipping the
            // shared write at the end.
            if (mqMgr == null) {
                response.setMsg("MQ monitor not support:" + mqType);
                response.setCode(-1);
                String json = JSONUtils.toString(response);
                writeJson(json, exchange);
                return;
            }
            Map<String, String> params = EyeUriQuery.toMap(exchange.getRequestURI().getRawQuery());
            // The configured vhost overwrites any vhost given in the query string.
            params.put(V_HOST, vhost);
            String action = params.get("action");
            // A request without an action makes the string switch throw NullPointerException,
            // which is reported with code -1 and the exception message.
            switch (action) {
                case "metas":
                    MqEyeMeta mqMeta = mqMgr.getMqMeta();
                    response.setData(mqMeta);
                    break;
                case "queues":
                    // Only rocketmq and kafka take the typed path; every other type, including
                    // null, uses the generic process call.
                    if (mqType != null && (mqType.equals("rocketmq") || mqType.equals("kafka"))){
                        MqListVO mqListVO = mqMgr.queueList(params);
                        mqListVO.setVhost(vhost);
                        response.setData(mqListVO);
                    } else {
                        JSONObject data = mqMgr.process(params);
                        data.put("vhost",vhost);
                        response.setData(data);
                    }
                    break;
                case "status":
                    MqStatusVO mqStatusVO = mqMgr.status(params.get("name"));
                    response.setData(mqStatusVO);
                    break;
                case "consumers":
                    if (mqType != null && (mqType.equals("rocketmq") || mqType.equals("kafka"))){
                        MqConsumerVO mqConsumerVO = mqMgr.consumers(params.get("name"));
                        response.setData(mqConsumerVO);
                    } else {
                        // Rewrites the request into a queueDetail query for the named queue.
                        // opLogger later reads these same params, so a consumers request is logged
                        // as a queue-detail query.
                        params.put("action","queueDetail");
                        params.put("queue",params.get("name"));
                        JSONObject data = mqMgr.process(params);
                        data.put("vhost",vhost);
                        // Column labels for the consumer table come from localized resources keyed
                        // RabbitmqMgrHandler_8 to _11, with the Chinese text as the fallback.
                        String resourceIdPrefix = "RabbitmqMgrHandler_";
                        String systemType = "bos-eye-api-enterprise";
                        List<MqFieldVO> consumersFields = new ArrayList<>();
                        consumersFields.add(new MqFieldVO("channel", Resources.getString("通道", resourceIdPrefix + "8", systemType)));
                        consumersFields.add(new MqFieldVO("channel_info", Resources.getString("通道详情", resourceIdPrefix + "9", systemType)));
                        consumersFields.add(new MqFieldVO("consumer_tag", Resources.getString("消费者标签", resourceIdPrefix + "10", systemType)));
                        consumersFields.add(new MqFieldVO("prefetch_count", Resources.getString("并发度", resourceIdPrefix + "11", systemType)));
                        data.put("consumersFields",consumersFields);
                        response.setData(data);
                    }
                    break;
                default:
                    JSONObject data = mqMgr.process(params);
                    data.put("vhost",vhost);
                    response.setData(data);
                    break;
            }

            // Code 0 and the operation log are reached only when the action finished without an
            // exception.
            response.setCode(0);
			opLogger(exchange, params);
        } catch (Exception e) {
            logger.error("MqMgrHandler:", e);
            // If the failure came from an unsupported type, the message names the type instead of
            // the raw exception text; a failure before the type is known keeps its own text.
            if(StringUtils.isNotEmpty(mqType) && !mqMgrExtensionFactory.existsExtension(mqType)){
                response.setMsg("MQ monitor not support:" + mqType);
            } else {
                response.setMsg(e.getMessage());
            }
            response.setCode(-1);
        }
        String json = JSONUtils.toString(response);
        writeJson(json, exchange);
    }

	/**
	 * Writes a log entry only for "queues" and "queueDetail". "queues" is worded for one named
	 * queue or for all queues; other actions log nothing. action must be non-null here, which
	 * holds because a null action already failed in the switch.
	 */
	private void opLogger(HttpExchange exchange, Map<String, String> params) {
		String action = params.get("action");
		String queue = params.get("queue");
		if(action.equals("queues")){
			String name = params.get("name");
			if(StringUtils.isNotEmpty(name)){
				opLogger.opLog(exchange, OpType.EXECUTE, BosRes.get("bos-eye-api-enterprise", "MqMgrHandler_0", "MQ监控"),
						BosRes.get("bos-eye-api-enterprise", "MqMgrHandler_1", "查询队列名称为%s的队列", name));
			} else {
				opLogger.opLog(exchange, OpType.EXECUTE, BosRes.get("bos-eye-api-enterprise", "MqMgrHandler_0", "MQ监控"),
						BosRes.get("bos-eye-api-enterprise", "MqMgrHandler_2", "查询了全部队列"));
			}
		}
		if(action.equals("queueDetail")){
			opLogger.opLog(exchange, OpType.EXECUTE, BosRes.get("bos-eye-api-enterprise", "MqMgrHandler_0", "MQ监控"),
					BosRes.get("bos-eye-api-enterprise", "MqMgrHandler_3", "查询了队列%s中的数据", queue));
		}
	}
}
