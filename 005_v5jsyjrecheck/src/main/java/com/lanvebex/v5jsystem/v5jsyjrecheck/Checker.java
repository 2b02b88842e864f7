package com.lanvebex.v5jsystem.v5jsyjrecheck;

/**
 * Utility class used to check which JRE (Java Runtime Environment)
 * is compatible with current V5 release.
 * Top level user API is static method <tt>Checker.isSupported()</tt>.
 */
public class Checker
{ 
   /**
    * Reports if the Java Runtime Environment currently used is supported or not in this release.
    * @param oPtr_BitMode either Checker.BITMODE32 or Checker.BITMODE64
    * @return          <tt>true</tt> if V5 is supported
    */
   public static boolean isSupported(final String oPtr_BitMode)
   {
      // These are the current JVM's system properties. "sun.arch.data.model" gives "32" or "64",
      // in the same form as the bit-mode constants.
      return isSupported(System.getProperty("os.name"),
                         System.getProperty("java.vm.vendor"),
                         System.getProperty("java.version"),
                         System.getProperty("java.runtime.version"), 
                         System.getProperty("sun.arch.data.model"),
                         oPtr_BitMode);
   }

   static int _isInternalDS = -1;
   /**
    * Reports if the Java Runtime Environment derived from the given parameters
    * is supported or not in this release.
    * @param oPtr_OS is the name of the operating system
    * @param oPtr_Vendor is the name of the JVM vendor
    * @param oPtr_Version is the JVM version
    * @param oPtr_RTVersion is the JVM Runtime version
    * @param oPtr_Architecture is the architecture
    * @param oPtr_BitMode either Checker.BITMODE32 or Checker.BITMODE64
    * @return <tt>true</tt> if supported
    */
   public static boolean isSupported(final String oPtr_OS,
                                     final String oPtr_Vendor,
                                     final String oPtr_Version,
                                     final String oPtr_RTVersion,
                                     final String oPtr_Architecture,
                                     final String oPtr_BitMode)
   {
      boolean result = true;
      try
      {

         // _msg and _code are cleared on every call, so they hold the report of the latest call
         // only.
         _msg.setLength(0);
         _code = 0;
         _msg.append("Operating System: ");
         _msg.append(oPtr_OS);
         _msg.append("\nJava Vendor     : ");
         _msg.append(oPtr_Vendor);
         _msg.append("\nJava Version    : ");
         _msg.append(oPtr_Version);
         _msg.append("\nJava Runtime Version    : ");
         _msg.append(oPtr_RTVersion);
         _msg.append("\nArchitecture   : ");
         _msg.append(oPtr_Architecture);
         _msg.append("\nBit Mode        : ");
         _msg.append(oPtr_BitMode);
         _msg.append('\n');
         // "Windows" is matched as a prefix, so every Windows version name is accepted. "AIX" must
         // match exactly. Any other OS fails with ERR_OS.
         if (oPtr_OS.startsWith("Windows"))
         {
            // Vendor strings from "java.vm.vendor" are compared exactly and are case-sensitive.
            if( ! oPtr_Vendor.equals(JVM_VENDOR_ORACLE) && ! oPtr_Vendor.equals(JVM_VENDOR_ECLIPSEJ9) )
            {
               _msg.append("Error: unsupported Java vendor: ");
               _msg.append(oPtr_Vendor);
               _msg.append(" expected vendor: ");
               _msg.append(JVM_VENDOR_ORACLE);
               result = false; _code = ERR_WIN_VENDOR;
            }
            else
            if( (oPtr_Vendor.equals(JVM_VENDOR_ORACLE) || JVM_VENDOR_ECLIPSEJ9.equals(oPtr_Vendor))
                        && ! oPtr_Version.startsWith(WIN_JRE17_VERSIONPREFIX) )
            {
               _msg.append("Unsupported Java version ");
               _msg.append(oPtr_Version);
               _msg.append(MSG_WIN11_EXPECTED);
               result = false; _code = ERR_WIN_VERSION;
            }
            else
            {
               // Check update level
               final String oLocRTUpdate = oPtr_Version.substring(WIN_JRE17_VERSIONPREFIX.length());
               int       vUpdate;
               try
               {
                  // A fourth component, as in "17.0.4.1", follows the update level.
                  final int oLocDot = oLocRTUpdate.indexOf('.');
                  vUpdate = Integer.parseInt(oLocDot < 0 ? oLocRTUpdate : oLocRTUpdate.substring(0, oLocDot));
                  final int vMinUp17 = oPtr_Vendor.equals(JVM_VENDOR_ORACLE) || JVM_VENDOR_ECLIPSEJ9.equals(oPtr_Vendor)? WIN_JRE17_UPDATE: 0;
                  if( vUpdate < vMinUp17 )
                  {
                     result = false;
                     _msg.append("Unsupported Java update ");
                     _msg.append(vUpdate);
                     _msg.append(MSG_WIN11_EXPECTED);
                     _code = ERR_WIN_UPDATE;
                  }
                  else
                  if( oPtr_BitMode.equals(BITMODE32) )
                  {
                     // oPtr_Architecture comes from "sun.arch.data.model", which is "32" or "64",
                     // so it can be compared directly with the bit-mode strings.
                     if( ! oPtr_Architecture.equals(BITMODE32) )
                     {
                        _msg.append("Cannot use 64-bit Java with 32-bit applications. ");
                        _msg.append(MSG_WIN11_EXPECTED);
                        result = false;
                        _code = ERR_WIN_TYPE32;
                     }
                  }
                  else
                  if( oPtr_BitMode.equals(BITMODE64) )
                  {
                     if( ! oPtr_Architecture.equals(BITMODE64) )
                     {
                        _msg.append("Cannot use 32-bit Java with 64-bit applications");
                        _msg.append(MSG_WIN11_EXPECTED);
                        result = false;
                        _code = ERR_WIN_TYPE64;
                     }
                  }
               }
               catch( NumberFormatException xe )
               {
                  _msg.append("Unsupported Java update ");
                  _msg.append(oLocRTUpdate);
                  _msg.append(MSG_WIN11_EXPECTED);
                  result = false; _code = ERR_WIN_UPDATE;
               }

            } // end if <Checking update level>
         }
         else
         if( oPtr_OS.equals("AIX") )
         {
            if( ! oPtr_Vendor.equals(JVM_VENDOR_IBM) )
            {
               _msg.append("Error: unsupported Java vendor: ");
               _msg.append(oPtr_Vendor);
               _msg.append(" \"");
               _msg.append(JVM_VENDOR_IBM);
               _msg.append("\" expected instead.");
               result = false; _code = ERR_AIX_VENDOR;
            }
            else
            if( oPtr_Version.startsWith(AIX_JRE8_VERSIONPREFIX) )
            {
               if( oPtr_BitMode.equals(BITMODE32) )
               {
                  if( ! oPtr_Architecture.equals(BITMODE32) )
                  {
                     _msg.append("Cannot use 64-bit Java Runtime with 32-bit applications"
                                 + ", 32-bit IBM Java 8 SR3 for AIX expected.");
                     result = false; _code = ERR_AIX_TYPE32;
                  }
                  else
                  {
                     // This keeps the text after the first '-' and before the first space. For
                     // example, "abc-20160428_01 (x)" becomes "20160428_01". With no '-', the
                     // whole string is used. A space at index 0 is not cut.
                     String oLocRTVer = oPtr_RTVersion;
                     int oLRVSep = oPtr_RTVersion.indexOf('-');
                     if( oLRVSep >= 0 )
                     {
                        oLocRTVer = oPtr_RTVersion.substring(oLRVSep + 1);
                     }
                     oLRVSep = oLocRTVer.indexOf(' ');
                     if( oLRVSep > 0 )
                     {
                        oLocRTVer = oLocRTVer.substring(0, oLRVSep);
                     }
                     // String compareTo is lexicographic, so this is a numeric order only while
                     // both strings have the same width and layout. For example, "20160501_00"
                     // passes and "20151231_00" fails.
                     if( oLocRTVer.compareTo(AIX_JRE8_32RTVER) < 0 )
                     {
                        _msg.append("Wrong Java version or Java fix level"
                                    + ": 32-bit IBM AIX Java 8 SR3 expected.");
                        result = false; _code = ERR_AIX_RTVER32;
                     }
                  }
               }
               else
               if( oPtr_BitMode.equals(BITMODE64) )
               {
                  if( ! oPtr_Architecture.equals(BITMODE64) )
                  {
                     _msg.append("Cannot use 32-bit Java Runtime with 64-bit applications"
                                 + ", 64-bit IBM Java 8 SR3expected.");
                     result = false; _code = ERR_AIX_TYPE64;
                  }
                  else
                  {
                     String oLocRTVer = oPtr_RTVersion;
                     // This uses lastIndexOf, while the 32-bit branch uses indexOf. The two differ
                     // only when the runtime version holds more than one '-'.
                     int oLRVSep = oPtr_RTVersion.lastIndexOf('-');
                     if( oLRVSep >= 0 )
                     {
                        oLocRTVer = oPtr_RTVersion.substring(oLRVSep + 1);
                     }
                     oLRVSep = oLocRTVer.indexOf(' ');
                     if( oLRVSep > 0 )
                     {
                        oLocRTVer = oLocRTVer.substring(0, oLRVSep);
                     }
                     if( oLocRTVer.compareTo(AIX_JRE8_64RTVER) < 0 )
                     {
                        _msg.append("Wrong Java version or Java fix level"
                                    + ": 64-bit IBM AIX Java 8 SR3 expected");
                        result = false; _code = ERR_AIX_RTVER64;
                     }
                  }
               }
            } // end if: Java version
            else
            {
               _msg.append("Unsupported Java version ");
               _msg.append(oPtr_Version);
               _msg.append(": expected version is IBM AIX Java 8 SR3");
               result = false; _code = ERR_AIX_VERSION;
            }
         }
         else
         {
            _msg.append("Error: unknown operating system: ");
            _msg.append(oPtr_OS);
            result = false; _code = ERR_OS;
         }
      } // end try

      catch(Throwable t)
      {
         t.printStackTrace();
         result = false;
      }
      return result;
   } // end of <isSupported()>

