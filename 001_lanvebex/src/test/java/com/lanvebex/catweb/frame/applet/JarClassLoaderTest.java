/*
 * Checks JarClassLoader against jars written into the temporary class path directory. The tests
 * cover which jar answers an entry name that two jars share, and how loadJar2 finds a bare jar
 * name across several class path directories. They also check that a class from a loaded jar is
 * defined by this loader only once, and that getResource returns a portalsystemresource URL that
 * the Handler of that protocol can open.
 */
package com.lanvebex.catweb.frame.applet;

import static com.lanvebex.v5jsystem.v5jsyloader.JarFixtures.app;
import static com.lanvebex.v5jsystem.v5jsyloader.JarFixtures.jar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.lanvebex.v5jsystem.v5jsyloader.ClassPathDirectoryCase;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;

public class JarClassLoaderTest extends ClassPathDirectoryCase {

    /**
     * Reads the whole stream as text in the platform charset; the fixture entries are plain ASCII,
     * so the charset does not change the result.
     */
    private static String read(InputStream in) throws Exception {
        return new String(in.readAllBytes());
    }

    @Test
    public void loadJarIndexesEachEntryAndTheFirstJarWins() throws Exception {
        JarClassLoader loader = new JarClassLoader();
        loader.loadJar(jar(dir, "a.jar", "r.txt", "a").getPath());
        // b.jar also holds r.txt, so the expected "a" shows that a name stays with the jar loaded
        // first, while only-b.txt shows that the second jar still adds the names it alone holds.
        loader.loadJar(jar(dir, "b.jar", "r.txt", "b", "only-b.txt", "B").getPath());

        assertEquals("a", read(loader.getResourceAsStream("r.txt")));
        // The second read of the same entry is expected to give the same bytes, so reading an
        // entry does not use it up.
        assertEquals("a", read(loader.getResourceAsStream("r.txt")));
        assertEquals("B", read(loader.getResourceAsStream("only-b.txt")));
        assertNull(loader.getResourceAsStream("missing.txt"));
    }

    @Test
    public void loadJar2TakesTheJarFromTheFirstClassPathDirectoryHoldingIt() throws Exception {
        File second = tmp.newFolder("second");
        jar(dir, "c.jar", "r.txt", "first");
        jar(second, "c.jar", "r.txt", "second");
        jar(second, "d.jar", "d.txt", "d");
        // dir comes before second, so "first" is the expected r.txt; e.jar is in neither
        // directory, and loadJar2 is expected to pass over it without throwing.
        System.setProperty("java.class.path", dir + File.pathSeparator + second);

        JarClassLoader loader = new JarClassLoader();
        loader.loadJar2("c.jar");
        loader.loadJar2("d.jar");
        loader.loadJar2("e.jar");
        assertEquals("first", read(loader.getResourceAsStream("r.txt")));
        assertEquals("d", read(loader.getResourceAsStream("d.txt")));
    }

    @Test
    public void loadClassDefinesAClassOfALoadedJarOnce() throws Exception {
        JarClassLoader loader = new JarClassLoader();
        loader.loadJar(jar(dir, "app.jar", "App.java", app("App")).getPath());

        Class app = loader.loadClass("App");
        assertSame(loader, app.getClassLoader());
        assertSame(app, loader.loadClass("App"));
        // its class file stays readable as a resource, and the class is not defined again
        assertEquals(0xCAFEBABE, new DataInputStream(loader.getResourceAsStream("App.class")).readInt());
        assertSame(app, loader.loadClass("App"));
        // A platform class is expected to come back as the very String class, not as one defined
        // from the jars.
        assertSame(String.class, loader.loadClass("java.lang.String"));
        try {
            loader.loadClass("Missing");
            fail();
        } catch (ClassNotFoundException e) {
            // The message text is compared exactly, so changing its wording breaks this test.
            assertEquals("Class Missing not found", e.getMessage());
        }
    }

    @Test
    public void getResourceGivesAPortalSystemResourceUrlThatOpens() throws Exception {
        // Sets the handler package that JarStarter.main would set, because this test builds the
        // loader without running main.
        System.setProperty("java.protocol.handler.pkgs", "com.lanvebex.catweb.frame.applet");
        JarClassLoader loader = new JarClassLoader();
        loader.loadJar(jar(dir, "a.jar", "img/r.txt", "a").getPath());

        URL url = loader.getResource("img/r.txt");
        // The entry name follows JAR as the URL path; Handler drops the leading '/' and asks the
        // loader for img/r.txt.
        assertEquals("portalsystemresource://JAR/img/r.txt", url.toString());
        assertEquals("a", read(url.openStream()));
    }
}
