/*
 * Tests PropertiesUtil, whose getInstance returns one shared instance holding the onset
 * properties. These come from the classpath, or from onset.properties in the folder named by
 * "properties". loadSystemProperties is also tested: it pushes a file's entries into the system
 * properties and the log4j settings.
 */
package com.quanora.util.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PropertiesUtil loads once per class loader, so the folder and missing-file cases each load it
 * again in a class loader of their own.
 */
public class PropertiesUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clearProperties() {
        System.clearProperty("properties");
        // Removes the folder setting and the key set by loadSystemProperties so that later tests
        // start clean.
        System.clearProperty("onset.system.test");
    }

    @Test
    public void getInstanceLoadsOnsetPropertiesFromTheClasspath() {
        // Repeated calls must return the very same instance.
        assertSame(PropertiesUtil.getInstance(), PropertiesUtil.getInstance());

        assertEquals("classpath", PropertiesUtil.getProperties().getProperty("onset.test.source"));
    }

    /** Calls getInstance then getProperties in a fresh copy of the class that sees no test resources. */
    private static Properties loadInNewClassLoader() throws Exception {
        // Location the main PropertiesUtil class was loaded from. The new loader has a null
        // parent, so it sees that location and the bootstrap classes but not the test resources or
        // the copy of the class already loaded.
        URL classes = PropertiesUtil.class.getProtectionDomain().getCodeSource().getLocation();
        try (URLClassLoader loader = new URLClassLoader(new URL[] { classes }, null)) {
            Class<?> c = loader.loadClass(PropertiesUtil.class.getName());
            // Reflection is needed because the class in the new loader is a separate type. Passing
            // null invokes the static methods.
            c.getMethod("getInstance").invoke(null);
            return (Properties) c.getMethod("getProperties").invoke(null);
        }
    }

    @Test
    public void getInstanceReadsTheFolderOrFailsWithCfg002() throws Exception {
        Files.write(new File(tmp.getRoot(), "onset.properties").toPath(), "onset.test.source=folder\n".getBytes("ISO-8859-1"));
        System.setProperty("properties", tmp.getRoot().getPath());
        // The "folder" value proves that the file in the temporary folder was read rather than a
        // classpath copy.
        assertEquals("folder", loadInNewClassLoader().getProperty("onset.test.source"));

        System.clearProperty("properties");
        try {
            loadInNewClassLoader();
            fail("loaded without onset.properties");
        } catch (InvocationTargetException e) {
            // Reflection wraps what getInstance threw in an InvocationTargetException. The
            // exception getInstance threw in turn wraps one whose message is CFG-002.
            assertEquals("CFG-002", e.getCause().getCause().getMessage());
        }
    }

    @Test
    public void loadSystemPropertiesFeedsTheSystemAndLog4j() throws Exception {
        File file = new File(tmp.getRoot(), "system.properties");
        Files.write(file.toPath(), "onset.system.test=yes\nlog4j.logger.onset.system=ERROR\n".getBytes("ISO-8859-1"));

        // Called statically, with no getInstance beforehand.
        PropertiesUtil.loadSystemProperties(file.getPath());

        assertEquals("yes", System.getProperty("onset.system.test"));
        assertEquals(Level.ERROR, Logger.getLogger("onset.system").getLevel());
    }
}