   // --------------------------------------

   /**
    * Returns the NLS key to use in order to obtain a NLSString for a
    * JVM not supported error
    * @return the NLSKey for JVM not supported error
    */
   public static String getNLSMessageKey()
   {
      // The key is "JavaERR_00" plus _code padded to two digits. For example, 19 gives
      // "JavaERR_0019" and 0 gives "JavaERR_0000". A code of 100 or more would add a digit.
      StringBuffer oBuf = new StringBuffer("JavaERR_00");
      if( _code < 10 )
      {
         oBuf.append('0');
      }
      oBuf.append(_code);
      return oBuf.toString();
   }
	
   /**
    * Returns a message that explains the JVM not supported error
    * @return the JVM not supported error message
    */
   public static String getMessage()
   {
         return _msg.toString();
   }
	
   /**
    * Debug statements (System.out.println) are enabled depending on
    * the given <tt>trace</tt> value.
    * @param trace if <tt>true</tt> debug is enabled.
    */
   public static void setTracing(boolean trace)
   {
      _trace = trace;
   }

   /**
    * Basic standalone usage, for testing.<br/>
    * Usage: <br/>[-v]<br/>
    * Checks whether or not the Java runtime used in order to run this Java
    * application is supported in the current V5 release. The return code is 0
    * if it is supported, otherwise it return a non-zero code and details
    * are printed on the standard output of this application.<br/>
    * -v:  Verbose mode, displays OS, Java vendor and Java version<br/>
    */
   public static void main(String args[])
   {
      int iLocRetCode = 0;
      boolean bLocPrintUsage = false;
      String oLocBitMode = BITMODE32;
      // Any argument equal to "64" selects 64-bit mode; otherwise 32-bit is used. Unrecognized
      // arguments are ignored.
      for( int i = 0; i < args.length; i++ )
      {
         if( args[i].equals("-v"))
         {
            setTracing(true);
         }
         else
         if( args[i].equals("-h") )
         {
            bLocPrintUsage = true;
         }
         else
         if( args[i].equals(BITMODE64) )
         {
            oLocBitMode = BITMODE64;
         }
      }
      // Printing usage does not stop the run. The check still runs and sets the exit status.
      if( bLocPrintUsage )
      {
         usage();
      }
      if( ! isSupported(oLocBitMode) )
      {
         // This makes any failing check end with a nonzero exit status, even if no specific code
         // was set.
         iLocRetCode = _code;
         if( iLocRetCode == 0 )
         {
            iLocRetCode = RET_CODE_OTHER;
         }
      }
      // Without -v nothing is printed, and only the exit status reports the result.
      if( _trace )
      {
         System.out.println(_msg);
         System.out.print("return code=");
         System.out.println(iLocRetCode);
      }
      System.exit(iLocRetCode);
   } // end of <main()>


