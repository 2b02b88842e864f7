package com.lanvebex.v5jsystem.v5jsyloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

    /**
     * Reads and writes the ClassLoaderIndex file of V5JarClassLoader, in plain text: the class
     * path on the first line, then one line per entry, its name, a tab and its jar's path.
     */
    public final class IndexParser
    {
	/**
	 * ODT mode (-DignoreClassPath=true): an index written for another class path is still used.
	 */
	public static boolean s_ODTMode = false;

	/**
	 * @return the index kept in file, or null when there is none, or when it was written for
	 *         another class path outside ODT mode.
	 */
	public static Hashtable read(String file, String classPath) {
	    try {
		BufferedReader in = new BufferedReader(new FileReader(file)) ;
		try {
		    if (!classPath.equals(in.readLine()) && !s_ODTMode)
			return null ;
		    Hashtable index = new Hashtable(10000, 0.25F) ;
		    for (String ln = in.readLine(); ln != null; ln = in.readLine()) {
			int tab = ln.indexOf('\t') ;
			index.put(new KeyString(ln.substring(0, tab)), ln.substring(tab + 1)) ;
		    }
		    return index ;
		} finally {
		    in.close() ;
		}
	    } catch (IOException e) {
		return null ;
	    }
	}

	/**
	 * Writes the index to a temporary file that then replaces file, so that a JVM ending during
	 * the write leaves no partial index.
	 */
	public static void write(String file, String classPath, Hashtable index) {
	    File partial = new File(file + ".tmp") ;
	    try {
		PrintWriter out = new PrintWriter(new FileWriter(partial)) ;
		out.println(classPath) ;
		for (Enumeration keys = index.keys(); keys.hasMoreElements(); ) {
		    Object key = keys.nextElement() ;
		    out.println(key + "\t" + index.get(key)) ;
		}
		out.close() ;
		if (!partial.renameTo(new File(file)))
		    throw new IOException("cannot write " + file) ;
	    } catch (IOException e) {
		e.printStackTrace() ;
	    }
	}
    }
