// Stand-in for the platform's Kafka server settings: the bootstrap servers.
package kd.bos.kafka;

public class KafkaInfo {
    private final String bootstrapServers;

    KafkaInfo(String bootstrapServers) {
        this.bootstrapServers = bootstrapServers;
    }

    public String getBootstrapServers() {
        return bootstrapServers;
    }
}
