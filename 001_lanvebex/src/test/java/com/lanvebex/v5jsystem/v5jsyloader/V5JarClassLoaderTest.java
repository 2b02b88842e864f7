/*
 * Runs V5JarClassLoader.initialize on real jars in the temporary class path directory. It checks
 * that classes and resources are found through the index and that jars named in an exclusion list
 * are left out. It also checks that an index file named by ClassLoaderIndex is reused or rebuilt
 * depending on the class path stored on its first line and on ODT mode.
 */
package com.lanvebex.v5jsystem.v5jsyloader;

import static com.lanvebex.v5jsystem.v5jsyloader.JarFixtures.app;
import static com.lanvebex.v5jsystem.v5jsyloader.JarFixtures.jar;
import static com.lanvebex.v5jsystem.v5jsyloader.JarFixtures.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

public class V5JarClassLoaderTest extends ClassPathDirectoryCase {

    @After
    public void restore() {
        // Both settings are process-wide, so clearing them keeps the next test from picking up
        // this index file or ODT mode.
        System.clearProperty("ClassLoaderIndex");
        IndexParser.s_ODTMode = false;
    }

    @Test
    public void loadsAClassOfAScannedJarAndLeavesAnExcludedJarOut() throws Exception {
        jar(dir, "app.jar", "App.java", app("App"), "r.txt", "hello");
        jar(dir, "other.jar", "Other.java", app("Other"));
        write(new File(dir, "x_excludedJars.txt"), "other.jar\n");

        V5JarClassLoader loader = new V5JarClassLoader();
        // null because no ClassLoaderIndex is set, so no writer thread is started.
        assertNull(loader.initialize());
        assertSame(loader, loader.loadClass("App").getClassLoader());
        assertEquals("hello", new String(loader.getResourceAsStream("r.txt").readAllBytes()));
        try {
            loader.loadClass("Other");
            fail();
        } catch (ClassNotFoundException e) {
        }
    }

    /** A new loader started on the class path cp: whether it sees late.txt. */
    private static boolean seesLateJar(String cp) throws Exception {
        System.setProperty("java.class.path", cp);
        V5JarClassLoader loader = new V5JarClassLoader();
        Thread indexThread = loader.initialize();
        // Waiting for the writer makes sure the index file has been renamed into place before the
        // next loader reads it.
        if (indexThread != null)
            indexThread.join();
        // r.txt must be found whether the index came from the file or from a new scan.
        assertNotNull(loader.getResource("r.txt"));
        return loader.getResource("late.txt") != null;
    }

    @Test
    public void theIndexFileIsReusedForTheSameClassPathAndKeptInODTMode() throws Exception {
        File index = new File(tmp.getRoot(), "index");
        System.setProperty("ClassLoaderIndex", index.getPath());
        jar(dir, "app.jar", "r.txt", "hello");
        // There is no file yet, so the loader scans the directory and writes the file, with the
        // class path as its first line.
        seesLateJar(dir.getPath());
        assertEquals(dir.getPath(), Files.readAllLines(index.toPath()).get(0));

        jar(dir, "late.jar", "late.txt", "late");
        // The class path is the same, so the stored index is reused and late.jar, written after
        // it, goes unseen.
        assertEquals(false, seesLateJar(dir.getPath()));
        String other = dir + File.pathSeparator + tmp.newFolder("other");
        IndexParser.s_ODTMode = true;
        // In ODT mode the index stored for dir is used even though the class path now differs.
        assertEquals(false, seesLateJar(other));
        IndexParser.s_ODTMode = false;
        // Outside ODT mode the mismatch forces a rescan, which finds late.jar and rewrites the
        // file under the new class path.
        assertEquals(true, seesLateJar(other));
        assertEquals(other, Files.readAllLines(index.toPath()).get(0));
    }
}
