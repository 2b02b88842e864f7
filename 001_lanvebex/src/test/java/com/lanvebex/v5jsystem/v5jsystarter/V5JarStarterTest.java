/*
 * Runs V5JarStarter in a separate JVM through JarFixtures.java and compares the whole output,
 * which ends with an "exit=" line giving the status. One case gives a main class that sits in a
 * jar of a directory on the class path. The other gives no main class at all.
 */
package com.lanvebex.v5jsystem.v5jsystarter;

import static com.lanvebex.v5jsystem.v5jsyloader.JarFixtures.app;
import static com.lanvebex.v5jsystem.v5jsyloader.JarFixtures.home;
import static com.lanvebex.v5jsystem.v5jsyloader.JarFixtures.jar;
import static com.lanvebex.v5jsystem.v5jsyloader.JarFixtures.java;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class V5JarStarterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void startsTheMainClassFromAJarOfTheDirectory() throws Exception {
        File dir = tmp.newFolder("apps");
        jar(dir, "app.jar", "App.java", app("App"), "r.txt", "hello");

        // The starter names the main class and reports loading before App runs. App's line carries
        // the arguments a and b and the text "hello" from r.txt.
        assertEquals("Main class: App\nLoading jars from classpath ...\n... finished\nApp a,b hello hello\nexit=0",
                java("-cp", home(V5JarStarter.class) + File.pathSeparator + dir, "-DMainClass=App",
                        "com.lanvebex.v5jsystem.v5jsystarter.V5JarStarter", "a", "b"));
    }

    @Test
    public void exitsWith111WithoutAMainClass() throws Exception {
        // Without -DMainClass the starter prints only this error and exits with status 111.
        assertEquals("Error: missing -DMainClass argument. Exiting with code 111.\nexit=111",
                java("-cp", home(V5JarStarter.class), "com.lanvebex.v5jsystem.v5jsystarter.V5JarStarter"));
    }
}
