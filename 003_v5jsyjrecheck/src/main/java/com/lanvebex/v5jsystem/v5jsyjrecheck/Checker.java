package com.lanvebex.v5jsystem.v5jsyjrecheck;

/**
 * Class providing facilities for checking supported Java Runtime Environment.
 * <ul>
 * <li>isSupported methods: predicate testing whether or not the Java Runtime
 * Environment used by this JVM is supported.</li>
 * <li>getNLSMessageKey: Returns the NLS message key matching this JVM status,
 * this is a String made of "JavaERR_00" followed by the decimal two-digit
 * number identifying the cause of invalid runtime, or "00" if none.</li>
 * <li>tracing control method: tells whether messages about error handling should
 * be traced or not</li>
 * <li>getMessage: the message describing the current status of the checked
 * JRE</li>
 * <li>main: entry point for application using this class, it optionally outputs
 * some message to tell whether the current JRE is supported or not and exits
 * JVM</li>
 * </ul>
 * All messages returned and traced are only in US English.
 *
 */
public class Checker {

	/**
	 * Default constructor
	 */
	public Checker() {
	}

	/**
	 * Does the JRE running this JVM is supported, using the current system
	 * properties for the operating system, Java vendor, Java version and
	 * Java Runtime architecture.
	 * 
	 * @param bitMode is 32[bit] Java Runtime 32-bit or 64[bit] Java Runtime 64-bit required by the application
	 * @return whether or not the JRE running this JVM is supported
	 */
	public static boolean isSupported(String bitMode)
	{
        // Properties are read at call time and passed on unchanged; arch and bitMode are later
        // compared as plain strings against "32" and "64".
        return isSupported(System.getProperty("os.name"),
                System.getProperty("java.vendor"),
                System.getProperty("java.version"),
                System.getProperty("sun.arch.data.model"),
                bitMode);
	}

