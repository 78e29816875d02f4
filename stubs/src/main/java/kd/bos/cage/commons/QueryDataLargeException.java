// Stand-in for the cage's exception for a metric query that matches too many records.
package kd.bos.cage.commons;

public class QueryDataLargeException extends CageException {
    public QueryDataLargeException(String message) {
        super(message);
    }
}
