package com.lanvebex.v5jsystem.v5jsyloader;

/** Jar scanner
 *
 * A queue of jar paths, each scanned by one of its JarScanWorker workers.
 * @see JarScanWorker
 */
public class JarScanner extends Queue
{
    public JarScanner(final WorkerFactory wf, final int number_of_ws, final String group_name, final String worker_name)
    {
        super(wf, number_of_ws, group_name, worker_name);
    }
};
