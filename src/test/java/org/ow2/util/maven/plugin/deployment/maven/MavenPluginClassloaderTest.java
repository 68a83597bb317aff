/*
 * Checks the plugin class loader in two states. Before a container context is given, every add is
 * refused and reported on standard error, and no resources are listed. After getInstance receives
 * a started container's context, the added JARs and URLs are appended to the realm in order. Only
 * the new tail of the resource list is compared, because the realm already holds URLs of its own.
 */
package org.ow2.util.maven.plugin.deployment.maven;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;

import org.codehaus.plexus.DefaultPlexusContainer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ow2.util.maven.plugin.deployment.example.ResolveExample;

/**
 * Test of the plugin class loader, before and after its initialization.
 */
public class MavenPluginClassloaderTest {

    /**
     * The temporary folder of the resources.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Nothing is added before the initialization; then JARs and URLs are added to the container's realm.
     * @throws Exception When a mistake occurs
     */
    @Test
    public void testAddResources() throws Exception {
        File jar = MavenArtifactResolverTest.writeJar(folder.newFile("a.jar"));
        File otherJar = MavenArtifactResolverTest.writeJar(folder.newFile("b.jar"));
        URL url = folder.newFolder("classes").toURI().toURL();
        URL otherUrl = folder.newFolder("resources").toURI().toURL();

        // Without a context, the instance is not initialized, so the calls below must all be
        // refused.
        MavenPluginClassloader classloader = MavenPluginClassloader.getInstance();
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard error is redirected to capture the error log and restored in finally, even if
        // an assertion fails.
        System.setErr(new PrintStream(log, true));
        try {
            assertFalse(classloader.addJarResource(jar));
            assertFalse(classloader.addJarResources(Collections.singletonList(otherJar)));
            // A null list is refused in the same way as a real one, with false.
            assertFalse(classloader.addJarResources(null));
            classloader.addResources(null);
            classloader.addResource(url);
            classloader.addResources(Collections.singletonList(otherUrl));
            assertNull(classloader.getResources());
        } finally {
            System.setErr(err);
        }
        // The log must hold both the initialization error and the path of the refused JAR.
        assertTrue(log.toString().contains("[error] The MavenPluginClassloader is not initialized."));
        assertTrue(log.toString().contains(otherJar.getAbsolutePath()));

        DefaultPlexusContainer container = ResolveExample.startContainer();
        classloader = MavenPluginClassloader.getInstance(container.getContext());
        // The resources held before the adds are recorded, so that only the appended ones are
        // compared afterwards.
        URL[] before = classloader.getResources();
        assertTrue(classloader.addJarResource(jar));
        File absent = new File(folder.getRoot(), "absent.jar");
        // This still returns true, yet only otherJar appears in the tail below, so the absent file
        // and the folder are skipped.
        assertTrue(classloader.addJarResources(Arrays.asList(otherJar, absent, folder.getRoot())));
        classloader.addResource(url);
        classloader.addResources(Collections.singletonList(otherUrl));
        URL[] after = classloader.getResources();
        assertArrayEquals(new URL[] {jar.toURI().toURL(), otherJar.toURI().toURL(), url, otherUrl},
                Arrays.copyOfRange(after, before.length, after.length));
        container.dispose();
    }
}
