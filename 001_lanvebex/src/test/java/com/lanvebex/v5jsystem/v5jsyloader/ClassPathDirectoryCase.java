/*
 * Sets java.class.path to a fresh temporary folder before each test and restores it afterwards, so
 * loaders that scan the class path directories find only the jars that the test writes.
 */
package com.lanvebex.v5jsystem.v5jsyloader;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Runs each test with java.class.path set to one empty temporary directory, dir. */
public abstract class ClassPathDirectoryCase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final String classPath = System.getProperty("java.class.path");

    protected File dir;

    @Before
    public void classPathIsADirectoryOfJars() throws Exception {
        dir = tmp.newFolder("jars");
        System.setProperty("java.class.path", dir.getPath());
    }

    @After
    public void restoreClassPath() {
        System.setProperty("java.class.path", classPath);
    }
}
