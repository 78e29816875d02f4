/*
 * Collects the string keys used to describe MQ monitoring tables: column identifiers for queue,
 * consumer and partition data, and keys for operation entries. Several values match
 * RocketmqConsumerDataVO property names exactly. For example, FIELDS_BROKEROFFSET is
 * "brokerOffset", so a column keyed by that constant lines up with the bean property of the same
 * name.
 */
package kd.bos.eye.api.mq.support.constants;

public class MqEyeConstants {
    
    public static final String FIELDS = "fields";
    public static final String FIELDS_NAME = "name";
    public static final String FIELDS_VHOST = "vhost";
    public static final String FIELDS_TOTAL = "total";
    public static final String FIELDS_READY = "ready";
    public static final String FIELDS_UNACKNOWLEDGED = "unacknowledged";
    public static final String FIELDS_STATE = "state";
    public static final String FIELDS_OPERATION = "operation";
    public static final String FIELDS_CHANNEL = "channel";
    public static final String FIELDS_CHANNELINFO = "channel_info";
    public static final String FIELDS_CONSUMERTAG = "consumer_tag";
    public static final String FIELDS_PREFETCHCOUNT = "prefetch_count";
    public static final String FIELDS_TOPIC = "topic";
    public static final String FIELDS_QUEUE = "queue";
    /**
     * From here on the values are camelCase, unlike the snake_case names above. Several of them
     * repeat property names of RocketmqConsumerDataVO character for character, so renaming either
     * side breaks that match.
     */
    public static final String FIELDS_MINOFFSET = "minOffset";
    public static final String FIELDS_MAXOFFSET = "maxOffset";
    public static final String FIELDS_LASTUPDATETIMESTAMP = "lastUpdateTimeStamp";
    public static final String FIELDS_SUBSCRIPTIONGROUP = "subscriptionGroup";
    public static final String FIELDS_BROKER = "broker";
    public static final String FIELDS_QUEUEID = "queueId";
    public static final String FIELDS_CONSUMERCLIENT = "consumerClient";
    public static final String FIELDS_BROKEROFFSET = "brokerOffset";
    public static final String FIELDS_CONSUMEROFFSET = "consumerOffset";
    public static final String FIELDS_DIFFTOTAL = "diffTotal";
    public static final String FIELDS_LASTTIMESTAMP = "lastTimeStamp";
    public static final String FIELDS_PARTITION = "partition";
    public static final String FIELDS_LOGSIZE = "logSize";
    public static final String FIELDS_GROUPACTIVETHREADS = "groupActiveThreads";
    
    /**
     * A separate key group for operations, kept apart from the FIELDS group above.
     */
    public static final String OPERATIONS = "operations";
    public static final String OPERATIONS_STATUS = "status";
    public static final String OPERATIONS_CONSUMERS = "consumers";
}
