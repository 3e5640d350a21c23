package com.talbemex.dms.internal.resolver;

import com.talbemex.dms.imported.resolver.ResolvedContainer;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

//Is a instance of CompletionService that uses a BlockingQueue to hold completed responses
class ResolverCompletionService extends ExecutorCompletionService<ResolvedContainer> { //Instance of class with Queue
    /**
     * ExecutorCompletionService gives no access to its executor, so this reference is kept for
     * shutdownNow().
     */
    private final ExecutorService mExecutorService;

    ResolverCompletionService(ExecutorService executor) {
        super(executor); //Initializes superclass's CompletionQueue (BlockingQueue)
        mExecutorService = executor;
    }

    /**
     * Lets a caller supply the completion queue. The one-argument form uses an unbounded
     * LinkedBlockingQueue.
     */
    ResolverCompletionService(ExecutorService executor, BlockingQueue<Future<ResolvedContainer>> queue) {
        super(executor,queue);
        mExecutorService = executor;
    }

    /**
     * Attempts to stop all actively executing tasks, halts the
     * processing of waiting tasks, and returns a list of the tasks that were
     * awaiting execution.
     *
     * <p> There are no guarantees beyond best-effort attempts to stop
     * processing actively executing tasks.  For example, a typical
     * implementation will cancel via {@link Thread#interrupt}, so any
     * task that fails to respond to interrupts may never terminate.
     *
     * @return list of tasks that never commenced execution
     */
    List<Runnable> shutdownNow() {
        // Results that already completed stay in the completion queue for take().
        return mExecutorService.shutdownNow();
    }
}
