package jp.obreto.kurohige.second;

import android.content.Context;
import android.content.Intent;

public final class PushConstant {
	static final String TAG = "GCM";
	 // Intent used to display a message in the screen.
    static final String DISPLAY_MESSAGE_ACTION ="com.google.android.gcm.demo.app" + ".DISPLAY_MESSAGE";
    // Intent's extra that contains the message to be displayed.
    static final String EXTRA_MESSAGE = "message";
    
    /* アプリ毎のSenderIDを割り当て */
    public static String getSenderID() {
    	String sSenderID = "";
    	String sPackageName = "";
    	// Before the game's static context is set, the package name stays empty and no branch
    	// matches.
    	if (null != KurohigeSecond.oKurohigeSecondContext ) {
    		sPackageName = KurohigeSecond.oKurohigeSecondContext.getPackageName();
    	}
    	// Each store build has its own package name and sender ID; an unlisted package gets an
    	// empty sender ID.
    	if (sPackageName.equals("jp.obreto.kurohige.second")) {
    		sSenderID = "YOUR_SENDER_ID_1";		   // 黒ひげＩＳ２
    	} else if (sPackageName.equals("jp.obreto.kurohige.catching.dxau")) {
        	sSenderID = "YOUR_SENDER_ID_2";         //　黒ひげハント(トライアル版)
    	} else if (sPackageName.equals("jp.welrera.kurohige.second.gply")) {
    		sSenderID = "YOUR_SENDER_ID_3";         //　黒ひげハント(GooglePlay版)
    	} else if (sPackageName.equals("jp.welrera.kurohige.second.dcst")) {
    		sSenderID = "YOUR_SENDER_ID_4";        // 黒ひげＩＳ２(Docomoストア用)
    	} else if (sPackageName.equals("jp.obreto.kurohige.catching.snah")) {
    		sSenderID = "YOUR_SENDER_ID_5";         // 黒ひげ危機一髪
    	} else if (sPackageName.equals("com.mobiroo.n.takaratomyentamediacoltd.nas.kurohige.catching.sbms.dex")) {
    		sSenderID = "YOUR_SENDER_ID_6";         //　黒ひげハント(Amazonストア版 HustlePlay用)
    	}
    	return sSenderID;
    }
    
    
    
    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message)
    {
        // Sent as an ordinary broadcast, so any receiver registered for this action receives the
        // message.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
	
	
	
}
