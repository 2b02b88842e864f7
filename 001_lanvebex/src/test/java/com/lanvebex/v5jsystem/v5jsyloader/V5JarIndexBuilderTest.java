/*
 * Queues jar paths on a V5JarIndexBuilder built with a table that lists Tools.jar, then captures
 * what the builder prints to System.out. The tests check that exactly one naming report comes out
 * for the sample jars, and none when nothing is queued.
 */
package com.lanvebex.v5jsystem.v5jsyloader;

import static com.lanvebex.v5jsystem.v5jsyloader.JarFixtures.jar;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class V5JarIndexBuilderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final PrintStream out = System.out;

    private final ByteArrayOutputStream report = new ByteArrayOutputStream();

    @After
    public void restoreOut() {
        System.setOut(out);
    }

    /** Scans the given jars with Tools.jar listed; returns the report. */
    private String scan(File[] jars) {
        Hashtable hash = new Hashtable();
        // The jar's file name is the key; the tests expect reports only for the jar listed here,
        // so Other.jar stays silent although its package differs from its name.
        hash.put("Tools.jar", "");
        System.setOut(new PrintStream(report, true));
        V5JarIndexBuilder builder = new V5JarIndexBuilder(hash);
        for (int i = 0; i < jars.length; i++)
            builder.append_to_queue(jars[i].getPath());
        // main_thread_finished returns only after every worker has finished, so the report is
        // complete before System.out is restored.
        builder.main_thread_finished();
        System.setOut(out);
        return report.toString();
    }

    /**
     * The timeout turns a main_thread_finished that never returns into a failure.
     */
    @Test(timeout = 20000)
    public void reportsTheClassesOfAListedJarOutsideItsPackage() throws Exception {
        // Only X, under Other, is expected in the report. Y under tools, W under TOOLS, Z under
        // org/a/b/c and the non-class readme.txt are all expected to give no line.
        File tools = jar(tmp.getRoot(), "Tools.jar", "com/ds/pkg/Other/X.class", "x", "com/ds/pkg/tools/Y.class", "y",
                "com/lanvebex/pkg/TOOLS/W.class", "w", "org/a/b/c/Z.class", "z", "com/ds/pkg/Other/readme.txt", "r");
        File other = jar(tmp.getRoot(), "Other.jar", "com/ds/pkg/Misc/Q.class", "q");

        assertEquals("class com/ds/pkg/Other/X.class in " + tools + " does not respect CAA naming rules ('Other'!='Tools')"
                + System.lineSeparator(), scan(new File[] { tools, other }));
    }

    @Test(timeout = 20000)
    public void returnsWithNoJarQueued() {
        // With nothing queued, the workers must still shut down and main_thread_finished must
        // return without printing anything.
        assertEquals("", scan(new File[0]));
    }
}
