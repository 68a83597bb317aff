/*
 * Keeps one shared instance that holds the Plexus container and its class realm, both captured on
 * the first getInstance(Context) call that finds a container under the "plexus" key. The realm is
 * fetched by reflection through getContainerRealm, and later URL additions and listing also go
 * through reflection (addConstituent, getConstituents), while JAR files are added through the
 * container API. Before initialization, every operation logs an error and then returns false or
 * null, or does nothing. getInstance() without arguments performs no initialization, so it should
 * be called after the Context variant has run.
 */
package org.ow2.util.maven.plugin.deployment.maven;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;

import org.codehaus.plexus.PlexusContainer;
import org.codehaus.plexus.PlexusContainerException;
import org.codehaus.plexus.context.Context;
import org.codehaus.plexus.context.ContextException;

/**
 * This class helps to keep all the JAR/resources file and injects them into the
 * Plexus classloader in order to allow the plugin to access to all the
 * resources provide by dependencies (plugin and internal).
 * 
 */
public final class MavenPluginClassloader {

    /**
     * The singleton.
     */
    private static MavenPluginClassloader instance = new MavenPluginClassloader();

    /***
     * The Maven Container.
     */
    private PlexusContainer pluginContainer = null;

    /**
     * The Maven Realm.
     */
    private Object pluginRealm = null;

    /**
     * Constructor.
     */
    private MavenPluginClassloader() {
        // Private so the static field holds the only instance.
        super();
    }

    /**
     * Initialize the Maven Classloader with the Maven Realm contained in the
     * context.
     * 
     * @param context
     *            The context used by Maven.
     * @return The instance.
     */
    public static MavenPluginClassloader getInstance(final Context context) {
        // Initialization happens only while no container is stored; once one is stored, later
        // calls return the same instance whatever context they pass. A null "plexus" entry leaves
        // everything unset, so a later call tries again.
        if (instance.pluginContainer == null) {
            PlexusContainer container;
            try {
                // A lookup failure is logged and rethrown as an unchecked RuntimeException.
                container = (PlexusContainer) context.get("plexus");
            } catch (ContextException e) {
                MavenLog.getLog().error("Error while initializing the MavenPluginClassloader.", e);
                throw new RuntimeException("Error while initializing the MavenPluginClassloader.", e);
            }

            if (container != null) {
                // The container is stored before the realm lookup, so if that lookup fails, later
                // calls skip initialization and pluginRealm stays null.
                instance.pluginContainer = container;

                try {
                    // The method is looked up on the container's runtime class; a class without a
                    // public no-argument getContainerRealm raises NoSuchMethodException, which is
                    // turned into a RuntimeException.
                    Method getContainerRealm = container.getClass().getMethod("getContainerRealm");
                    instance.pluginRealm = getContainerRealm.invoke(container);

                } catch (NoSuchMethodException e) {
                    MavenLog.getLog().error("Error while initializing the MavenPluginClassloader.", e);
                    throw new RuntimeException(e);
                } catch (IllegalAccessException e) {
                    MavenLog.getLog().error("Error while initializing the MavenPluginClassloader.", e);
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    MavenLog.getLog().error("Error while initializing the MavenPluginClassloader.", e);
                    // The exception thrown inside getContainerRealm is unwrapped and rethrown as
                    // the cause.
                    throw new RuntimeException(e.getCause());
                }
            }
        }

        return instance;
    }

    /**
     * Gets the instance.
     * 
     * @return The instance.
     */
    public static MavenPluginClassloader getInstance() {
        // Returns the shared instance as it stands; if it is not initialized, its methods only log
        // errors.
        return instance;
    }

    /**
     * A common message when the classloader is not initialized.
     *
     * @param resources
     *            The list of resources not added (may be null).
     */
    private static void reportListError(final List<?> resources) {
        // A null list logs only the two header lines; items that are not File objects are printed
        // through toString.
        MavenLog.getLog().error("The MavenPluginClassloader is not initialized.");
        MavenLog.getLog().error("All these resources are not added to the classloader:");
        if (resources != null) {
            for (Object r : resources) {
                if (r instanceof File) {
                    MavenLog.getLog().error("     " + ((File) r).getAbsolutePath());
                } else {
                    MavenLog.getLog().error("     " + r.toString());
                }
            }
        }
    }

