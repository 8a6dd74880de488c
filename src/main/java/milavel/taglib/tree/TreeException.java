package milavel.taglib.tree;

/**
 * Thrown when tree data cannot be built or read from its node objects.
 */
public class TreeException extends Exception {

    public TreeException(String message) {
        super(message);
    }

    public TreeException(String message, Throwable cause) {
        super(message, cause);
    }
}
