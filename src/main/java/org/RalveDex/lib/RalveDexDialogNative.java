/*
 * Native callback reporting the index of the chosen dialog button.
 */
package org.RalveDex.lib;

public class RalveDexDialogNative{
    public static native void didSelectedDialog(int index);
}
