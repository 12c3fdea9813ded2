/*
 * Builds directory paths for instance and per-device file trees under a root that depends on the
 * operating system, and provides helpers for zipping files, emptying and checking directories,
 * copying with optional byte-for-byte checking, and reading or writing whole files as bytes or
 * text. The path methods chain: getDeviceFilePath calls getInstanceFilePath, which calls
 * getFilesystemRootPath, and each one appends its own segments. The copy, byte and directory
 * helpers report problems through the caller's Logger and a boolean result. createZip instead
 * passes I/O exceptions up, and the text read and write methods print errors to the console. The
 * methods are static and share no state.
 */
package com.quanora.util.file;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

public class FileUtilities {

    /**
     * gets the file system root path for this machine.
     * - on Linux: {@code /projects/aurora}
     * - otherwise: a mounted volume
     */
    public static String getFilesystemRootPath() {

        // Only the branch below assigns the root, and /filesystem is always appended afterwards;
        // any operating system whose name lacks "linux" takes the mounted-volume branch.
        String fsRoot = "";

        // Lowercased so that the contains check matches names like "Linux" whatever their case.
        String os = System.getProperty("os.name").toLowerCase();

        if (os.contains("linux")) {
            fsRoot = "/projects/aurora";
        } else {
            fsRoot = "/Volumes/files.example";
        }
        fsRoot += "/filesystem";

        return fsRoot;
    }

    /**
     * Chooses which instance subdirectory getInstanceFilePath appends to the root.
     */
    public enum INSTANCE_TYPE {

        DEVELOPMENT,
        STABLE
    }

    /*
     * Returns path to dil instance filesystem
     */
    public static String getInstanceFilePath(INSTANCE_TYPE _instance) {

        String path = "";

        // For example, STABLE yields the root, which already ends in /filesystem, followed by
        // /stable.
        path = FileUtilities.getFilesystemRootPath();
        // A null _instance throws NullPointerException here, because equals is called on it.
        if (_instance.equals(INSTANCE_TYPE.DEVELOPMENT)) {
            path = path + "/development";
        } else if (_instance.equals(INSTANCE_TYPE.STABLE)) {
            path = path + "/stable";
        } else {
            // Reached only if a value other than DEVELOPMENT or STABLE is passed.
            throw new RuntimeException("Unsupported instance type::" + _instance);
        }

        return path;
    }

    /**
     * Chooses the leaf directory that getDeviceFilePath appends under a deployment.
     */
    public enum FILE_TYPE {

        DTF, TXT, GRAPH
    }

    /**
     * Returns the path to the files of the given type for a given device and
     * deployment.
     */
    public static String getDeviceFilePath(INSTANCE_TYPE _instance, FILE_TYPE _fileType, String _sn, int _depNum) {

        String path = "";

        // validate args
        if (_instance == null || _fileType == null || _sn == null || _sn.length() == 0) {
            // _depNum is not checked, so zero or negative numbers go into the path as they are.
            throw new IllegalArgumentException("missing required arguments");
        }
        path = FileUtilities.getInstanceFilePath(_instance);
        // For example, serial ABC1, deployment 3 and TXT under DEVELOPMENT give
        // root/development/devices/ABC1/deployments/3/textfiles.
        path = path + "/devices/" + _sn + "/deployments/" + _depNum;
        switch (_fileType) {
            case DTF: {
                path = path + "/datafiles";
                break;
            }
            case TXT: {
                path = path + "/textfiles";
                break;
            }
            case GRAPH: {
                path = path + "/graphs";
                break;
            }
            default: {
                throw new RuntimeException("Unsupported fileType::" + _fileType);
            }
        }

        return path;

    }

