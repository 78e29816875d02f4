// Stand-in for a row of the metadata service's query result.
package kd.bos.government.metadata;

import java.util.Map;

public class Result {
    private final Map<String, Object> row;

    Result(Map<String, Object> row) {
        this.row = row;
    }

    public String getString(String column) {
        Object value = row.get(column.toLowerCase());
        return value == null ? null : value.toString();
    }
}
