package kd.bos.eye.api.oplog;

/**
 * What an operator did on a monitor page.
 */
public enum OpType {
    /**
     * OpLogger writes these constant names after type=.
     */
    OPEN, EXECUTE
}
