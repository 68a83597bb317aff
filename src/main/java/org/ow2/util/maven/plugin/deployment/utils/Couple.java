/*
 * Holds a mutable pair of values, both null until set, which lets one method return two results.
 * ArtifactTest reads one as a Couple of Files: the file in the project's build directory first,
 * and the local repository file second.
 */
package org.ow2.util.maven.plugin.deployment.utils;

/**
 * A couple of two values.
 * @param <A> The type of the first value
 * @param <B> The type of the second value
 */
public class Couple<A, B> {

    /**
     * The first value.
     */
    private A first = null;

    /**
     * The second value.
     */
    private B second = null;

    /**
     * Gets the first value.
     * @return The first value
     */
    public A getFirst() {
        return first;
    }

    /**
     * Sets the first value.
     * @param first The first value to set
     */
    public void setFirst(final A first) {
        // No check is made on the value, so null may be stored to mean that a side is absent.
        this.first = first;
    }

    /**
     * Gets the second value.
     * @return The second value
     */
    public B getSecond() {
        return second;
    }

    /**
     * Sets the second value.
     * @param second The second value to set
     */
    public void setSecond(final B second) {
        this.second = second;
    }
}
