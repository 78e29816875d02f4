// Stand-in for the cage's exception.
package kd.bos.cage.commons;

public class CageException extends RuntimeException {
    public CageException(String message) {
        super(message);
    }

    public CageException(String message, Throwable cause) {
        super(message, cause);
    }
}
