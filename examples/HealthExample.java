// The README's example: it plays the node's health manager, the host of this project's health
// plug-ins. Run it as the README says, with the settings file as its argument.
import com.rabbitmq.client.Channel;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.ServiceLoader;

import kd.bos.eye.api.healthcheck.spi.HealthCheck;
import kd.bos.monitor.testspeed.serviceindicator.DBIndicator;
import kd.bos.monitor.testspeed.serviceindicator.RabbitMqChannelIndicator;
import kd.bos.monitor.testspeed.serviceindicator.RedisIndicator;
import kd.bos.mq.rabbit.ChannelFactory;
import kd.bos.mservice.monitor.healthmanage.config.IndicatorConfigurable;
import kd.bos.mservice.monitor.items.Indicator;

/**
 * Runs every health plug-in, the RabbitMQ channel source and three indicators in one process, then
 * prints what each reports.
 */
public class HealthExample {
    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        // args[0] must name a readable properties file; with no argument this throws
        // ArrayIndexOutOfBoundsException.
        try (InputStream in = new FileInputStream(args[0])) {
            settings.load(in);
        }
        // Copies each setting into the system properties unless it is already set, so a -D value
        // wins; ConfigPicker and MqTesterCreator read their settings from there.
        settings.forEach((k, v) -> System.getProperties().putIfAbsent(k, v));

        // Runs each HealthCheck listed under META-INF/services and prints every result; a check
        // that throws ends the program.
        for (HealthCheck check : ServiceLoader.load(HealthCheck.class)) {
            check.check().forEach(result -> System.out.println("check " + result));
        }

        // the node's own MQ work asks the channel source for channels
        for (int i = 0; i < 3; i++) {
            // A null answer is skipped, and each channel obtained is closed at once so none stays
            // open.
            Channel channel = ChannelFactory.getChannel("mq.server");
            if (channel != null) {
                channel.close();
            }
        }

        List<Indicator> indicators = List.of(new DBIndicator(), new RedisIndicator(), new RabbitMqChannelIndicator());
        // Ten rounds 300 ms apart, about three seconds, touch every indicator before their health
        // is read below.
        for (int round = 0; round < 10; round++) {
            indicators.forEach(Indicator::touch);
            Thread.sleep(300);
        }
        for (Indicator indicator : indicators) {
            System.out.println(indicator.getName() + ": " + indicator.getHealthLevel() + " | " + indicator.getHealthDetail()
                    + " | canResponse=" + indicator.canResponse());
            System.out.println("  actions: " + indicator.actionsWhenExceptions());
            // The cast throws ClassCastException for an indicator that does not implement
            // IndicatorConfigurable; initFieldMeta is called before the settings map is read.
            IndicatorConfigurable configurable = (IndicatorConfigurable) indicator;
            configurable.getIndicatorConfig().initFieldMeta();
            System.out.println("  settings: " + configurable.getIndicatorConfig().getInitInfosMap().values());
        }
        // System.exit ends the JVM even if threads started along the way are still running.
        System.exit(0);
    }
}
