/*
 * Holds the C2D_MESSAGE permission name for the jp.obreto.kurohige.second package.
 */
package jp.obreto.kurohige.second;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.obreto.kurohige.second" +".permission.C2D_MESSAGE";
    }
}
