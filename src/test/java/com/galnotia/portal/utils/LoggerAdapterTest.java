/*
 * Tests LoggerAdapter as a java.util.logging-style front over log4j. Levels passed in as
 * java.util.logging levels are expected to come out under log4j names on a log4j appender. The
 * admin calls are expected to set, read, list and delete loggers by name. Both tests use log4j
 * loggers directly to observe the effect.
 */
package com.galnotia.portal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.Collections;
import java.util.logging.Level;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class LoggerAdapterTest
{
    @Test
    public void logsThroughConfiguredAppender()
    {
        LoggerAdapter logger = LoggerAdapter.getLogger("test.logging");
        StringWriter console = new StringWriter();
        ((WriterAppender) Logger.getRootLogger().getAppender("CONSOLE")).setWriter(console);

        logger.log(Level.WARNING, "plain");
        logger.logp(Level.SEVERE, "SomeClass", "run", "placed");
        logger.log(Level.FINE, "hidden");

        // The expected text maps WARNING to WARN and SEVERE to FATAL. The logp line shows the
        // method name, not the class name, before the message.
        assertTrue(console.toString(), console.toString().contains("WARN  [test.logging] plain"));
        assertTrue(console.toString(), console.toString().contains("FATAL [test.logging] run: placed"));
        // FINE is below the effective level here, so "hidden" is dropped and isLoggable answers
        // false for FINE but true for INFO.
        assertFalse(console.toString().contains("hidden"));
        assertTrue(logger.isLoggable(Level.INFO));
        assertFalse(logger.isLoggable(Level.FINE));
    }

    @Test
    public void administersLoggers()
    {
        LoggerAdapter logger = LoggerAdapter.getLogger("test.admin");
        assertTrue(LoggerAdapter.setLoggerLevel("test.admin", "FINE"));
        assertEquals(Level.FINE, logger.getLevel());
        assertTrue(logger.isLoggable(Level.FINE));
        // A level set straight on the log4j logger is expected to be seen by the adapter, with
        // ERROR read back as SEVERE.
        Logger.getLogger("test.admin").setLevel(org.apache.log4j.Level.ERROR);
        assertEquals(Level.SEVERE, logger.getLevel());

        boolean listed = false;
        for (Object running : Collections.list(LoggerAdapter.getLoggers()))
        {
            listed |= "test.admin".equals(((LoggerAdapter) running).getName());
        }
        assertTrue(listed);

        Logger.getLogger("test.admin").addAppender(new WriterAppender(new SimpleLayout(), new StringWriter()));
        // deleteLogger is expected to remove every appender of the log4j logger of the same name.
        logger.deleteLogger();
        assertFalse(Logger.getLogger("test.admin").getAllAppenders().hasMoreElements());
    }
}
