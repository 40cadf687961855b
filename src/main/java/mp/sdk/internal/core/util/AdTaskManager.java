package mp.sdk.internal.core.util;

/**
 * The current ad task (its id is its start time in ms) and the task being queried.
 */
public class AdTaskManager {

    /** A task runs 8 hours. */
    public static final long TASK_MILLIS = 28800000L;

    public String taskId;
    public String queryingTaskId;

    public enum Holder {
        INSTANCE;

        public final AdTaskManager instance = new AdTaskManager();
    }

    /**
     * True when there is no task, its snapshot is gone from SpStore, or it is older than 8 hours.
     */
    public boolean needsNewTask() {
        if (taskId == null || taskId.isEmpty()) {
            return true;
        }
        if (SpStore.Holder.INSTANCE.instance.get("MPADTASK" + taskId, null) == null) {
            return true;
        }
        try {
            return System.currentTimeMillis() - Long.parseLong(taskId) > TASK_MILLIS;
        } catch (NumberFormatException e) {
            return true;
        }
    }
}
