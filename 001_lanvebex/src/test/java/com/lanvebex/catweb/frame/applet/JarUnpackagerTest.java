/*
 * Builds two JarUnpackagers over one shared owner table. It checks that an entry name belongs to
 * the first jar that lists it, and that getData hands an entry's bytes out only once unless the
 * caller asks to keep them.
 */
package com.lanvebex.catweb.frame.applet;

import static com.lanvebex.v5jsystem.v5jsyloader.JarFixtures.jar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.lanvebex.v5jsystem.v5jsyloader.KeyString;

import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JarUnpackagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void handsOutTheBytesOfTheEntriesItOwns() throws Exception {
        Hashtable owner = new Hashtable();
        KeyString r = new KeyString("r.txt");
        KeyString s = new KeyString("s.txt");
        JarUnpackager first = new JarUnpackager(jar(tmp.getRoot(), "a.jar", "r.txt", "a", "s.txt", "s").getPath(), owner);
        JarUnpackager second = new JarUnpackager(jar(tmp.getRoot(), "b.jar", "r.txt", "b").getPath(), owner);
        // Both jars list r.txt, and the table still maps it to the first unpackager after the
        // second is built.
        assertSame(first, owner.get(r));

        // r.txt is owned by the first jar: the second gives null
        assertNull(second.getData(r));
        assertNull(first.getData(new KeyString("missing.txt")));
        // kept with false, handed out once by default
        assertEquals("s", new String(first.getData(s, false)));
        assertEquals("s", new String(first.getData(s)));
        // The preceding default call used up s.txt, so asking again gives null, as for a name the
        // jar never held.
        assertNull(first.getData(s));
        assertEquals("a", new String(first.getData(r)));
    }
}
