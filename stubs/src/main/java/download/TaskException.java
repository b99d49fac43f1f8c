// Stand-in for the outside download library's error type (no served package).
package download;

public class TaskException extends Exception {
    public TaskException(String message, Throwable cause) {
        super(message, cause);
    }
}