   private static void usage()
   {
      System.out.println("Usage: [-v]");
      System.out.println("Checks whether or not the Java runtime used in order to run this Java");
      System.out.println("application is supported in current V5 release. The return code is 0");
      System.out.println("if it is supported, otherwise it return a non-zero code and details");
      System.out.println("are printed on the standard output of this application.");
      System.out.println("-v: Verbose mode, displays OS, Java vendor and Java version");
   }

   private static boolean _trace = false;
   /**
    * This holds the report of the most recent isSupported call, which is read back by getMessage.
    */
   private static final StringBuffer _msg = new StringBuffer();

   private static final String JVM_VENDOR_ORACLE     = "Oracle Corporation";
   private static final String JVM_VENDOR_ECLIPSEJ9  = "Eclipse OpenJ9";
   private static final String JVM_VENDOR_IBM        = "IBM Corporation";

   private static int _code = 0;
   /**
    * This must differ from every ERR_ code so that callers can tell it apart.
    */
   private static final int RET_CODE_OTHER = 10;

//============= WINDOWS JAVA 17 ==============
   private static final String WIN_JRE17_VERSIONPREFIX = "17.0.";
   /**
    * This is the lowest accepted N in "17.0.N". 17.0.3 passes.
    */
   private static final int    WIN_JRE17_UPDATE = 3;


