/*
 * Tests PropertiesHelper.getInstance, which loads a named properties file from the classpath or
 * from the folder given in the "properties" system property. The boolean argument decides where
 * the entries go: with false they become system properties, with true they configure log4j. A load
 * that fails is tried again on the next call, while a file that loaded once is not read again.
 */
package com.quanora.util.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertiesHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Clears the folder setting and every key the tests load, so that one test's system properties
     * cannot satisfy another test's assertions.
     */
    @After
    public void clearProperties() {
        System.clearProperty("properties");
        System.clearProperty("quanora.helper.source");
        System.clearProperty("quanora.helper.folder");
    }

    private void write(String name, String text) throws Exception {
        // Written as ISO-8859-1, the encoding that Properties.load uses for byte streams.
        Files.write(new File(tmp.getRoot(), name).toPath(), text.getBytes("ISO-8859-1"));
    }

    @Test
    public void loadsAClasspathFileIntoTheSystemProperties() {
        // Expects the test resource helper-test.properties on the classpath to set this key to
        // "classpath".
        PropertiesHelper.getInstance("/helper-test.properties", false);

        assertEquals("classpath", System.getProperty("quanora.helper.source"));
    }

    @Test
    public void loadsFromTheFolderIntoLog4j() throws Exception {
        write("helper-log4j.properties", "log4j.logger.quanora.helper=WARN\nquanora.helper.folder=yes\n");
        System.setProperty("properties", tmp.getRoot().getPath());

        // With true, the log4j line sets the logger level, and the plain key is not copied into
        // the system properties.
        PropertiesHelper.getInstance("/helper-log4j.properties", true);

        assertEquals(Level.WARN, Logger.getLogger("quanora.helper").getLevel());
        assertNull(System.getProperty("quanora.helper.folder"));
    }

    @Test
    public void aMissingFileThrowsAndALaterCallRetries() throws Exception {
        System.setProperty("properties", tmp.getRoot().getPath());
        try {
            // No file exists yet in the folder, so this call must throw a RuntimeException.
            PropertiesHelper.getInstance("/helper-later.properties", false);
            fail("loaded a missing file");
        } catch (RuntimeException expected) {
        }

        write("helper-later.properties", "quanora.helper.folder=first\n");
        // The earlier failure did not block loading, so this call reads the file written just
        // above.
        PropertiesHelper.getInstance("/helper-later.properties", false);
        assertEquals("first", System.getProperty("quanora.helper.folder"));

        // Once loaded, the file is not read again.
        write("helper-later.properties", "quanora.helper.folder=second\n");
        PropertiesHelper.getInstance("/helper-later.properties", false);
        assertEquals("first", System.getProperty("quanora.helper.folder"));
    }
}
