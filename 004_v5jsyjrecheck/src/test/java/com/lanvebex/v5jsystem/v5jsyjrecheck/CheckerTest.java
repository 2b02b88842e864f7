/*
 * Table-driven tests of Checker.isSupported under the Java 21 policy, which also takes the runtime
 * version. The message echoes all six inputs, and the NLS key of a rejection is read afterwards.
 * Windows uses codes in the 20s and AIX codes in the 30s. On AIX, codes 35 and 36 reject by build
 * stamp in the runtime version, for 32 and 64 bit.
 */
package com.lanvebex.v5jsystem.v5jsyjrecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The Java 21 policy: Windows and AIX. */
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
        check(0, "Windows 11", oracle, "21.0.8", "21.0.8+9", "64", "64");
        // Eclipse OpenJ9 passes as a vendor on Windows, and 32/32 is accepted too.
        check(0, "Windows 10", "Eclipse OpenJ9", "21.0.9", "21.0.9+1", "32", "32");
        check(20, "Windows 11", "Debian", "21.0.8", "21.0.8+9", "64", "64");
        // Another feature release gives 21, while a lower update of 21 gives 22.
        check(21, "Windows 11", oracle, "17.0.8", "17.0.8+9", "64", "64");
        check(22, "Windows 11", oracle, "21.0.7", "21.0.7+9", "64", "64");
        // A fourth version component is accepted.
        check(0, "Windows 11", oracle, "21.0.8.1", "21.0.8.1+9", "64", "64");
        check(23, "Windows 11", oracle, "21.0.8", "21.0.8+9", "64", "32");
        check(24, "Windows 11", oracle, "21.0.8", "21.0.8+9", "32", "64");
    }

    @Test
    public void aix() {
        String j9 = "Eclipse OpenJ9";
        // AIX runtime versions may carry a "pap64-" prefix and an "(SR1)" suffix; both pass.
        check(0, "AIX", j9, "21.0.4", "21.0.4+7-20240716_01 (SR1)", "32", "32");
        check(0, "AIX", j9, "21.0.4", "pap64-21.0.4+7-20240716_01 (SR1)", "64", "64");
        // "IBM Corporation" is rejected as a vendor on AIX under this policy.
        check(30, "AIX", "IBM Corporation", "21.0.4", "21.0.4+7-20240716_01", "64", "64");
        check(31, "AIX", j9, "17.0.4", "17.0.4+7-20240716_01", "64", "64");
        check(33, "AIX", j9, "21.0.4", "21.0.4+7-20240716_01", "64", "32");
        check(34, "AIX", j9, "21.0.4", "21.0.4+7-20240716_01", "32", "64");
        // With only the build stamp changed, the otherwise passing 32-bit JRE gives 35 and its
        // 64-bit twin below gives 36.
        check(35, "AIX", j9, "21.0.4", "21.0.4+7-20151231_00 (SR1)", "32", "32");
        check(36, "AIX", j9, "21.0.4", "pap64-21.0.4+7-20151231_00 (SR1)", "64", "64");
    }

    @Test
    public void unknownOperatingSystem() {
        // Linux belongs to no block, so the key is JavaERR_0019.
        check(19, "Linux", "Oracle Corporation", "21.0.8", "21.0.8+9", "64", "64");
        assertTrue(Checker.getMessage().endsWith("Error: unknown operating system: Linux"));
        assertEquals("JavaERR_0019", Checker.getNLSMessageKey());
    }
}