	/**
	 * Does the JRE running this JVM is supported. The implemented policy is the
	 * following:
	 * <ul>
	 * <li>On Windows: Sun JRE 1.5.0 Update 5 or higher update is the only supported JRE
	 * and required Java Runtime shall be 32-bit Java Runtime for 32-bit
	 * applications and 64-bit Java Runtime for 64-bit applications.</li>
	 * 
	 * <li>On AIX: IBM JRE 1.5.0 for AIX is the only supported JRE
	 * and required Java Runtime shall be 32-bit Java Runtime for 32-bit
	 * applications and 64-bit Java Runtime for 64-bit applications.</li>
	 * 
	 * <li>On Solaris: Sun JRE 1.5.0_05 or higher update
	 * is the only supported JRE and required Java Runtime shall be 32-bit Java Runtime
	 * for 32-bit applications. 64-bit version is not allowed.</li>
	 * 
	 * <li>On HP-UX: HP-UX JRE 1.5.0.01 or higher update is the only supported
	 * JRE and required Java Runtime shall be 32-bit Java Runtime for 32-bit
	 * applications. 64-bit version is not allowed.</li>
	 * 
	 * <li>On SGI Irix: JRE 1.4.1_06 from SGI or higher update is the only recommended
	 * JRE and required Java Runtime shall be 32-bit Java Runtime for 32-bit
	 * applications. 64-bit version is not allowed.</li>
	 * </ul>
	 * 
	 * @param osName is the operating system where to run application
	 * @param vendor actual Java vendor requested
	 * @param version actual Java version requested
     * @param arch is 32[bit] Java Runtime 32-bit or 64[bit] Java Runtime 64-bit used
	 * @param bitMode  is 32[bit] Java Runtime 32-bit or 64[bit] Java Runtime 64-bit required by the application
	 *
	 * @return whether or not the JRE running this JVM is supported
	 */
	public static boolean isSupported(String osName, String vendor, String version, String arch, String bitMode)
	{
		// Starts true, and each failing branch sets it false. The checks are chained with else-if
		// (OS, then vendor, then version, then update, then bit mode), so at most one failure is
		// recorded per call.
		boolean subsetSupported = true;
		try 
		{
			// reset actual message and error code
			_msg.setLength(0);
			_code = 0;
			
            // The header always lists the five inputs first, so getMessage begins with them
            // whether or not the check passes. Any failure text is appended after the trailing
            // newline.
            _msg.append("Operating System: ");
            _msg.append(osName);
            _msg.append("\nJava Vendor     : ");
            _msg.append(vendor);
            _msg.append("\nJava Version    : ");
            _msg.append(version);
            _msg.append("\nArchictecture   : ");
            _msg.append(arch);
            _msg.append("\nBit Mode        : ");
            _msg.append(bitMode);
            // Windows is matched by name prefix and every other platform by exact name; any other
            // OS name ends in ERR_OS (19).
            _msg.append('\n');

            // check requirements on Windows platform
			if (osName.startsWith("Windows"))
			{
				// check Sun vendor string
				if (!vendor.equals("Sun Microsystems Inc."))
				{
			        _msg.append("Error: unsupported Java vendor: ");
		            _msg.append(vendor);
		            _msg.append(" \"Sun Microsystems Inc.\" expected instead.");
					_code = ERR_WIN_VENDOR;
			 		subsetSupported = false;
				}
		 		// check Sun Java version
		 		else if (version.startsWith(SUNJREV5R17))
		 		{
	 				// retrieve update
	 				String update = version.substring(SUNJREV5R17.length());
	 				// The -1 is never read: it is replaced by parseInt, or the catch block reports
	 				// the raw update string instead.
	 				int u = -1;
					try 
					{
						// The prefix "1.5.0_" is stripped first. "1.5.0_05" leaves "05", which
						// parses to 5 and passes; "1.5.0_04" gives 4 and fails with 22.
						// "1.5.0_05-b05" or "1.5.0_" throws and also ends with 22.
						u = Integer.parseInt(update);
						// check update is requested update
						if (u < SUNJREV5R17UPDATE)
						{
					 		subsetSupported = false;
							_msg.append("Unsupported Java update ");
							_msg.append(u);
							_msg.append(": expected Sun JRE Update ");
		                    _msg.append(SUNJREV5R17UPDATE);
		                    _msg.append(" or higher.");
							_code = ERR_WIN_UPDATE;
						}
						// check use of 32-bit Java Runtime
						else if (bitMode.equals(BITMODE32)) {
							// 32-bit Java Runtime is required
							if (!arch.equals(BITMODE32)) {
					 		// Reached only when the update is at least 5. A bitMode other than
					 		// exactly "32" or "64" matches neither branch, so arch is never
					 		// compared and the check passes.
					 		_msg.append("Cannot use 64-bit Java Runtime with 32-bit applications, "
					 		        + "32-bit Sun JRE 5 Update ");
		                    _msg.append(SUNJREV5R17UPDATE);
		                    _msg.append(" or higher update expected.");
                            _code = ERR_WIN_TYPE32;
							subsetSupported = false;
							}
						}
						// check use of 64-bit Java Runtime
						else if (bitMode.equals(BITMODE64))
						{
							// 64-bit Java Runtime is required
							if (!arch.equals(BITMODE64))
								{
						 		_msg.append("Cannot use 32-bit Java Runtime with 64-bit applications, "
						 		        + "64-bit Sun JRE 5 Update ");
			                    _msg.append(SUNJREV5R17UPDATE);
			                    _msg.append(" or higher update expected.");
			                    _code = ERR_WIN_TYPE64;
								subsetSupported = false;
								}
						}
					}
					catch (NumberFormatException nfe) 
					{
						// update is not an integer
				 		subsetSupported = false;
						_msg.append("Unsupported Java update ");
						_msg.append(update);
						_msg.append(": expected Sun JRE 5 Update ");
	                    _msg.append(SUNJREV5R17UPDATE);
	                    _msg.append(" or higher.");
						_code = ERR_WIN_UPDATE;				 		
					}
		 		}
		 		else
		 		{
			 		subsetSupported = false;
		 		    _msg.append("Unsupported Java version ");
		            _msg.append(version);
		            _msg.append(": expected Sun JRE Update ");
		            _msg.append(SUNJREV5R17UPDATE);
		            _msg.append(" or higher.");
					_code = ERR_WIN_VERSION;
		 		}
			}
		 	// check required JRE vendor on AIX platform
			else if (osName.equals("AIX"))
			{
				// check IBM vendor string
				if (!vendor.equals("IBM Corporation"))
				{
		                _msg.append("Error: unsupported Java vendor: ");
		                _msg.append(vendor);
		                _msg.append(" \"IBM Corporation\" expected instead.");
					_code = ERR_AIX_VENDOR;
			 		subsetSupported = false;
				}
	 			// check IBM JRE version
		 		else if (version.equals(AIXJREV5R17))
		 			{
		 				// check use of 32-bit Java Runtime
		 				if (bitMode.equals(BITMODE32)) {
		 					// 32-bit Java Runtime is required
		 					if (!arch.equals(BITMODE32)) {
		 						// Reached only when version equals "1.5.0" exactly. No update
		 						// suffix is parsed on AIX, so any longer version string gets
		 						// ERR_AIX_VERSION (31).
		 						_msg.append("Cannot use 64-bit Java Runtime with 32-bit applications, 32-bit IBM JRE 5.0.x for AIX expected.");
		 						_code = ERR_AIX_TYPE32;
		 						subsetSupported = false;
		 					}
		 				}
		 				// check use of 64-bit Java Runtime
		 				else if (bitMode.equals(BITMODE64))
		 				{
		 					// 64-bit Java Runtime is required
		 					if (!arch.equals(BITMODE64))
		 						{
		 							_msg.append("Cannot use 32-bit Java Runtime with 64-bit applications, 32-bit IBM JRE 5.0.x for AIX expected.");
		 							_code = ERR_AIX_TYPE64;
		 							subsetSupported = false;
		 						}
		 				}
		 			} // if (version.equals(AIXJREV5R17))
			 		else
			 		{
				 		subsetSupported = false;
					    _msg.append("Unsupported Java version ");
					    _msg.append(version);
					    _msg.append(": expected IBM JRE 5.0 or higher update.");
						_code = ERR_AIX_VERSION;
			 		}
			} // else if (osName.equals("AIX"))
		 	// check required JRE vendor on Sun Solaris platform
			else if ((osName.equals("SunOS")) || (osName.equals("Solaris")))
			{
				// check Sun vendor string
				if (!vendor.equals("Sun Microsystems Inc."))
				{
					        _msg.append("Error: unsupported Java vendor: ");
					        _msg.append(vendor);
					        _msg.append(" \"Sun Microsystems Inc.\" expected instead.");
					_code = ERR_SUN_VENDOR;
			 		subsetSupported = false;
				}
		 		// check Sun Java version
		 		else if (version.startsWith(SUNJREV5R17))
		 		{
	 				// retrieve update
	 				String update = version.substring(SUNJREV5R17.length());
	 				int u = -1;
					try 
					{
						u = Integer.parseInt(update);
						// check update is requested update
						if (u < SUNJREV5R17UPDATE)
						{
				 		subsetSupported = false;
					 		_msg.append("Unsupported Java update ");
					 		_msg.append(u);
					 		_msg.append(": expected Sun JRE 5 Update ");
				            _msg.append(SUNJREV5R17UPDATE);
				            _msg.append(" or higher.");
							_code = ERR_SUN_UPDATE;
						}
						// check use of 32-bit Java Runtime
						else if (bitMode.equals(BITMODE32)) {
							// 32-bit Java Runtime is required
							if (!arch.equals(BITMODE32)) {
			 				_msg.append("Cannot use 64-bit Java Runtime with 32-bit applications, 32-bit Sun JRE 5 Update ");
		                    _msg.append(SUNJREV5R17UPDATE);
		                    _msg.append(" or higher update expected.");
							_code = ERR_SUN_TYPE32;
							subsetSupported = false;
							}
						}
						// check use of 64-bit Java Runtime
						else if (bitMode.equals(BITMODE64))
						{
							// 64-bit Java Runtime is required (not supported)
							_msg.append("64-bit Java not supported in this release");
							// On Solaris a "64" bitMode fails whatever arch reports; arch is not
							// read in this branch.
							_code = ERR_SUN_TYPE64;
							subsetSupported = false;
						}
					}
					catch (NumberFormatException nfe) 
					{
						// update is not an integer
				 		subsetSupported = false;
						_msg.append("Unsupported Java update ");
						_msg.append(update);
						_msg.append(": expected Sun JRE 5 Update ");
	                    _msg.append(SUNJREV5R17UPDATE);
	                    _msg.append(" or higher.");
						_code = ERR_SUN_UPDATE;				 		
					}
		 		}
		 		else
		 		{
			 		subsetSupported = false;
		            _msg.append("Unsupported Java version ");
		            _msg.append(version);
		            _msg.append(": expected Sun JRE 5 Update ");
		            _msg.append(SUNJREV5R17UPDATE);
		            _msg.append(" or higher.");
					_code = ERR_SUN_VERSION;
		 		}
			}
			// check required JRE vendor on HP-UX platform
			else if (osName.equals("HP-UX"))
			{
				// check HP vendor string
				if ((!vendor.equals("Hewlett-Packard Co.")) && (!vendor.equals("Hewlett Packard Co.")))
				{
			                // Both vendor spellings are accepted, but the message names only the
			                // hyphenated one.
			                _msg.append("Error: unsupported Java vendor: ");
			                _msg.append(vendor);
			                _msg.append(" \"Hewlett-Packard Co.\" expected instead.");
					_code = ERR_HP_VENDOR;
			 		subsetSupported = false;
				}
		 		// check HP Java version
		 		else if (version.startsWith(HPJREV5R17))
		 		{
	 				// retrieve update
	 				String update = version.substring(HPJREV5R17.length());
	 				int u = -1;
					try 
					{
						u = Integer.parseInt(update);
						// check update is requested update
						if (u < HPJREV5R17UPDATE)
						{
					 		subsetSupported = false;
							_msg.append("Unsupported Java update ");
							_msg.append(u);
							_msg.append(": expected HP-UX JRE 5 Update ");
		                    _msg.append(HPJREV5R17UPDATE);
		                    _msg.append(" or higher.");
							_code = ERR_HP_UPDATE;
						}
						// check use of 32-bit Java Runtime
						else if (bitMode.equals(BITMODE32)) {
							// 32-bit Java Runtime is required
							if (!arch.equals(BITMODE32)) {
					 		_msg.append("Cannot use 64-bit Java Runtime with 32-bit applications, "
								+ "32-bit JRE 5.0.01 for HP-UX or higher fix level expected.");
		                    _code = ERR_HP_TYPE32;
							subsetSupported = false;
							}
						}
						// check use of 64-bit Java Runtime
						else if (bitMode.equals(BITMODE64))
						{
							// 64-bit Java Runtime is required (not supported)
							_msg.append("64-bit Java not supported on HP/UX in this release");
							_code = ERR_HP_TYPE64;
							subsetSupported = false;
						}
					}
					catch (NumberFormatException nfe) 
					{
						// update is not an integer
				 		subsetSupported = false;
						_msg.append("Unsupported Java update ");
						_msg.append(update);
						_msg.append(": expected HP-UX JRE 5 Update ");
	                    _msg.append(HPJREV5R17UPDATE);
	                    _msg.append(" or higher.");
						_code = ERR_HP_UPDATE;				 		
					}
		 		}
		 		else
		 		{
			 		subsetSupported = false;
		           _msg.append("Unsupported Java version ");
		           _msg.append(version);
		           _msg.append(": expected HP-UX JRE 5 Update ");
		           _msg.append(HPJREV5R17UPDATE);
		           _msg.append(" or higher.");
					_code = ERR_HP_VERSION;
		 		}
			}
		 	// check required JRE vendor on Silicon Graphics Irix platform
			else if (osName.equals("Irix"))
			{
				// check vendor string
				if (!vendor.equals("Silicon Graphics Inc."))
				{
		                _msg.append("Error: unsupported Java vendor: ");
		                _msg.append(vendor);
		                _msg.append(" \"Silicon Graphics Inc.\" expected instead.");
					_code = ERR_SGI_VENDOR;
			 		subsetSupported = false;
				}
		 		// check SGI JRE version
		 		else if (version.startsWith(SGIJREV5R17))
		 		{
	 				// retrieve update
	 				String update = version.substring(SGIJREV5R17.length());
	 				int u = -1;
					try 
					{
						// "1.4.1_06" leaves "06", which parses to 6 and passes; "1.4.1_05" fails
						// with 62.
						u = Integer.parseInt(update);
						// check update is requested update
						if (u < SGIJREV5R17UPDATE)
						{
				 		subsetSupported = false;
					                _msg.append("Unsupported Java update ");
					                _msg.append(u);
					                _msg.append(": expected SGI IRIX JRE 1.4.1_06 ");
				                _msg.append(SGIJREV5R17UPDATE);
				                _msg.append(" or higher update.");
							_code = ERR_SGI_UPDATE;
						}
						// check use of 32-bit Java Runtime
						else if (bitMode.equals(BITMODE32)) {
							// 32-bit Java Runtime is required
							if (!arch.equals(BITMODE32)) {
					                _msg.append("Cannot use 64-bit Java Runtime with 32-bit applications, 32-bit JRE 1.4.1_06 for SGI IRIX "
					                        + "or higher update expected.");
		                    _code = ERR_SGI_TYPE32;
							subsetSupported = false;
							}
						}
						// check use of 64-bit Java Runtime
						else if (bitMode.equals(BITMODE64))
						{
							// 64-bit Java Runtime is required (not supported)
							_msg.append("64-bit Java not supported on IRIX in this release");
							_code = ERR_SGI_TYPE64;
							subsetSupported = false;
						}
					}
					catch (NumberFormatException nfe) 
					{
						// update is not an integer
				 		subsetSupported = false;
					 		_msg.append("Unsupported Java update ");
					 		_msg.append(update);
					 		_msg.append(": expected SGI IRIX JRE 1.4.1_06 or higher update.");
						_code = ERR_SGI_UPDATE;				 		
					}
		 		}
		 		else
		 		{
			 		subsetSupported = false;
		            _msg.append("Unsupported Java version ");
		            _msg.append(version);
		            _msg.append(": expected SGI IRIX JRE 1.4.1_06 or higher update.");
					_code = ERR_SGI_VERSION;
		 		}
			}
			// operating system not supported
			else
			{
		            _msg.append("Error: unknown operating system: ");
		            _msg.append(osName);
				_code = ERR_OS;
		 		subsetSupported = false;
			}
		} // try
		catch (Throwable t)
		{
		 	// get the stack trace of caught throwable and continue
		 	t.printStackTrace();
		 	subsetSupported = false;
		} // catch (Throwable t)
	 	// _msg and _code now describe the first check that failed, or only the input header if
	 	// none failed.
	 	return subsetSupported;
	}

