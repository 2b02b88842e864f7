package com.lanvebex.v5jsystem.v5jsyloader;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Scans a bunch of jar files and reports the classes of the packages
 * 'com/ds' or 'com/lanvebex' whose package name does not match
 * the name of the jar they are found in (CAA naming rules).
 */
public final class V5JarIndexBuilder extends JarScanner
{

    /**
     *         main worker thread
     */
    public static final class Worker extends JarScanWorker
    {

        public Worker(final Queue the_owner, final ThreadGroup group, final String name)
        {
            super(the_owner, group, name);
        }

        /**
         * called upon worker shut-down. Checks the scanned classes against
         * the CAA naming rules
         */
        public void worker_shutdown_phase()
        {        	
            // Holds the lock on classes for the whole enumeration, so code that locks the same
            // table cannot change it meanwhile.
            synchronized (classes)
            {
                String classname;
                Enumeration keys;

                for (keys = classes.keys(); keys.hasMoreElements();)
                {
                    String jarname;

                    // Each key's string form is read as a class path such as
                    // com/ds/pkg/Sub/X.class. Its value's string form is read as the path of the
                    // jar holding that class.
                    Object key = keys.nextElement();
                    classname = key.toString();
                    jarname = classes.get(key).toString();
                    
                    // check that the package name matches the jar name

                    StringTokenizer st;
                    String kind = null;
                    String pack = null;
                    String file = jarbasename(jarname);

                    st = new StringTokenizer(classname, "/");

                    // Only classes from jars whose base name, such as "Tools.jar", is a key of
                    // checked_jars are checked.
                    if (((V5JarIndexBuilder) owner).checked_jars.containsKey(file))
                    {
                        // only classes of com/ds or com/lanvebex
                        // packages are checked
                        if (st.hasMoreTokens()
                            && st.nextToken().equals("com")
                            && st.hasMoreTokens())
                        {
                            kind = st.nextToken();

                            if ((kind.equals("ds")
                                 || (kind.equals("lanvebex")))
                                && st.hasMoreTokens())
                            {
                                pack = st.nextToken();

                                if (st.hasMoreTokens())
                                {
                                    // sanity checks on package name and jar name
                                    String class_file = st.nextToken();

                                    // Compares the fourth path segment with the jar name up to its
                                    // first dot, ignoring case. com/ds/pkg/tools/X.class in
                                    // Tools.jar passes, while com/ds/pkg/Other/X.class is
                                    // reported.
                                    if (class_file.equalsIgnoreCase(jarname(file)) == false)
                                    {
                                        System.out.println("class "
                                                           + classname
                                                           + " in "
                                                           + jarname
                                                           + " does not respect CAA naming rules ('"
                                                           + class_file
                                                           + "'!='"
                                                           + jarname(file)
                                                           + "')");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    };
    
    public static final class WorkerFactory extends Queue.WorkerFactory
    {
        public Queue.Worker makeWorker(final Queue the_owner, final ThreadGroup group, final String name)
        {
            return (new Worker(the_owner,
                               group,
                               name));
        }
    }

    protected Hashtable checked_jars;

    /**
     * Returns the last token of name split on any of the delimiter characters, or null if name
     * holds nothing but delimiters.
     */
    private final static String basename(final String name,
                                         final String delim)
    {
        StringTokenizer st;
        String file = null;

        st = new StringTokenizer(name, delim);
        while (st.hasMoreTokens())
        {
            file = st.nextToken();
        }
        return (file);
    }

    /**
     * Strips both kinds of separator, so "lib/win\\Tools.jar" gives "Tools.jar". A path made only
     * of separators makes the inner call return null, and the outer StringTokenizer then throws
     * NullPointerException.
     */
    public static final String jarbasename(final String pathname)
    {
        return (basename(basename(pathname, "/"), "\\"));
    }

    /**
     * Returns the text before the first dot, so "Tools.v2.jar" gives "Tools". An empty or all-dot
     * name throws NoSuchElementException.
     */
    public final static String jarname(final String basename)
    {
        final String delim = ".";
        final StringTokenizer st;

        st = new StringTokenizer(basename, delim);
        return (st.nextToken());
    }

    /**
     * Constructor
     * @param the_checked_jars jar base names whose classes are to be checked
     */
    public V5JarIndexBuilder(final Hashtable the_checked_jars)
    {
        // The super constructor starts the six workers before checked_jars is set. The workers
        // read it only in worker_shutdown_phase.
        super(new WorkerFactory(), 6, "V5JarIndexBuilderGroup", "V5JarIndexBuilder");
        checked_jars = the_checked_jars;
    }
};
