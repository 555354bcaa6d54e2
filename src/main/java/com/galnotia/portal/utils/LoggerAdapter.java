package com.galnotia.portal.utils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * An adapter that exposes a log4j logger through java.util.logging levels.
 */
public class LoggerAdapter
{
    //-------------------------------------------------------------------------
    // Constants.
    //-------------------------------------------------------------------------
    private static final String CLASS_NAME = LoggerAdapter.class.getName();
    /**
     * Base name for searchPropertiesFile, which tries the env and site specific variants first.
     */
    public static final String LOCAL_CONFIG_FILE = "PrudentialUtilitiesLog4j.properties";

    //-------------------------------------------------------------------------
    // Instance data.
    //-------------------------------------------------------------------------
    private Logger log4jLogger = null;

    /**
     * Stays null if the file is not found, so every new adapter calls initialize again.
     */
    private static Properties properties;

    //-------------------------------------------------------------------------
    // Initialization and constructors.
    //-------------------------------------------------------------------------

    /**
     * Loads the log4j configuration file and configures log4j with it.
     */
    public static synchronized void initialize()
    {
        // Every failure is only printed; nothing is thrown to the caller.
        try
        {
            System.out.println("[INFO] " + CLASS_NAME + " " + "About to search for '" + LOCAL_CONFIG_FILE + "'...");

            File file = PrudentialPropertiesLoader.searchPropertiesFile(LOCAL_CONFIG_FILE);
            String fileLocation;
            try
            {
                // The URL form is used only in the message below; on failure the plain path is
                // shown instead.
                fileLocation = "" + file.getCanonicalFile().toURL();
            }
            catch (Throwable ex)
            {
                System.out.println("[WARN] " + CLASS_NAME + " " + ex.getMessage());
                fileLocation = file.toString();
            }

            System.out.println("[INFO] " + CLASS_NAME + " Loading file '" + fileLocation + "'...");

            // Assigned before loading, so a failed read still leaves it non-null and later
            // constructors do not retry.
            properties = new Properties();
            try (FileInputStream in = new FileInputStream(file))
            {
                properties.load(in);
            }

            PropertyConfigurator.configure(properties);
        }
        catch (Throwable e)
        {
            System.out.println("[ERROR] " + CLASS_NAME + " " + e.getMessage());
        }
    }

    /**
     * Create a LoggerAdapter.
     * 
     * @param logger
     *            Logger to adapt to LoggerAdapater.
     */
    private LoggerAdapter(Logger logger)
    {
        // log4j is configured on the first adapter created, including those built by getLoggers.
        if (properties == null)
        {
            initialize();
        }

        log4jLogger = logger;
    }

    //-------------------------------------------------------------------------
    // Public methods.
    //-------------------------------------------------------------------------

    /**
     * Retrieve a LoggerAdapter wrapping the named log4j <code>Logger</code>
     * 
     * @param loggerName
     *            name of the logger to retrieve.
     * @return LoggerAdapter
     */
    public static LoggerAdapter getLogger(String loggerName)
    {
        // A new adapter on every call; log4j returns the same Logger instance for the same name.
        return new LoggerAdapter(Logger.getLogger(loggerName));
    }

    //-------------------------------------------------------------------------
    // Private methods.
    //-------------------------------------------------------------------------

    /**
     * Maps a JDK logging level to a log4j level.
     * 
     * @param logLevel
     * @return
     */
    private Level translateLevel(java.util.logging.Level logLevel)
    {
        // SEVERE maps to FATAL, not ERROR, and FINEST to ALL. A null or custom level falls through
        // to INFO.
        if (java.util.logging.Level.SEVERE.equals(logLevel))
        {
            return Level.FATAL;
        }
        else if (java.util.logging.Level.WARNING.equals(logLevel))
        {
            return Level.WARN;
        }
        else if (java.util.logging.Level.INFO.equals(logLevel))
        {
            return Level.INFO;
        }
        else if (java.util.logging.Level.CONFIG.equals(logLevel))
        {
            return Level.INFO;
        }
        else if (java.util.logging.Level.FINE.equals(logLevel))
        {
            return Level.DEBUG;
        }
        else if (java.util.logging.Level.FINER.equals(logLevel))
        {
            return Level.TRACE;
        }
        else if (java.util.logging.Level.FINEST.equals(logLevel))
        {
            return Level.ALL;
        }
        else
        {
            return Level.INFO;
        }
    }

    /**
     * Maps a log4j level to a JDK logging level.
     * 
     * @param logLevel
     * @return
     */
    private java.util.logging.Level translateLog4jLevel(Level logLevel)
    {
        // ERROR and FATAL both give SEVERE, so SEVERE translated and back yields FATAL. A null
        // level gives INFO.
        if (Level.FATAL.equals(logLevel))
        {
            return java.util.logging.Level.SEVERE;
        }
        else if (Level.WARN.equals(logLevel))
        {
            return java.util.logging.Level.WARNING;
        }
        else if (Level.INFO.equals(logLevel))
        {
            return java.util.logging.Level.INFO;
        }
        else if (Level.ERROR.equals(logLevel))
        {
            return java.util.logging.Level.SEVERE;
        }
        else if (Level.DEBUG.equals(logLevel))
        {
            return java.util.logging.Level.FINE;
        }
        else if (Level.TRACE.equals(logLevel))
        {
            return java.util.logging.Level.FINER;
        }
        else if (Level.ALL.equals(logLevel))
        {
            return java.util.logging.Level.FINEST;
        }
        else
        {
            return java.util.logging.Level.INFO;
        }
    }

