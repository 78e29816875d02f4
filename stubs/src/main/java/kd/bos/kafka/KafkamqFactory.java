// Stand-in for the platform's Kafka settings: the properties text under the key names
// bootstrap.servers.
package kd.bos.kafka;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.util.Properties;

public class KafkamqFactory {
    public static KafkaInfo getKafkaInfo(String key) {
        Properties config = new Properties();
        try {
            config.load(new StringReader(System.getProperty(key, "")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new KafkaInfo(config.getProperty("bootstrap.servers"));
    }
}
