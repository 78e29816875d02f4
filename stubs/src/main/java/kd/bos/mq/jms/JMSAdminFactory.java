// Stand-in for the platform's JMS administration: the ActiveMQ broker's queues, read over JMX.
package kd.bos.mq.jms;

public class JMSAdminFactory {
    public static JMSAdmin getJMSAdminImpl(String type) {
        if (!"activemq".equals(type)) {
            throw new IllegalArgumentException("no JMS admin for type " + type);
        }
        return new JMSAdmin();
    }
}
