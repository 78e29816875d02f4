// Stand-in for the platform's error codes, the ones this project names.
package kd.bos.exception;

public class BosErrorCode {
    public static final ErrorCode kafkaException = new ErrorCode("kafkaException", "kafka error: %s %s");
    public static final ErrorCode mqServerConfiguration = new ErrorCode("mqServerConfiguration", "mq server configuration error: %s");
    public static final ErrorCode rabbitmqConfiguration = new ErrorCode("rabbitmqConfiguration", "rabbitmq configuration error: %s");
    public static final ErrorCode redisConnection = new ErrorCode("redisConnection", "redis connection error: %s");
    public static final ErrorCode redisNotAvailable = new ErrorCode("redisNotAvailable", "redis not available: %s");
}
