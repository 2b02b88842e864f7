package com.lanvebex.v5jsystem.v5jsyloader;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Adds the CAA V5 jars and directories to the first URLClassLoader
 * of the class loader chain. <br>
 */

public class V5UrlClassLoader
{
    /**
     * Debug output is on only when the system property debugLoader equals "true", ignoring case.
     */
    private static final boolean _debug = ("true".equalsIgnoreCase(System
            .getProperty("debugLoader")));


    /**
     * Initialize the V5UrlClassLoader.
     * This variante takes no parameter, no CATInstallPath is examined.
     * <br>
     * @return true if the addURL method of the loader could be used
     */
    public static boolean initialize()
    {
        return (initialize(null));
    }

    /**
     * Initialize the V5UrlClassLoader. <br>
     * @param catInstallPath the CATInstallPath. May be null.
     * @return true if the addURL method of the loader could be used
     */
    public static boolean initialize(String catInstallPath)
    {
        boolean successfullyInitialized = true;
        if (_debug)
        {
            System.out.println("V5UrlClassLoader: Debug mode actived");
        }

        // dirsToExplore lists the directories whose jars get added. dirsToAdd lists the directories
        // themselves to be added as URLs, and it only ever receives CATInstallPath docs
        // directories.
        List dirsToExplore = new ArrayList();
        List dirsToAdd = new ArrayList();
        // Both maps key on bare jar or zip file names, not on paths, and only the presence of a
        // key matters.
        Map excludedJars = new HashMap();
        Map foundJars = new HashMap();

        // adding a JavaCOM basic default exclude list
        excludedJars.put("GW0Start.jar", Boolean.TRUE);
        excludedJars.put("PLBcorbaProxy.jar", Boolean.TRUE);
        excludedJars.put("PLBinitProxy.jar", Boolean.TRUE);
        excludedJars.put("PLNallnative.jar", Boolean.TRUE);

        /**
         * First, we are looking for paths and jars/dirs into CLASSPATH.
         */
        if (_debug) System.out.println("V5UrlClassLoader: examine CLASSPATH");
        String strClassPath = System.getProperty("java.class.path");
        StringTokenizer stcp = new StringTokenizer(strClassPath,
                File.pathSeparator);
        while (stcp.hasMoreTokens())
        {
            String currCp = stcp.nextToken();

            // On Windows, forward slashes are turned into backslashes so entries compare equal in
            // dirsToExplore.
            if (File.separatorChar == '\\')
                currCp = currCp.replace('/', '\\');

            if (_debug)
            {
                System.out.print("V5UrlClassLoader: current path ");
                System.out.println(currCp);
            }

            File f = new File(currCp);
            if (!f.exists())
            {
                StringBuffer sb = new StringBuffer("V5UrlClassLoader: ")
                        .append(currCp).append(" does not exist");
                System.out.println(sb.toString());
            }
            else if (!f.canRead())
            {
                StringBuffer sb = new StringBuffer("V5UrlClassLoader: ")
                        .append(currCp).append(" not readable");
                System.out.println(sb.toString());
            }
            else if (f.isDirectory())
            {
                // Class path directories are explored for jars but never added as URLs themselves,
                // since they are already on the class path.
                if (!dirsToExplore.contains(currCp))
                    dirsToExplore.add(currCp);
            }
            else
            {
                // jars
                String fn = currCp.replace('\\', '/');
                int ip;

                // Get rid of the path if it exists.
                if ((ip = fn.lastIndexOf('/')) != -1)
                {
                    fn = fn.substring(ip + 1);
                }

                // A jar already on the class path is marked excluded, so a same-named jar found in
                // an explored directory is not added a second time.
                if (fn.endsWith(".zip") || fn.endsWith(".jar"))
                {
                    if (excludedJars.get(fn) == null)
                    {
                        excludedJars.put(fn, Boolean.TRUE);
                    }
                }
            }
        }

        /**
         * Now, we are looking for paths and jars/dirs into CATInstallPath
         */
        if (catInstallPath != null)
        {
            if (_debug) System.out.println("V5UrlClassLoader: examine CATInstallPath");

            StringTokenizer stip = new StringTokenizer(catInstallPath,
                    File.pathSeparator);
            while (stip.hasMoreTokens())
            {
                String currCp = stip.nextToken();

                if (File.separatorChar == '\\')
                    currCp = currCp.replace('/', '\\');

                if (_debug)
                {
                    System.out
                            .print("V5UrlClassLoader: current concatenation path ");
                    System.out.println(currCp);
                }

                // 1. Add $CATInstallPath/docs/javaserver if not already in dirsToExplore. 
                String docsDir = new StringBuffer(currCp).append(
                        "/docs/javaserver".replace('/', File.separatorChar)).toString();
                // The three docs subdirectories are appended in this order. URLClassLoader
                // searches URLs in the order they are added, so javaserver takes precedence over
                // javacommon, which takes precedence over java.
                if (!dirsToExplore.contains(docsDir))
                {
                    File f = new File(docsDir);
                    if (f.exists() && f.canRead() && f.isDirectory())
                    {
                        if (_debug)
                        {
                            System.out.print("V5UrlClassLoader: add path ");
                            System.out.println(docsDir);
                        }
                        dirsToExplore.add(docsDir);
                        dirsToAdd.add(docsDir);
                    }
                }
                // 2. Add $CATInstallPath/docs/javacommon if not already in dirsToExplore.                 
                docsDir = new StringBuffer(currCp).append("/docs/javacommon".replace('/', File.separatorChar))
                        .toString();
                if (!dirsToExplore.contains(docsDir))
                {
                    File f = new File(docsDir);
                    if (f.exists() && f.canRead() && f.isDirectory())
                    {
                        if (_debug)
                        {
                            System.out.print("V5UrlClassLoader: add path ");
                            System.out.println(docsDir);
                        }
                        dirsToExplore.add(docsDir);                        
                        dirsToAdd.add(docsDir);
                    }
                }
                // 3. Add $CATInstallPath/docs/java if not already in dirsToExplore. 
                docsDir = new StringBuffer(currCp).append("/docs/java".replace('/', File.separatorChar)).toString();
                if (!dirsToExplore.contains(docsDir))
                {
                    File f = new File(docsDir);
                    if (f.exists() && f.canRead() && f.isDirectory())
                    {
                        if (_debug)
                        {
                            System.out.print("V5UrlClassLoader: add path ");
                            System.out.println(docsDir);
                        }
                        dirsToExplore.add(docsDir);                        
                        dirsToAdd.add(docsDir);
                    }
                }
            }
        }

        /**
         * Exploring paths for *_excludedJars.txt
         */
        if (_debug) System.out.println("V5UrlClassLoader: look for *_excludedJars.txt");

        // All exclusion lists are read before any jar is added, so a list found in a later
        // directory still excludes jars in earlier ones.
        for (int i = 0; i < dirsToExplore.size(); i++)
        {
            String path = (String) dirsToExplore.get(i);
            File f = new File(path);
            // Every entry was checked as an existing readable directory when it was added. list()
            // still returns null on an I/O error.
            String[] fileList = f.list();
            
            // directories holding only jars/zips are not added themselves
            boolean hasOtherFiles = false;
            
            for (int j = 0; j < fileList.length; j++)
            {
                if (fileList[j].endsWith("_excludedJars.txt"))
                {
                    java.io.FileReader theFile = null;
                    try
                    {
                        String jLine;
                        theFile = new java.io.FileReader(
                                new File(path, fileList[j]));
                        java.io.LineNumberReader lnr = new java.io.LineNumberReader(
                                theFile);
                        String jarName = null;

                        while ((jLine = lnr.readLine()) != null)
                        {
                            // Each trimmed line is taken as one excluded file name, and a blank
                            // line adds an empty name.
                            jarName = jLine.trim();
                            // add to list of jars to be excluded
                            excludedJars.put(jarName, Boolean.TRUE);
                        }
                    } catch (java.io.IOException ioe)
                    {
                        ioe.printStackTrace();
                    } finally
                    {
                        if (theFile != null)
                            try { theFile.close(); } catch (java.io.IOException ioe) {}
                    }
                }
                else if (!fileList[j].endsWith(".jar")
                         && !fileList[j].endsWith(".zip"))
                {
                    hasOtherFiles = true;
                }
            }
            
            // A directory holding nothing but jars, zips and exclusion lists (or nothing at all)
            // is not added as a URL, although its jars still are. For class path directories,
            // which are never in dirsToAdd, this remove changes nothing.
            if(hasOtherFiles == false)
            {
                dirsToAdd.remove(path);
            }
        }

        if (_debug)
          for (Iterator iter = excludedJars.keySet().iterator(); iter.hasNext(); )
          {
              System.out.print("V5UrlClassLoader: exclude ");
              System.out.println(iter.next());
          }
        
        /**
         * Get the "system" loader
         */
        // Starts from the loader of this class and walks up to the first URLClassLoader. The
        // result is null if the chain ends at the bootstrap loader without one.
        ClassLoader systemLoader = V5UrlClassLoader.class.getClassLoader();
        while (systemLoader != null && !(systemLoader instanceof URLClassLoader))
            systemLoader = systemLoader.getParent();


        /**
         * Localize the method to be invoked. We are looking for
         * addURL(URL) method, searched from the systemLoader class up to
         * the Object class. If we do not find the method, we can do
         * nothing about it and initialization fails.
         */
        Method addUrlMethod = null;
        if (systemLoader != null)
        {
            Class trySystemClass = systemLoader.getClass();

            // getDeclaredMethod sees only methods declared by that exact class, so the search
            // climbs superclasses until addURL(URL) is found, as URLClassLoader declares it.
            while (trySystemClass != null)
            {
                try
                {
                    Class arguments[] = { URL.class };
                    addUrlMethod = trySystemClass.getDeclaredMethod("addURL",arguments);
                    
                    break;
                } catch (NoSuchMethodException nsme)
                {
                    trySystemClass = trySystemClass.getSuperclass();
                }
            }
        }

        /**
         * Now we are going to fill the classpath. If
         * addUrlMethod is null, we do nothing and
         * report the failure.
         */
        if (systemLoader != null && addUrlMethod != null)
        {
            // building additionalclasspath                        
            boolean previousAccess = addUrlMethod.isAccessible();
            // addURL is protected in URLClassLoader, so access is forced for the calls below and
            // the previous setting is restored afterwards.
            if(previousAccess == false)
                addUrlMethod.setAccessible(true);

            for (int i = 0; i < dirsToAdd.size(); ++i)
            {
                String nodePath = (String) dirsToAdd.get(i);
                // Makes a file URL path, so C:\inst\docs\java becomes /C:/inst/docs/java/. The
                // trailing slash makes URLClassLoader treat the URL as a directory rather than a
                // jar.
                if (File.separatorChar != '/')
                    nodePath = nodePath.replace(File.separatorChar, '/');
                if (!nodePath.startsWith("/"))
                    nodePath = new StringBuffer().append('/').append(nodePath)
                            .toString();
                if (!nodePath.endsWith("/"))
                    nodePath = new StringBuffer().append(nodePath).append('/')
                            .toString();

                if (_debug) System.out.println(new StringBuffer("V5UrlClassLoader: add ").append(nodePath).append(" to classpath").toString());

                // A failed add is printed and the remaining paths are still processed.
                try
                {
                    URL url = new URL("file", "", nodePath);
                    addUrlMethod.invoke(systemLoader, url);
                } catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                } catch (java.net.MalformedURLException e)
                {
                    e.printStackTrace();
                } catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                } catch (InvocationTargetException e)
                {
                    e.printStackTrace();
                }
            }