	/**
	 * Returns the NLS message key matching the cause of invalid runtime if any.
	 * This is a String made of "JavaERR_00" followed by the decimal two-digit
	 * error number.
	 * 
	 * @return the NLS message key, "JavaERR_0000" if no error occured
	 */
	public static String getNLSMessageKey()
	{
		// Example keys: _code 22 gives "JavaERR_0022", and _code 0 gives "JavaERR_0000".
		StringBuffer key = new StringBuffer("JavaERR_00");
		// nn is two-digit number
		if (_code < 10)
		{
			// All defined error codes are two digits (19 to 64), so only 0 takes this padding
			// path.
			key.append('0');
		}
		key.append(_code);
		return key.toString();
	}
 
	/**
	 * Returns the message describing the current status of the checked JRE, 
	 * it lists the JRE details followed by a message about the testing
	 * failure if any.
	 * The message is in English.
     * @return the status message about current check operation
     */
    public static String getMessage() {
         // Reflects only the latest isSupported call, since the buffer is cleared at the start of
         // each call. It is empty before any call.
         return _msg.toString();
    }
	/**
	 * Sets tracing mode enabled or not.
	 * When enabled, JRE details and the description about its status are sent 
	 * to standard output in English.
	 * 
	 * @param trace whether or not the messages should be traced
	 */
	public static void setTracing(boolean trace)
	{
	 	_trace = trace;
	}
	/**
	 * Called by JVM to get application to run.
	 *  - computes and sets exit code depending on supported status,
	 *  - optionally outputs details about JRE and it status,
	 *  - exits this JVM with the computed return code.
	 * 
	 * @param args the command line arguments
	 */
	public static void main(String[] args)
	{
		// 0 means supported; this value becomes the process exit status.
		int returnCheck = 0;
		boolean help = false;
		String bitModeTestedValue = BITMODE32;

		for (int i = 0; i < args.length; i++)
		{
			// Unrecognised arguments are ignored. "64" anywhere on the line selects 64-bit; "32"
			// is not matched, but it is already the default.
			if (args[i].equals("-v"))
			{
			 	setTracing(true);
			}
			else if (args[i].equals("-h"))
			{
				help = true;
			}
			else if (args[i].equals(BITMODE64))
			{
				bitModeTestedValue = BITMODE64;
			}
		} // for

		// -h prints usage but does not stop the program; the check and exit still follow.
		if (help)
			usage();

		if (!isSupported(bitModeTestedValue))
		{
			// The exit status is the error code itself, for example 22 for a Windows update older
			// than 5.
			returnCheck = _code;
			if (returnCheck == 0) // if _code is not yet positioned
			{
		 		// 10 lies outside the defined codes, so a failure with no recorded code still
		 		// exits non-zero.
		 		returnCheck = 10;
			} // if (returnCheck == 0)
		}

		// check to trace or not messages
		if (_trace)
		{
			// Printed only when tracing is on, through -v or setTracing(true).
			System.out.println(_msg);
	 		System.out.print("return code=");
	 		System.out.println(returnCheck);
		} // if (_trace)
		// exit application with computed code
		System.exit(returnCheck);
	}

