/*
 * Turns push events from the GCM library into user-facing effects. A received message becomes a
 * status-bar notification that opens the app's first declared activity. Registration stores the
 * push key through RalveDexActivity, and unregistration clears it. The sender ID comes from
 * PushConstant when the service is constructed, so it depends on the state PushConstant can read
 * at that moment.
 */
package jp.obreto.kurohige.second;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gcm.GCMBaseIntentService;

import org.RalveDex.lib.RalveDexActivity;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	
    public GCMIntentService ()
    {
        super(PushConstant.getSenderID());
    }	
	
	
	
	@Override	
	protected void onError(Context context, String errorId) {
	}

	
	@Override	
	protected void onMessage(Context context, Intent intent) {
		// A missing "message" extra gives null, which is still used as both the ticker and the
		// body text.
		String message = intent.getStringExtra("message");
		
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = new Notification();
        n.icon = R.drawable.icon_notify;
        n.tickerText = message;

        // MAIN ACTIVITY NAME(ACTIVITY_NAME)
        PackageInfo info = null;
        try {
        	// GET_ACTIVITIES is needed so that info.activities is filled for the launch target
        	// picked below.
        	info = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_ACTIVITIES);
        }
        catch(PackageManager.NameNotFoundException e) {e = null;}
        // If the package lookup fails, no notification is posted and the message is dropped.
        if(info != null){
            Intent i = new Intent(Intent.ACTION_VIEW);
            String packageName = getApplicationContext().getPackageName();
            // This takes the first activity listed in the manifest and assumes at least one is
            // declared.
            String className = info.activities[0].name;  
            i.setClassName(packageName, className);
            // Request code 0 here and ID 0 in notify mean each new push replaces the previous
            // notification instead of stacking.
            PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, i, 0);
            n.setLatestEventInfo(getApplicationContext(), getString(R.string.app_name), message, pi);
            // タップで消える指定
            n.flags = Notification.FLAG_AUTO_CANCEL;
            nm.notify(0, n);
        }
	}

	
	@Override
	protected void onRegistered(Context context, String registrationId) {
		RalveDexActivity.setPushKey(registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		// The empty string marks that no push key is held.
		RalveDexActivity.setPushKey("");
	}
	
}
