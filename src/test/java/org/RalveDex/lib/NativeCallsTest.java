/*
 * Checks the static bridge methods of RalveDexActivity and the callbacks they send to the native
 * side, inside the Robolectric-run activity from RunningAppTest. The tests cover key events,
 * looping BGM tracks on the preallocated players, alert dialogs, URL and mail intents, saving
 * pixels to the camera roll, and device facts. Native callbacks are read back through calls() in
 * arrival order. idleMain runs the work the bridge posted to the main thread before each
 * assertion.
 */
package org.RalveDex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowMediaScannerConnection;

public class NativeCallsTest extends RunningAppTest {

    @Test
    public void backAndMenuKeyDownsReachTheNativeSide() {
        // The menu key-up comes first and must produce nothing. Only key-downs reach the native
        // side, here back and then menu.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(List.of(call("onBack"), call("onMenu")), calls());
    }

    @Test
    public void bgmTrackPlaysTheLoadedAsset() {
        // Gives every data source a known duration so prepare succeeds on the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        ShadowMediaPlayer track = shadowOf(players.get(3));
        // EMULATE makes calls in a wrong player state behave as they would on a device, so the
        // state checks below catch a skipped prepare or stop.
        track.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        RalveDexActivity.loadBGM(3, "bgm.ogg");
        assertEquals(State.PREPARED, track.getState());
        assertTrue(players.get(3).isLooping());
        RalveDexActivity.playBGM(3);
        assertEquals(State.STARTED, track.getState());
        RalveDexActivity.pauseBGM(3);
        assertEquals(State.PAUSED, track.getState());
        RalveDexActivity.volumeBGM(3, 0.25f);
        assertEquals(0.25f, track.getLeftVolume(), 0f);
        RalveDexActivity.stopBGM(3);
        assertEquals(State.STOPPED, track.getState());
        // a track can be loaded again after it played
        RalveDexActivity.loadBGM(3, "bgm.ogg");
        assertEquals(State.PREPARED, track.getState());
        // Only the player at the given index is touched; index 0 stays idle.
        assertEquals(State.IDLE, shadowOf(players.get(0)).getState());
    }

    private AlertDialog shownDialog() {
        // The main looper is idled first so a dialog the bridge posted has actually been shown.
        idleMain();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idleMain();
    }

    @Test
    public void dialogButtonsReportTheirIndexAndOpenTheUrl() {
        // The fourth argument is the positive button's text, the negative button opens the URL,
        // and false makes the dialog not cancelable.
        RalveDexActivity.showDialog2ButtonWithUrl("Title", "Message", "Later", "Open", "http://localhost/news", false);
        AlertDialog dialog = shownDialog();
        assertEquals("Title", shadowOf(dialog).getTitle());
        assertEquals("Message", shadowOf(dialog).getMessage());
        assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertFalse(shadowOf(dialog).isCancelable());
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(List.of(call("didSelectedDialog", 1)), calls());
        assertEquals("http://localhost/news", shadowOf(activity).getNextStartedActivity().getDataString());

        RalveDexActivity.showDialog2ButtonWithUrl("Title", "Message", "Later", "Open", "http://localhost/news", true);
        click(shownDialog(), AlertDialog.BUTTON_POSITIVE);
        // calls() accumulates across the test, so each later report is checked by its position.
        assertEquals(call("didSelectedDialog", 0), calls().get(1));
        assertNull(shadowOf(activity).getNextStartedActivity());

        RalveDexActivity.showDialog1ButtonWithUrl("Update", "New version", "OK", "http://localhost/store", true);
        AlertDialog single = shownDialog();
        assertTrue(shadowOf(single).isCancelable());
        click(single, AlertDialog.BUTTON_POSITIVE);
        // With a single button, index 0 both reports and opens its URL.
        assertEquals(call("didSelectedDialog", 0), calls().get(2));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost/store", view.getDataString());
    }

    @Test
    public void noDialogOverAFinishingActivity() {
        // Once the activity is finishing, show requests are dropped and no dialog appears.
        RalveDexActivity.finishActivity();
        assertTrue(activity.isFinishing());
        RalveDexActivity.showDialog1Button("Title", "Message", "OK", true);
        assertNull(shownDialog());
    }

    @Test
    public void urlAndMailStartTheirIntents() {
        RalveDexActivity.openUrl("http://localhost/help");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost/help", view.getDataString());

        // The first address becomes the mailto data and the second goes to the CC extra.
        RalveDexActivity.startMail("to@example.com", "cc@example.com", "Subject", "Body");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:to@example.com", mail.getDataString());
        assertEquals("cc@example.com", mail.getStringExtra(Intent.EXTRA_CC));
        assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void cameraRollSavesTheRgbaPixelsAsAPng() throws Exception {
        // Two opaque pixels, given as red, green, blue and alpha bytes.
        byte[] rgba = {0x11, 0x22, 0x33, (byte) 0xff, (byte) 0xee, (byte) 0xdd, (byte) 0xcc, (byte) 0xff};
        RalveDexActivity.saveToCameraRoll(rgba, 2, 1);
        // Saving runs off the main thread, so the test polls for up to ten seconds and idles the
        // main looper each time so the posted callback can arrive.
        for (long end = System.currentTimeMillis() + 10_000; calls().isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            idleMain();
        }
        assertEquals(List.of(call("didEndSaveCameraRoll")), calls());

        // The first MediaStore insert records where the file went and its MIME type.
        ContentValues record = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        File saved = new File(record.getAsString(MediaStore.Images.Media.DATA));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "KuroghigeSecond/KurohigeSecond.Save"),
                saved.getParentFile());
        // File names are a date, an underscore, then digits.
        assertTrue(saved.getName().matches("\\d{4}-\\d{2}-\\d{2}_\\d+\\.png"));
        assertEquals("image/png", record.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));

        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        // Confirms the byte order: each group of four bytes is read as red, green, blue, alpha,
        // not as ARGB.
        assertEquals(Color.argb(0xff, 0x11, 0x22, 0x33), png.getPixel(0, 0));
        assertEquals(Color.argb(0xff, 0xee, 0xdd, 0xcc), png.getPixel(1, 0));
    }

    @Test
    public void activityControlAndDeviceFacts() {
        RalveDexActivity.activityMoveTaskToBack();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertEquals(Build.VERSION.RELEASE, RalveDexActivity.getOSVersion());
        Locale previous = Locale.getDefault();
        // The default locale is restored in finally so later tests in the same run see the
        // original.
        Locale.setDefault(Locale.JAPAN);
        try {
            assertEquals("ja", RalveDexActivity.getCurrentLanguage());
        } finally {
            Locale.setDefault(previous);
        }
    }
}