    /**
     * Writes each listed file as one deflated entry named by its bare file name, optionally nested
     * under a single folder entry. The directory parts of the input paths are dropped, so two
     * paths ending in the same name give duplicate entry names, which ZipOutputStream rejects with
     * a ZipException.
     */
    public static void createZip(File _outputZipFileName, String _outerDirectoryName, List<String> _filePathsToZip) throws FileNotFoundException, IOException {
        ZipOutputStream out = null;
        try {
            // One buffer is reused for every file, and each read moves at most 1024 bytes.
            byte[] buffer = new byte[1024];

            out = new ZipOutputStream(new FileOutputStream(_outputZipFileName));
            out.setLevel(Deflater.DEFAULT_COMPRESSION);
            if (_outerDirectoryName != null) {
                // A name ending in a slash marks a directory entry, which holds no data.
                out.putNextEntry(new ZipEntry(_outerDirectoryName + "/")); // add the folder to the zip file
            }
            for (String filename : _filePathsToZip) {
                File file = new File(filename);
                FileInputStream in = new FileInputStream(file);
                if (_outerDirectoryName != null) {
                    out.putNextEntry(new ZipEntry(_outerDirectoryName + "/" + file.getName()));
                } else {
                    out.putNextEntry(new ZipEntry(file.getName()));
                }
                int len;
                // Copies until read returns -1 at end of file.
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }

                // closeEntry finishes the current entry's compressed data, and it must run before
                // the next putNextEntry.
                out.closeEntry();
                in.close();
            }

        }// end creating zip
        finally {
            // Closing the zip stream writes the archive's central directory, and the finally block
            // makes it run even when reading a file fails.
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Deletes every entry the filter accepts, or all entries when _filter is null, and keeps going
     * after a failed delete, so it returns true only when every delete succeeded. File.delete
     * cannot remove a subdirectory that still holds files, so such a subdirectory counts as a
     * failure; the method does not recurse.
     */
    public static boolean emptyDirectory(File _dir, FilenameFilter _filter, Logger logWriter) {
        boolean result = true; // returns false when an error occurs while trying to delete a file.
        String[] files;
        if (_filter == null) {
            files = _dir.list();
        } else {
            files = _dir.list(_filter);
        }
        // An empty directory gives a zero-length array, so the loop is skipped and true is
        // returned.
        for (String file : files) {

            if (file != null) {
                // Bare names from list() are made absolute here.
                file = _dir.getAbsolutePath() + "/" + file;
            }
            File f = new File(file);

            boolean success = f.delete();
            if (!success) {
                logWriter.error("Error deleting file " + file + " from " + _dir.getName() + " directory");
                result = false;
            }
        }
        return result;
    }

    /**
     * Overload that deletes every entry without a filter.
     */
    public static boolean emptyDirectory(File _dir, Logger logWriter) {
        return emptyDirectory(_dir, null, logWriter);
    }

    /**
     * Copies with verification turned on.
     */
    public static boolean copyFile(String srcFile, String destFile, Logger logWriter) throws Exception {
        return copyFile(srcFile, destFile, logWriter, true);
    }

    /**
     * Copies the whole source into destFile, which is created or truncated, with one channel
     * transfer, then optionally compares the two files. Exceptions are logged and make the result
     * false, while a verification mismatch is only logged and leaves the result true.
     */
    public static boolean copyFile(String srcFile, String destFile, Logger logWriter, boolean verify) throws Exception {
        boolean result = true;
        long bytesCopied = 0;
        FileChannel srcChannel = null;
        FileChannel destChannel = null;
        try {
            srcChannel = new FileInputStream(srcFile).getChannel();
            destChannel = new FileOutputStream(destFile).getChannel();
            // transferFrom starts at destination position 0 and asks for srcChannel.size() bytes;
            // the count it returns is only used in the debug message below.
            bytesCopied = destChannel.transferFrom(srcChannel, 0, srcChannel.size());
            if (verify) {
                File fSrcFile = new File(srcFile);
                File fDestFile = new File(destFile);
                if (!doFilesMatch(fSrcFile, fDestFile, logWriter)) {
                    logWriter.error("Error, file " + srcFile + " does not match " + destFile + "; ");
                }
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so it has to be caught first to
            // get its own message.
            result = false;
            logWriter.error("FileNotFoundException in copyFile", e);
        } catch (IOException e) {
            result = false;
            logWriter.error("IOException in copyFile", e);
        } catch (Exception e) {
            result = false;
            logWriter.error("General Exception in copyFile", e);
        } finally {
            try {
                // Closing in the finally block releases both channels on success and on every
                // caught failure.
                if (srcChannel != null && srcChannel.isOpen()) {
                    srcChannel.close();
                }
                if (destChannel != null && destChannel.isOpen()) {
                    destChannel.close();
                }
            } catch (IOException e) {
                logWriter.error("Error closing channels.", e);
            }
        }
        // Logged on every path; bytesCopied stays 0 if the transfer never ran.
        logWriter.debug(bytesCopied + " bytes from " + srcFile + "\n copied to \n" + destFile);
        return result;
    }

    /**
     * Returns true only when both files exist, have the same length and hold identical bytes; each
     * failed check logs its reason and leaves the result false. Lengths are compared first, so
     * files of different size are rejected without being read, and matching files are loaded whole
     * into memory.
     */
    private static boolean doFilesMatch(File file1, File file2, Logger logWriter) throws IOException {
        boolean result = false;
        if (file1 == null || file2 == null) {
            logWriter.error("Error, one of the two files is null.");
        } else if (!file1.exists() || !file2.exists()) {
            logWriter.error("Error, one of the two files does not exist.");
        } else if (file1.length() != file2.length()) {
            logWriter.error("Error, file lengths do not match, file1 = " + file1.length() + " file2 = " + file2.length());
        } else {
            try {
                byte[] buffer1 = readBytesFromFile(file1, logWriter);
                byte[] buffer2 = readBytesFromFile(file2, logWriter);
                if (Arrays.equals(buffer1, buffer2)) {
                    result = true;
                } else {
                    logWriter.error("Error, file contents are not equal.");
                }
            } catch (Exception e) {
                logWriter.error("Exception when comparing files.", e);
            }
        }
        return result;
    }

    /**
     * Overload that counts every entry.
     */
    public static boolean isDirEmpty(File _dir, Logger logWriter) {
        return isDirEmpty(_dir, null, logWriter);
    }

    /**
     * Returns true when the directory listing, filtered if _filter is given, has no entries; with
     * a filter, each match is logged at debug level.
     */
    public static boolean isDirEmpty(File _dir, FilenameFilter _filter, Logger logWriter) {
        boolean result = false;
        String[] files;
        if (_filter != null) {
            files = _dir.list(_filter);
            for (String file : files) {
                logWriter.debug("file: " + file);
            }
        } else {
            files = _dir.list();
        }
        // A filter that accepts nothing makes a non-empty directory count as empty.
        if (files.length == 0) {
            result = true;
        }
        return result;
    }

    /**
     * Reads the whole file into an array sized from File.length(), and returns null after logging
     * any I/O failure.
     */
    public static byte[] readBytesFromFile(File f, Logger logWriter) {
        byte[] data = null;
        int filesize;
        try {

            // The int cast requires the file to be shorter than Integer.MAX_VALUE bytes.
            filesize = (int) f.length();
            data = new byte[filesize];
            try (DataInputStream dis = new DataInputStream(new FileInputStream(f))) {
                // readFully fills the whole array, or throws EOFException, which is an
                // IOException, if the file has shrunk since its length was measured.
                dis.readFully(data);
            }

        } catch (IOException e) {
            logWriter.error("IOException reading file: " + f.getAbsolutePath(), e);
            data = null;
        }
        return data;
    }

    /*
     * Write bytes to file using a DataOutputStream
     * @param bytes array of bytes
     * @param f file to write to
     * @return boolean indicating if operation was successful
     */
    public static boolean writeBytesToFile(byte[] bytes, File f, Logger logWriter) {
        boolean result = true;
        // Creates or truncates f, and try-with-resources closes the stream on both success and
        // failure.
        try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(f))) {
            // Timing uses whole seconds, so a write that finishes within the same second reports 0
            // sec.
            long t1 = System.currentTimeMillis() / 1000;

            dos.write(bytes, 0, bytes.length);

            long dt = System.currentTimeMillis() / 1000 - t1;
            // Size is bytes divided by 1024.0; for example, 2048 bytes logs 2.0 KB.
            logWriter.debug("METRIC: Storing file (" + (bytes.length / (1024.0)) + " KB) took " + dt + " sec.");
            logWriter.debug("METRIC: Data rate: " + (bytes.length / 1024.0) / dt + " KB/sec.");

        } catch (FileNotFoundException e) {

            logWriter.error("FileNotFoundException: " + f.getAbsolutePath(), e);
            result = false;
        } catch (IOException e) {
            logWriter.error("IOException writing file: " + f.getAbsolutePath(), e);
            result = false;
        }
        return result;
    }

