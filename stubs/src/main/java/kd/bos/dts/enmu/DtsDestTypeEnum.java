// Stand-in for the DTS destination types: a record's type code and its display name.
package kd.bos.dts.enmu;

public enum DtsDestTypeEnum {
    ES("es", "Elasticsearch"), KAFKA("kafka", "Kafka"), RABBITMQ("rabbitmq", "RabbitMQ"), DB("db", "Database");

    private final String code;
    private final String value;

    DtsDestTypeEnum(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static DtsDestTypeEnum from(String code) {
        for (DtsDestTypeEnum type : values()) {
            if (type.code.equalsIgnoreCase(code)) {
                return type;
            }
        }
        throw new IllegalArgumentException("unknown dts destination type: " + code);
    }
}
