package com.lanvebex.v5jsystem.v5jsyloader;

/** Barrier
 *
 * Counts the workers of a queue: each one raises the barrier at its
 * creation and lowers it when it has shut down. The thread that filled
 * the queue calls <tt>main_thread_finished</tt> to wait for all of them.
 * @see Queue
 */
public abstract class Barrier
{
    /**
     * The group that the workers are created in
     */
    protected ThreadGroup m_group;

    /**
     * Set once the main thread has queued its last item
     */
    protected volatile boolean main_thread_done = false;

    /**
     * Set once the queue is drained after the main thread is done; read
     * by the workers in their loop without a lock
     */
    protected volatile boolean workers_should_shutdown = false;

    /**
     * Number of raised workers that have not lowered yet
     */
    private int raised = 0;

    protected final synchronized void raise()
    {
        ++raised;
    }

    protected final synchronized void lower()
    {
        if (--raised <= 0)
        {
            notifyAll();
        }
    }

    /**
     * Tells the workers that no more items come, wakes those waiting for
     * one, and returns once every worker has processed the remaining items
     * and run its shutdown phase.
     */
    public final void main_thread_finished()
    {
        main_thread_done = true;
        // A waiting worker takes the interrupt as an empty wait, then sees
        // main_thread_done with an empty queue and shuts down.
        m_group.interrupt();

        synchronized (this)
        {
            while (raised > 0)
            {
                try
                {
                    wait();
                }
                catch (InterruptedException e)
                {
                }
            }
        }
    }
};
