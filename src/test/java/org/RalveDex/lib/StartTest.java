/*
 * Checks that a normal launch starts the game. The activity must be KurohigeSecondGply, and the
 * APK path must reach the native side. Four players must exist, the ID and context must be stored,
 * and a GCM registration must be requested.
 */
package org.RalveDex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import jp.obreto.kurohige.second.KurohigeSecond;

import org.junit.Test;

public class StartTest extends RunningAppTest {

    @Test
    public void launcherStartsTheGame() {
        assertEquals("jp.welrera.kurohige.second.gply.KurohigeSecondGply", activity.getClass().getName());
        assertTrue(startCalls.contains(call("setResourcePath", app.getApplicationInfo().sourceDir)));
        assertEquals(4, players.size());
        assertEquals("S-123", RalveDexActivity.getSugotokuID());
        assertSame(activity, KurohigeSecond.oKurohigeSecondContext);

        // The first service start the shadow application recorded must be the GCM REGISTER request
        // to the gsf package, with the sender ID in the sender extra.
        Intent register = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertEquals("com.google.android.gsf", register.getPackage());
        assertEquals("YOUR_SENDER_ID_3", register.getStringExtra("sender"));
    }
}
