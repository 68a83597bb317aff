/*
 * Checks the Artifact mapping without a container: how it is built from coordinates, a project or
 * a dependency, its file name and extension, how it is matched to a project, and where its file
 * lies. Projects are built by hand with a fixed build directory, and the local repository is a
 * DefaultArtifactRepository with the default layout. The expected paths therefore follow directly
 * from group/artifact/version folders. Failures are checked by exact MojoExecutionException
 * messages through assertFails, which the other tests reuse.
 */
package org.ow2.util.maven.plugin.deployment.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.artifact.repository.DefaultArtifactRepository;
import org.apache.maven.artifact.repository.layout.DefaultRepositoryLayout;
import org.apache.maven.model.Build;
import org.apache.maven.model.Dependency;
import org.apache.maven.model.Model;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.ow2.util.maven.plugin.deployment.utils.Couple;

/**
 * Tests of the artifact's description, file name, project and place in the local repository.
 */
public class ArtifactTest {

    /**
     * The local repository folder.
     */
    private final File repositoryDir = new File("target/repository").getAbsoluteFile();

    /**
     * The local repository.
     */
    private final ArtifactRepository repository = new DefaultArtifactRepository("local",
            repositoryDir.toURI().toString(), new DefaultRepositoryLayout());

    /**
     * Creates a project.
     * @param packaging The packaging of the project
     * @return The project
     */
    private static MavenProject project(final String packaging) {
        // Every project shares the same coordinates and differs only by packaging, so a match in
        // isProject depends on the type.
        Model model = new Model();
        model.setGroupId("org.example");
        model.setArtifactId("app");
        model.setVersion("1.0");
        model.setPackaging(packaging);
        model.setBuild(new Build());
        // The build directory is fixed so that the expected build file is simply this folder plus
        // the artifact's file name.
        model.getBuild().setDirectory("/work/app/target");
        return new MavenProject(model);
    }

    /**
     * Checks that the call ends in a MojoExecutionException with the given message.
     * @param expected The expected message
     * @param call The call
     */
    public static void assertFails(final String expected, final ThrowingRunnable call) {
        // assertThrows returns the thrown exception, which lets its message be compared exactly.
        assertEquals(expected, assertThrows(MojoExecutionException.class, call).getMessage());
    }

    /**
     * An artifact is described from coordinates, a project and a dependency.
     */
    @Test
    public void testDescribe() {
        // An empty artifactId and a missing type read back as null, while the groupId is kept.
        Artifact artifact = Artifact.create("org.example", "", "1.0", "");
        assertNull(artifact.getArtifactId());
        assertNull(artifact.getType());
        assertEquals("org.example", artifact.getGroupId());
        // The type comes from the project's packaging, and the text is
        // groupId:artifactId:type:version.
        assertEquals("org.example:app:war:1.0", Artifact.create(project("war")).toString());
        Dependency dependency = new Dependency();
        dependency.setGroupId("org.example");
        dependency.setArtifactId("lib");
        dependency.setVersion("2.0");
        // No type is set on the dependency; Maven's Dependency defaults it to jar, which appears
        // in the text.
        assertEquals("org.example:lib:jar:2.0", Artifact.create(dependency).toString());
    }

    /**
     * The extension and file name, and the missing fields.
     * @throws MojoExecutionException When a mistake occurs
     */
    @Test
    public void testFilename() throws MojoExecutionException {
        // Both EJB types map to the jar extension, so an ejb artifact "app" 1.0 is looked for as
        // app-1.0.jar.
        assertEquals("jar", Artifact.create("g", "a", "1", "ejb").getExtension());
        assertEquals("jar", Artifact.create("g", "a", "1", "ejb3").getExtension());
        assertEquals("app-1.0.war", Artifact.create("g", "app", "1.0", "war").getFilename());
        // The messages from getFilename write "ArtifactId" with a capital, unlike the "artifactId"
        // message from resolve in MavenArtifactResolverTest.
        assertFails("Bad POM configuration : Type of artifact is missing.",
            () -> Artifact.create("g", "a", "1", null).getFilename());
        assertFails("Bad POM configuration : ArtifactId is missing.",
            () -> Artifact.create("g", "", "1", "jar").getFilename());
        assertFails("Bad POM configuration : Version of artifact is missing.",
            () -> Artifact.create("g", "a", null, "jar").getFilename());
    }

    /**
     * The project that builds the artifact.
     */
    @Test
    public void testIsProject() {
        Artifact artifact = Artifact.create("org.example", "app", "1.0", "ear");
        MavenProject ear = project("ear");
        // The project matches only when its packaging equals the artifact's type: ear matches, war
        // does not.
        assertTrue(artifact.isProject(ear));
        assertFalse(artifact.isProject(project("war")));
        // The list form returns the matching project itself, or null when none matches.
        assertSame(ear, artifact.isProject(Arrays.asList(project("war"), ear)));
        assertNull(artifact.isProject(Arrays.asList(project("war"))));
    }

    /**
     * The artifact's file in the build directory and in the local repository.
     * @throws Exception When a mistake occurs
     */
    @Test
    public void testResolveLocal() throws Exception {
        File inRepository = new File(repositoryDir, "org/example/app/1.0/app-1.0.jar");
        Artifact artifact = Artifact.create("org.example", "app", "1.0", "ejb");
        // With a project, the first file lies in the build directory and the second in the local
        // repository; the ejb type gives a .jar name in both.
        Couple<File, File> files = artifact.resolve(project("ejb"), repository);
        assertEquals(new File("/work/app/target/app-1.0.jar"), files.getFirst());
        assertEquals(inRepository, files.getSecond());
        // Without a project, the repository file moves to the first slot and the second is null.
        files = artifact.resolve(null, repository);
        assertEquals(inRepository, files.getFirst());
        assertNull(files.getSecond());
        assertEquals(inRepository, Artifact.resolve("org.example", "app", "1.0", "jar", repository));
        // An empty version gives null here instead of an exception.
        assertNull(Artifact.resolve("org.example", "app", "", "jar", repository));

        assertFails("Bad POM configuration : groupId is missing.",
            () -> Artifact.create(null, "a", "1", "jar").resolve(null, repository));
        // A null repository fails even though every coordinate is set.
        assertFails("Local repository is not defined.", () -> artifact.resolve(null, null));
    }
}
