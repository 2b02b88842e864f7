package com.lanvebex.v5jsystem.v5jsyloader;

import java.util.Vector;

/** Producer/Consumer queue
 *
 * This queue uses a producer/consumer model to provide a staged batch
 * processing engine. One only defines the worker factory to be used and
 * the number of workers (consumers) to be used. Any number of producers
 * can add items to the queue. They get transparently consumed by the
 * workers, which hand each item to <tt>thread_local_phase</tt> and call
 * <tt>worker_shutdown_phase</tt> once the queue is drained and the main
 * thread is done.
 * @see Barrier
 */
public abstract class Queue extends Barrier
{
    /**
     * Workers are threads that consume the queue
     */
    public abstract static class Worker extends Thread
    {
        protected Queue owner;

        public Worker(final Queue the_owner, final ThreadGroup group, final String name)
        {
            super(group, name);
            owner = the_owner;
            // Each worker raises the barrier once here, before it is started, and lowers it once
            // at the end of run, so the barrier counts the worker from creation on.
            owner.raise();
        }

        /**
         * Consumes queue items until the workers are told to shut down,
         * then runs the shutdown phase and releases the barrier.
         */
        public final void run()
        {
            // A null from remove_from_queue only means nothing was taken, so the loop goes back to
            // check the shutdown flag.
            while (false == owner.workers_should_shutdown)
            {
                Object element;

                if ((element = owner.remove_from_queue()) != null)
                {
                    thread_local_phase(element);
                }
            }
            // worker shut-down time
            worker_shutdown_phase();
            owner.lower();
        }

        /** called when queue item is being processed
         * this method runs in local thread contexts 
         */
        public abstract void thread_local_phase(Object element);

        /**
         * called upon shutdown of workers
         */
        public abstract void worker_shutdown_phase();

    }

    /**
     * Creates a worker
     */
    public abstract static class WorkerFactory
    {
        /**
         * 
         * @param the_owner
         * @return a worker to be used for processing queue items
         */
        public abstract Worker makeWorker(final Queue the_owner, final ThreadGroup group, final String name);
    }

    /**
     * Pending entries, oldest first. Every access is synchronized on this Vector, which is also
     * the monitor the workers wait on.
     */
    private Vector queue = new Vector();

    /**
     * Creates a queue object having a number of created threads
     * @param number_of_ws number of worker threads to be used on queue
     * consumption. The workers are created, and will be waiting for items to
     * work on from the beginning
     */
    public Queue(final WorkerFactory wf, final int number_of_ws, final String group_name, final String worker_name)
    {
        int i;

        m_group = new ThreadGroup(group_name);

        // Zero or a negative count creates no workers. Names are numbered from 1, so worker_name
        // "scan" with three workers gives "scan-1", "scan-2" and "scan-3".
        for (i = 0; i < number_of_ws; ++i)
        {
            Worker worker;

            worker = wf.makeWorker(this, m_group, worker_name + "-" + Integer.toString(i + 1));
            worker.start();
        }
    }
    
    public final void append_to_queue(final Object entry)
    {
        synchronized (queue)
        {
            queue.addElement(entry);
            // Wakes one waiting worker for each appended entry.
            queue.notify();
        }
    }

    /**
     * Returns the oldest entry. Returns null when the queue is empty and the main thread is done,
     * which also sets the shutdown flag. Also returns null when a wait ends with nothing queued.
     */
    protected final String remove_from_queue()
    {
        int len;
        String element = null;

        synchronized (queue)
        {
            len = queue.size();

            // Suspend this thread until an item is appended to the queue
            // or the workers are told to shut down.

            if (len == 0
                && true == main_thread_done)
            {
                workers_should_shutdown = true;
                // Wakes the other workers waiting below, so that they shut down too.
                queue.notifyAll();
                return (null);
            }

            try
            {
                // This is a loop, not a single wait, because another worker may take the entry
                // first or the wait may end spuriously.
                while (len <= 0
                       && false == workers_should_shutdown)
                {
                    queue.wait();
                    len = queue.size();
                }
            }
            catch (InterruptedException e)
            {
            }

            // len is still 0 here after an interrupt or a shutdown, so nothing is removed and null
            // is returned.
            if (len > 0)
            {
                try
                {
                    element = (String)queue.firstElement();
                    queue.removeElementAt(0);
                }
                catch (ArrayIndexOutOfBoundsException e)
                {
                    System.exit(1);
                }
            }
        }
        return (element);
    }

    
};
