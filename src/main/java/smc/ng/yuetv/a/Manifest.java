/*
 * Holds the app's custom push-message permission name as a constant.
 */
package smc.ng.yuetv.a;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE = "smc.ng.yuetv.a.permission.JPUSH_MESSAGE";
    }
}
