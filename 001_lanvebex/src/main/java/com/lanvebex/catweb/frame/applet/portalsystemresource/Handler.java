package com.lanvebex.catweb.frame.applet.portalsystemresource;

import com.lanvebex.catweb.frame.applet.JarClassLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

    /**
     * Handler of the portalsystemresource://JAR/<name> URLs that JarClassLoader.getResource makes
     * for the entries of its jars; JarStarter registers it through java.protocol.handler.pkgs.
     */
    public final class Handler extends URLStreamHandler {

	protected URLConnection openConnection(URL u) {
	    return new URLConnection(u) {
		public void connect() {
		    connected = true ;
		}

		public InputStream getInputStream() throws IOException {
		    // The path less its leading '/' is the entry name.
		    InputStream is = JarClassLoader.getJarClassLoader().getResourceAsStream(url.getPath().substring(1)) ;
		    if (is == null)
			throw new FileNotFoundException(url.toString()) ;
		    return is ;
		}
	    } ;
	}
    }
