/*
 * Tests FileUtilities against a per-test temporary folder. It covers device file paths built from
 * an instance, a file type, a device id and a deployment number, with a root chosen by the os.name
 * property. It also covers zip creation with and without an outer folder, copying, reading and
 * writing files, and emptying folders with an optional filename filter. Most failures come back as
 * false or null; a missing path argument throws IllegalArgumentException.
 */
package com.quanora.util.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.quanora.util.file.FileUtilities.FILE_TYPE;
import com.quanora.util.file.FileUtilities.INSTANCE_TYPE;

public class FileUtilitiesTest {

    private static final Logger LOG = Logger.getLogger(FileUtilitiesTest.class);

    /**
     * JUnit creates a fresh folder before each test and deletes it afterwards, so files never
     * carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * tmp.newFile fails when the name already exists, so each name can be used only once per test.
     */
    private File file(String name, String text) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void deviceFilePaths() {
        // getFilesystemRootPath picks its root from os.name, so the property is set per case and
        // restored in finally. Each file type maps to its own last folder: DTF to datafiles, TXT
        // to textfiles, GRAPH to graphs.
        String osName = System.getProperty("os.name");
        try {
            System.setProperty("os.name", "Linux");
            assertEquals("/projects/aurora/filesystem", FileUtilities.getFilesystemRootPath());
            assertEquals("/projects/aurora/filesystem/stable", FileUtilities.getInstanceFilePath(INSTANCE_TYPE.STABLE));
            assertEquals("/projects/aurora/filesystem/development/devices/ABC/deployments/3/datafiles",
                    FileUtilities.getDeviceFilePath(INSTANCE_TYPE.DEVELOPMENT, FILE_TYPE.DTF, "ABC", 3));
            assertTrue(FileUtilities.getDeviceFilePath(INSTANCE_TYPE.STABLE, FILE_TYPE.TXT, "ABC", 1).endsWith("/stable/devices/ABC/deployments/1/textfiles"));
            assertTrue(FileUtilities.getDeviceFilePath(INSTANCE_TYPE.STABLE, FILE_TYPE.GRAPH, "ABC", 1).endsWith("/1/graphs"));

            System.setProperty("os.name", "Mac OS X");
            assertEquals("/Volumes/files.example/filesystem", FileUtilities.getFilesystemRootPath());
        } finally {
            System.setProperty("os.name", osName);
        }
    }

