// Stand-in for the platform's Kafka topic helper: it holds the admin client of the mq.server
// settings (the MQ monitor reads the field).
package kd.bos.mq.kafka;

import java.util.Properties;

import kd.bos.kafka.KafkamqFactory;

import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.admin.AdminClientConfig;

public class KafkaMQTopicUtil {
    private static final AdminClient ADMIN_CLIENT = createAdminClient();

    private static AdminClient createAdminClient() {
        Properties config = new Properties();
        config.put(AdminClientConfig.BOOTSTRAP_SERVERS_CONFIG, KafkamqFactory.getKafkaInfo("mq.server").getBootstrapServers());
        return AdminClient.create(config);
    }
}
