package com.lanvebex.v5jsystem.v5jsyloader;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Jar scan worker
 *
 * Records the class entries of each jar it takes from the queue; the
 * shutdown phase, which works on them, is left to subclasses.
 */
public abstract class JarScanWorker extends Queue.Worker
{
    /**
     * Class entry path (KeyString, e.g. com/ds/pkg/tools/X.class) to the
     * path of the jar holding it, for the jars of this worker only
     */
    protected Hashtable classes = new Hashtable();

    public JarScanWorker(final Queue the_owner, final ThreadGroup group, final String name)
    {
        super(the_owner, group, name);
    }

    /**
     * Scans the jar whose path is the queued element
     */
    public void thread_local_phase(final Object element)
    {
        final String jarname = element.toString();

        try
        {
            ZipFile jar = new ZipFile(jarname);
            Enumeration entries;

            for (entries = jar.entries(); entries.hasMoreElements();)
            {
                String name = ((ZipEntry) entries.nextElement()).getName();

                if (name.endsWith(".class"))
                {
                    classes.put(new KeyString(name), jarname);
                }
            }
            jar.close();
        }
        catch (IOException e)
        {
            System.out.println(e.toString());
        }
    }
};
