/*
 * Checks that V5UrlClassLoader.initialize, given an install directory, adds resources to the class
 * loader that defined it. It adds the jars from the directory named by java.class.path, leaving
 * out those listed in a file there ending in "_excludedJars.txt". It also adds the install's
 * docs/java directory, both its jars and the directory itself. The jars are built with
 * JarFixtures, and each holds one text entry.
 */
package com.lanvebex.v5jsystem.v5jsyloader;

import static com.lanvebex.v5jsystem.v5jsyloader.JarFixtures.home;
import static com.lanvebex.v5jsystem.v5jsyloader.JarFixtures.jar;
import static com.lanvebex.v5jsystem.v5jsyloader.JarFixtures.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class V5UrlClassLoaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void initializeAddsTheJarsAndDocsDirectoriesLessTheExcludedOnes() throws Exception {
        File dir = tmp.newFolder("jars");
        File docs = tmp.newFolder("install", "docs", "java");
        jar(dir, "a.jar", "a.txt", "a");
        jar(dir, "b.jar", "b.txt", "b");
        write(new File(dir, "x_excludedJars.txt"), "b.jar\n");
        jar(docs, "c.jar", "c.txt", "c");
        write(new File(docs, "loose.txt"), "loose");

        // A fresh loader over the class's home, with the platform loader as parent, defines its
        // own copy of V5UrlClassLoader; the assertion below proves the copy came from this loader,
        // so initialize extends this loader and not the test's own.
        URLClassLoader loader = new URLClassLoader(new URL[] { new File(home(V5UrlClassLoader.class)).toURI().toURL() },
                ClassLoader.getPlatformClassLoader());
        Class urlLoader = loader.loadClass(V5UrlClassLoader.class.getName());
        assertSame(loader, urlLoader.getClassLoader());
        String classPath = System.getProperty("java.class.path");
        // a.jar and b.jar are found through java.class.path, so it points at dir for the call and
        // is restored in finally so later tests see the real path.
        System.setProperty("java.class.path", dir.getPath());
        try {
            // The call is reflective because the class belongs to the other loader; the static
            // method must return Boolean.TRUE.
            assertEquals(Boolean.TRUE, urlLoader.getMethod("initialize", String.class).invoke(null, new File(tmp.getRoot(), "install").getPath()));
        } finally {
            System.setProperty("java.class.path", classPath);
        }
        assertNotNull(loader.getResource("a.txt"));
        // b.jar is named in x_excludedJars.txt, so its entry must stay unreachable.
        assertNull(loader.getResource("b.txt"));
        assertNotNull(loader.getResource("c.txt"));
        // loose.txt lies directly in docs/java, which proves the directory itself is on the path
        // and not only its jars.
        assertNotNull(loader.getResource("loose.txt"));
    }
}
