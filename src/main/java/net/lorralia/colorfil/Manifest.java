/*
 * Holds an empty nested permission class inside an empty final class.
 */
package net.lorralia.colorfil;

public final class Manifest {

    public static final class permission {
    }
}
