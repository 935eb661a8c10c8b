/*
 * Native callbacks reporting a purchase's signed data, or a failure code.
 */
package org.RalveDex.lib;

public class RalveDexInAppPurchaseNative{
    public static native void success(String purchaseData, String signature);
    public static native void failure(int response);
}
