/*
 * Stand-in for Google Play services' Task (play-services-tasks, not on Maven Central), here
 * always complete: it holds either a result or the exception the call failed with.
 */
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** Returns the result, or throws the failure when it is of the given type (else wraps it). */
    public <X extends Throwable> T getResult(Class<X> type) throws X {
        if (exception == null) {
            return result;
        }
        if (type.isInstance(exception)) {
            throw type.cast(exception);
        }
        // A failure of another type is wrapped in IllegalStateException here, where the real Task
        // throws RuntimeExecutionException.
        throw new IllegalStateException(exception);
    }
}