    @Test
    public void getDeviceFilePathRejectsMissingArguments() {
        // Each row lacks one argument: null instance, null file type, null device id, or an empty
        // device id. Every row must throw.
        Object[][] cases = { { null, FILE_TYPE.DTF, "ABC" }, { INSTANCE_TYPE.STABLE, null, "ABC" },
                { INSTANCE_TYPE.STABLE, FILE_TYPE.DTF, null }, { INSTANCE_TYPE.STABLE, FILE_TYPE.DTF, "" } };
        for (Object[] c : cases) {
            try {
                FileUtilities.getDeviceFilePath((INSTANCE_TYPE) c[0], (FILE_TYPE) c[1], (String) c[2], 1);
                fail("accepted " + Arrays.toString(c));
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void createZipWithAndWithoutOuterFolder() throws Exception {
        // With a folder name, createZip first adds a directory entry "data/" and then files under
        // it. With null, files sit at the top level under their base names. Entries follow the
        // list's order.
        List<String> paths = Arrays.asList(file("a.txt", "alpha").getPath(), file("b.txt", "beta").getPath());
        File withFolder = new File(tmp.getRoot(), "with.zip");
        File flat = new File(tmp.getRoot(), "flat.zip");

        FileUtilities.createZip(withFolder, "data", paths);
        FileUtilities.createZip(flat, null, paths);

        try (ZipFile zip = new ZipFile(withFolder)) {
            assertEquals(Arrays.asList("data/", "data/a.txt", "data/b.txt"), names(zip));
            assertEquals("beta", new String(zip.getInputStream(zip.getEntry("data/b.txt")).readAllBytes(), StandardCharsets.UTF_8));
        }
        try (ZipFile zip = new ZipFile(flat)) {
            assertEquals(Arrays.asList("a.txt", "b.txt"), names(zip));
            assertEquals("alpha", new String(zip.getInputStream(zip.getEntry("a.txt")).readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Entry names in the order the zip file lists them.
     */
    private static List<String> names(ZipFile zip) {
        List<String> names = new ArrayList<String>();
        for (ZipEntry e : Collections.list(zip.entries())) {
            names.add(e.getName());
        }
        return names;
    }

    @Test
    public void copyReadAndWriteFiles() throws Exception {
        File src = file("src.bin", "readings");
        File dest = new File(tmp.getRoot(), "dest.bin");

        // After a successful copy the two files read back the same bytes. Copying from a missing
        // source returns false, and reading a missing file returns null.
        assertTrue(FileUtilities.copyFile(src.getPath(), dest.getPath(), LOG));
        assertArrayEquals(FileUtilities.readBytesFromFile(src, LOG), FileUtilities.readBytesFromFile(dest, LOG));
        assertFalse(FileUtilities.copyFile(new File(tmp.getRoot(), "none").getPath(), dest.getPath(), LOG, false));
        assertNull(FileUtilities.readBytesFromFile(new File(tmp.getRoot(), "none"), LOG));

        byte[] bytes = { 0, 1, (byte) 0xFF };
        File bin = new File(tmp.getRoot(), "out.bin");
        assertTrue(FileUtilities.writeBytesToFile(bytes, bin, LOG));
        assertArrayEquals(bytes, FileUtilities.readBytesFromFile(bin, LOG));
        // Writing to a path that is a directory returns false instead of throwing.
        assertFalse(FileUtilities.writeBytesToFile(bytes, tmp.getRoot(), LOG));

        String text = new File(tmp.getRoot(), "text.txt").getPath();
        // read(File) drops line breaks, so "one\ntwo\n" reads back as "onetwo"; passing true keeps
        // them.
        FileUtilities.write("one\ntwo\n", text);
        assertEquals("onetwo", FileUtilities.read(new File(text)));
        assertEquals("one\ntwo\n", FileUtilities.read(new File(text), true));
    }

    @Test
    public void emptyDirectoryWithAndWithoutFilter() throws Exception {
        // Two of the three files end in ".tmp". "logs.tmp" shares the folder's name but is still
        // deleted, since the filter looks only at the name's ending.
        File dir = tmp.newFolder("logs");
        Files.write(new File(dir, "keep.dat").toPath(), new byte[1]);
        Files.write(new File(dir, "logs.tmp").toPath(), new byte[1]);
        Files.write(new File(dir, "drop.tmp").toPath(), new byte[1]);
        FilenameFilter tmpFiles = (d, name) -> name.endsWith(".tmp");

        // The filter limits both the deletion and the emptiness check, so keep.dat survives and
        // the unfiltered check still finds it.
        assertTrue(FileUtilities.emptyDirectory(dir, tmpFiles, LOG));
        assertTrue(FileUtilities.isDirEmpty(dir, tmpFiles, LOG));
        assertFalse(FileUtilities.isDirEmpty(dir, LOG));

        assertTrue(FileUtilities.emptyDirectory(dir, LOG));
        assertTrue(FileUtilities.isDirEmpty(dir, LOG));

        // A non-empty subfolder is not deleted, and that counts as a failure.
        new File(dir, "sub").mkdir();
        // emptyDirectory returns false when a non-empty subfolder cannot be removed, and the
        // folder stays non-empty.
        Files.write(new File(dir, "sub/x.dat").toPath(), new byte[1]);
        assertFalse(FileUtilities.emptyDirectory(dir, LOG));
        assertFalse(FileUtilities.isDirEmpty(dir, LOG));
    }
}