    /**
     * Accepts the JDK level names case-insensitively, mapped as in translateLevel.
     * Logger.getLogger creates the named logger if it does not exist.
     */
    public static boolean setLoggerLevel(String loggerName, String level)
    {
        boolean success = false; // Assume failure
        try
        {
            // See translateLevel() method.
            if ("FINEST".equalsIgnoreCase(level))
            {
                Logger.getLogger(loggerName).setLevel(Level.ALL);
            }
            else if ("FINER".equalsIgnoreCase(level))
            {
                Logger.getLogger(loggerName).setLevel(Level.TRACE);
            }
            else if ("FINE".equalsIgnoreCase(level))
            {
                Logger.getLogger(loggerName).setLevel(Level.DEBUG);
            }
            else if ("CONFIG".equalsIgnoreCase(level))
            {
                Logger.getLogger(loggerName).setLevel(Level.INFO);
            }
            else if ("INFO".equalsIgnoreCase(level))
            {
                Logger.getLogger(loggerName).setLevel(Level.INFO);
            }
            else if ("WARNING".equalsIgnoreCase(level))
            {
                Logger.getLogger(loggerName).setLevel(Level.WARN);
            }
            else if ("SEVERE".equalsIgnoreCase(level))
            {
                Logger.getLogger(loggerName).setLevel(Level.FATAL);
            }
            else
            {
                // An unknown name returns false and leaves the logger's level unchanged.
                return false; // not a level of translateLevel()
            }
            success = true;
        }
        catch (Exception e)
        {
            System.out.println(CLASS_NAME + ":setLogLevel: Could not set log level for " + loggerName + "=" + level + ": " + e);
            e.printStackTrace();
        }
        return success;
    }

    //-------------------------------------------------------------------------
    // Custom methods.
    //-------------------------------------------------------------------------

    /**
     * Checks whether the given level is enabled for this logger.
     * 
     * @param logLevel
     * @return true if the translated level is enabled
     */
    public boolean isLoggable(java.util.logging.Level logLevel)
    {
        Level log4jLevel = translateLevel(logLevel);

        // isEnabledFor uses the effective level, inherited from ancestor loggers when none is set
        // here.
        return log4jLogger.isEnabledFor(log4jLevel);
    }

    /**
     * Delegate {@link Logger#log(org.apache.log4j.Priority, Object, Throwable)}
     * 
     * @param logLevel
     * @param message
     * @param t
     */
    public void log(java.util.logging.Level logLevel, String message, Throwable t)
    {
        Level log4jLevel = translateLevel(logLevel);
        log4jLogger.log(log4jLevel, message, t);
    }

    public void log(java.util.logging.Level logLevel, String message, String param)
    {
        Level log4jLevel = translateLevel(logLevel);
        // The parameter is appended after a dash: "Saved" and "42" give "Saved-42"; a null param
        // gives "Saved-null".
        String log4jmsg = message + '-' + param;
        log4jLogger.log(log4jLevel, log4jmsg, null);
    }

    public void log(java.util.logging.Level logLevel, String message)
    {
        Level log4jLevel = translateLevel(logLevel);
        log4jLogger.log(log4jLevel, message, null);
    }

    /**
     * Logs with the class name passed as the caller's fully qualified class name; the method name is ignored.
     * 
     * @param logLevel
     * @param className
     * @param methodName
     * @param message
     * @param thrown
     */
    public void logp(java.util.logging.Level logLevel, String className, String methodName, String message, Throwable thrown)
    {
        Level log4jLevel = translateLevel(logLevel);
        // log4j uses the fully qualified class name to locate the caller for location info in the
        // layout.
        log4jLogger.log(className, log4jLevel, message, thrown);
    }

    /**
     * Logs with the class name passed as the caller's fully qualified class name; the method name prefixes the message.
     * 
     * @param logLevel
     * @param className
     * @param methodName
     * @param message
     */
    public void logp(java.util.logging.Level logLevel, String className, String methodName, String message)
    {
        Level log4jLevel = translateLevel(logLevel);
        log4jLogger.log(className, log4jLevel, methodName + ": " + message, null);
    }

    public void test()
    {
    }

    /**
     * Get logger level
     * 
     * @return
     */
    public java.util.logging.Level getLevel()
    {
        // Logger.getLevel returns only a level set directly on this logger; an inherited level
        // gives null, reported as INFO.
        return translateLog4jLevel(log4jLogger.getLevel());
    }

    /**
     * Get all running loggers
     * 
     * @return
     */
    public static java.util.Enumeration getLoggers()
    {
        Vector newlgrs = new Vector();

        // LogManager.getCurrentLoggers does not include the root logger.
        java.util.Enumeration lgrs = LogManager.getCurrentLoggers();

        while (lgrs.hasMoreElements())
        {
            Logger lgr = (Logger) lgrs.nextElement();

            LoggerAdapter newlgr = new LoggerAdapter(lgr);

            newlgrs.add(newlgr);
        }

        return newlgrs.elements();
    }

    /**
     * Get logger name
     * 
     * @return
     */
    public String getName()
    {
        return log4jLogger.getName();
    }

    public void deleteLogger()
    {
        // Only the appenders are removed; the logger stays registered and keeps its level.
        log4jLogger.removeAllAppenders();
    }
}
