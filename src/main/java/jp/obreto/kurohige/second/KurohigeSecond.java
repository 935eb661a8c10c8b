/*
 * Starts the app's activity, keeps it in a static field for code that needs a context, and
 * registers with GCM for push messages using this build's sender ID.
 */
package jp.obreto.kurohige.second;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gcm.GCMRegistrar;

import org.RalveDex.lib.RalveDexActivity;

public class KurohigeSecond extends RalveDexActivity {

    // Read by PushConstant.getSenderID() to pick this build's sender ID.
    public static Context oKurohigeSecondContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        oKurohigeSecondContext = this;
        GCMRegistrar.register(this, PushConstant.getSenderID());
    }
}
