/*
 * Runs MavenArtifactResolver against a real container from ResolveExample and a temporary local
 * repository. An empty JAR is written at the default-layout path, so resolution succeeds without
 * any remote repository. The same resolver is then used to check that each missing coordinate
 * fails with its own message, and that an artifact missing from the folder also fails.
 */
package org.ow2.util.maven.plugin.deployment.maven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.JarOutputStream;

import org.apache.maven.plugin.MojoExecutionException;
import org.codehaus.plexus.DefaultPlexusContainer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ow2.util.maven.plugin.deployment.example.ResolveExample;
import org.ow2.util.maven.plugin.deployment.mapping.Artifact;
import org.ow2.util.maven.plugin.deployment.mapping.ArtifactTest;

/**
 * Test of the resolution of an artifact through Maven's own components.
 */
public class MavenArtifactResolverTest {

    /**
     * The temporary folder of the local repository.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes an empty JAR file.
     * @param jar The JAR file to write
     * @return The JAR file
     * @throws Exception When the file can't be written
     */
    static File writeJar(final File jar) throws Exception {
        // Parent folders are created first, because the default layout nests the file under group,
        // artifact and version folders.
        jar.getParentFile().mkdirs();
        // Opening and closing a JarOutputStream with no entries writes a valid, empty JAR file.
        new JarOutputStream(new FileOutputStream(jar)).close();
        return jar;
    }

    /**
     * The artifact is resolved by Maven's resolver; missing fields and a missing file end in errors.
     * @throws Exception When a mistake occurs
     */
    @Test
    public void testResolve() throws Exception {
        File jar = writeJar(new File(folder.getRoot(), "org/example/lib/1.0/lib-1.0.jar"));
        DefaultPlexusContainer container = ResolveExample.startContainer();
        MavenArtifactResolver resolver = ResolveExample.createResolver(container,
                ResolveExample.createLocalRepository(container, folder.getRoot()));

        // The ejb type resolves to the .jar written above, so the resolver uses the jar extension
        // for it.
        assertEquals(jar, Artifact.create("org.example", "lib", "1.0", "ejb").resolve(resolver));
        // Each row holds groupId, artifactId, version, type, and the expected end of the message.
        String[][] missing = {{null, "lib", "1.0", "jar", "groupId is missing."},
            {"org.example", "", "1.0", "jar", "artifactId is missing."},
            {"org.example", "lib", "1.0", null, "Type of artifact is missing."},
            {"org.example", "lib", "", "jar", "Version of artifact is missing."}};
        for (String[] m : missing) {
            ArtifactTest.assertFails("Bad POM configuration : " + m[4],
                () -> Artifact.create(m[0], m[1], m[2], m[3]).resolve(resolver));
        }
        // With no remote repositories, an artifact absent from the folder cannot be found, so only
        // the exception type is checked.
        assertThrows(MojoExecutionException.class,
            () -> Artifact.create("org.example", "absent", "1.0", "jar").resolve(resolver));
        container.dispose();
    }
}
