package com.lanvebex.v5jsystem.v5jsyjrecheck;

//######################################################################
/**
 * Informs whether or not the Java environment used in order to launch current Java application,
 * shall be rejected. If it is a supported environment, then this application is stopped with return
 * code 0. Otherwise the return code is a non-zero number.
 *
 */
public class Checker {

    //------------------------------------------------------------------
    /**
     * Java runtime version checker, return true if current JRE is supported by V5. Otherwise
     * returns false and records an error code and message.
     *
     * @param bitMode : 32 or 64
     */
    public static boolean isSupported(String bitMode) {
        return isSupported(
                System.getProperty("os.name"),
                System.getProperty("java.vm.vendor"),
                System.getProperty("java.version"),
                System.getProperty("java.runtime.version"),
                System.getProperty("sun.arch.data.model"),
                bitMode);
    }

    //------------------------------------------------------------------
    static int _isInternalDS = -1;

    /**
     * Java runtime version checker, return true if current JRE is supported by V5. Otherwise
     * returns false and records an error code and message.
     *
     * @param os_name : System.getProperty("os.name")
     * @param jvm_vendor : System.getProperty("java.vm.vendor")
     * @param jvm_version : System.getProperty("java.version")
     * @param jvm_rtversion : System.getProperty("java.runtime.version")
     * @param os_arch : System.getProperty("sun.arch.data.model")
     * @param bitMode : 32 or 64
     */
    public static boolean isSupported(
            String os_name,
            String jvm_vendor,
            String jvm_version,
            String jvm_rtversion,
            String os_arch,
            String bitMode) {
        boolean isvalid = true;
        int idx;
        try {
            _msg.setLength(0);
            _code = 0;
            _msg.append("Operating System: ")
                    .append(os_name)
                    .append("\nJava Vendor     : ")
                    .append(jvm_vendor)
                    .append("\nJava Version    : ")
                    .append(jvm_version)
                    .append("\nJava Runtime Version    : ")
                    .append(jvm_rtversion)
                    .append("\nArchitecture   : ")
                    .append(os_arch)
                    .append("\nBit Mode        : ")
                    .append(bitMode)
                    .append('\n');
            // operating system test
            if (os_name.startsWith("Windows")) {
                // If not ORACLE Java or Eclipse OpenJ9, reject
                if (!jvm_vendor.equals(JVM_VENDOR_ORACLE) && !jvm_vendor.equals(JVM_VENDOR_ECLIPSEJ9)) {
                    _msg.append("Error: unsupported Java vendor: ").append(jvm_vendor).append(" expected vendor: ").append(JVM_VENDOR_ORACLE);
                    isvalid = false;
                    _code = ERR_WIN_VENDOR;
                } // Java 21 for Windows, update 8 or higher
                else if ((jvm_vendor.equals(JVM_VENDOR_ORACLE)
                                || JVM_VENDOR_ECLIPSEJ9.equals(jvm_vendor))
                        && jvm_version.startsWith(WIN_JRE21_VERSIONPREFIX)) {
                    String strupdate = jvm_version.substring(WIN_JRE21_VERSIONPREFIX.length());
                    try {
                        // A fourth component, as in "21.0.8.1", follows the update level.
                        idx = strupdate.indexOf('.');
                        int updatever = Integer.parseInt(idx < 0 ? strupdate : strupdate.substring(0, idx));
                        // Only Oracle or OpenJ9 reach this branch, so this is always
                        // WIN_JRE21_UPDATE.
                        int minUpdate =
                                (jvm_vendor.equals(JVM_VENDOR_ORACLE)
                                                || JVM_VENDOR_ECLIPSEJ9.equals(jvm_vendor))
                                        ? WIN_JRE21_UPDATE
                                        : 0;
                        if (updatever < minUpdate) {
                            isvalid = false;
                            _msg.append("Unsupported Java update ").append(updatever).append(MSG_WIN11_EXPECTED);
                            _code = ERR_WIN_UPDATE;
                        } else if (bitMode.equals(BITMODE32)) {
                            // Java runtime must match the requested bit mode
                            if (!os_arch.equals(BITMODE32)) {
                                _msg.append("Cannot use 64-bit Java with 32-bit applications. ").append(MSG_WIN11_EXPECTED);
                                isvalid = false;
                                _code = ERR_WIN_TYPE32;
                            }
                        } else if (bitMode.equals(BITMODE64)) {
                            // Java runtime must match the requested bit mode
                            if (!os_arch.equals(BITMODE64)) {
                                _msg.append("Cannot use 32-bit Java with 64-bit applications").append(MSG_WIN11_EXPECTED);
                                isvalid = false;
                                _code = ERR_WIN_TYPE64;
                            }
                        }
                    } catch (NumberFormatException nfex) {
                        isvalid = false;
                        _msg.append("Unsupported Java update ").append(strupdate).append(MSG_WIN11_EXPECTED);
                        _code = ERR_WIN_UPDATE;
                    }
                } else {
                    isvalid = false;
                    _msg.append("Unsupported Java version ").append(jvm_version).append(MSG_WIN11_EXPECTED);
                    _code = ERR_WIN_VERSION;
                }
            } else if (os_name.equals("AIX")) {
                // If not Eclipse OpenJ9, reject
                if (!jvm_vendor.equals(JVM_VENDOR_ECLIPSEJ9)) {
                    isvalid = false;
                    _msg.append("Error: unsupported Java vendor: ").append(jvm_vendor).append(" \"").append(JVM_VENDOR_ECLIPSEJ9).append("\" expected instead.");
                    _code = ERR_AIX_VENDOR;
                } // Java 21 for AIX
                else if (jvm_version.startsWith(AIX_JRE21_VERSIONPREFIX)) {
                    if (bitMode.equals(BITMODE32)) {
                        if (!os_arch.equals(BITMODE32)) {
                            _msg.append("Cannot use 64-bit Java Runtime with 32-bit applications").append(", 32-bit IBM Java 8 SR3 for AIX expected.");
                            isvalid = false;
                            _code = ERR_AIX_TYPE32;
                        } else {
                            // build level follows the first '-' of the runtime version, up to a space
                            idx = jvm_rtversion.indexOf('-');
                            String strupdate = jvm_rtversion;
                            if (idx >= 0) {
                                strupdate = jvm_rtversion.substring(idx + 1);
                            }
                            // A space at position 0 is not treated as a terminator, because only
                            // an index greater than 0 truncates.
                            if ((idx = strupdate.indexOf(' ')) > 0) {
                                strupdate = strupdate.substring(0, idx);
                            }
                            // This is a plain string comparison, so it orders by date only while
                            // the build text has the same shape as the constant. For example
                            // "20160501_02" passes and "20151201_01" fails.
                            if (strupdate.compareTo(AIX_JRE8_32RTVER) < 0) {
                                isvalid = false;
                                _msg.append("Wrong Java version or Java fix level: 32-bit IBM AIX Java 8 SR3 expected.");
                                _code = ERR_AIX_RTVER32;
                            }
                        }
                    } else if (bitMode.equals(BITMODE64)) {
                        if (!os_arch.equals(BITMODE64)) {
                            _msg.append("Cannot use 32-bit Java Runtime with 64-bit applications").append(", 64-bit IBM Java 8 SR3").append("expected.");
                            isvalid = false;
                            _code = ERR_AIX_TYPE64;
                        } else {
                            // build level follows the last '-' of the runtime version, up to a space
                            idx = jvm_rtversion.lastIndexOf('-');
                            String strupdate = jvm_rtversion;
                            if (idx >= 0) {
                                strupdate = jvm_rtversion.substring(idx + 1);
                            }
                            if ((idx = strupdate.indexOf(' ')) > 0) {
                                strupdate = strupdate.substring(0, idx);
                            }
                            if (strupdate.compareTo(AIX_JRE8_64RTVER) < 0) {
                                isvalid = false;
                                _msg.append("Wrong Java version or Java fix level: 64-bit IBM AIX Java 8 SR3 expected");
                                _code = ERR_AIX_RTVER64;
                            }
                        }
                    }
                } else {
                    isvalid = false;
                    _msg.append("Unsupported Java version ").append(jvm_version).append(": expected version is IBM AIX Java 8 SR3");
                    _code = ERR_AIX_VERSION;
                }
            } else {
                isvalid = false;
                _msg.append("Error: unknown operating system: ").append(os_name);
                _code = ERR_OS;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            isvalid = false;
        }
        return isvalid;
    }

    /**
     * Returns the NLS key used for current error message.
     */
    public static String getNLSMessageKey() {
        // Codes below 10 get an extra '0', so the key always has four digits after "JavaERR_". For
        // example code 5 gives "JavaERR_0005" and code 22 gives "JavaERR_0022".
        StringBuffer nlskey = new StringBuffer("JavaERR_00");
        if (_code < 10) nlskey.append('0');
        nlskey.append(_code);
        return nlskey.toString();
    }
    /** Returns a string with OS name, java vendor and version, and any error found. */
    public static String getMessage() {
        return _msg.toString();
    }
    /**
     * Enables/disables console tracing with this only message.
     */
    public static void setTracing(boolean onoff) {
        _trace = onoff;
    }

    /** Main function to execute using "java Checker", default bit mode is 32 bits */
    public static void main(String[] args) {
        // The default bit mode is 32 unless a "64" argument is given. Any other argument is
        // ignored.
        int rc = 0;
        boolean help = false;
        String bitMode = BITMODE32;

        for (int ia = 0; ia < args.length; ia++) {
            if (args[ia].equals("-v")) {
                setTracing(true);
                continue;
            }
            // "-h" only prints the usage text; the check still runs and the process still exits
            // with its code.
            if (args[ia].equals("-h")) {
                help = true;
            }
            if (args[ia].equals(BITMODE64)) {
                bitMode = BITMODE64;
            }
        }
        if (help) {
            usage();
        }
        if (!isSupported(bitMode)) {
            // A rejection that left _code at 0 still exits with a non-zero code, 10, so that 0
            // always means supported.
            if ((rc = _code) == 0) {
                rc = 10;
            }
        }
        // Details are printed only with "-v". Otherwise the caller sees only the exit code.
        if (_trace) {
            System.out.println(_msg);
            System.out.print("return code=");
            System.out.println(rc);
        }
        System.exit(rc);
    }

    /** Usage */
    private static void usage() {
        System.out.println("Usage: [-v]");
        System.out.println("Checks whether or not the Java runtime used in order to run this Java");
        System.out.println(
                "application is supported in current V5 release. The return code is 0");
        System.out.println("if it is supported, otherwise it return a non-zero code and details");
        System.out.println("are printed on the standard output of this application.");
        System.out.println("-v: Verbose mode, displays OS, Java vendor and Java version");
    }

    /** Console tracing flag */
    private static boolean _trace = false;

    /**
     * Holds the report of the most recent isSupported call only; it is cleared at the start of
     * each call and read back by getMessage.
     */
    private static final StringBuffer _msg = new StringBuffer();

    // Test constants
    private static final String JVM_VENDOR_ORACLE = "Oracle Corporation";
    private static final String JVM_VENDOR_ECLIPSEJ9 = "Eclipse OpenJ9";

    /** Store the error code */
    private static int _code = 0;

    /* WINDOWS DATA ORACLE JRE 21 */
    private static final String WIN_JRE21_VERSIONPREFIX = "21.0.";
    /**
     * This is the minimum update number for Java 21 on Windows, compared against the number after
     * "21.0.".
     */
    private static final int WIN_JRE21_UPDATE = 8;

    /* AIX DATA */
    private static final String AIX_JRE21_VERSIONPREFIX = "21.0";

    /**
     * These are compared as strings against the build level taken from java.runtime.version on
     * AIX.
     */
    private static final String AIX_JRE8_32RTVER = "20160428_01";
    private static final String AIX_JRE8_64RTVER = "20160428_01";

    /** Operating system error code */
    private static final int ERR_OS = 19;

    /** Java vendor error code windows */
    private static final int ERR_WIN_VENDOR = 20;

    /** Java version error code windows */
    private static final int ERR_WIN_VERSION = 21;

    /** Java update error code windows */
    private static final int ERR_WIN_UPDATE = 22;

    /** Java type error code windows */
    private static final int ERR_WIN_TYPE32 = 23;

    /** Java type error code windows */
    private static final int ERR_WIN_TYPE64 = 24;

    /**
     * This text is appended right after other text with no separator, so it starts with its own ":
     * ".
     */
    private static final String MSG_WIN11_EXPECTED =
            ": ORACLE Java or IBM Semeru 21.0.8 (or higher update) for Windows expected.";

    /** Java vendor error code AIX */
    private static final int ERR_AIX_VENDOR = 30;

    /** Java version error code AIX */
    private static final int ERR_AIX_VERSION = 31;

    /** Java type error code AIX */
    private static final int ERR_AIX_TYPE32 = 33;

    /** Java type error code AIX */
    private static final int ERR_AIX_TYPE64 = 34;
    /** Java version RT32 AIX */
    private static final int ERR_AIX_RTVER32 = 35;
    /** Java version RT64 AIX */
    private static final int ERR_AIX_RTVER64 = 36;

    /**
     * These values are compared both against the command-line bit mode and against the
     * "sun.arch.data.model" property.
     */
    private static final String BITMODE32 = "32";
    private static final String BITMODE64 = "64";
}
