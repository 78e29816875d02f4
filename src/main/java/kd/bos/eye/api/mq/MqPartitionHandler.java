/*
 * Serves /goldeye/mqparitionmanage, with or without a trailing slash. It reads region, queueName
 * and appId from the query and registers a consumer for that app on that queue through
 * QueueManager. The reply is ApiResponse JSON: code 0 with "success" and an empty map, or code 1
 * with the exception message and null data.
 */
package kd.bos.eye.api.mq;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kd.bos.eye.api.EyeExtendedHandlerHolder;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.eye.util.ApiResponse;
import kd.bos.eye.util.EyeUriQuery;
import kd.bos.mq.support.QueueManager;
import kd.bos.util.JSONUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MqPartitionHandler extends AbstractHttpHandler implements EyeExtendedHandlerHolder {

    private static final Logger log = LoggerFactory.getLogger(MqPartitionHandler.class);

    private static final MqPartitionHandler instance = new MqPartitionHandler();

    @Override
    public String[] getPaths() {
        // Both path forms are registered so the URL reaches this handler whether or not it ends in
        // a slash.
        return new String[]{"/goldeye/mqparitionmanage/", "/goldeye/mqparitionmanage"};
    }

    @Override
    public HttpHandler getHandler() {
        return instance;
    }

    @Override
    protected void handle0(HttpExchange exchange) throws IOException {

        ApiResponse response = new ApiResponse();
        try {
            Map<String, String> params = EyeUriQuery.toMap(exchange.getRequestURI().getRawQuery());
            String region = params.get("region");
            String queueName = params.get("queueName");
            String appId = params.get("appId");
            String realQueueName = params.get("realQueueName");
            QueueManager.registryConsumerByAppId(region,queueName,appId);
            response.setCode(0);
            response.setMsg("success");
            // An empty map is returned rather than null, so a successful reply carries an empty
            // data object.
            Map data = new HashMap(8);
            response.setData(data);
        }catch (Exception e){
            response.setCode(1);
            response.setMsg(e.getMessage());
            response.setData(null);
        }
        String json = JSONUtils.toString(response);
        writeJson(json, exchange);
    }



}
