/*
 * Stands in for a Maven run from the command line. It starts a Plexus container, builds a local
 * repository and a MavenArtifactResolver from the container's components, and then resolves each
 * coordinate argument. For every artifact it prints the file name, the expected path in the
 * repository and the resolved file. The files it resolves are added to the plugin class loader
 * built on the container's context, and the container is disposed at the end. The tests reuse its
 * helpers, so they must keep the order container, repository, resolver.
 */
package org.ow2.util.maven.plugin.deployment.example;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.maven.artifact.factory.ArtifactFactory;
import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.artifact.repository.ArtifactRepositoryFactory;
import org.apache.maven.artifact.repository.layout.ArtifactRepositoryLayout;
import org.apache.maven.artifact.resolver.ArtifactResolver;
import org.apache.maven.plugin.MojoExecutionException;
import org.codehaus.plexus.DefaultPlexusContainer;
import org.ow2.util.maven.plugin.deployment.mapping.Artifact;
import org.ow2.util.maven.plugin.deployment.maven.MavenArtifactResolver;
import org.ow2.util.maven.plugin.deployment.maven.MavenPluginClassloader;

/**
 * Example of the library: it plays Maven's part (a started Plexus container and its components),
 * then resolves each given artifact in a local repository and adds the files to the plugin class loader.
 * Arguments: the local repository folder, then groupId:artifactId:version:type coordinates.
 */
public final class ResolveExample {

    /**
     * Constructor.
     */
    private ResolveExample() {
        super();
    }

    /**
     * Creates, initializes and starts a Plexus container as Maven does.
     * @return The started container
     * @throws Exception When the container can't start
     */
    public static DefaultPlexusContainer startContainer() throws Exception {
        // initialize must come before start; components can only be looked up once both have run.
        DefaultPlexusContainer container = new DefaultPlexusContainer();
        container.initialize();
        container.start();
        return container;
    }

    /**
     * Creates the local repository of the given folder, with Maven's "default" layout.
     * @param container The started container
     * @param repositoryDir The local repository folder
     * @return The local repository
     * @throws Exception When a component can't be found
     */
    public static ArtifactRepository createLocalRepository(final DefaultPlexusContainer container,
            final File repositoryDir) throws Exception {
        // Components are looked up by their ROLE constant and cast, as a plugin would have them
        // injected.
        ArtifactRepositoryFactory repositoryFactory =
                (ArtifactRepositoryFactory) container.lookup(ArtifactRepositoryFactory.ROLE);
        // The hint "default" selects the groupId/artifactId/version folder layout that the tests'
        // JAR paths rely on.
        ArtifactRepositoryLayout layout =
                (ArtifactRepositoryLayout) container.lookup(ArtifactRepositoryLayout.ROLE, "default");
        // The folder is given as a file URI, so a relative folder must already be absolute; main
        // calls getAbsoluteFile for this.
        return repositoryFactory.createDeploymentArtifactRepository("local", repositoryDir.toURI().toString(),
                layout, true);
    }

    /**
     * Creates the resolver over Maven's own components, as a plugin has them injected.
     * @param container The started container
     * @param localRepository The local repository
     * @return The resolver
     * @throws Exception When a component can't be found
     */
    public static MavenArtifactResolver createResolver(final DefaultPlexusContainer container,
            final ArtifactRepository localRepository) throws Exception {
        // The empty remote list means artifacts can only come from the local folder, and nothing
        // is downloaded.
        return new MavenArtifactResolver((ArtifactFactory) container.lookup(ArtifactFactory.ROLE),
                (ArtifactResolver) container.lookup(ArtifactResolver.ROLE), localRepository, Collections.emptyList());
    }

    /**
     * Runs the example.
     * @param args The local repository folder, then the coordinates
     * @throws Exception When Maven's part can't start
     */
    public static void main(final String[] args) throws Exception {
        DefaultPlexusContainer container = startContainer();
        // The first argument is required; with no arguments, args[0] throws before anything is
        // resolved.
        ArtifactRepository localRepository = createLocalRepository(container, new File(args[0]).getAbsoluteFile());
        MavenArtifactResolver resolver = createResolver(container, localRepository);
        List<File> files = new ArrayList<File>();
        // Every argument after the repository folder is taken as one coordinate string.
        for (String coordinates : Arrays.asList(args).subList(1, args.length)) {
            // Appending three colons and splitting with limit -1 keeps trailing empty fields, so
            // there are always at least four parts. For example "g:a" becomes "g:a:::" and gives
            // g, a, "", "", while any field after the fourth is ignored.
            String[] parts = (coordinates + ":::").split(":", -1);
            Artifact artifact = Artifact.create(parts[0], parts[1], parts[2], parts[3]);
            System.out.println(artifact);
            try {
                // getFilename throws when a field is missing; the catch below prints the message
                // and the artifact is left out of the class loader.
                System.out.println("  file name  : " + artifact.getFilename());
                // This static lookup only computes the expected path in the local repository; it
                // gives null when the version is empty.
                System.out.println("  repository : " + Artifact.resolve(parts[0], parts[1], parts[2], parts[3],
                        localRepository));
                // Only this call goes through Maven's resolver, and only a file it returns is
                // collected.
                File file = artifact.resolve(resolver);
                System.out.println("  resolved   : " + file);
                files.add(file);
            } catch (MojoExecutionException e) {
                System.out.println("  error      : " + e.getMessage());
            }
        }
        // Passing the container context gives an initialized class loader; without it, adding
        // resources fails.
        MavenPluginClassloader classloader = MavenPluginClassloader.getInstance(container.getContext());
        classloader.addJarResources(files);
        System.out.println("Class loader resources: " + Arrays.toString(classloader.getResources()));
        // The container is disposed only after the class loader has been queried, since that
        // loader is built on the container's context.
        container.dispose();
    }
}
