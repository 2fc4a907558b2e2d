/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package telvalix.coffeecapsules;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "telvalix.coffeecapsules.permission.C2D_MESSAGE";
    }
}
