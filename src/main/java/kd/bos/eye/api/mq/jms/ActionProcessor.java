/*
 * Contract for turning request parameters into a JSON response for one action.
 */
package kd.bos.eye.api.mq.jms;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public interface ActionProcessor {
    JSONObject buildResult(Map<String, String> params) throws Exception;
}