	/**
	 * Prints program usage.
	 */
	private static void usage()
	{
		System.out.println("Usage: [-v]");
		System.out.println("Checks whether or not the Java runtime used in order to run this Java");
		System.out.println("application is supported in current V5 release. The return code is 0");
		System.out.println("if it is supported, otherwise it return a non-zero code and details");
		System.out.println("are printed on the standard output of this application.");
		System.out.println("-v: Verbose mode, displays OS, Java vendor and Java version");
	}

	/**
	 * Read only by main; setting it has no effect on isSupported itself.
	 */
	private static boolean _trace = false;

	/**
	 * A single static buffer: every isSupported call clears and rewrites it, so getMessage shares
	 * its state across all callers.
	 */
	private static final StringBuffer _msg = new StringBuffer();

	/**
	 * Cleared at the start of isSupported and assigned only in failing branches.
	 * getNLSMessageKey and main read it after a check.
	 */
	private static int _code = 0;

	/**
	 * The prefixes include their trailing separator, so substring leaves only the update digits
	 * for parseInt.
	 */
	private static final String SUNJREV5R17 = "1.5.0_";
	private static final int SUNJREV5R17UPDATE = 5;
	/**
	 * Used for an exact equals match, unlike the other prefix constants.
	 */
	private static final String AIXJREV5R17 = "1.5.0";
	private static final String HPJREV5R17 = "1.5.0.";
	private static final int HPJREV5R17UPDATE = 1;
	private static final String SGIJREV5R17 = "1.4.1_";
	private static final int SGIJREV5R17UPDATE = 6;

