// Stand-in for the platform's JMS server settings: a properties text with type (e.g. activemq),
// url (the broker), jmx (its JMX service URL) and broker (the broker name).
package kd.bos.mq.jms;

import java.util.Properties;

public class JMSInfo {
    private final Properties config;

    JMSInfo(Properties config) {
        this.config = config;
    }

    public String getType() {
        return config.getProperty("type");
    }

    public String getUrl() {
        return config.getProperty("url");
    }

    public String getJmxUrl() {
        return config.getProperty("jmx");
    }

    public String getBrokerName() {
        return config.getProperty("broker", "localhost");
    }
}
