/*
 * Checks FileUtil's directory copy, total size, rename over an existing file, recursive delete,
 * and copyFile's refusal to overwrite. Everything runs inside a JUnit temporary folder that is
 * removed after each test.
 */
package jp.co.beltelio.docushare.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates missing parent folders first, so nested paths such as sub/b.txt can be written in
     * one call.
     */
    static File write(File f, String text) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void copiesRenamesSizesAndDeletes() throws IOException {
        File src = tmp.newFolder("src");
        write(new File(src, "a.txt"), "hello");
        write(new File(src, "sub/b.txt"), "0123456789");
        File dest = new File(tmp.getRoot(), "dest");

        assertTrue(FileUtil.copyDir(src, dest));
        assertEquals("0123456789", read(new File(dest, "sub/b.txt")));
        // size sums file bytes recursively: 5 for "hello" plus 10 for the digits gives 15.
        assertEquals(15, FileUtil.size(dest));

        // renaming over an existing file keeps no backup behind
        File other = write(new File(tmp.getRoot(), "other.txt"), "new");
        // The rename replaces the content of dest/a.txt and leaves neither the source file nor a
        // bak0 file behind.
        assertTrue(FileUtil.renameFile(other, new File(dest, "a.txt")));
        assertEquals("new", read(new File(dest, "a.txt")));
        assertFalse(new File(dest, "bak0").exists());
        assertFalse(other.exists());

        assertTrue(FileUtil.deleteDir(dest));
        assertFalse(dest.exists());
        // Deleting a folder that no longer exists still returns true.
        assertTrue(FileUtil.deleteDir(dest));
    }

    @Test
    public void refusesToCopyOverAnExistingFile() throws IOException {
        File a = write(new File(tmp.getRoot(), "a"), "1");
        File b = write(new File(tmp.getRoot(), "b"), "2");
        try {
            // copyFile throws IllegalArgumentException when the target exists, and the target
            // keeps its old content.
            FileUtil.copyFile(a, b);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertEquals("2", read(b));
    }
}