            //          Now, exploring current nodes
            for (int i = 0; i < dirsToExplore.size(); i++)
            {
                String path = (String) dirsToExplore.get(i);
                File f = new File(path);
                String[] fileList = f.list();

                for (int j = 0; j < fileList.length; j++)
                {
                    if (fileList[j].endsWith(".jar")
                        || fileList[j].endsWith(".zip"))
                    {
                        // The first explored directory holding a given jar name wins. Same-named
                        // jars in later directories, and excluded names, are skipped.
                        if (foundJars.get(fileList[j]) == null
                            && excludedJars.get(fileList[j]) == null)
                        {
                            String nodePath = new StringBuffer(path).append(
                                    File.separatorChar).append(fileList[j])
                                    .toString();

                            if (File.separatorChar != '/')
                                nodePath = nodePath.replace(File.separatorChar,
                                                            '/');

                            // Jar URLs get a leading slash but no trailing one, so the loader
                            // opens them as archives.
                            if (!nodePath.startsWith("/"))
                            {
                                nodePath = new StringBuffer().append("/")
                                        .append(nodePath).toString();
                            }

                            if (_debug) System.out.println(new StringBuffer("V5UrlClassLoader: add ").append(nodePath).append(" to classpath").toString());

                            try
                            {
                                URL url = new URL("file", "", nodePath);
                                addUrlMethod.invoke(systemLoader, url);
                            } catch (IllegalArgumentException e)
                            {
                                e.printStackTrace();
                            } catch (java.net.MalformedURLException e)
                            {
                                e.printStackTrace();
                            } catch (IllegalAccessException e)
                            {
                                e.printStackTrace();
                            } catch (InvocationTargetException e)
                            {
                                e.printStackTrace();
                            }

                            // The name is recorded even when the add above failed, so no later
                            // copy of it is tried.
                            foundJars.put(fileList[j], Boolean.TRUE);
                        }
                    }
                }
            }   
            // Restores the accessibility found before, but only if this method changed it.
            if(previousAccess == false)
                addUrlMethod.setAccessible(false);
        }
        else
            successfullyInitialized = false;

        if (_debug) System.out.println("V5UrlClassLoader: finished");

        // False means no URLClassLoader or no addURL was found and nothing was added, although the
        // exclusion lists were still read.
        return (successfullyInitialized);
    }
}
