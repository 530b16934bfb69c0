/*
 * Combines Continuation with CoroutineScope in one type and adds no members.
 */
package coroutines;

import coroutinecore.CoroutineScope;

public interface CoroutineContinuation extends Continuation, CoroutineScope {
}
