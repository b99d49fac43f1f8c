// Stand-in for the outside download library's result callback (no served package).
package download;

public interface TaskCallback {
    void onComplete();

    void onError(TaskException error);
}