    /**
     * Add an JAR Resource (the file which is a valid JAR).
     *
     * @param jarFile
     *            The JAR file to inject in Maven Classloader
     * @return if the JAR resource could be added.
     */
    public boolean addJarResource(final File jarFile) {
        // JAR additions depend on the container, not on the realm, so they can work even when the
        // realm lookup failed.
        if (pluginContainer == null) {
            MavenLog.getLog().error("The MavenPluginClassloader is not initialized.");
            MavenLog.getLog().error("All these resources are not added to the classloader:");
            MavenLog.getLog().error("     " + jarFile.getAbsolutePath());
            return false;
        } else {
            try {
                pluginContainer.addJarResource(jarFile);
                return true;
            } catch (PlexusContainerException ex) {
                // The container failure is swallowed without logging; only the false result
                // reports it.
                return false;
            }
        }
    }

    /**
     * Add a list of JAR Resources (file).
     *
     * @param jarFiles
     *            The files to inject in Maven Classloader
     * @return if of JAR resources could be added.
     */
    public boolean addJarResources(final List<File> jarFiles) {
        // res starts true and becomes false on any failure, but the loop goes on, so the remaining
        // files are still added.
        boolean res = true;
        if (pluginContainer == null) {
            reportListError(jarFiles);
            res = false;
        } else {
            if (jarFiles != null) {
                for (File file : jarFiles) {
                    // Missing paths and directories are skipped silently and do not make the
                    // result false; a null list returns true.
                    if (file.exists() && file.isFile()) {
                        try {
                            pluginContainer.addJarResource(file);
                        } catch (PlexusContainerException ex) {
                            MavenLog.getLog().error("Error while adding JAR to the plugin classloader : " + file.getName());
                            res = false;
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * Add an URL Resource.
     *
     * @param urlResource
     *            The URL to inject in Maven Classloader
     */
    public void addResource(final URL urlResource) {
        // URL additions depend on the realm being set, not only the container.
        if (pluginRealm == null) {
            MavenLog.getLog().error("The MavenPluginClassloader is not initialized.");
            MavenLog.getLog().error("All these resources are not added to the classloader:");
            MavenLog.getLog().error("     " + urlResource.toString());
        } else {
            try {
                // The method is looked up again on every call, using the realm's runtime class.
                Method addConstituent = pluginRealm.getClass().getMethod("addConstituent", URL.class);
                addConstituent.invoke(pluginRealm, urlResource);
            } catch (SecurityException e) {
                // Each reflective failure becomes an IllegalArgumentException naming the URL,
                // unlike the JAR methods, which return false.
                throw new IllegalArgumentException("Unable to add the resource '" + urlResource + "'.", e);
            } catch (NoSuchMethodException e) {
                throw new IllegalArgumentException("Unable to add the resource '" + urlResource + "'.", e);
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("Unable to add the resource '" + urlResource + "'.", e);
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException("Unable to add the resource '" + urlResource + "'.", e);
            } catch (InvocationTargetException e) {
                throw new IllegalArgumentException("Unable to add the resource '" + urlResource + "'.", e);
            }
        }
    }

    /**
     * Add an URL Resources.
     *
     * @param urlResources
     *            The URLs to inject in Maven Classloader
     */
    public void addResources(final List<URL> urlResources) {
        if (pluginRealm == null) {
            reportListError(urlResources);
        } else {
            if (urlResources != null) {
                for (URL url : urlResources) {
                    // Each URL goes through addResource, so the first failure throws and the URLs
                    // after it are not added.
                    addResource(url);
                }
            }
        }
    }

    /**
     * Get the list of resources added in Maven Classloader.
     *
     * @return the list of resources in the ClassRealm.
     */
    public URL[] getResources() {
        // When not initialized, the error is logged and execution falls through to return null.
        if (pluginRealm == null) {
            MavenLog.getLog().error("The MavenPluginClassloader is not initialized.");
        } else {
            try {
                Method getConstituents = pluginRealm.getClass().getMethod("getConstituents");
                // The result of getConstituents is cast to URL[]; any other return type raises a
                // ClassCastException, which is not caught here.
                return (URL[]) getConstituents.invoke(pluginRealm);
            } catch (SecurityException e) {
                throw new IllegalArgumentException("Unable to get the resources", e);
            } catch (NoSuchMethodException e) {
                throw new IllegalArgumentException("Unable to get the resources", e);
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("Unable to get the resources", e);
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException("Unable to get the resources", e);
            } catch (InvocationTargetException e) {
                throw new IllegalArgumentException("Unable to get the resources", e);
            }
        }
        return null;
    }
}