    /**
     * method for reading the contents of a file into a String.
     */
    public static String read(File aFile) {
        // Returns the text with line breaks removed.
        return read(aFile, false);
    }

    /**
     * Joins every line, appending a \n after each one only when addLineBreaks is true. On an I/O
     * error the stack trace is printed and the text read so far is returned, or an empty string if
     * the file could not be opened.
     */
    public static String read(File aFile, boolean addLineBreaks) {
        StringBuilder result = new StringBuilder();
        try {
            BufferedReader input = new BufferedReader(new FileReader(aFile));
            try {
                String line = null; //not declared within while loop
                /*
                 * readLine is a bit quirky : it returns the content of a line
                 * MINUS the newline. it returns null only for the END of the
                 * stream. it returns an empty String if two newlines appear in
                 * a row.
                 */
                while ((line = input.readLine()) != null) {
                    result.append(line);
                    if (addLineBreaks) {
                        // For example, lines a and b give "ab" without breaks and "a\nb\n" with
                        // them.
                        result.append("\n");
                    }
                }
            } finally {
                // Closing in the finally block releases the reader even if readLine throws.
                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /** method for writing the contents of a String to a file.
     *
     */
    public static void write(String s, String filePath) {
        // FileWriter creates or truncates the file at filePath; errors print only the exception
        // type to standard error and are not rethrown.
        try (BufferedWriter out = new BufferedWriter(new FileWriter(filePath))) {
            out.write(s);
        } catch (FileNotFoundException e) {
            System.err.println("FileNotFoundException ");
        } catch (IOException e) {
            System.err.println("IOException ");
        }
    }
}
