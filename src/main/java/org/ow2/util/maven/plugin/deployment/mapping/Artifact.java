/*
 * Holds a Maven coordinate (groupId, artifactId, version, type) and turns it into file locations.
 * It can be built from explicit values, a MavenProject (packaging becomes the type) or a
 * Dependency, and no field is checked at that point. getFilename validates the fields and builds
 * "artifactId-version.ext", where ejb and ejb3 types map to the jar extension. The resolve
 * variants either compute a path in the local repository layout (base dir, groupId split on dots,
 * artifactId, version), or prefer a project's build directory, or hand the coordinate to a
 * MavenArtifactResolver. isProject compares the coordinate with projects, including packaging.
 */
package org.ow2.util.maven.plugin.deployment.mapping;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.model.Dependency;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;
import org.ow2.util.maven.plugin.deployment.maven.MavenArtifactResolver;
import org.ow2.util.maven.plugin.deployment.utils.Couple;

/**
 * This is a representation of a Maven artifact (groupId, artifactId, version, packaging).
 */
public class Artifact {

    /**
     * Group ID.
     */
    private String groupId = null;

    /**
     * Artifact ID.
     */
    private String artifactId = null;

    /**
     * Version of artifact.
     */
    private String version = null;

    /**
     * Type of artifact (packaging).
     */
    private String type = null;

    /*
     *  Public methods.
     */

    /**
     * This method creates an artifact with given parameters.
     * @param groupId The group id to use.
     * @param artifactId The artifact id to use.
     * @param version The version to use.
     * @param type The type to use.
     * @return The created artifact.
     */
    public static Artifact create(final String groupId, final String artifactId, final String version, final String type) {
        // Values are stored as given, null or empty included; the checks happen later in
        // getFilename and resolve.
        Artifact artifact = new Artifact();
        artifact.groupId = groupId;
        artifact.artifactId = artifactId;
        artifact.version = version;
        artifact.type = type;
        return artifact;
    }

    /**
     * This method creates an artifact from the given MavenProject instance.
     * @param project The MavenProject used.
     * @return The created artifact.
     */
    public static Artifact create(final MavenProject project) {
        Artifact artifact = new Artifact();
        // Packaging is stored as the type, which keeps artifacts built this way consistent with
        // isProject, since it also compares packaging.
        artifact.groupId = project.getGroupId();
        artifact.artifactId = project.getArtifactId();
        artifact.version = project.getVersion();
        artifact.type = project.getPackaging();
        return artifact;
    }

    /**
     * This method creates an artifact from the given dependency
     * @param dependency The dependency used.
     * @return The created artifact.
     */
    public static Artifact create(final Dependency dependency) {
        Artifact artifact = new Artifact();
        artifact.groupId = dependency.getGroupId();
        artifact.artifactId = dependency.getArtifactId();
        artifact.version = dependency.getVersion();
        // The dependency type, such as "ejb", later drives the file extension through
        // getExtension.
        artifact.type = dependency.getType();
        return artifact;
    }

    /*
     *  Getters and setters.
     */

    /**
     * Gets the artifact ID.
     * @return The artifact ID
     */
    public String getArtifactId() {
        // An empty string is reported as null so callers see one "missing" value, while the field
        // itself keeps "" and toString prints it as an empty segment.
        if (isEmpty(artifactId)) {
            return null;
        }
        return artifactId;
    }

    /**
     * Sets the artifact ID.
     * @param artifactId The artifact ID to set
     */
    public void setArtifactId(final String artifactId) {
        this.artifactId = artifactId;
    }

    /**
     * Gets the group ID.
     * @return The group ID
     */
    public String getGroupId() {
        if (isEmpty(groupId)) {
            return null;
        }
        return groupId;
    }

    /**
     * Sets the group ID.
     * @param groupId The group ID to set
     */
    public void setGroupId(final String groupId) {
        this.groupId = groupId;
    }

    /**
     * Gets the type of artifact.
     * @return The type of artifact
     */
    public String getType() {
        if (isEmpty(type)) {
            return null;
        }
        return type;
    }

    /**
     * Sets the type of artifact.
     * @param type The type of artifact to set
     */
    public void setType(final String type) {
        this.type = type;
    }

    /**
     * Gets the the version of artifact.
     * @return The version of artifact
     */
    public String getVersion() {
        if (isEmpty(version)) {
            return null;
        }
        return version;
    }

    /**
     * Sets the the version of artifact.
     * @param version The the version of artifact to set
     */
    public void setVersion(final String version) {
        this.version = version;
    }

