/*
 * Posts a notification when a local broadcast arrives, built like the one in GCMIntentService.
 * Unlike that one, the notification ID comes from the incoming intent, so several alerts can
 * coexist.
 */
package jp.obreto.kurohige.second;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class LocalNotificationReceiver extends BroadcastReceiver {

    @Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = new Notification();
        n.icon = R.drawable.icon_notify;
        n.tickerText = message;

        // MAIN ACTIVITY NAME(ACTIVITY_NAME)
        PackageInfo info = null;
        try {
        	info = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_ACTIVITIES);
        }
        catch(PackageManager.NameNotFoundException e) {e = null;}
        // A failed package lookup posts nothing.
        if(info != null){
            String packageName = context.getApplicationContext().getPackageName();
            // The first activity in the manifest is the tap target, which assumes at least one
            // activity exists.
            String className = info.activities[0].name;

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setClassName(packageName, className);
            
            // NotificationID (UniqueNumber)
            int notificationID = intent.getIntExtra("notification_id", 0);
            
            // notification_id serves as both the request code and the notify ID. For example, IDs
            // 3 and 5 give two separate entries, a repeated ID replaces the earlier entry, and a
            // missing extra falls back to 0.
            PendingIntent pi = PendingIntent.getActivity(context.getApplicationContext(), notificationID, i, 0);
            n.setLatestEventInfo(context.getApplicationContext(), context.getString(R.string.app_name), message, pi);
            
            // タップで消える指定
            n.flags = Notification.FLAG_AUTO_CANCEL;
            nm.notify(notificationID, n);
        }
	}
}
