/*
 * Native entry points the Java side calls for back and menu key presses.
 */
package org.RalveDex.lib;

public class RalveDexAndroidNative{
    public static native void onBack();
    public static native void onMenu();
}
