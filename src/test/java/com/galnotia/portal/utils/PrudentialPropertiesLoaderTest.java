/*
 * Tests how PrudentialPropertiesLoader finds properties files and resolves config URLs, writing
 * real files relative to the working folder set by the build. The first test deletes the best
 * match after each check to expose the next one in the search order. The second checks the URL
 * taken from a system property, then from a found file, then merging local properties into remote
 * ones.
 */
package com.galnotia.portal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.junit.Test;

/**
 * Runs in target/work with env DEV and site NORTH, overridden to SOUTH (see pom.xml).
 */
public class PrudentialPropertiesLoaderTest
{
    /**
     * Creates the parent folders and writes a one-line file whose only entry holds its own
     * relative path. It returns that relative path, which the assertions compare with the found
     * file's path.
     */
    private static Path write(String name) throws Exception
    {
        Path path = Paths.get(name);
        Files.createDirectories(path.toAbsolutePath().getParent());
        return Files.write(path, ("file=" + name).getBytes());
    }

    private static String found(String name) throws Exception
    {
        return PrudentialPropertiesLoader.searchPropertiesFile(name).getPath();
    }

    @Test
    public void searchesEnvironmentSiteAndFolderInOrder() throws Exception
    {
        // With env DEV and site SOUTH, the expected order is config/Foo_DEV_SOUTH, config/Foo_DEV,
        // config/Foo, then Foo_DEV_SOUTH in the working folder itself, and FileNotFoundException
        // once none is left.
        Path envSite = write("config/Foo_DEV_SOUTH.properties");
        Path env = write("config/Foo_DEV.properties");
        Path plain = write("config/Foo.properties");
        Path local = write("Foo_DEV_SOUTH.properties");

        assertEquals(envSite.toString(), found("Foo"));
        Files.delete(envSite);
        // Asking for "Foo.properties" finds the same files as "Foo", so a trailing extension is
        // expected to be accepted.
        assertEquals(env.toString(), found("Foo.properties"));
        Files.delete(env);
        assertEquals(plain.toString(), found("Foo"));
        Files.delete(plain);
        assertEquals(local.toString(), found("Foo"));
        Files.delete(local);
        assertThrows(FileNotFoundException.class, () -> found("Foo"));
    }

    @Test
    public void givesConfigURLLoadsAndMerges() throws Exception
    {
        Path file = write("Bar.properties");
        System.setProperty("bar.url", "http://127.0.0.1/bar");
        // A system property under the given key is expected to win over any file.
        assertEquals("http://127.0.0.1/bar", PrudentialPropertiesLoader.getConfigURL("bar.url", "Bar"));
        System.clearProperty("bar.url");
        // Without the property, the expected answer is the URL of the canonical path of
        // Bar.properties. With no file for the name, it is null.
        assertEquals(file.toFile().getCanonicalFile().toURL().toString(), PrudentialPropertiesLoader.getConfigURL("bar.url", "Bar"));
        assertNull(PrudentialPropertiesLoader.getConfigURL("bar.url", "Missing"));

        Properties local = PrudentialPropertiesLoader.loadPropertiesFile("Bar");
        local.setProperty("bar.url", "local");
        Properties remote = new Properties();
        remote.setProperty("bar.url", "remote");
        remote.setProperty("other", "kept");
        // merge is expected to copy local entries into remote except the named key. So remote
        // keeps its own bar.url, gains file and keeps other.
        PrudentialPropertiesLoader.merge("bar.url", local, remote);
        assertEquals("Bar.properties", remote.getProperty("file"));
        assertEquals("remote", remote.getProperty("bar.url"));
        assertEquals("kept", remote.getProperty("other"));
        Files.delete(file);
    }
}
