/*
 * Plain value holder pairing a call-task status with a count of tasks and a count of their
 * comments.
 */
package ru.cyneza.geo.models.callcenter;

public class CallTaskStatistic {

    private Long countCallTaskComment;
    private Long countCallTask;
    private CallTask.StatusType statusType;

    /**
     * The comment count comes first, before the task count, so callers must pass the arguments in
     * this order.
     */
    public CallTaskStatistic(Long countCallTaskComment, Long countCallTask, CallTask.StatusType statusType) {
        this.countCallTask = countCallTask;
        this.countCallTaskComment = countCallTaskComment;
        this.statusType = statusType;
    }

    public Long getCountCallTaskComment() {
        return countCallTaskComment;
    }

    public void setCountCallTaskComment(Long countCallTaskComment) {
        this.countCallTaskComment = countCallTaskComment;
    }

    public Long getCountCallTask() {
        return countCallTask;
    }

    public void setCountCallTask(Long countCallTask) {
        this.countCallTask = countCallTask;
    }

    public CallTask.StatusType getStatusType() {
        return statusType;
    }

    public void setStatusType(CallTask.StatusType statusType) {
        this.statusType = statusType;
    }
}
