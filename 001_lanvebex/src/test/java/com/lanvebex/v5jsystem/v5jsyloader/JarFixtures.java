package com.lanvebex.v5jsystem.v5jsyloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

/** Makes the jars and the processes that the loader and starter tests work on. */
public final class JarFixtures {

    /**
     * The source of a main class that prints its name, its arguments and its jar's r.txt, read
     * through getResource(name).openStream() and through getResourceAsStream(name).
     */
    public static String app(String name) {
        return "public class " + name + " { public static void main(String[] a) throws Exception {"
                + " System.out.println(\"" + name + " \" + String.join(\",\", a)"
                + " + \" \" + new String(" + name + ".class.getResource(\"/r.txt\").openStream().readAllBytes())"
                + " + \" \" + new String(" + name + ".class.getResourceAsStream(\"/r.txt\").readAllBytes())); } }";
    }

    /**
     * Writes dir/jarName with the given entries, pairs of name and text; a Name.java entry is
     * compiled and stored as Name.class.
     */
    public static File jar(File dir, String jarName, String... entries) throws IOException {
        File jar = new File(dir, jarName);
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        for (int i = 0; i < entries.length; i += 2) {
            String name = entries[i];
            byte[] data = entries[i + 1].getBytes("UTF-8");
            if (name.endsWith(".java")) {
                File src = Files.createTempDirectory("src").toFile();
                Files.write(new File(src, name).toPath(), data);
                if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", src.getPath(), new File(src, name).getPath()) != 0)
                    throw new IOException("cannot compile " + name);
                name = name.replace(".java", ".class");
                data = Files.readAllBytes(new File(src, name).toPath());
            }
            out.putNextEntry(new ZipEntry(name));
            out.write(data);
            out.closeEntry();
        }
        out.close();
        return jar;
    }

    public static void write(File file, String text) throws IOException {
        FileWriter out = new FileWriter(file);
        out.write(text);
        out.close();
    }

    /** Runs java with the given arguments; returns its output, then "exit=" and its exit code. */
    public static String java(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = System.getProperty("java.home") + "/bin/java";
        System.arraycopy(args, 0, command, 1, args.length);
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        return out + "exit=" + p.waitFor();
    }

    /** The class path entry (directory or jar) that holds the given class. */
    public static String home(Class c) throws Exception {
        return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }
}
