package com.lanvebex.v5jsystem.v5jsyloader;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the jar files of a directory.
 */
public final class JarFileFilter implements FilenameFilter
{
    public boolean accept(final File dir, final String name)
    {
        return (name.endsWith(".jar"));
    }
}