    /**
     * This method returns the extension corresponding to the type of resource.
     * @return The extension file
     */
    public String getExtension() throws MojoExecutionException {
        // The raw field is tested, so both null and "" give a POM-configuration error instead of a
        // NullPointerException in the static helper.
        if (isEmpty(type)) {
            throw new MojoExecutionException("Bad POM configuration : Type of artifact is missing.");
        }

        // For example, "ejb3" yields "jar" and "war" yields "war".
        return getExtension(type);
    }

    /**
     * This method returns the filename corresponding to the type of resource.
     * @return The filename
     */
    public String getFilename() throws MojoExecutionException {
        // The checks run in this order: artifactId, then version, then type inside getExtension,
        // so the first missing one is the one reported.
        if (isEmpty(artifactId)) {
            throw new MojoExecutionException("Bad POM configuration : ArtifactId is missing.");
        }
        if (isEmpty(version)) {
            throw new MojoExecutionException("Bad POM configuration : Version of artifact is missing.");
        }
        // For example, artifactId "core", version "1.0" and type "ejb" give "core-1.0.jar".
        return getFilename(artifactId, version, getExtension());
    }

    /*
     *  Private methods.
     */

    /**
     * This method returns the extension corresponding to the type of resource.
     * @param type The artifact type
     * @return The extension file
     */
    private static String getExtension(final String type) {
        // EJB artifacts are packaged as jar files
        if (type.equals("ejb") || type.equals("ejb3")) {
            // Every other type passes through unchanged as the extension, so "war" gives ".war".
            return "jar";
        }

        return type;
    }

    /**
     * This method returns the filename corresponding to the type of resource.
     * @param artifactId The artifact ID
     * @param version The artifact Version
     * @param ext The extension of the artifact
     * @return The filename
     */
    private static String getFilename(final String artifactId, final String version, final String ext) {
        // There is no classifier segment; the name is always artifactId-version.ext, e.g.
        // "app-2.1.war".
        return artifactId + "-" + version + "." + ext;
    }

    /**
     * This method returns the file of the artifact in the local Maven repository.
     * @param filename The filename
     * @param localRepository The local Maven repository
     * @return File on the filesystem
     */
    private File checkRepository(final String filename, final ArtifactRepository localRepository) throws MojoExecutionException {
        // The null repository is rejected here because getFilePath reads its base directory
        // without a check.
        if (localRepository == null) {
            throw new MojoExecutionException("Local repository is not defined.");
        }

        // The fields are used directly; the instance resolve has already rejected an empty
        // groupId, artifactId and version before it calls this method.
        String dirPath = getFilePath(groupId, artifactId, version, localRepository);
        return new File(dirPath, filename);
    }

    /**
     * This method returns the path of artifact in Maven repository.
     * @param groupId The artifact group ID
     * @param artifactId The artifact ID
     * @param version The artifact version
     * @param localRepository The local Maven repository
     * @return The artifact path
     */
    private static String getFilePath(final String groupId, final String artifactId, final String version,
            final ArtifactRepository localRepository) {
        // The base directory must be non-empty, because its last character is read on the next
        // line.
        StringBuilder build = new StringBuilder(localRepository.getBasedir());
        char c = build.charAt(build.length() - 1);
        // A separator is added only when the base does not already end in one; either slash style
        // is accepted, so no separator is doubled.
        if (c != '/' && c != '\\') {
            build.append(File.separatorChar);
        }

        // For example, base "/home/u/.m2/repository", group "org.ow2.util", artifact "core" and
        // version "1.0" give "/home/u/.m2/repository/org/ow2/util/core/1.0" on Unix.
        build.append(groupId.replace('.', File.separatorChar));
        build.append(File.separatorChar);
        build.append(artifactId);
        build.append(File.separatorChar);
        build.append(version);
        return build.toString();
    }

    /*
     *  Public methods
     */

    /**
     * This method checks if the current artifact is defined in given MavenProject instance.
     * @param project The MavenProject instance to check
     * @return Whether the MavenProject instance matches the current artifact
     */
    public boolean isProject(final MavenProject project) {
        // Check artifactId
        return project.getArtifactId().equals(this.artifactId)
                // Check groupId
                && project.getGroupId().equals(this.groupId)
                // Check version
                && project.getVersion().equals(this.version)
                // Check type
                && project.getPackaging().equals(this.type);
    }

    /**
     * This method returns the MavenProject instance matching with
     *  current artifact from the given list of MavenProject.
     * 
     * @param projectList
     *            The list of MavenProject to use
     * @return The instance if the MavenProject instance was found, else null
     */
    public MavenProject isProject(final List<MavenProject> projectList) {
        // Linear scan that returns the first matching project, or null when none matches; the list
        // itself must not be null.
        for (MavenProject project : projectList) {
            if (isProject(project)) {
                return project;
            }
        }
        return null;
    }