    /**
     * Codes are grouped by tens per platform: last digit 0 is vendor, 1 version, 2 update, 3 a
     * 32-bit mismatch, 4 a 64-bit mismatch. AIX has no 2, since it has no update check.
     */
    private static final int ERR_OS = 19;

    private static final int ERR_WIN_VENDOR = 20;
    private static final int ERR_WIN_VERSION = 21;
    private static final int ERR_WIN_UPDATE = 22;
    private static final int ERR_WIN_TYPE32 = 23;
    private static final int ERR_WIN_TYPE64 = 24;

    private static final int ERR_AIX_VENDOR = 30;
    private static final int ERR_AIX_VERSION = 31;
    private static final int ERR_AIX_TYPE32 = 33;
    private static final int ERR_AIX_TYPE64 = 34;

    private static final int ERR_SUN_VENDOR = 40;
    private static final int ERR_SUN_VERSION = 41;
    private static final int ERR_SUN_UPDATE = 42;
    private static final int ERR_SUN_TYPE32 = 43;
    private static final int ERR_SUN_TYPE64 = 44;

    private static final int ERR_HP_VENDOR = 50;
    private static final int ERR_HP_VERSION = 51;
    private static final int ERR_HP_UPDATE = 52;
    private static final int ERR_HP_TYPE32 = 53;
    private static final int ERR_HP_TYPE64 = 54;

    private static final int ERR_SGI_VENDOR = 60;
    private static final int ERR_SGI_VERSION = 61;
    private static final int ERR_SGI_UPDATE = 62;
    private static final int ERR_SGI_TYPE32 = 63;
    private static final int ERR_SGI_TYPE64 = 64;

    /**
     * Both bitMode and arch must match these strings exactly; "32bit" or "x86" matches neither.
     */
    private static final String BITMODE32 = "32";
    private static final String BITMODE64 = "64";

}
