/*
 * Lists a jar's file entries in a shared table, claiming each name not yet owned and recording its
 * size. The first getData for a listed name reads the whole jar in one pass into memory. After
 * that, getData hands out each entry's bytes and by default forgets them.
 */
package com.lanvebex.catweb.frame.applet;

import com.lanvebex.v5jsystem.v5jsyloader.KeyString;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public final class JarUnpackager {
    
    protected static boolean debug = false;

    private Hashtable jarContent = new Hashtable();      
    private Hashtable sizeList = new Hashtable();
    private boolean jarLoaded = false;
    private String filename;

    public JarUnpackager (String filename,Hashtable dataOwner) {//dataOwner must be a Hashtable
	this.filename = filename;

	try {
	    ZipFile jarFile 	= new ZipFile(filename);
	    Enumeration entries = jarFile.entries();
	    while (entries.hasMoreElements()) {
		ZipEntry entry = (ZipEntry)entries.nextElement();
		if(entry.isDirectory())
		    continue;
		    
		KeyString keyStringName = new KeyString(entry.getName());
		// The first jar to list a name keeps it, and later jars with the same name neither own it
		// nor record its size.
		if(dataOwner.get(keyStringName) == null){
		    sizeList.put(keyStringName,new Integer((int)entry.getSize()));
		    dataOwner.put(keyStringName,this);
		}
	    }
	    jarFile.close();
		  
	} catch (Exception ex) {
	    System.out.println(ex.toString());
	}
    }

    private void loadJar() {
	
	if(!debug)
	    System.out.print("loading jar "+filename);

	ZipInputStream zis = null;
	try {
	    BufferedInputStream  bis = new BufferedInputStream(new FileInputStream(filename),16464);
	    zis = new ZipInputStream(bis);

	    ZipEntry entry = zis.getNextEntry();
	    while( entry != null ) {
		if(entry.isDirectory()){
		    entry = zis.getNextEntry();
		    continue;
		}

		String curEntry = entry.getName();

		/* do not load meta-data */
		if(curEntry.toLowerCase().endsWith("manifest.mf")) {
		    entry = zis.getNextEntry();
		    continue;
		}

		KeyString keyStringName = new KeyString(curEntry);
		int entrySize = (int)entry.getSize();
		// A streamed entry can report -1 until it has been read, so the size recorded from the jar
		// directory is used instead. An entry whose name this instance does not own has no
		// recorded size and is skipped.
		if(entrySize == -1){
		    Integer listedSize = (Integer)sizeList.get(keyStringName);
		    if(listedSize == null){
			entry = zis.getNextEntry();
			continue;
		    }
		    entrySize = listedSize.intValue();
		}
		
		byte classBytes[] = new byte [entrySize]; // size is Known

		int count = 0;
		int remainingCount = entrySize;
		// Keeps reading until the array is full or the stream ends. An entry of size 0 reads 0
		// bytes, leaving remainingCount at 0, and breaks at once.
		while ((count = zis.read(classBytes,(entrySize - remainingCount),remainingCount)) != -1)
		    if((remainingCount -= count) <= 0 )
			break;

		jarContent.put (keyStringName,classBytes);
		entry = zis.getNextEntry();
	    }
	    zis.close();
	    
	} catch(Exception ex) {
	    System.out.println(ex.toString());
	    // A damaged jar throws before the close above.
	    try { if (zis != null) zis.close(); } catch (Exception e) {}
	}

	// Set even after a failed read, so later calls never retry and return null for entries not
	// stored.
	jarLoaded = true;
	
	if(!debug) 
	    System.out.println(" done");	  

	sizeList = null;
    }
    
    public byte[] getData(KeyString classFileNameHashtableKey) {
	return getData(classFileNameHashtableKey,true);
    }
    
    /**
     * With retreaved true the bytes are removed once returned, so asking again for the same key
     * gives null.
     */
    public byte[] getData(KeyString classFileNameHashtableKey,boolean retreaved){
	if(!jarLoaded){
	    // A name this instance does not own returns null without reading the jar.
	    if(sizeList.get(classFileNameHashtableKey) == null) return null;

	    if (debug) {
		System.out.println("**************************************");
		System.out.println("Loading jar " + filename);
		System.out.println("Data extracted " + classFileNameHashtableKey.getDataAsString());
		System.out.println("**************************************");
	    }

	    loadJar();
	}
	
	byte[] bytes = (byte[])jarContent.get(classFileNameHashtableKey);
	if(retreaved) jarContent.remove(classFileNameHashtableKey);
	return bytes;
    }
}
