package com.lanvebex.v5jsystem.v5jsyloader;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Records the class and resource names that a loader hands out, and writes them, each once and
 * one a line, to the statistics file when the JVM exits.
 */
public final class JarStatistics
{
    private final String fileName;
    private final Hashtable used = new Hashtable();
    private final Vector order = new Vector();

    public JarStatistics(final String file)
    {
        fileName = file;
        Runtime.getRuntime().addShutdownHook(new Thread()
        {
            public void run()
            {
                write();
            }
        });
    }

    public synchronized void setDataIsUsed(final String name)
    {
        if (used.put(name, name) == null)
            order.addElement(name);
    }

    private synchronized void write()
    {
        try
        {
            PrintWriter out = new PrintWriter(new FileWriter(fileName));
            for (int i = 0; i < order.size(); i++)
                out.println(order.elementAt(i));
            out.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
