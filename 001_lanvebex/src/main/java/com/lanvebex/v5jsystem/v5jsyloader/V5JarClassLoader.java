package com.lanvebex.v5jsystem.v5jsyloader;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

    /**
     * The class loader of V5JarStarter: it indexes the jars of the directories in the class path
     * (less the excluded ones) and loads classes and resources from them, after its parent.
     * With -DClassLoaderIndex=FILE the index is kept in FILE (see IndexParser).
     */
    public class V5JarClassLoader extends ClassLoader
    {
	public static final String fileSep = System.getProperty("file.separator");

	public static final String pathSep = System.getProperty("path.separator");

	/**
	 * Maps an entry name (KeyString) to the path of the jar holding it.
	 */
	private Hashtable index = new Hashtable(10000, 0.25F);

	/**
	 * ZipFiles opened to read entries, per jar path; they stay open for later reads.
	 */
	private Hashtable jarFileList = new Hashtable(500);

	/**
	 * The default search paths: the directories among the class path entries.
	 */
	public static String[] getDefaultScanDirs() {
	    StringTokenizer st = new StringTokenizer(System.getProperty("java.class.path"), pathSep) ;
	    Vector v = new Vector() ;

	    while( st.hasMoreTokens() ) {
		String dir = st.nextToken() ;
		if( new File(dir).isDirectory() ) {
		    v.addElement(dir) ;
		}
	    }
	    String dirs[] = new String[v.size()] ;
	    v.copyInto(dirs) ;
	    return dirs ;
	}

	/**
	 * Builds the index, or takes it from the -DClassLoaderIndex file when that was written for
	 * this class path.
	 *
	 * @return the started thread that writes the index file, or null when there is none to write.
	 */
	public Thread initialize() {
	    final String indexFile = System.getProperty("ClassLoaderIndex") ;
	    final String classPath = System.getProperty("java.class.path") ;
	    final boolean keepIndex = indexFile != null && indexFile.length() > 0 ;

	    if (keepIndex) {
		Hashtable kept = IndexParser.read(indexFile, classPath) ;
		if (kept != null) {
		    index = kept ;
		    return null ;
		}
	    }

	    String dirs[] = getDefaultScanDirs() ;
	    Vector excludedJars = getExcludedJars(dirs) ;
	    JarFileFilter jarFilter = new JarFileFilter() ;
	    for (int i = 0; i < dirs.length; i++) {
		String jars[] = new File(dirs[i]).list(jarFilter) ;
		for (int j = 0; jars != null && j < jars.length; j++) {
		    if (!excludedJars.contains(jars[j])) {
			loadJar(dirs[i] + fileSep + jars[j]) ;
		    }
		}
	    }

	    if (!keepIndex)
		return null ;
	    Thread indexThread = new Thread("ClassLoaderIndex writer") {
		public void run() {
		    IndexParser.write(indexFile, classPath, index) ;
		}
	    } ;
	    indexThread.start() ;
	    return indexThread ;
	}

	/**
	 * The jar names listed in the *_excludedJars.txt files of the given directories.
	 */
	private static Vector getExcludedJars(String dirs[]) {
	    Vector excludedJars = new Vector(10) ;
	    ExcludeFileFilter excludeFilter = new ExcludeFileFilter() ;
	    for (int i = 0; i < dirs.length; i++) {
		String files[] = new File(dirs[i]).list(excludeFilter) ;
		for (int j = 0; files != null && j < files.length; j++) {
		    try {
			LineNumberReader lr = new LineNumberReader(new FileReader(new File(dirs[i], files[j]))) ;
			for (String ln = lr.readLine(); ln != null; ln = lr.readLine())
			    excludedJars.addElement(ln.trim()) ;
			lr.close() ;
		    } catch (IOException e) {
			e.printStackTrace() ;
		    }
		}
	    }
	    return excludedJars ;
	}

	/**
	 * Indexes a jar's file entries; the first jar that lists a name keeps it.
	 */
	private void loadJar(String jarName) {
	    try {
		ZipFile jarFile = new ZipFile(jarName) ;
		for (Enumeration entries = jarFile.entries(); entries.hasMoreElements(); ) {
		    ZipEntry entry = (ZipEntry) entries.nextElement() ;
		    KeyString key = new KeyString(entry.getName()) ;
		    if (!entry.isDirectory() && index.get(key) == null)
			index.put(key, jarName) ;
		}
		jarFile.close() ;
	    } catch (IOException ex) {
		System.out.println(ex.toString()) ;
	    }
	}

	/**
	 * Called by loadClass once the parent has not found the class.
	 */
	protected Class findClass(String className) throws ClassNotFoundException {
	    String classFileName = className.replace('.', '/') + ".class" ;
	    String jarName = (String) index.get(new KeyString(classFileName)) ;
	    if (jarName == null)
		throw new ClassNotFoundException("Class " + className + " not found") ;

	    try {
		ZipFile jarFile = (ZipFile) jarFileList.get(jarName) ;
		if (jarFile == null) {
		    jarFile = new ZipFile(jarName) ;
		    jarFileList.put(jarName, jarFile) ;
		}
		InputStream is = jarFile.getInputStream(jarFile.getEntry(classFileName)) ;
		byte classBytes[] = is.readAllBytes() ;
		is.close() ;
		return defineClass(className, classBytes, 0, classBytes.length) ;
	    } catch (Exception ex) {
		throw new ClassNotFoundException("Class " + className + " not found - blob not read from jar", ex) ;
	    }
	}

	/**
	 * Called by getResource once the parent has not found the resource: a jar: URL of the entry.
	 */
	protected URL findResource(String name) {
	    String jarName = (String) index.get(new KeyString(name)) ;
	    if (jarName == null)
		return null ;
	    try {
		return new URL("jar:" + new File(jarName).toURI() + "!/" + name) ;
	    } catch (MalformedURLException e) {
		return null ;
	    }
	}
    }
