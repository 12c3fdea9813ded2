package com.quanora.util.properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;

/** Utility class that loads and exhibits the properties defined in the onset properties file  */
public class PropertiesUtil {

  private static final
  String PROPERTIES_FILENAME = "/onset.properties";
  private static Properties onsetProperties;

  /**
   * Private for singleton pattern, includes logic to handle runtime properties value declared 
   * which point to the desired properties file.
   */
  private
  PropertiesUtil() {

    System.out.println("loading properties file");

    String propertiesPath = System.getProperty("properties");

    InputStream is = null;

    try {
      System.out.println("loading properties");
      onsetProperties = new Properties();
      if (propertiesPath != null) {
        System.out.println("loading onset properties from ::" + propertiesPath + PROPERTIES_FILENAME);
        // The "properties" system property names a directory. "conf" resolves to
        // "conf/onset.properties".
        try (InputStream in = new FileInputStream(new File(propertiesPath + PROPERTIES_FILENAME))) {
          onsetProperties.load(in);
        }
      } else {
        System.out.println("loading onset properties from ::" + PROPERTIES_FILENAME);
        is = getClass().getResourceAsStream(PROPERTIES_FILENAME);
        // With a leading slash the resource comes from the classpath root. A missing resource
        // leaves is null, so load fails and ends in CFG-002.
        try (InputStream in = is) {
          onsetProperties.load(in);
        }
      }
    } catch (Exception e) {
      // Any load failure surfaces only as this code. The cause is not attached.
      throw new RuntimeException("CFG-002");
    }
  }

  /**
   * Returns the singleton instance, loading the properties on first use.
   *
   * @return the singleton instance
   */
  public static
  PropertiesUtil getInstance() {
    return PropertiesUtilHolder.INSTANCE;
  }

  /**
   * Returns the loaded onset properties.
   *
   * @return the onset properties
   */
  public static
  Properties getProperties() {
    // Stays null until getInstance has run, because only the constructor assigns it.
    return onsetProperties;
  }

  /** Singleton pattern holder */
  private static class PropertiesUtilHolder {
    /**
     * The JVM initializes this holder class once, on the first getInstance call, so loading is
     * lazy and happens exactly once.
     */
    private static final PropertiesUtil INSTANCE = new PropertiesUtil();
  }

  /**
   *  Loads the given file into the system properties and configures log4j from it.
   *  Exits the application if the file is missing.
   *
   *  @param  fileName  The name of the properties file
   */
  public static void
  loadSystemProperties(String fileName) {

    File f = fileName != null ? new File(fileName) : null;

    // A null name also takes the exit branch.
    if( fileName != null && f.exists() ) {

      try {

        // load the properties file
        // Entries are merged into the system properties and replace existing keys with the same
        // name.
        try (FileInputStream in = new FileInputStream(fileName)) {
          System.getProperties().load(in);
        }

        // configure log4j from the same file
        PropertyConfigurator.configure(fileName);
      }
      catch(IOException e) { e.printStackTrace(); }
    }
    else {

      System.err.println("The properties file you have chosen is invalid.");
      // The process ends with status 1 here.
      System.exit(1);
    }
  }
}
