/*
 * Bridges a cocos2d-x game's native code to Android services through static methods. These cover
 * looping background music on four MediaPlayer tracks, alert dialogs, URL and mail intents, saving
 * an RGBA pixel buffer as a PNG in the gallery, in-app billing, and alarm-based local
 * notifications. onCreate must run first: it creates the player array and stores the activity in
 * static fields that the dialog, intent, billing, save and notification methods dereference.
 * Billing runs as a chain of callbacks. addTransactionObserver sets up the helper and queries the
 * inventory into a shared map; buyItem later launches a purchase, which is consumed before its
 * result reaches native code. Save completion and dialogs are posted through a shared Handler.
 */
package org.RalveDex.lib;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import jp.obreto.kurohige.second.InAppBillingConstant;
import jp.obreto.kurohige.second.LocalNotificationReceiver;
import jp.obreto.kurohige.second.util.IabHelper;
import jp.obreto.kurohige.second.util.IabResult;
import jp.obreto.kurohige.second.util.Inventory;
import jp.obreto.kurohige.second.util.Purchase;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Only one set of static state exists for all instances, so each new instance's onCreate replaces
 * the players and the stored activity.
 */
public class RalveDexActivity extends Cocos2dxActivity{
    
    static final String TAG = "KurohigeSecond";

    //-----------------
    // Sound
    //-----------------
    private static MediaPlayer[] aBGMPlayers;
    
