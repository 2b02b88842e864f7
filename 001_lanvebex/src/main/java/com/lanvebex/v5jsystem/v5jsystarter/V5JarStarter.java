/*
 * Launches a main class named by the argument or, failing that, the MainClass system property,
 * exiting with code 111 when neither supplies one. With no ClassLoaderIndex property and a true
 * result from V5UrlClassLoader.initialize(), the class is resolved with Class.forName; otherwise a
 * V5JarClassLoader is built, in ODT mode when ignoreClassPath is "true", and the class is loaded
 * through it. Either way the first public static method named main gets the arguments, and
 * failures print a stack trace and exit with -1.
 */
package com.lanvebex.v5jsystem.v5jsystarter;

import com.lanvebex.v5jsystem.v5jsyloader.IndexParser;
import com.lanvebex.v5jsystem.v5jsyloader.V5JarClassLoader;
import com.lanvebex.v5jsystem.v5jsyloader.V5UrlClassLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class V5JarStarter {

    public static final String useNewStarterOption = "UseOldJARStarter";

    public static final boolean useNewStarter() {
        return false;
    }

    public static final boolean debug = false;

	private	V5JarClassLoader classLoader;

    public final V5JarClassLoader getClassLoader() {
        return classLoader;
    }

	public static void main(String[] args) {
		new V5JarStarter(args);
	}

    private static V5JarStarter	inst;

    public static final V5JarStarter getInstance() {
        return inst;
    }

    public static void start(String mainCn, String[] args)
    {
        new V5JarStarter(mainCn, args);
    }

    public V5JarStarter(String[] args)
    {
        this(null, args);
    }

    /**
     * A null thread means there is nothing to wait for; an interrupt ends the wait early without
     * any report.
     */
    private final void join_index_thread(Thread t) {
        if (t != null) {
            try {
                t.join();
            } catch (InterruptedException e) {
                // ignore
            } 

		}
	}

    public V5JarStarter(String mainCn, String[] args)
    {
        // Set first, so getInstance returns this launcher even to code running inside the launched
        // main; the most recently constructed launcher wins.
        inst = this;
		String	indexFile = System.getProperty("ClassLoaderIndex");

		if (mainCn == null)
			mainCn = System.getProperty("MainClass");
		if (mainCn == null)
		{
            System.out.println("Error: missing -DMainClass argument. Exiting with code 111.");
            System.exit(111);
		}
		System.out.println("Main class: " + mainCn);

        // Short-circuit evaluation means initialize() runs only when no index file is given; a
        // false result falls through to the jar loader path.
        if ((indexFile == null || indexFile.length() == 0) && V5UrlClassLoader.initialize())
        {
		try
		{
				Method[]	methods = Class.forName(mainCn).getMethods();

			for (int i = 0; i < methods.length; i++)
			{
				if (Modifier.isStatic(methods[i].getModifiers()) && "main".equals(methods[i].getName()))
				{
					// Wrapping args in an Object array passes the String array as main's single
					// parameter instead of spreading it as separate arguments.
					methods[i].invoke(null, new Object[] {args});
					break;
				}
			}
		}
			catch (InvocationTargetException e)
		{
			// Unwraps the reflection wrapper so the trace shows what main itself threw.
			e.getTargetException().printStackTrace();
			System.exit(-1);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			System.exit(-1);
		}
        }
        else
        {
    
            String	ignore_cpath = System.getProperty("ignoreClassPath");

    
            if (ignore_cpath != null && ignore_cpath.equals("true"))
        {
                System.out.println("V5 class loader in ODT mode: ignore CLASSPATH changes");
                IndexParser.s_ODTMode = true;
            }

            System.out.println("Loading jars from classpath ...");

            classLoader = new V5JarClassLoader();
 
                // may hand back a loading thread, which is joined before leaving
                Thread	index_thread = classLoader.initialize();
            System.out.println("... finished");
		try
		{
                Method[] methods = classLoader.loadClass(mainCn).getMethods();
			for (int i = 0; i < methods.length; i++)
			{
				if (Modifier.isStatic(methods[i].getModifiers()) && "main".equals(methods[i].getName()))
				{
					methods[i].invoke(null, new Object[] {args});
					break;
				}
			}
                // Waiting here lets the loading thread finish after main returns; the error paths
                // also wait before System.exit stops the JVM.
                join_index_thread(index_thread);
		}
		catch (InvocationTargetException e)
		{
			e.getTargetException().printStackTrace();
                join_index_thread(index_thread);
			System.exit(-1);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
                join_index_thread(index_thread);
			System.exit(-1);
		}
    }
}
}
