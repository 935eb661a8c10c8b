/*
 * Holds the C2D_MESSAGE permission name for the jp.welrera.kurohige.second.gply package.
 */
package jp.welrera.kurohige.second.gply;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.welrera.kurohige.second.gply" +".permission.C2D_MESSAGE";
    }
}
