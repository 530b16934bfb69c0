/*
 * Immutable holder pairing a result value with three callbacks, for success, failure and
 * cancellation; because it implements Clause, it can be passed wherever a Clause is accepted.
 */
package coroutines;

import callbacks.ContinuationCallback;

public final class ContinuationState implements Clause {
    public final Object result;
    public final ContinuationCallback onSuccess;
    public final ContinuationCallback onFailure;
    public final ContinuationCallback onCancel;

    public ContinuationState(Object result, ContinuationCallback onSuccess,
                             ContinuationCallback onFailure, ContinuationCallback onCancel) {
        this.result = result;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
        this.onCancel = onCancel;
    }
}
