/*
 * Finds configuration files by trying environment- and site-specific name variants across several
 * directories, and loads or merges them as Properties. The environment and site are read once from
 * system properties when the class loads, and separate override properties win when they are
 * non-blank. The public searchFile normalizes the name and walks the directory list, while the
 * private overload tries the variants within one directory. getConfigURL and loadPropertiesFile
 * build on that search, and all diagnostics go to standard output.
 */
package com.galnotia.portal.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Locates and loads environment and site specific configuration files. The environment and site are read from system
 * properties.
 */
public class PrudentialPropertiesLoader
{

    private static final String CLASS_NAME = PrudentialPropertiesLoader.class.getName();
    public static final String CONFIG_FOLDER = "config/";
    public static final String CONFIG_RESOURCE = "/config/";
    public static final String UNDERSCORE = "_";
    public static final String PROP_FILE_EXT = ".properties";
    public static final String XML_FILE_EXT = ".xml";

    // System properties
    public static final String PRU_APP_SERV_ENV = "com.pru.AppServerEnv";
    public static final String PRU_APP_SERV_SITE = "com.pru.AppServerSite";
    // Overrides for the system properties above
    public static final String PRU_APP_OVERRIDE_SERV_ENV = "com.pru.app.AppServerEnv";
    public static final String PRU_APP_OVERRIDE_SERV_SITE = "com.pru.app.AppServerSite";

    private static String env;
    private static String site;

    /**
     * Runs once at class load, so env and site stay fixed afterwards even if the system properties
     * change. An override that is null, empty or only whitespace keeps the base value, which may
     * itself be null.
     */
    static
    {
        env = System.getProperty(PRU_APP_SERV_ENV);
        site = System.getProperty(PRU_APP_SERV_SITE);

        String overrideEnv = System.getProperty(PRU_APP_OVERRIDE_SERV_ENV);
        String overrideSite = System.getProperty(PRU_APP_OVERRIDE_SERV_SITE);
        if (overrideEnv != null && overrideEnv.trim().length() > 0)
        {
            env = overrideEnv;
        }
        if (overrideSite != null && overrideSite.trim().length() > 0)
        {
            site = overrideSite;
        }
        PrudentialPropertiesLoader.info(CLASS_NAME, "init", "\n    " + PRU_APP_SERV_ENV + "=" + env + "\n    " + PRU_APP_SERV_SITE + "=" + site
                + "\n    Current directory=" + System.getProperty("user.dir"));
    }

    private PrudentialPropertiesLoader()
    {
    }

    /**
     * A non-empty system property value is returned as is. Otherwise the local file search is
     * used, and null comes back both when no file exists and when the found file cannot be turned
     * into a URL string.
     */
    public static String getConfigURL(String systemPropertyName, String localConfigFile)
    {
        String METHODNAME = "getConfigURL";
        String url = System.getProperty(systemPropertyName);
        if (isValued(url))
        {
            debug(CLASS_NAME, METHODNAME, "Found URL via the system property: " + systemPropertyName + "='" + url + "'.");
            return url;
        }
        debug(CLASS_NAME, METHODNAME, "Did not find system property: '" + systemPropertyName + "'");

        File file = null;
        try
        {
            debug(CLASS_NAME, METHODNAME, "Searching for local file '" + localConfigFile + "'...");
            file = searchPropertiesFile(localConfigFile);
        }
        catch (java.io.FileNotFoundException e)
        {
            return null;
        }

        try
        {
            return file.getCanonicalFile().toURL() + "";
        }
        catch (Throwable e)
        {
            warn(CLASS_NAME, METHODNAME, "Could not convert file to URL. Exception: " + e);
            return null;
        }
    }

    /**
     * @return instance of java.util.Properties containing the loaded properties resulting from opening the envi/site specific
     *         properties.
     */
    public static Properties loadPropertiesFile(String fileName) throws IOException, java.io.FileNotFoundException
    {
        final String METHODNAME = "loadPropertiesFile";

        InputStream in;
        File file = searchPropertiesFile(fileName);
        // The canonical path only feeds the log message; if resolving it fails, the plain path is
        // logged and loading continues.
        try
        {
            debug(CLASS_NAME, METHODNAME, "Loading file '" + file.getCanonicalPath() + "'...");
        }
        catch (Exception ignore)
        {
            debug(CLASS_NAME, METHODNAME, "Loading file '" + file + "'...");
        }
        in = new FileInputStream(file);

        Properties props = new Properties();
        // The stream is closed in finally, so it is released even when load throws, and the
        // exception still propagates.
        try
        {
            props.load(in);
        }
        finally
        {
            in.close();
        }

        return props;
    }

    public static File searchPropertiesFile(String fileName) throws java.io.FileNotFoundException
    {
        return searchFile(fileName, PROP_FILE_EXT);
    }

