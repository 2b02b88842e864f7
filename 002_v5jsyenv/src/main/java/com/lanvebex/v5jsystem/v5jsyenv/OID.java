/*
 * Fills a caller's byte array through native code loaded when the class initializes.
 */
package com.lanvebex.v5jsystem.v5jsyenv;

public abstract class OID {
	public synchronized native static void getOID(byte[] _oid);
	static {
			try{
				System.loadLibrary("V5JsyEnvCpp");
			}
			catch (UnsatisfiedLinkError e){
				e.printStackTrace();
			 }
	}
}
