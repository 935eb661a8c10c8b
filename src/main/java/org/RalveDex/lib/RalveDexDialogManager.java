/*
 * Shows a one- or two-button alert dialog for native code and reports which button was pressed.
 * showDialog posts a runnable to the given Handler. The runnable builds the dialog and attaches
 * click listeners that may open a URL, then call didSelectedDialog with 0 for the first button or
 * 1 for the second. The two nested classes carry the values their anonymous subclasses read.
 */
package org.RalveDex.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

public class RalveDexDialogManager {
    /**
     * context must be an Activity, because the posted runnable casts it to check isFinishing.
     */
    public static void showDialog(Handler hdr,Context context,final String title,final String message,final String button1,final String button2,final String url,boolean isCancel){
        // Handlerに処理を持たせる
        hdr.post(new NASDialogRunnable(context,title,message,button1,button2,url,isCancel){
            public void run(){
                AlertDialog.Builder alert = new AlertDialog.Builder(this.context);
                alert.setTitle(this.title);
                alert.setMessage(this.message);
                if(this.button1  != null){
                    alert.setPositiveButton(button1,new NASDialogOnClickListener(this.context,this.button1,this.button2,this.url){
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    // The first button opens a URL only when there is no
                                                                    // second button; with two buttons the URL belongs to
                                                                    // the second.
                                                                    if(button2 == null && url != null){
                                                                        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(this.url));
                                                                        context.startActivity(intent);
                                                                    }
                                                                    // Called after any URL intent has been started, so
                                                                    // native code hears of the choice last.
                                                                    RalveDexDialogNative.didSelectedDialog(0);
                                                                }    
                                                }
                    );
                }
                if(button2 != null){
                    alert.setNegativeButton(button2,new NASDialogOnClickListener(this.context,this.button1,this.button2,this.url){
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    if(url != null){
                                                                        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(this.url));
                                                                        context.startActivity(intent);
                                                                    }
                                                                    RalveDexDialogNative.didSelectedDialog(1);
                                                                }
                                                    }    
                    );
                }
                // A cancelled dialog calls neither listener, so native code gets no
                // didSelectedDialog when the user cancels.
                alert.setCancelable(this.isCancel);
                // Skips showing while the activity is finishing; in that case no selection is ever
                // reported.
                if(! ((Activity)this.context).isFinishing()){
                    alert.create().show();
                }
            }
        });
    }
    //====================
    // カスタムクラス
    //====================
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ダイアログのクラス
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static class NASDialogOnClickListener implements DialogInterface.OnClickListener{
        /**
         * Holds the dialog's values for the anonymous subclasses in showDialog; the base onClick
         * does nothing.
         */
        protected Context context = null;
        protected String button1  = null;
        protected String button2  = null;
        protected String url      = null;
        
        public NASDialogOnClickListener(Context context,String button1,String button2,String url){
            this.context = context;
            this.button1 = button1;
            this.button2 = button2;
            this.url = url;
        }
        public void onClick(DialogInterface dialog, int which) {
            
        }    
    }
    /**
     * Carries the dialog settings into the posted task. isCancel defaults to true, but the
     * constructor overwrites it.
     */
    public static class NASDialogRunnable implements Runnable{
        protected Context context = null;
        protected String title    = null;
        protected String message  = null;
        protected String button1  = null;
        protected String button2  = null;
        protected String url      = null;
        protected boolean isCancel = true;
        
        public NASDialogRunnable(Context context,String title,String message,String button1,String button2,String url,boolean isCancel){
            this.context  = context;
            this.title    = title;
            this.message  = message;
            this.button1  = button1;
            this.button2  = button2;
            this.url      = url;
            this.isCancel = isCancel;
        }
        public void run(){
        }
    }
}
