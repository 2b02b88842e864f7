package com.lanvebex.catweb.frame.applet;

import com.lanvebex.catweb.base.util.CorbaClientProxyInit;
import com.lanvebex.v5jsystem.v5jsyloader.ExcludeFileFilter;
import com.lanvebex.v5jsystem.v5jsyloader.JarFileFilter;
import com.lanvebex.v5jsystem.v5jsyloader.V5JarClassLoader;
import com.lanvebex.v5jsystem.v5jsystarter.V5JarStarter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

    /**
     * Base for starters: a subclass passes the main's arguments to the constructor, calls setMain,
     * then calls run.
     */
    abstract class ClassicJarStarter {
	/**
	 * @param args the arguments passed on to the main method of the main class.
	 */
	protected ClassicJarStarter(String[] args) {
	    _args = args ;
	}

	/**
	 * To be called by the specialized class to define the main class.
	 *
	 * @param mainClassName the dotted name of the main class.
	 */
	protected void setMain(String mainClassName) {
	    _mainClassName = mainClassName ;
	}

	/**
	 * To be called by the specialized class to successively set up the
	 * tunneling, load the classes and call the main.
	 * If the new starter is to be used, it calls the new jar starter instead.
	 */
	protected void run() {
	    final String noTunneling = System.getProperty ("noTunneling");
	    // Tunneling is set up unless noTunneling is "true" in any letter case; an absent or other
	    // value enables it. This happens before either starter is chosen.
	    if (noTunneling == null || !noTunneling.toLowerCase ().equals("true"))
		new CorbaClientProxyInit ().initCorbaClientProxy ();

	    if (V5JarStarter.useNewStarter ()) {
		V5JarStarter.start (_mainClassName, _args) ;
	    } else {
		System.out.println("Loading jars from classpath ...") ;

 		initializeClassLoader();

		System.out.println("... finished") ;

		Class c = null;
		try {
		    // A class that cannot be found ends the process, so c is never null below.
		    c = classLoader.loadClass( _mainClassName ) ;
		} catch (ClassNotFoundException e) {
		    e.printStackTrace() ;
		    System.exit(-1) ;
		}

		// catch any exceptions from the call
		try {
		    Method m[] = c.getMethods() ;
		    for( int i=0 ; i<m.length ; i++) {
			// Every public method named "main" is invoked, in the order getMethods returns them,
			// each with the same single argument.
			if( m[i].getName().compareTo( "main" ) != 0 ) {
			    continue ;
			}

			Object args[] = new Object[1] ;
			// The String[] goes into a one-element Object[] so invoke passes it as the single
			// parameter rather than spreading it.
			args[0] = _args ;
			m[i].invoke( null, args ) ;
		    }


		} catch (InvocationTargetException  x) {
		    // Unwrap the reflection wrapper so the trace shows the main method's own exception;
		    // the process then exits with -1.
		    Throwable cause = x.getTargetException();
		    cause.printStackTrace ();

		    System.exit (-1) ;
		} catch (Exception  x) {
		    x.printStackTrace ();

		    System.exit (-1) ;
		}
	    } // fin case normal
	}


	private static final String[] getClasspath() {
	    return V5JarClassLoader.getDefaultScanDirs() ;
	}


	/**
	 * Only class path entries ending exactly in ".jar" are returned; ".zip" entries and
	 * directories are left out.
	 */
	private String[] getLoadedJars() {
	    String cp = System.getProperty("java.class.path") ;
	    String separator = System.getProperty("path.separator") ;
	    StringTokenizer st = new StringTokenizer(cp, separator) ;
	    Vector v = new Vector() ;
	    String jar ;

	    while( st.hasMoreTokens() ) {
		jar = st.nextToken() ;
		if( jar.endsWith(".jar") ) {
		    v.addElement(jar) ;
		}
	    }

	    String list[] = new String[v.size()] ;
	    v.copyInto(list) ;
	    return list ;
	}


	/** create the class loader, load the jars **/
	private void initializeClassLoader() {
	    classLoader = new JarClassLoader();

	    int count = 0 ;
	    String fileSeparator = System.getProperty("file.separator") ;
	    String loadDirs[] = getClasspath();
	    Vector excludedJars = getExcludedJars(loadDirs) ;

	    Hashtable listOfLoadedJars = new Hashtable();
	    String loadedJars[] = getLoadedJars();
	    String emptyString = new String();
	    for (int idx = 0; idx<loadedJars.length; idx++)
		listOfLoadedJars.put( loadedJars[idx].substring(loadedJars[idx].lastIndexOf(fileSeparator)+1), emptyString );

	    JarFileFilter jarFilter = new JarFileFilter();
	    for (int i = 0; i < loadDirs.length; i++) {
		File f = new File (loadDirs[i]);
		String[] jars;

		if( f.isDirectory() ) {
		    System.out.println("Scanning " + loadDirs[i] + " for jars");
		    if ((jars = f.list(jarFilter)) != null) {
			for (int j = 0; j < jars.length; j++) {
			    // if the jar is NOT in the excluded list    ...
			    if( !excludedJars.contains(jars[j]) ) {
				// if the jar has not already been laoded    ...
				if( !listOfLoadedJars.containsKey(jars[j]) ) {
				    // Avoids a doubled separator: "/dir/" + "a.jar" already forms a full path.
				    if (loadDirs[i].endsWith(fileSeparator) || jars[j].indexOf(fileSeparator) == 0) {
					classLoader.loadJar(loadDirs[i] + jars[j]);
				    } else {
					classLoader.loadJar(loadDirs[i] + fileSeparator + jars[j]);
				    }
				    // Recording the name means a same-named jar in a later directory is skipped,
				    // so the first directory wins.
				    listOfLoadedJars.put( jars[j], emptyString );
				    ++count;
				}
			    }
			}
		    }
		}
	    }
	    System.out.println(count + " jars loaded");
	}


	/**
	 * Get the names of jar files to be excluded, read from the exclude files
	 * found in the given directories.
	 *
	 * @param inclusionDirs the directories to scan.
	 * @return a vector with the names of the matching jars (without directory names).
	 */
	private final Vector getExcludedJars(String inclusionDirs[]) {
	    Vector excludedJars = new Vector(10);
	    String cps = System.getProperty("file.separator") ;
	    Vector excludedFiles = new Vector(3);

	    ExcludeFileFilter excludeFilter = new ExcludeFileFilter();
	    for (int i = 0; i < inclusionDirs.length; i++) {
		File f = new File (inclusionDirs[i]);

		if( f.isDirectory() ) {
		    String[] files = f.list(excludeFilter);
		    if (files != null) {
			FileReader fr;
			LineNumberReader lr;
			for (int j = 0; j < files.length; j++) {
			    try{
				if( !excludedFiles.contains(files[j]) ) {
				    fr = new FileReader(inclusionDirs[i] + cps + files[j]);
				    lr = new LineNumberReader(fr);
				    String ln = lr.readLine();
				    while( ln != null ) {
					excludedJars.addElement(ln.trim());
					ln = lr.readLine();
				    }
				    lr.close();
				    excludedFiles.addElement(files[j]);
				}
			    } catch( FileNotFoundException e ) {
				e.printStackTrace();
			    } catch( IOException e ) {
				e.printStackTrace();
			    }
			}
		    }
		}
	    }
	    return excludedJars ;
	}

	private String _mainClassName = null ;
	private JarClassLoader classLoader ;
	private final String[] _args ;
    }
