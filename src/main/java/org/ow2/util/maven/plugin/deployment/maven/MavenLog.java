/*
 * Hands out one shared Maven Log that writes to the standard streams through SystemStreamLog, for
 * helper classes that have no mojo to get a log from.
 */
package org.ow2.util.maven.plugin.deployment.maven;

import org.apache.maven.plugin.logging.Log;
import org.apache.maven.plugin.logging.SystemStreamLog;

/**
 * This class gives the Maven log used by the helpers of the plugin.
 */
public final class MavenLog {

    /**
     * The Maven log.
     */
    private static Log log = new SystemStreamLog();

    /**
     * Constructor.
     */
    private MavenLog() {
        super();
    }

    /**
     * Gets the Maven log.
     * @return The Maven log
     */
    public static Log getLog() {
        // The field is private and never reassigned in this class, so every caller gets the same
        // instance.
        return log;
    }
}