    /**
     * Runs the cocos2d-x setup first, then registers the APK path with native code and rebuilds
     * the players. The static activity references are assigned last, so static methods called
     * before onCreate finishes still see the previous activity, or null.
     */
    protected void onCreate(Bundle savedInstanceState) {
        //  システムを一括初期化で初期化
        super.onCreate(savedInstanceState);

        // リソースパスの登録
        String sPackageName = getApplication().getPackageName();
        PackageManager oPackageManager = getApplication().getPackageManager();
        ApplicationInfo oApplicationInfo = null;
        try {
            oApplicationInfo = oPackageManager.getApplicationInfo(sPackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Without the package's own info there is no APK path to hand to native code, so
            // creation is aborted with an unchecked exception.
            throw new RuntimeException("Unable to locate assets, aborting...");
        }
        // sourceDir is the path of the installed APK; it reaches native code before any BGM or
        // billing work.
        RalveDexPlatformUtilNative.setResourcePath(oApplicationInfo.sourceDir);
        
        // BGM
        if(aBGMPlayers != null){
            // The array is static and outlives a destroyed activity, so players from an earlier
            // onCreate are released here before being replaced, freeing their native resources.
            for(MediaPlayer oPlayer : aBGMPlayers){
                oPlayer.release();
            }
        }
        // Four tracks, indices 0 to 3; a track number outside that range makes the BGM methods
        // throw ArrayIndexOutOfBoundsException.
        aBGMPlayers = new MediaPlayer[4];
        aBGMPlayers[0]  = new MediaPlayer();
        aBGMPlayers[1]  = new MediaPlayer();
        aBGMPlayers[2]  = new MediaPlayer();
        aBGMPlayers[3]  = new MediaPlayer();
        
        // Full volume on both channels until volumeBGM changes it for a track.
        aBGMPlayers[0].setVolume(1.0f, 1.0f);
        aBGMPlayers[1].setVolume(1.0f, 1.0f);
        aBGMPlayers[2].setVolume(1.0f, 1.0f);
        aBGMPlayers[3].setVolume(1.0f, 1.0f);
        
        // すごとくIDの保存
        String sSugotokuID = getIntent().getStringExtra(KEY_SUGOTOKU_ID);
        // The extra only overwrites the stored ID when present, so an activity started without it
        // keeps the static value from an earlier launch, or the empty default.
        if(sSugotokuID != null){
            m_sSugotokuID = sSugotokuID;
        }
        
        // From here on, the static helpers below use this instance as their Context and Activity.
        oLastContext  = this;
        oLastActivity = this;
    }
    @Override
    public boolean dispatchKeyEvent (KeyEvent event){
        // Only the press (ACTION_DOWN) notifies native code, so one press and release reaches
        // onBack or onMenu once, not twice.
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
                RalveDexAndroidNative.onBack();
            }else if(event.getKeyCode() == KeyEvent.KEYCODE_MENU){
                RalveDexAndroidNative.onMenu();
            }
        }
        // The event is passed on after notifying native code, so the notification does not consume
        // it and the superclass still handles the key.
        return super.dispatchKeyEvent(event);
    }
    
    //===========================================
    // Sound
    //===========================================
    public static void loadBGM(int nTrack,String path){
        // openFd needs the asset stored uncompressed in the APK. Any failure here or in prepare is
        // swallowed, leaving the track without a prepared source, and the caller is not told.
        try {
            AssetFileDescriptor fd = oLastContext.getAssets().openFd(path);
            // reset returns the player to its idle state, which setDataSource requires when the
            // track was loaded before.
            aBGMPlayers[nTrack].reset();
            try{
                aBGMPlayers[nTrack].setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            }finally{
                // The asset descriptor is closed once the data source is set, whether or not
                // setDataSource threw.
                fd.close();
            }
            // prepare blocks until the player is ready, so the caller waits for the whole load.
            aBGMPlayers[nTrack].prepare();
            aBGMPlayers[nTrack].setLooping(true);
        } catch(Exception e) {
        }
    }
    /**
     * Starts or resumes a prepared track; after pauseBGM it continues from the paused position.
     */
    public static void playBGM(int nTrack){
        aBGMPlayers[nTrack].start();
    }
    /**
     * A stopped MediaPlayer must be prepared again before start, so a stopped track needs loadBGM
     * again before playBGM.
     */
    public static void stopBGM(int nTrack){
        aBGMPlayers[nTrack].stop();
    }
    public static void pauseBGM(int nTrack){
        aBGMPlayers[nTrack].pause();
    }
    /**
     * Applies the same level to left and right; MediaPlayer takes 0.0 for silent to 1.0 for full.
     */
    public static void volumeBGM(int nTrack,float volume){
        aBGMPlayers[nTrack].setVolume(volume, volume);
    }
    
    //===========================================
    // ダイアログ
    //===========================================
    public static void showDialog1Button(final String title,final String message,final String button1,boolean isCancel){
        // Passing null for button2 and url gives a single-button dialog without a link;
        // RalveDexDialogManager decides how each combination behaves.
        RalveDexDialogManager.showDialog(m_hdr,oLastContext,title,message,button1,null,null,isCancel);
    }
    /**
     * With one button and a URL, pressing that button opens the URL before the selection reaches
     * native code.
     */
    public static void showDialog1ButtonWithUrl(final String title,final String message,final String button1,final String url,boolean isCancel){
        RalveDexDialogManager.showDialog(m_hdr,oLastContext,title,message,button1,null,url,isCancel);
    }
    public static void showDialog2Button(final String title,final String message,final String button1,final String button2,boolean isCancel){
        RalveDexDialogManager.showDialog(m_hdr,oLastContext,title,message,button1,button2,null,isCancel);
    }
    /**
     * With two buttons, only the second button opens the URL; the first reports selection 0 alone.
     */
    public static void showDialog2ButtonWithUrl(final String title,final String message,final String button1,final String button2,final String url,boolean isCancel){
        RalveDexDialogManager.showDialog(m_hdr,oLastContext,title,message,button1,button2,url,isCancel);
    }
    
    public static void openUrl(final String url){
              Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
              // Started from the stored activity, so no new-task flag is needed; if no app handles
              // the URL, startActivity throws ActivityNotFoundException.
              oLastContext.startActivity(intent);
    }
    
    //===========================================
    // カメラロール
    //===========================================
    public static void saveToCameraRoll(final byte[] bytes,final int w,final int h){
        // The pixel conversion and file write run on a new thread. The anonymous SaveRunnable
        // subclass overrides the empty run of its base and reads the buffer through its bytes
        // field.
        Thread thread = new Thread(new SaveRunnable(bytes,w,h){
            public void run(){
                // Precondition: bytes holds at least w*h*4 values. A shorter array throws on the
                // worker thread, outside the try, before the completion is posted.
                Bitmap oBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                int[] nValue = new int[4];
                // source bytes are RGBA; Color.argb wants alpha first
                for(int i = 0; i < h ; ++i){
                    for(int j = 0 ; j < w ; ++j){
                        // Row-major pixel index, with four bytes per pixel. For w = 2, the pixel
                        // at row 1, column 0 is n = 2, using bytes 8 to 11, with alpha taken from
                        // byte 11.
                        int n = (i * w + j);
                        nValue[0] = (this.bytes[n * 4 + 3] & 0xff);
                        nValue[1] = (this.bytes[n * 4 + 0] & 0xff);
                        nValue[2] = (this.bytes[n * 4 + 1] & 0xff);
                        nValue[3] = (this.bytes[n * 4 + 2] & 0xff);
                        oBitmap.setPixel(j,i,Color.argb(nValue[0], nValue[1], nValue[2], nValue[3]));
                    }
                }
                // A failed save is swallowed, so the completion below is posted whether the file
                // was written or not.
                try {
                    long dateTaken = System.currentTimeMillis();
                    String strFileName = createFileName(dateTaken) + ".png" ;
                    savePhotoIntoGallery(oBitmap,null,strFileName);
                } catch (Exception e) {
                }
                // Handlerに処理を持たせる
                m_hdr.post(new Runnable(){
                    // Runs on the Handler's thread rather than the worker, so native code learns
                    // that the save ended on that thread.
                    public void run(){
                        RalveDexPlatformUtilNative.didEndSaveCameraRoll();
                    }
                });
            }
        });
        // Returns at once; completion is signalled only through didEndSaveCameraRoll.
        thread.start();
    }
    /**
     * Writes the PNG under a folder of external storage, registers it in MediaStore and asks the
     * media scanner to index it. Returns the written file, and throws if the file cannot be opened
     * or compressed.
     */
    private static File savePhotoIntoGallery(final Bitmap bitmap, String strDir, String strFileName) throws Exception{
        String strMimeType = MIME_TYPE_PNG;

        // A null directory falls back to DIR_NAME_SAVE, relative to the external storage root.
        if(strDir == null) {
            strDir = DIR_NAME_SAVE;
        }

        File locFile = new File(Environment.getExternalStorageDirectory(), strDir);
        // mkdirs creates missing parent folders too. Its result is not checked, so a failure
        // surfaces as the FileOutputStream exception below.
        if(locFile.exists() == false){
            locFile.mkdirs();
        }

        // timestamp used for DATE_TAKEN and the default file name
        long dateTaken = System.currentTimeMillis();
        // saveToCameraRoll passes its own name, built from an earlier timestamp, so DATE_TAKEN can
        // be a few milliseconds later than the time in the file name.
        if(strFileName == null){
            strFileName = createFileName(dateTaken) + ".png" ;
        }
        File locSavedFile = new File(locFile.getPath(), strFileName);
        FileOutputStream out = new FileOutputStream(locSavedFile);
        try{
            // PNG is lossless, so Bitmap.compress ignores the quality value 80.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
            out.flush();
        }catch(Exception e){
            // Rethrown after the finally closes the stream, so callers still see the failure and
            // no descriptor is left open.
            throw e;
        }finally{
            out.close();
        }
        // register to ContentResolver
        ContentResolver locContentResolver = oLastActivity.getContentResolver();
        ContentValues locContentValue = new ContentValues();
        locContentValue.put(MediaStore.Images.Media.MIME_TYPE, strMimeType);
        locContentValue.put(MediaStore.Images.Media.DATE_TAKEN    , dateTaken);
        locContentValue.put(MediaStore.Images.Media.DATA		       , locSavedFile.getPath());
        locContentValue.put(MediaStore.Images.Media.TITLE         	 , strFileName);
        locContentValue.put(MediaStore.Images.Media.DISPLAY_NAME, strFileName);
        locContentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, locContentValue);
        // let the media scanner pick up the file
        String[] strFile = {locSavedFile.getPath()};
        String[] strType = {strMimeType};
        // The scan is asynchronous and its completion is ignored, so this method returns before
        // indexing finishes.
        MediaScannerConnection.scanFile(oLastActivity,strFile,strType,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                }
        );
	return locSavedFile;
    }
    /**
     * Gives the day of dateTaken as yyyy-MM-dd, an underscore, then the raw millisecond count. The
     * millisecond part keeps names distinct for saves made in different milliseconds of the same
     * day.
     */
    private static String createFileName(long dateTaken){
	return DateFormat.format(DATE_FORMAT_FILENAME, dateTaken).toString() + "_" + dateTaken;
    }
    public static String getCurrentLanguage(){
       // Returns only the language code of the default locale, such as "en" or "ja", without the
       // country.
       return Locale.getDefault().getLanguage();
    }
    
    //===========================================
    // 課金
    //===========================================
    static final int RC_REQUEST = 10001;
    /**
     * Created by addTransactionObserver and disposed in onDestroy. buyItem and onActivityResult
     * dereference it, so addTransactionObserver must have run since the last destroy.
     */
    private static IabHelper m_oHelper;
    
    /**
     * Stays false until setup reports success; a failed setup leaves it false.
     */
    private static boolean m_bCanMakePayments = false;
    /**
     * The inventory query fills it with one entry per known product ID, mapping to null when the
     * product is not owned. Later purchases and consumptions do not update it.
     */
    private static HashMap<String, Purchase> m_aPurchase = new HashMap<String, Purchase>();
    
    static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // On failure the map keeps whatever it held, which is empty on a first run.
            if (result.isFailure()) {
                // handle error here
                complain("Failed to query inventory: " + result);
                return;
            }
            String sEnv = RalveDexPlatformUtilNative.getServerEnv();
            for (String sProductID : new String[]{InAppBillingConstant.getMK1(sEnv), InAppBillingConstant.getMK6(sEnv),
                    InAppBillingConstant.getMK12(sEnv), InAppBillingConstant.getMK30(sEnv),
                    InAppBillingConstant.getMK60(sEnv), InAppBillingConstant.getMK85(sEnv)}) {
                // getPurchase gives null for an unowned product, so the key is stored with a null
                // value, which getIsPurchase treats as not purchased.
                m_aPurchase.put(sProductID, inventory.getPurchase(sProductID));
            }
        }
    };
    /**
     * A failed or unverified purchase is reported with the response code. A successful one is
     * consumed first, and native code hears of success only after consumption.
     */
    static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener(){
        public void onIabPurchaseFinished(IabResult result, Purchase purchase){
            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                RalveDexInAppPurchaseNative.failure(result.getResponse());
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                RalveDexInAppPurchaseNative.failure(result.getResponse());
                return;
            }
            // 消費
            String sEnv = RalveDexPlatformUtilNative.getServerEnv();
            // Only these six product IDs for the current server environment are consumed; a
            // purchase of any other SKU is neither consumed nor reported to native code.
            if(purchase.getSku().equals(InAppBillingConstant.getMK1(sEnv)) == true || 
               purchase.getSku().equals(InAppBillingConstant.getMK6(sEnv)) == true || 
               purchase.getSku().equals(InAppBillingConstant.getMK12(sEnv)) == true || 
               purchase.getSku().equals(InAppBillingConstant.getMK30(sEnv)) == true || 
               purchase.getSku().equals(InAppBillingConstant.getMK60(sEnv)) == true || 
               purchase.getSku().equals(InAppBillingConstant.getMK85(sEnv)) == true
                )
            {
                // Consuming lets the same product be bought again; the result arrives in
                // mConsumeFinishedListener.
                m_oHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
        }
    };
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
                // consumed, so hand the purchase data to the native side
                RalveDexInAppPurchaseNative.success(purchase.getOriginalJson(), purchase.getSignature());

            }else{
               // The consume result's response code is passed on, the same way purchase failures
               // are reported.
               complain("Error while consuming: " + result);
               RalveDexInAppPurchaseNative.failure(result.getResponse());
            }
        }
    };

    /**
     * Must be called after onCreate has stored the activity. Setup is asynchronous, so
     * canMakePayments is still false when this returns.
     */
    public static void addTransactionObserver() {
        String sEnv = RalveDexPlatformUtilNative.getServerEnv();
        // The license key and debug flag both depend on the server environment reported by native
        // code.
        m_oHelper = new IabHelper(oLastActivity,InAppBillingConstant.getAPILicenseKey(sEnv));
        m_oHelper.enableDebugLogging(InAppBillingConstant.getDebug(sEnv));
        m_oHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // Records the setup outcome first, so canMakePayments reflects it before the
                // inventory query starts.
                m_bCanMakePayments = result.isSuccess();
                if (!m_bCanMakePayments) {
                    complain("Problem setting up in-app billing: " + result);
                }else{
                    m_oHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        });
    
    }    
    public static void buyItem(String sProductID,boolean bEnableMultipleTransactions , boolean bPlayED){
        String payload = "";
        // Launches the purchase screen under RC_REQUEST. The outcome comes back through
        // onActivityResult, which hands it to the helper, and then through
        // mPurchaseFinishedListener.
        m_oHelper.launchPurchaseFlow(oLastActivity, sProductID, RC_REQUEST,mPurchaseFinishedListener, payload);

    }
    
    /** Reads the developer payload of a purchase; every payload is accepted. */
    static boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return true;
    }
    
    /**
     * Shows an alert only when the debug flag for the current server environment is set; otherwise
     * the message is dropped.
     */
    static void complain(String message) {
        String sEnv = RalveDexPlatformUtilNative.getServerEnv();
        if(InAppBillingConstant.getDebug(sEnv)){
            alert("Error: " + message);
        }
    }
    
    /**
     * Builds a dialog on the stored context with a single OK button that only dismisses it.
     */
    static void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(oLastContext);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }
    
    public static boolean canMakePayments(){
        return m_bCanMakePayments;
    }
    
    /**
     * True only if the inventory query stored a non-null purchase for the ID. An unknown ID, an
     * unowned product or a query not yet finished all give false.
     */
    public static boolean getIsPurchase(String sProductID){
        boolean bResult = false;
        if(m_aPurchase.containsKey(sProductID)){
            Purchase oPurchase = m_aPurchase.get(sProductID);
            if(oPurchase != null){
                bResult = true;
            }
        }
        
        return bResult;
    }
    
    /**
     * Empty string when the product is not owned, so callers need no null check.
     */
    public static String getPurchaseData(String sProductID){
        String sResult = "";
        if(getIsPurchase(sProductID) == true){
            Purchase oPurchase = m_aPurchase.get(sProductID);
            sResult = oPurchase.getOriginalJson();
        }
        return sResult;
    }
    
    /**
     * Same lookup as getPurchaseData, returning the signature that goes with the purchase JSON.
     */
    public static String getPurchaseSignature(String sProductID){
        String sResult = "";
        if(getIsPurchase(sProductID) == true){
            Purchase oPurchase = m_aPurchase.get(sProductID);
            sResult = oPurchase.getSignature();
        }
        return sResult;
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
       String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
       if(! m_oHelper.handleActivityResult(requestCode, resultCode, data)){
            // not handled by the billing helper, so pass it on
            super.onActivityResult(requestCode, resultCode, data);
       }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing and clearing the static helper means a later addTransactionObserver starts
        // from a fresh helper; billing calls made in between find it null.
        if (m_oHelper != null) m_oHelper.dispose();
        m_oHelper = null;
    }
    
    //===========================================
    // デバイス依存処理
    //===========================================
    public static String getOSVersion(){
         // The user-visible release string, not the numeric API level.
         return Build.VERSION.RELEASE;
    }
    // スゴトク用
    public static final String KEY_SUGOTOKU_ID = "SUGOTOKU_ID";
    /**
     * Empty until an intent carrying SUGOTOKU_ID reaches onCreate.
     */
    private static String m_sSugotokuID = "";
    public static String getSugotokuID(){
         return m_sSugotokuID;
    }
    //✉========================
    // mail
    //=========================
    public static void startMail(String sTo , String sCC , String sTitle , String sBody){
        // sTo goes into the mailto URI unchanged; ACTION_SENDTO with a mailto URI limits the
        // choice to mail apps.
        Uri uri = Uri.parse("mailto:" + sTo);
        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
        i.putExtra(Intent.EXTRA_CC, sCC);
        i.putExtra(Intent.EXTRA_SUBJECT, sTitle);
        i.putExtra(Intent.EXTRA_TEXT, sBody);
        // Throws ActivityNotFoundException when no app can handle the mailto intent.
        oLastContext.startActivity(i);        
    }
    //=============================================
    // プッシュ通知
    //=============================================
    private static String m_sPushKey = "";
    /**
     * Kept only in memory, so the value is lost when the process ends.
     */
    public static String getPushKey(){
        return m_sPushKey;
    }
    public static void setPushKey(String value){
        m_sPushKey = value;
    }
    /**
     * interval is in seconds from now. For interval 3600 the alarm fires an hour later, waking the
     * device if it is asleep (RTC_WAKEUP).
     */
    public static void showLocalNotification(String value,int interval,int tag){
        // 通知日時を設定　
        PendingIntent sender = getPendingIntent(value,tag);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, interval);
        AlarmManager am = (AlarmManager)oLastActivity.getSystemService(Activity.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
    }
    public static void cancelLocalNotification(int tag){
        // PendingIntent matching ignores extras, so a null message still finds the alarm scheduled
        // with this tag.
        PendingIntent sender = getPendingIntent(null,tag);
        AlarmManager am = (AlarmManager)oLastActivity.getSystemService(Activity.ALARM_SERVICE);
        am.cancel(sender);
    }
    public static void finishActivity(){
        // Null-guarded, so this does nothing before onCreate has run.
        if(oLastActivity != null){
            oLastActivity.finish();
        }
    }
    public static void activityMoveTaskToBack(){
        if(oLastActivity != null){
            // true moves the task back even when this activity is not the root of its task.
            oLastActivity.moveTaskToBack(true);
        }
    }
    private static PendingIntent getPendingIntent(String value,int tag){
        Intent i = new Intent(oLastActivity.getApplicationContext(), LocalNotificationReceiver.class);
        i.putExtra("notification_id", tag);
        i.putExtra("message", value);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent per tag and refreshes its extras with the
        // latest message.
        return PendingIntent.getBroadcast(oLastActivity, tag, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    //===========================================
    // Save
    //===========================================
    private static final String MIME_TYPE_PNG = "image/png";  //MIME type for png
    /**
     * Relative to the external storage root; savePhotoIntoGallery creates it on first use.
     */
    private static final String DIR_NAME_SAVE = "KuroghigeSecond/KurohigeSecond.Save"; // folder for saved files on external storage
    private static final String DATE_FORMAT_FILENAME = "yyyy-MM-dd"; // date format for default file name 
    //===========================================
    // Global
    //===========================================
    private static Context  oLastContext;
    /**
     * Both are set to the same instance in onCreate. They stay null until then and afterwards keep
     * pointing at the last created activity.
     */
    private static Activity oLastActivity;
    
    /**
     * Created when the class is initialized and bound to that thread's Looper; the save thread and
     * the dialog methods post through it to reach that thread.
     */
    private static Handler m_hdr = new Handler();
    
    /**
     * Carries the buffer and size into the save thread; its own run does nothing and is overridden
     * by the anonymous subclass in saveToCameraRoll.
     */
    public static class SaveRunnable implements Runnable{
        byte [] bytes;
        int w;
        int h;
        
        public SaveRunnable(byte[] bytes,int w,int h){
                this.bytes = bytes;
                this.w = w;
                this.h = h;
        }	
        public void run(){
        }
    }
}
