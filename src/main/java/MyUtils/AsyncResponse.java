package MyUtils;

public interface AsyncResponse {
    /**
     * Called on the main thread with the result of the task.
     */
    void processFinish(Object output);
}