    /**
     * This method tests if the resource is the result of project or a Maven artifact, and returns
     *  the filename on the filesystem.
     * @param localProject The local project to search
     * @param localRepository The local maven artifact repository
     * @return Couple with the filename of the artifact and the filename of the artifact in the repository
     * @throws MojoExecutionException When a mistake occurs
     */
    public Couple<File, File> resolve(final MavenProject localProject, final ArtifactRepository localRepository)
            throws MojoExecutionException, IOException {
        // The first element is always filled in; the second is set only when a local project is
        // given.
        Couple<File, File> realResource = new Couple<File, File>();

        // Get filename from resource
        String filename = getFilename();

        // groupId is checked after getFilename, so a missing artifactId, version or type is
        // reported first.
        if (isEmpty(groupId)) {
            throw new MojoExecutionException("Bad POM configuration : groupId is missing.");
        }
        // The repository location is computed even when a local project exists, because it is kept
        // as the fallback in the second element.
        File artifactFile = checkRepository(filename, localRepository);

        if (localProject != null) {
            // Keep the repository file, use the build output file as first
            realResource.setSecond(artifactFile);

            // With a project whose build directory is "target", the first element becomes
            // "target/core-1.0.jar"; whether the file exists is not checked here.
            artifactFile = new File(localProject.getBuild().getDirectory(), filename);
        }

        // The first element is the preferred location: the build output when a project is given,
        // otherwise the repository file.
        realResource.setFirst(artifactFile);

        return realResource;
    }

    /**
     * This method tests if the resource is the result of project or a Maven artifact, and returns
     *  the filename on the filesystem.
     * @param groupId The group ID
     * @param artifactId The artifact ID
     * @param version The version of artifact
     * @param type The type of artifact
     * @param localRepository The local Maven repository
     * @return The filename
     */
    public static File resolve(final String groupId, final String artifactId, final String version,
            final String type, final ArtifactRepository localRepository) {
        // Unlike the instance methods, missing coordinates give null here instead of an exception.
        if (isEmpty(groupId) || isEmpty(artifactId) || isEmpty(version) || isEmpty(type)) {
            return null;
        }

        // Get filename from resource
        String filename = getFilename(artifactId, version, getExtension(type));

        String dirPath = getFilePath(groupId, artifactId, version, localRepository);
        return new File(dirPath, filename);
    }

    /**
     * This method resolves the artifact file with the given resolver.
     * @param resolver The Maven API
     * @return The resolved file
     * @throws MojoExecutionException When a mistake occurs
     */
    public File resolve(final MavenArtifactResolver resolver) throws MojoExecutionException {
        // All four coordinates are required before delegating, checked in the order groupId,
        // artifactId, type, version.
        if (isEmpty(groupId)) {
            throw new MojoExecutionException("Bad POM configuration : groupId is missing.");
        }
        if (isEmpty(artifactId)) {
            throw new MojoExecutionException("Bad POM configuration : artifactId is missing.");
        }
        if (isEmpty(type)) {
            throw new MojoExecutionException("Bad POM configuration : Type of artifact is missing.");
        }
        if (isEmpty(version)) {
            throw new MojoExecutionException("Bad POM configuration : Version of artifact is missing.");
        }

        // The two trailing resolver arguments are always passed as null.
        return resolver.resolveFile(groupId, artifactId, version, type, null, null);
    }

    /*
     *  "Override" methods
     */

    /**
     * This method is used to prepare the string to write in plugin.
     * @return The string to write in Maven plugin
     */
    @Override
    public String toString() {
        // Fields are written in the order group:artifact:type:version, and a null field leaves an
        // empty segment, e.g. only artifactId "core" gives ":core::".
        StringBuffer build = new StringBuffer();
        if (groupId != null) {
            build.append(groupId);
        }
        build.append(':');
        if (artifactId != null) {
            build.append(artifactId);
        }
        build.append(':');
        if (type != null) {
            build.append(type);
        }
        build.append(':');
        if (version != null) {
            build.append(version);
        }
        return build.toString();
    }

    /*
     *  Private utils
     */
    /**
     * @param str The String to check
     * @return The value of String is null or empty
     */
    private static boolean isEmpty(final String str) {
        // Only null or zero length counts as empty; a whitespace-only value is treated as present.
        return (str == null || str.length() == 0);
    }
}
