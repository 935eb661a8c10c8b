/*
 * Routes GCM broadcasts to GCMIntentService by handing its class name to the library.
 */
package jp.obreto.kurohige.second;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver {
	
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return GCMIntentService.class.getName(); 
    }
}
