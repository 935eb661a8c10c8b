/*
 * Declares three native methods, implemented outside Java, that the activity calls.
 */
package org.RalveDex.lib;

public class RalveDexPlatformUtilNative{
    public static native String getServerEnv();
    public static native void didEndSaveCameraRoll();
    public static native void setResourcePath(String path);
}