   /**
    * This is matched as a prefix of "java.version".
    */
   private static final String AIX_JRE8_VERSIONPREFIX  = "1.8.0";

   private static final String AIX_JRE8_32RTVER = "20160428_01";

   private static final String AIX_JRE8_64RTVER = "20160428_01";

	// Error codes
	private static final int ERR_OS             = 19;

	/**
	 * These codes are used both as exit statuses and in NLS message keys. Each must be unique,
	 * nonzero and between 10 and 99 to keep the key at four digits.
	 */
	private static final int ERR_WIN_VENDOR     = 20;
	private static final int ERR_WIN_VERSION    = 21;
    private static final int ERR_WIN_UPDATE     = 22;
    private static final int ERR_WIN_TYPE32     = 23;
    private static final int ERR_WIN_TYPE64     = 24;

    private static final String MSG_WIN11_EXPECTED = ": ORACLE Java or IBM Semeru 17.0.3 (or higher update) for Windows expected.";

    private static final int ERR_AIX_VENDOR     = 30;
	private static final int ERR_AIX_VERSION    = 31;
    private static final int ERR_AIX_TYPE32     = 33;
    private static final int ERR_AIX_TYPE64     = 34;
    private static final int ERR_AIX_RTVER32    = 35;
    private static final int ERR_AIX_RTVER64    = 36;

    private static final String BITMODE32            = "32";
    private static final String BITMODE64            = "64";

}// End of main class Checker
