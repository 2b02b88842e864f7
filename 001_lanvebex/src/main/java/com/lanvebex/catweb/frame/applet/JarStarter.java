package com.lanvebex.catweb.frame.applet;

    /**
     * The start class: runs the class named by -DMainClass from the jars of the class path's
     * directories, with the arguments of this main.
     */
    public final class JarStarter extends ClassicJarStarter {

	private JarStarter(String[] args) {
	    super(args) ;
	}

	public static void main(String[] args) {
	    // Registers the portalsystemresource handler, with which JarClassLoader.getResource
	    // makes the URLs of the loaded jars' entries.
	    String handlers = System.getProperty("java.protocol.handler.pkgs") ;
	    System.setProperty("java.protocol.handler.pkgs", (handlers == null ? "" : handlers + "|")
			       + "com.lanvebex.catweb.frame.applet") ;

	    JarStarter starter = new JarStarter(args) ;
	    starter.setMain(System.getProperty("MainClass")) ;
	    starter.run() ;
	}
    }
