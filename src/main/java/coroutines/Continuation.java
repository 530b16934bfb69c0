/*
 * Resumable callback that is matched against two arguments, resumed with one value, and exposes
 * its context.
 */
package coroutines;

import coroutinecontext.CoroutineContext;

public interface Continuation {
    boolean matches(Object arg1, Object arg2);

    void resumeWith(Object arg1);

    CoroutineContext getContext();
}
