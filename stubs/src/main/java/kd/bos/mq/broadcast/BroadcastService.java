// Stand-in for the platform's broadcast: a message is published on the RabbitMQ fanout exchange
// eye.broadcast of the mq.server broker; a node listens on its own queue from its first broadcast
// on and calls the named class's static method with the arguments. Channels come from
// ChannelFactory.
package kd.bos.mq.broadcast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.DeliverCallback;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.rabbit.ChannelFactory;

public class BroadcastService {
    private static final Log LOGGER = LogFactory.getLog(BroadcastService.class);
    private static final String EXCHANGE = "eye.broadcast";
    private static Channel listener;

    /** Starts this node's listener: its own queue bound to the exchange. */
    private static synchronized void listen() throws Exception {
        if (listener != null && listener.isOpen()) {
            return;
        }
        listener = ChannelFactory.getChannel("mq.server");
        if (listener == null) {
            throw new IllegalStateException("no channel to the mq server");
        }
        listener.exchangeDeclare(EXCHANGE, "fanout");
        String queue = listener.queueDeclare().getQueue();
        listener.queueBind(queue, EXCHANGE, "");
        DeliverCallback onMessage = (tag, delivery) -> {
            try {
                JSONObject message = JSON.parseObject(new String(delivery.getBody(), StandardCharsets.UTF_8));
                Object[] args = message.getJSONArray("args").toArray();
                for (Method method : Class.forName(message.getString("className")).getMethods()) {
                    if (method.getName().equals(message.getString("method")) && method.getParameterCount() == args.length) {
                        method.invoke(null, args);
                    }
                }
            } catch (Exception e) {
                LOGGER.error("broadcast message failed", e);
            }
        };
        listener.basicConsume(queue, true, onMessage, tag -> { });
    }

    public static void broadcastMessage(String className, String method, Object[] args) throws Exception {
        JSONObject message = new JSONObject();
        message.put("className", className);
        message.put("method", method);
        message.put("args", args);
        listen();
        Channel channel = ChannelFactory.getChannel("mq.server");
        if (channel == null) {
            throw new IllegalStateException("no channel to the mq server");
        }
        try (Channel publishing = channel) {
            publishing.basicPublish(EXCHANGE, "", null, message.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
