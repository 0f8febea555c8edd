/*
 * Holds the app's package-qualified C2D_MESSAGE permission name as a constant.
 */
package company.greenergrass.dicemancer.china;

public final class Manifest {
    public final static class permission {
        public final static java.lang.String C2D_MESSAGE="company.greenergrass.dicemancer.china.permission.C2D_MESSAGE";
    }
}
