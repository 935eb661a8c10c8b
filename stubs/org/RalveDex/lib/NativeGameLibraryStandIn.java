package org.RalveDex.lib;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native game library (the C++ side): Robolectric shadows that answer the
 * native methods of the four *Native classes. Each call is recorded in CALLS as
 * [method name, arguments...]. getServerEnv() answers the system property "serverEnv",
 * "pro" when it is unset. Robolectric calls no resetter for these shadows: tests clear CALLS.
 */
public class NativeGameLibraryStandIn {
    public static final List<List<Object>> CALLS = new CopyOnWriteArrayList<>();

    static void record(Object... call) {
        CALLS.add(Arrays.asList(call));
    }

    @Implements(RalveDexPlatformUtilNative.class)
    public static class PlatformUtil {
        @Implementation
        public static String getServerEnv() {
            record("getServerEnv");
            return System.getProperty("serverEnv", "pro");
        }

        @Implementation
        public static void didEndSaveCameraRoll() {
            record("didEndSaveCameraRoll");
        }

        @Implementation
        public static void setResourcePath(String path) {
            record("setResourcePath", path);
        }
    }

    @Implements(RalveDexAndroidNative.class)
    public static class Android {
        @Implementation
        public static void onBack() {
            record("onBack");
        }

        @Implementation
        public static void onMenu() {
            record("onMenu");
        }
    }

    @Implements(RalveDexDialogNative.class)
    public static class Dialog {
        @Implementation
        public static void didSelectedDialog(int index) {
            record("didSelectedDialog", index);
        }
    }

    @Implements(RalveDexInAppPurchaseNative.class)
    public static class InAppPurchase {
        @Implementation
        public static void success(String purchaseData, String signature) {
            record("success", purchaseData, signature);
        }

        @Implementation
        public static void failure(int response) {
            record("failure", response);
        }
    }
}
