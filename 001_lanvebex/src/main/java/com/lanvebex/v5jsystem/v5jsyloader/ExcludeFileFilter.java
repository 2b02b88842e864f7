package com.lanvebex.v5jsystem.v5jsyloader;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the exclusion lists, named *_excludedJars.txt, that name the jars not to be loaded.
 */
public final class ExcludeFileFilter implements FilenameFilter
{
    public boolean accept(final File dir, final String name)
    {
        return (name.endsWith("_excludedJars.txt"));
    }
}
