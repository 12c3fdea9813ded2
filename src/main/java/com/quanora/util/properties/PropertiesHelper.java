package com.quanora.util.properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Used to load properties files from the file system or the classpath.
 */
public class PropertiesHelper {
    private static PropertiesHelper instance = null;
    private static List<String> loadedFiles = new ArrayList<String>();

    private PropertiesHelper() {
    }

    /**
     * Loads the given properties file once and returns the shared instance.
     *
     * @param fileName name of the properties file
     * @param isLog4j  true to configure log4j with the file, false to load it into the system properties
     */
    public synchronized static PropertiesHelper getInstance(final String fileName, final boolean isLog4j) {
        // A file name is loaded only on its first request; later calls with the same name return
        // the current instance without reading the file again, even if isLog4j differs.
        if (!loadedFiles.contains(fileName)) {
            // Every first-time load replaces the shared instance, so callers holding an earlier
            // one keep a different object.
            instance = new PropertiesHelper();
            loadProperties(fileName, isLog4j);
            loadedFiles.add(fileName);
        }
        return instance;
    }

    private static void loadProperties(final String fileName, final boolean isLog4j) {
        System.out.println("Loading properties file: " + fileName);
        Properties properties = new Properties();
        InputStream is = null;
        try {
            // The "properties" system property is a directory prefix joined to fileName by plain
            // concatenation, so it must end with a separator or fileName must start with one.
            String propertiesPath = System.getProperty("properties");
            if (propertiesPath != null) {
                is = new FileInputStream(new File(propertiesPath + fileName));
                properties.load(is);
            } else {
                is = PropertiesHelper.class.getResourceAsStream(fileName);
                properties.load(is);
            }

            if (isLog4j) {
                PropertyConfigurator.configure(properties);
            } else {
                // load into system properties
                Enumeration e = properties.propertyNames();
                // Each key overwrites any system property of the same name, so the last file
                // loaded wins.
                while (e.hasMoreElements()) {
                    String key = (String) e.nextElement();
                    System.setProperty(key, properties.getProperty(key));
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing classpath resource, surfaces as an unchecked
            // exception, and the file name is not recorded as loaded, so a later call retries.
            throw new RuntimeException("Properties Error: " + e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception ex) {
            } // swallow
        }
        // The logger is fetched only after loading, so a log4j file has already been applied when
        // this message is written.
        Logger log = Logger.getLogger(PropertiesHelper.class);
        log.info("Loaded properties file: " + fileName);
    }
}
