package com.lanvebex.catweb.frame.applet;

import com.lanvebex.v5jsystem.v5jsyloader.JarStatistics;
import com.lanvebex.v5jsystem.v5jsyloader.KeyString;
import com.lanvebex.v5jsystem.v5jsyloader.V5JarClassLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

    /**
     * This class loader will load any jars in the 'default' search paths, as documented.
     *
     */
    public final class JarClassLoader extends ClassLoader
    {
	
		private boolean debug = false;
	
	    private String[] classpath = null;
	
	    /**
	     * contains all jar names/class names.
	     * used to find the load location, from the key class or resource name
	     */
	    private Hashtable classList = null;
	    /**
	     * Maps an entry key to its jar path. It is kept after classList's value has been replaced
	     * by bytes, and getResource builds jar: URLs from it.
	     */
	    private Hashtable jarNameList = null;
	    /**
	     * ZipFiles opened by readBlobFromJar are cached here per jar path and stay open for later
	     * reads from the same jar.
	     */
	    private Hashtable jarFileList = null;
	    
	    private boolean resolveClassFlag = false;
	    
	    private JarStatistics jarStats = null;
	    
	    
	    private static JarClassLoader instance = null;
	    
		public static JarClassLoader getJarClassLoader() {
			return instance;
		}
	    
	    public JarClassLoader()
	    {
	    	// The static accessor returns the most recently constructed loader.
	    	instance = this;
	    	
			// A classList value moves from the jar path (String) to the read bytes (byte[]) and,
			// for classes, to the defined Class. The 0.25 load factor keeps the table sparse:
			// capacity 10000 rehashes after 2500 entries.
			classList = new Hashtable(10000, 0.25F);
			jarNameList = new Hashtable(10000, 0.25F);
			jarFileList = new Hashtable(500);
			String deb = System.getProperty("debugLoader");
			if (deb != null)
			{
				if (deb.toUpperCase().compareTo("TRUE") == 0)
					debug = true;
			}
	
			String jarstats = System.getProperty("jar.stats");
			if (jarstats != null)
				jarStats = new JarStatistics(jarstats);
			                        
			classpath = getClasspath();
			String jvmversion = System.getProperty("java.version");
			// Only on 1.1 JVMs does the one-argument loadClass resolve classes.
			if (jvmversion != null && jvmversion.startsWith("1.1"))
				resolveClassFlag = true;
	    }
	    
	    
	    public Class loadClass(String className) throws ClassNotFoundException {
	    	return loadClass (className, resolveClassFlag);
	    }
	
	    /**
	     * The system loader is asked first, so a jar's copy of a class it can already see is never
	     * defined. The method is synchronized because it rewrites classList entries.
	     */
	    public synchronized Class loadClass(String className, boolean resolveIt) throws ClassNotFoundException {
		        
	    	try {
			    //
			    // First see if the system class loader knows the class.
			    //
			    Class deferredClass = findSystemClass(className);
			    // findSystemClass throws when the class is absent; it does not return null.
			    if (deferredClass != null)
							        	
			    	return deferredClass;

			} catch( ClassNotFoundException e ) {
				//Continue: search the jar.
			}

			//
			// The class has not been found yet. Maybe it is supplied
			// by a local class loader.
			//
	
			//
			// Class File Name.
			//
			String 			classFileName =  className.replace('.','/') + ".class";
	
			//
			// Class File Name.
			//
			KeyString		classFileNameHashtableKey =  new KeyString(classFileName);
	
			//
			// See if we can find this class.
			//
			Object classInfo = classList.get(classFileNameHashtableKey);
			if (classInfo == null)
			{
			// Only system classes and entries indexed by loadJar can be found; no other parent is
			// asked.
			throw new ClassNotFoundException ("Class " + className + " not found");
			}
	
			//
			// We have found it !
			// Maybe it is pre-load w/o payload.
			//
	
			//
			// See if we have already defined a Class instance for this class.
			//
	
			if (classInfo instanceof Class)
				return (Class) classInfo;
	
			//
			// Body of class was not loaded yet. We first need to read
			// it from the jar.
			//
			if( classInfo instanceof String ) {
	
					if (debug)
					{
					System.out.println("**************************************");
					System.out.println("Loading jar " + classInfo);
					System.out.println("For class " + className);
					System.out.println("**************************************");
					}
	
					// A null result falls through to the final else and is reported as "blob not
					// read".
					classInfo = readBlobFromJar (
				    		(String)classInfo,
							classFileName,
							classFileNameHashtableKey);
			}
	
			if (classInfo instanceof byte[])
			{
			byte[] classBytes = (byte[]) classInfo;
			Class cls = defineClass(className, classBytes, 0, classBytes.length);
			if (cls == null)
			{
				throw new ClassNotFoundException ("Class " + className + " not found - definition failed");
			}
	
			if (resolveIt)
					resolveClass(cls);
	
			// Replacing the bytes with the Class means defineClass runs at most once per name and
			// the byte array can be collected.
			classList.put(classFileNameHashtableKey, cls);
	
	            if( jarStats != null ) {
			        jarStats.setDataIsUsed( classFileName ) ;
	            }
	
			return cls;
			} else {
			throw new ClassNotFoundException ("Class " + className + " not found - blob not read from jar");
			}
	    }
	
	    public InputStream getResourceAsStream (String resourceName)
	    {
	
	    	KeyString keyStringName = new KeyString(resourceName);
	
			// Unlike getResource, this checks the jar index before the directories on the class
			// path.
			Object data = classList.get(keyStringName);
			if (data != null)
			{
			    if( data instanceof String ) {
	
					if (debug)
					{
					System.out.println("**************************************");
					System.out.println("Loading jar " + data);
					System.out.println("For resource " + resourceName);
					System.out.println("**************************************");
					}
	
					// The bytes stay in classList, so every later call returns a new stream over
					// the same array.
					data = readBlobFromJar (
					(String) data,
					resourceName,
					keyStringName);
			    }
			    // A defined class keeps its Class in classList, so its file is read again from the jar
			    // that jarNameList recorded.
			    if (data instanceof Class)
					data = readBlobFromJar ((String) jarNameList.get(keyStringName), resourceName, keyStringName);
	
			    if (!(data instanceof byte[]))
			    {
				System.out.println ( "Problem with resource [" + resourceName + "]");
				// On a read failure null is returned; the directories and the parent are not
				// consulted.
				return null;
			    }

	            if( jarStats != null ) {
			        jarStats.setDataIsUsed( resourceName ) ;
                }
                            
			    byte[] resourceBytes = (byte[]) data;
			    return new ByteArrayInputStream(resourceBytes, 0, resourceBytes.length);
			} else {
		
			    if (classpath == null)
			    	classpath =  getClasspath () ;
		
					for (int idx = 0; idx < classpath.length; idx++)
					{
					    String path ;
	
						if (classpath[idx].endsWith (V5JarClassLoader.fileSep) || resourceName.indexOf (V5JarClassLoader.fileSep) == 0)
							path = classpath[idx] + resourceName ;
						else
							path = classpath[idx] + V5JarClassLoader.fileSep + resourceName ;
		
						File resFile = new File (path);
						if (resFile.exists ())
						{
					        FileInputStream fis = null;
						    
						    try {
					        	// exists() was checked above; a file that cannot be opened, such as
					        	// a directory, is passed over for the next class path entry.
					        	fis = new FileInputStream(resFile);
						    } catch (FileNotFoundException e) { continue; }
		
						    if (jarStats != null) {
							    jarStats.setDataIsUsed( resourceName) ;
						    }
					        return fis;
						}
				}
	
				//
				// We have not found the resource. Will ask to the father
				// class loader.
				//
				return super.getResourceAsStream (resourceName);
			}
	    }
	    
	    /**
	     * True when any token of the current stack trace starts with "ilog.", i.e. some calling
	     * frame is in such a package.
	     */
	    private static final boolean isIlogCalling() {
	    	boolean ret = false;
	    	Throwable t = new Throwable();
	    	StringWriter sw = new StringWriter();
	    	t.printStackTrace(new PrintWriter(sw));
	    	StringTokenizer st = new StringTokenizer(sw.toString());
	    	String s = "";
	    	while (st.hasMoreTokens()) { 
	    		s = st.nextToken();
	    		if (s.startsWith("ilog.")) {
	    			ret = true;
	    			break;
	    		}
	    	}
	    	return ret; 
	    }
	    
	    /**
	     * Search order: class path directories, then the jar index, then the parent loader.
	     */
	    public URL getResource (String name)
	    {
            if( jarStats != null ) {
	 	        jarStats.setDataIsUsed( name ) ;
            }

	        if (classpath == null)
	    	    classpath =  getClasspath () ;
	
            //Search in file mode
	        for (int i = 0; i < classpath.length; i++)
	        {
	        	String path ;
	        	if (classpath[i].endsWith (V5JarClassLoader.fileSep) || name.indexOf (V5JarClassLoader.fileSep) == 0)
		        		path = classpath[i] + name ;
		        	else
		        		path = classpath[i] + V5JarClassLoader.fileSep + name ;
	
		        File resFile = new File (path);
	            if (resFile.exists ())
	            {
		        	URL resURL = null;
		        	
		  	        try {
		  	        	resURL = new URL("file:///" + path);		  	        	
		            } catch (Exception e) {
	                    e.printStackTrace();
		            }
		            if( jarStats != null ) {
	              	//Add for Jar stats
	                	jarStats.setDataIsUsed( name ) ;
	                }
	                return resURL;
	            }
	        } //end for

	        //Is URL in jar ?
            KeyString resourceUrlKey = new KeyString (name);
	        Object data = classList.get(resourceUrlKey);
	        if (data != null) {
				if( data instanceof String ) {
					if (debug) {
						System.out.println("**************************************");
						System.out.println("Loading jar " + data);
						System.out.println("For resource " + name);
						System.out.println("**************************************");
					}
		
					// Reading the entry is what records its jar path in jarNameList, which the jar:
					// URL below needs.
					readBlobFromJar( (String) data, name, resourceUrlKey);
	           }
	
	           URL resURL = null;
		       try {
		    	   if (isIlogCalling()) {
		    		   String jarfn =  (String)jarNameList.get(resourceUrlKey);
		    		   // E.g. jar path "/lib/a.jar" and name "img/x.gif" give
		    		   // "jar:file:/lib/a.jar!/img/x.gif".
		               resURL = new URL("jar:file:" + jarfn + "!/" + name);
		    	   } 
		    	   else {
 			           // Opened by the portalsystemresource Handler that the start class registers.
 			           resURL = new URL("portalsystemresource://JAR/" + name);
		    	   }
				
					if (debug)
					{
						System.out.println ("getResource name "+name+" -> url "+resURL.toExternalForm());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
	            
	            //		Add for Jar stats
	            if (jarStats != null)
	              		jarStats.setDataIsUsed( name) ;
	
	            return resURL;
	    	}
	    	return super.getResource(name);
	    }
	
	
	    /**
	     * Returns only class path entries not ending in ".zip" or ".jar", i.e. the directories
	     * searched for loose files.
	     */
	    private String[] getClasspath ()
	    {
	    	String cp = System.getProperty("java.class.path") ;
		    StringTokenizer st = new StringTokenizer(cp, V5JarClassLoader.pathSep) ;
		    Vector v = new Vector() ;
		    String jar ;
	
		    while( st.hasMoreTokens() ) {
				jar = st.nextToken() ;
				if( !jar.endsWith(".zip") && !jar.endsWith(".jar") ) {
				    v.addElement(jar);
				}
		    }
		    String array[] = new String[v.size()] ;
		    v.copyInto(array) ;
		    return array ;
	    }
	
	    /**
	     * Indexes a jar's file entries without reading them. On an exception it prints the error,
	     * and entries indexed before the failure remain.
	     */
	    public void loadJar(String jarName)
	    {
		
		//
		// The class list will be filled in this hashtable
		// w/o the class payload. Initially, there will be the
		// name of the class-sustaining jar instead of a byte array
		// containing the payload
		//
	
			try
			{
				ZipFile jarFile = new ZipFile(jarName);
	        
				Enumeration entries = jarFile.entries();
				while (entries.hasMoreElements())
				{
					// Lazy Loading
					// When the jar is merged into them hashtable,
					// we don't intialize the class based hashtable entry
					// with the class bytes, but just
					// with the Jar name as a string.
					// Jar will be loaded in fly if one needs to load one of the classes
					// for real
	
					ZipEntry entry = (ZipEntry)entries.nextElement();
	                
					if (entry.isDirectory())
						continue;
	    
					KeyString keyStringName = new KeyString(entry.getName());
                	
					// The first jar that lists a name keeps it; later jars cannot shadow it.
					if (classList.get(keyStringName) == null)
					{
					   	classList.put (keyStringName, jarName);
					}
				}
				jarFile.close();
		  
			} catch (Exception ex)
			{
	  		  System.out.println(ex.toString());
			}
	    }
	
	    /**
	     * resourceName is a jar path relative to the class path directories; the first directory
	     * holding it wins, and nothing happens if none does.
	     */
	    public final void loadJar2 (String resourceName)
	    {
	
		    if (classpath == null)
		    	classpath =  getClasspath () ;
	
	    	String jarName = null;
			
			for (int idx = 0; idx < classpath.length; idx++)
			{
			    String path = null;
	
				if (classpath[idx].endsWith (V5JarClassLoader.fileSep) || resourceName.indexOf (V5JarClassLoader.fileSep) == 0)
					path = classpath[idx] + resourceName ;
				else
					path = classpath[idx] + V5JarClassLoader.fileSep + resourceName ;
				if (debug)
					System.out.println ("loadJar2 searching : " + path);
	
				File resFile = new File (path);
				if (resFile.exists ())
				{
				    jarName = path;
				    break;
				}
			}
			if (jarName != null)
				loadJar (jarName);
	    }


	    private synchronized byte[] readBlobFromJar (
			String jarName,
			String resourceName,
			KeyString keyStringName)
	
	    {
		    if (debug)
		    {
				System.out.println("Loading class " + resourceName + " from jar " + jarName);
				System.out.println("Hashtable key " + keyStringName.getDataAsString());
		    }
	
		    // Any failure returns null and leaves the jar path in classList, so a later request
		    // tries again.
		    byte[] classBytes = null ;
	
		    try
		    {
	
			//
			// Jar is closed because at the end of its loading
			// into the 'classList' Hashtable. Reopen jar file only if
			// if a class from that jar needs to be loaded.
			//
	
			ZipFile jarFile = (ZipFile)jarFileList.get(jarName);
			if (jarFile == null) {
				jarFile = new ZipFile(jarName);
				jarFileList.put(jarName,jarFile);
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
	
			ZipEntry   entry = jarFile.getEntry(resourceName);
			// Read bytes...
			InputStream is = jarFile.getInputStream(entry);
				
			int entSize = (int) entry.getSize();
			    
			if (debug) {
				System.out.println("size of ZipEntry = " + entSize);
			}
			// getSize is -1 when the size is unknown, so the entry is read in 512-byte chunks
			// until end of stream.
			if ( entSize == -1 ) {
				// size is Unknown
	
		    	baos.reset();
				int count = 0;
				byte buf[] = new byte [512];
				
	            while ((count=is.read (buf)) != -1) {
					baos.write(buf, 0, count);
	            }
				classBytes = baos.toByteArray ();
				
			} else {
				// size is Known
				classBytes = new byte [entSize];
					
				int count = 0;
				int remainingCount = entSize;
				// read may return fewer bytes than asked, so the loop continues until the array is
				// full. At end of stream it stops, leaving the rest zero.
				while ( ( ((remainingCount) > 0 ) && ((count=is.read ( classBytes,(entSize - remainingCount),remainingCount  )) != -1  ) ) )
				{
					remainingCount -= count;
				} 						
			}
		
			//
			// Now that we have read the class blob, rebuild the class
			// list Hashtable elements to contain now a byte array,
			// unless the class is already defined
			//
			if (jarNameList.get(keyStringName) == null) {
				// The jar path is saved before classList's value is overwritten with bytes, and
				// only the first time.
				Object classInfo = classList.get(keyStringName);
				if (classInfo instanceof String) 
				jarNameList.put(keyStringName, classInfo);
			}
	
			if (!(classList.get(keyStringName) instanceof Class))
				classList.put (keyStringName, classBytes);
	
			//
			// Close entry stream.
			//
	
			is.close();
			
		    } catch( IOException e )
		    {
				System.out.println(e.toString());
				e.printStackTrace();
				// A failed read must not hand out a partly filled array.
				classBytes = null;
		    } catch (Exception ex)
		    {
			System.out.println(ex.toString());
		    }
	
		    if (debug)
		    {
				System.out.println(" done");
		    }
	
		    return classBytes;
	    }
    }
