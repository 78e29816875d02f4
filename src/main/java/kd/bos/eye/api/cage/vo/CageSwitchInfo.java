package kd.bos.eye.api.cage.vo;

/**
 * A request of the cage switch page: what to do, on which key, with which value.
 */
public class CageSwitchInfo {
    /**
     * All three are kept as given; nothing here checks the request type, key or value.
     */
    private String requestType;
    private String key;
    private String value;

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
