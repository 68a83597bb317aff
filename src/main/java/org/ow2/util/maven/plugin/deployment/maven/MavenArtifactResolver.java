/*
 * Turns Maven coordinates into a local file by building an artifact with the injected factory and
 * handing it to the injected resolver. The four collaborators are fixed at construction and shared
 * by every call, so one instance can resolve any number of artifacts. A resolution failure
 * surfaces as a MojoExecutionException, and the file comes from the artifact object that the
 * resolver has filled in.
 */
package org.ow2.util.maven.plugin.deployment.maven;

import java.io.File;
import java.util.List;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.factory.ArtifactFactory;
import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.artifact.resolver.AbstractArtifactResolutionException;
import org.apache.maven.artifact.resolver.ArtifactResolver;
import org.apache.maven.artifact.versioning.VersionRange;
import org.apache.maven.plugin.MojoExecutionException;

/**
 * This class resolves artifacts with the Maven components given to the plugin.
 */
public class MavenArtifactResolver {

    /**
     * The Maven artifact factory.
     */
    private ArtifactFactory artifactFactory = null;

    /**
     * The Maven artifact resolver.
     */
    private ArtifactResolver artifactResolver = null;

    /**
     * The local Maven repository.
     */
    private ArtifactRepository localRepository = null;

    /**
     * The remote Maven repositories.
     */
    private List<?> remoteRepositories = null;

    /**
     * Constructor.
     * @param artifactFactory The Maven artifact factory
     * @param artifactResolver The Maven artifact resolver
     * @param localRepository The local Maven repository
     * @param remoteRepositories The remote Maven repositories
     */
    public MavenArtifactResolver(final ArtifactFactory artifactFactory, final ArtifactResolver artifactResolver,
            final ArtifactRepository localRepository, final List<?> remoteRepositories) {
        // All four references are kept as given, with no null checks, so a missing factory or
        // resolver only shows up later as a failure inside resolveFile.
        this.artifactFactory = artifactFactory;
        this.artifactResolver = artifactResolver;
        this.localRepository = localRepository;
        this.remoteRepositories = remoteRepositories;
    }

    /**
     * This method resolves the artifact with the Maven resolver and returns its file.
     * @param groupId The group ID
     * @param artifactId The artifact ID
     * @param version The version of artifact
     * @param type The type of artifact
     * @param classifier The classifier of artifact
     * @param scope The scope of artifact
     * @return The resolved file
     * @throws MojoExecutionException When the artifact can't be resolved
     */
    public File resolveFile(final String groupId, final String artifactId, final String version, final String type,
            final String classifier, final String scope) throws MojoExecutionException {
        // createFromVersion pins the single given version rather than a range, so only that exact
        // version is looked up.
        Artifact artifact = artifactFactory.createDependencyArtifact(groupId, artifactId,
                VersionRange.createFromVersion(version), type, classifier, scope);
        try {
            // The remote list may be empty, as in ResolveExample; then only the local repository
            // is searched, and an absent file fails here.
            artifactResolver.resolve(artifact, remoteRepositories, localRepository);
        } catch (AbstractArtifactResolutionException e) {
            // The artifact's own description is put in the message, and the cause is kept so the
            // Maven output shows why resolution failed.
            throw new MojoExecutionException("Unable to resolve the artifact " + artifact + ".", e);
        }
        // The resolver sets the file on the same artifact object, which is why the file is read
        // from it only after resolve returns.
        return artifact.getFile();
    }
}
