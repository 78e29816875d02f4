// Stand-in for the ActiveMQ administration: reads the broker's queue MBeans over JMX, with their
// figures and their consumers' subscription and connection MBeans. The panel's counts are those of
// the queues it holds, before the monitor cuts them to a page.
package kd.bos.mq.jms;

import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import kd.bos.mq.support.monitor.vo.ConnectionInfo;
import kd.bos.mq.support.monitor.vo.ConsumerInfo;
import kd.bos.mq.support.monitor.vo.QueueInfo;
import kd.bos.mq.support.monitor.vo.QueuePanel;

public class JMSAdmin {

    /** All of the broker's queues, or those whose name holds the given name. */
    public QueuePanel getQueueInfo(JMSInfo jmsInfo, String name) throws Exception {
        try (JMXConnector connector = JMXConnectorFactory.connect(new JMXServiceURL(jmsInfo.getJmxUrl()))) {
            MBeanServerConnection mbeans = connector.getMBeanServerConnection();
            ObjectName pattern = new ObjectName("org.apache.activemq:type=Broker,brokerName=" + jmsInfo.getBrokerName()
                    + ",destinationType=Queue,destinationName=*");
            List<QueueInfo> queues = new ArrayList<>();
            for (ObjectName queueName : mbeans.queryNames(pattern, null)) {
                String queue = (String) mbeans.getAttribute(queueName, "Name");
                if (name != null && !name.isEmpty() && !queue.contains(name)) {
                    continue;
                }
                long size = (Long) mbeans.getAttribute(queueName, "QueueSize");
                long inFlight = (Long) mbeans.getAttribute(queueName, "InFlightCount");
                List<ConsumerInfo> consumers = new ArrayList<>();
                for (ObjectName sub : (ObjectName[]) mbeans.getAttribute(queueName, "Subscriptions")) {
                    ObjectName connection = (ObjectName) mbeans.getAttribute(sub, "Connection");
                    String remote = connection == null ? null : (String) mbeans.getAttribute(connection, "RemoteAddress");
                    consumers.add(new ConsumerInfo(sub.getKeyProperty("consumerId"),
                            (Integer) mbeans.getAttribute(sub, "PrefetchSize"), new ConnectionInfo(remote, jmsInfo.getUrl())));
                }
                queues.add(new QueueInfo(queue, size, size - inFlight, inFlight, jmsInfo.getBrokerName(), "running", consumers));
            }
            return new QueuePanel(queues, queues.size(), queues.size());
        }
    }
}
