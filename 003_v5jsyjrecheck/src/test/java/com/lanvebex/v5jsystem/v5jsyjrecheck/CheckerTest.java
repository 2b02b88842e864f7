/*
 * Table-driven tests of Checker.isSupported under the JRE 5 policy. Each check passes the
 * operating system, vendor, version, architecture and bit mode. It then reads the message and NLS
 * key that Checker holds from that call, so getMessage and getNLSMessageKey are read only after
 * isSupported. Each operating system has its own block of codes: 20s for Windows, 30s for AIX, 40s
 * for Solaris, 50s for HP-UX and 60s for Irix. Within a block, the last digit shows which input
 * was rejected: 0 vendor, 1 version family, 2 version level, 3 and 4 architecture against bit
 * mode.
 */
package com.lanvebex.v5jsystem.v5jsyjrecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The JRE 5 policy: Windows, AIX, Solaris, HP-UX and IRIX. */
public class CheckerTest {

    /** Checks one JRE; code 0 means it must be supported. */
    private static void check(int code, String os, String vendor, String version, String arch, String bitMode) {
        assertEquals(code == 0, Checker.isSupported(os, vendor, version, arch, bitMode));
        // The message opens with the five inputs echoed one per line under fixed labels, for both
        // accepted and rejected JREs.
        assertTrue(Checker.getMessage().startsWith("Operating System: " + os + "\nJava Vendor     : " + vendor
                + "\nJava Version    : " + version + "\nArchictecture   : " + arch + "\nBit Mode        : " + bitMode + "\n"));
        // Keys are compared only on rejection; a two-digit code gives the key, for example 22
        // gives "JavaERR_0022".
        if (code != 0)
            assertEquals("JavaERR_00" + code, Checker.getNLSMessageKey());
    }

    @Test
    public void windows() {
        String sun = "Sun Microsystems Inc.";
        check(0, "Windows XP", sun, "1.5.0_05", "32", "32");
        check(0, "Windows 2000", sun, "1.5.0_12", "64", "64");
        check(20, "Windows XP", "IBM Corporation", "1.5.0_05", "32", "32");
        check(21, "Windows XP", sun, "1.4.2_05", "32", "32");
        check(22, "Windows XP", sun, "1.5.0_04", "32", "32");
        // Update 05 alone is accepted, but the "-b05" suffix makes the version fail the level
        // check.
        check(22, "Windows XP", sun, "1.5.0_05-b05", "32", "32");
        // A 64 architecture with a 32 bit mode, or the reverse below, is rejected even though
        // 64/64 passes on Windows.
        check(23, "Windows XP", sun, "1.5.0_05", "64", "32");
        check(24, "Windows XP", sun, "1.5.0_05", "32", "64");
    }

    @Test
    public void aix() {
        String ibm = "IBM Corporation";
        check(0, "AIX", ibm, "1.5.0", "64", "64");
        check(30, "AIX", "Sun Microsystems Inc.", "1.5.0", "32", "32");
        // On AIX only the plain "1.5.0" passes; adding an update gives 31.
        check(31, "AIX", ibm, "1.5.0_05", "32", "32");
        check(33, "AIX", ibm, "1.5.0", "64", "32");
        check(34, "AIX", ibm, "1.5.0", "32", "64");
    }

    @Test
    public void solaris() {
        String sun = "Sun Microsystems Inc.";
        check(0, "SunOS", sun, "1.5.0_05", "32", "32");
        check(40, "Solaris", "IBM Corporation", "1.5.0_05", "32", "32");
        check(41, "SunOS", sun, "1.6.0_01", "32", "32");
        check(42, "SunOS", sun, "1.5.0_01", "32", "32");
        // A non-numeric update fails the level check with the same code as a low update.
        check(42, "SunOS", sun, "1.5.0_x", "32", "32");
        check(43, "SunOS", sun, "1.5.0_05", "64", "32");
        // Unlike on Windows, 64/64 is rejected on SunOS, and the same holds for HP-UX and Irix
        // below.
        check(44, "SunOS", sun, "1.5.0_05", "64", "64");
    }

    @Test
    public void hpux() {
        check(0, "HP-UX", "Hewlett Packard Co.", "1.5.0.01", "32", "32");
        check(50, "HP-UX", "HP", "1.5.0.01", "32", "32");
        // Both vendor spellings pass on HP-UX, but the version needs a dot before the update; the
        // underscore form gives 51.
        check(51, "HP-UX", "Hewlett-Packard Co.", "1.5.0_01", "32", "32");
        check(52, "HP-UX", "Hewlett-Packard Co.", "1.5.0.00", "32", "32");
        check(52, "HP-UX", "Hewlett-Packard Co.", "1.5.0.x", "32", "32");
        check(53, "HP-UX", "Hewlett-Packard Co.", "1.5.0.01", "64", "32");
        check(54, "HP-UX", "Hewlett-Packard Co.", "1.5.0.01", "64", "64");
    }

    @Test
    public void irix() {
        String sgi = "Silicon Graphics Inc.";
        // Irix is held to the 1.4.1 family, with update 06 as the accepted level.
        check(0, "Irix", sgi, "1.4.1_06", "32", "32");
        check(60, "Irix", "Sun Microsystems Inc.", "1.4.1_06", "32", "32");
        check(61, "Irix", sgi, "1.4.2_06", "32", "32");
        check(62, "Irix", sgi, "1.4.1_05", "32", "32");
        check(62, "Irix", sgi, "1.4.1_x", "32", "32");
        check(63, "Irix", sgi, "1.4.1_06", "64", "32");
        check(64, "Irix", sgi, "1.4.1_06", "64", "64");
    }

    @Test
    public void unknownOperatingSystem() {
        // An operating system outside every block gives 19, and the message ends with the error
        // naming it.
        check(19, "Linux", "Sun Microsystems Inc.", "1.5.0_05", "32", "32");
        assertTrue(Checker.getMessage().endsWith("Error: unknown operating system: Linux"));
        assertEquals("JavaERR_0019", Checker.getNLSMessageKey());
    }
}