    public static File searchFile(String fileName, String fileExt) throws java.io.FileNotFoundException
    {
        final String METHODNAME = "searchFile";

        String env = getEnvironment();
        String site = getSite();

        // Accepts the extension with or without its dot, so "properties" and ".properties" behave
        // the same.
        if (!fileExt.startsWith("."))
        {
            fileExt = "." + fileExt;
        }
        // Strips the extension so variants can be inserted before it; for example,
        // "app.properties" becomes "app" and is later tried as app_dev_east.properties.
        if (fileName.endsWith(fileExt))
        {
            fileName = fileName.substring(0, fileName.indexOf(fileExt));
        }

        // Locations are tried in a fixed order, and each location tries all three name variants
        // before the next one. With env dev and site east, config/app.properties therefore wins
        // over app_dev_east.properties in the working directory.
        File file;

        // 1. Search for config/Foo_ENV_SITE.ext relative to the working directory
        file = searchFile(env, site, CONFIG_FOLDER + fileName, fileExt);
        if (file != null)
        {
            return file;
        }

        // 2. Search for Foo_ENV_SITE.ext relative to the working directory
        file = searchFile(env, site, fileName, fileExt);
        if (file != null)
        {
            return file;
        }

        // 3. Search for Foo_ENV_SITE.ext in every classpath directory
        for (Iterator i = getClassPathDirs().iterator(); i.hasNext();)
        {
            file = searchFile(env, site, (String) i.next() + fileName, fileExt);
            if (file != null)
            {
                return file;
            }
        }

        // 4. Search for Foo_ENV_SITE.ext in the parent of the working directory
        file = searchFile(env, site, "../" + fileName, fileExt);
        if (file != null)
        {
            return file;
        }

        // Reached only when no location holds any variant; the message names the stripped base
        // name plus the extension, with the env and site used.
        throw new java.io.FileNotFoundException("Could not find '" + fileName + fileExt + "', env=" + env + ", site=" + site);
    }

    /**
     * Within one path prefix, tries name_env_site, then name_env, then the bare name. The site
     * variant needs both values non-null and the env variant needs env, while the bare name is
     * always tried. Relative paths resolve against the working directory.
     */
    private static File searchFile(String env, String site, String filePath, String fileExt)
    {
        final String METHODNAME = "searchFile";
        File file = null;
        StringBuffer fileName = new StringBuffer();

        if (env != null && site != null)
        {
            fileName.append(filePath);
            fileName.append(UNDERSCORE);
            fileName.append(env);
            fileName.append(UNDERSCORE);
            fileName.append(site);
            fileName.append(fileExt);
            file = new File(fileName.toString());
            if (file.exists())
            {
                return file;
            }
        }
        if (env != null)
        {
            fileName.setLength(0);
            fileName.append(filePath);
            fileName.append(UNDERSCORE);
            fileName.append(env);
            fileName.append(fileExt);
            file = new File(fileName.toString());
            if (file.exists())
            {
                return file;
            }

        }
        fileName.setLength(0);
        fileName.append(filePath);
        fileName.append(fileExt);
        file = new File(fileName.toString());
        debug(CLASS_NAME, METHODNAME, "" + file);
        if (file.exists())
        {
            return file;
        }
        return null;
    }

    /**
     * Returns the directory entries of the class path, each ending with the separator so a file
     * name can be appended directly. Entries ending in .jar or .zip are skipped, and the tokenizer
     * drops empty entries between adjacent separators.
     */
    public static Collection getClassPathDirs()
    {
        Collection list = new ArrayList();
        String classPath = System.getProperty("java.class.path");
        StringTokenizer st = new StringTokenizer(classPath, File.pathSeparator, false);
        for (int i = st.countTokens(); i > 0; --i)
        {
            String nextDir = st.nextToken();
            if (nextDir.endsWith(".jar") || nextDir.endsWith(".zip"))
            {
                continue;
            }
            if (!nextDir.endsWith(File.separator))
            {
                nextDir = nextDir + File.separator;
            }
            list.add(nextDir);
        }
        return list;
    }

    public static String getEnvironment()
    {
        return env;
    }

    public static String getSite()
    {
        return site;
    }

    /**
     * Copies each local entry into remoteProps, replacing any remote value under the same key, but
     * skips the key that names the remote URL; remoteProps itself is changed and returned. Keys
     * must be Strings, and only the local table's own keys are copied, not its defaults.
     */
    public static Properties merge(String remoteURLPropertyName, Properties localProps, Properties remoteProps)
    {

        final String METHODNAME = "merge";

        Enumeration enumer = localProps.keys();
        while (enumer.hasMoreElements())
        {
            String key = (String) enumer.nextElement();
            if (!key.equals(remoteURLPropertyName))
            {
                Object localVal = localProps.get(key);
                remoteProps.put(key, localVal);
            }
        }
        return remoteProps;
    }

    /**
     * Whitespace-only strings count as valued here, unlike the blank check applied to the override
     * properties.
     */
    private static boolean isValued(String s)
    {
        if ((s != null) && (!s.equals("")))
        {
            return true;
        }
        return false;
    }

    /**
     * Debug output is unconditional and goes to standard output, as do warn and info.
     */
    private static void debug(String className, String methodName, String message)
    {
        System.out.println("[DEBUG] " + className + ":" + methodName + ":" + message);
    }

    private static void warn(String className, String methodName, String message)
    {
        System.out.println("[WARN] " + className + ":" + methodName + ":" + message);
    }

    private static void info(String className, String methodName, String message)
    {
        System.out.println("[INFO] " + className + ":" + methodName + ":" + message);
    }
}
