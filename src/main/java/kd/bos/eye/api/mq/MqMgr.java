/*
 * Contract that each MQ monitor implements, looked up by MQ type. Only getMqMeta must be
 * implemented. The process, queueList, status and consumers methods default to returning null, so
 * a caller that uses their result relies on the implementation overriding them.
 */
package kd.bos.eye.api.mq;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.eye.api.mq.support.vo.MqConsumerVO;
import kd.bos.eye.api.mq.support.vo.MqEyeMeta;
import kd.bos.eye.api.mq.support.vo.MqListVO;
import kd.bos.eye.api.mq.support.vo.MqStatusVO;

/**
 * MQ管理接口，各种mq消息队列需要实现
 * 
 *
 */
public interface MqMgr {
    /**
     * MQ处理器
     * 
     * @param params
     *            请求参数
     * @return 处理结果
     */
    default JSONObject process(Map<String, String> params) {
        return null;
    }

    /**
     * 监控项定义
     * 
     * @return 返回监控项定义。
     */
    MqEyeMeta getMqMeta();

    default MqListVO queueList(Map<String, String> params) {
        return null;
    }

    default MqStatusVO status(String name) {
        return null;
    }

    default MqConsumerVO consumers(String name) {
        return null;
    }
}
