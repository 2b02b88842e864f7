/*
 * Starts JarStarter in a separate JVM and checks its console output, its exit code and the
 * statistics file it writes. The child's system properties and protocol handler setting stay in
 * that process and do not leak into the test JVM.
 */
package com.lanvebex.catweb.frame.applet;

import static com.lanvebex.v5jsystem.v5jsyloader.JarFixtures.app;
import static com.lanvebex.v5jsystem.v5jsyloader.JarFixtures.home;
import static com.lanvebex.v5jsystem.v5jsyloader.JarFixtures.jar;
import static com.lanvebex.v5jsystem.v5jsyloader.JarFixtures.java;
import static com.lanvebex.v5jsystem.v5jsyloader.JarFixtures.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvebex.catweb.base.util.CorbaClientProxyInit;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JarStarterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Starts JarStarter with the jars of dir, as the README says, with -DMainClass=App. */
    private static String start(File dir, String option) throws Exception {
        // "a" and "b" are passed on as App's arguments, and App prints them joined as "a,b".
        return java("-cp", home(JarStarter.class) + File.pathSeparator + home(CorbaClientProxyInit.class) + File.pathSeparator + dir,
                option, "-DMainClass=App", "com.lanvebex.catweb.frame.applet.JarStarter", "a", "b");
    }

    @Test
    public void startsTheMainClassFromAJarOfTheDirectoryAndRecordsWhatWasUsed() throws Exception {
        File dir = tmp.newFolder("apps");
        jar(dir, "app.jar", "App.java", app("App"), "r.txt", "hello");
        File stats = new File(tmp.getRoot(), "stats");

        String out = start(dir, "-Djar.stats=" + stats);
        assertTrue(out, out.startsWith("CORBA client proxy tunneling set up (stand-in)\nLoading jars from classpath ...\n"));
        // App prints its name, its arguments and r.txt twice, once through
        // getResource().openStream() and once through getResourceAsStream(), so "App a,b hello
        // hello" shows that both ways reach the jar; exit=0 means main returned normally.
        assertTrue(out, out.endsWith("Scanning " + dir + " for jars\n1 jars loaded\n... finished\nApp a,b hello hello\nexit=0"));
        // r.txt was read twice but is expected only once, after App.class, which gives the names
        // in the order they were first asked for.
        assertEquals(Arrays.asList("App.class", "r.txt"), Files.readAllLines(stats.toPath()));
    }

    @Test
    public void anExcludedJarIsNotLoadedAndNoTunnelingDropsTheTunneling() throws Exception {
        File dir = tmp.newFolder("apps");
        jar(dir, "app.jar", "App.java", app("App"), "r.txt", "hello");
        jar(dir, "other.jar", "r.txt", "other");
        // The exclusion list names app.jar, so only other.jar is loaded and App cannot be found.
        write(new File(dir, "x_excludedJars.txt"), "app.jar\n");

        String out = start(dir, "-DnoTunneling=true");
        // With noTunneling the word does not appear anywhere in the output.
        assertFalse(out, out.contains("tunneling"));
        assertTrue(out, out.contains("1 jars loaded"));
        assertTrue(out, out.contains("ClassNotFoundException: Class App not found"));
        // The expected exit code is 255 after the ClassNotFoundException for App.
        assertTrue(out, out.endsWith("exit=255"));
    }
}
