/*
 * Table-driven tests of Checker.isSupported under the Java 17 policy, with the same six inputs and
 * message format as the Java 21 policy. Windows must run a Java 17 release, with codes in the 20s.
 * AIX must run IBM Java 1.8.0, with codes in the 30s. There the runtime version carries a build
 * stamp that gives 35 for 32 bit and 36 for 64 bit when rejected.
 */
package com.lanvebex.v5jsystem.v5jsyjrecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The Java 17 policy: Windows, and IBM Java 8 on AIX. */
public class CheckerTest {

    /** Checks one JRE; code 0 means it must be supported. */
    private static void check(int code, String os, String vendor, String version, String rtVersion, String arch, String bitMode) {
        assertEquals(code == 0, Checker.isSupported(os, vendor, version, rtVersion, arch, bitMode));
        assertTrue(Checker.getMessage().startsWith("Operating System: " + os + "\nJava Vendor     : " + vendor
                + "\nJava Version    : " + version + "\nJava Runtime Version    : " + rtVersion
                + "\nArchitecture   : " + arch + "\nBit Mode        : " + bitMode + "\n"));
        if (code != 0)
            assertEquals("JavaERR_00" + code, Checker.getNLSMessageKey());
    }

    @Test
    public void windows() {
        String oracle = "Oracle Corporation";
        check(0, "Windows 11", oracle, "17.0.3", "17.0.3+8", "64", "64");
        check(0, "Windows 10", "Eclipse OpenJ9", "17.0.12", "17.0.12+7", "32", "32");
        check(20, "Windows 11", "Debian", "17.0.3", "17.0.3+8", "64", "64");
        // A newer feature release is rejected with 21 just as an older one would be.
        check(21, "Windows 11", oracle, "21.0.3", "21.0.3+8", "64", "64");
        check(22, "Windows 11", oracle, "17.0.2", "17.0.2+8", "64", "64");
        // A four-part version of an accepted release still passes.
        check(0, "Windows 11", oracle, "17.0.3.1", "17.0.3.1+8", "64", "64");
        check(23, "Windows 11", oracle, "17.0.3", "17.0.3+8", "64", "32");
        check(24, "Windows 11", oracle, "17.0.3", "17.0.3+8", "32", "64");
    }

    @Test
    public void aix() {
        String ibm = "IBM Corporation";
        // AIX runtime versions start with a "pap3280" or "pap6480" tag, and the extra "-x" in the
        // next line does not stop acceptance.
        check(0, "AIX", ibm, "1.8.0_91", "pap3280sr3-20160428_01 (SR3)", "32", "32");
        check(0, "AIX", ibm, "1.8.0_91", "pap6480sr3-x-20160428_01 (SR3)", "64", "64");
        // Eclipse OpenJ9 is rejected on AIX here, even though it passes on Windows.
        check(30, "AIX", "Eclipse OpenJ9", "1.8.0_91", "pap6480sr3-20160428_01", "64", "64");
        // The 1.7.0 family gives 31 even with a passing build stamp.
        check(31, "AIX", ibm, "1.7.0", "pap6470sr3-20160428_01", "64", "64");
        check(33, "AIX", ibm, "1.8.0_91", "pap6480sr3-20160428_01", "64", "32");
        check(34, "AIX", ibm, "1.8.0_91", "pap3280sr3-20160428_01", "32", "64");
        // With only the build stamp and "(SR2)" suffix changed, 32 bit gives 35 and 64 bit gives
        // 36.
        check(35, "AIX", ibm, "1.8.0_91", "pap3280sr3-20151231_00 (SR2)", "32", "32");
        check(36, "AIX", ibm, "1.8.0_91", "pap6480sr3-x-20151231_00 (SR2)", "64", "64");
    }

    @Test
    public void unknownOperatingSystem() {
        // Linux is outside both blocks and gives 19, whose message ends with the error.
        check(19, "Linux", "Oracle Corporation", "17.0.3", "17.0.3+8", "64", "64");
        assertTrue(Checker.getMessage().endsWith("Error: unknown operating system: Linux"));
        assertEquals("JavaERR_0019", Checker.getNLSMessageKey());
    }
}
