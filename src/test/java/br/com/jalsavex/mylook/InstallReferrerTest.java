/*
 * Sends the Play Store install-referrer broadcast to the app under Robolectric and checks that it
 * is recorded as an InstallReferrer install event carrying the referrer extra.
 */
package br.com.jalsavex.mylook;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

    @Test
    public void installBroadcastRegistersItsEvent() {
        // the analytics stand-in sends nowhere: the event is seen in what the app logs
        PrintStream stdout = System.out;
        // System.out is swapped for an in-memory auto-flushing stream only while the broadcast
        // runs, and finally restores it even if delivery throws.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=teste"));
            // Idling the main looper delivers the broadcast to its receiver before the log is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setOut(stdout);
        }
        // The app's tracker must exist once the broadcast has been handled.
        assertNotNull(MyLookApp.tracker);
        assertTrue(log.toString(), log.toString().contains("AnalyticsUtil.registerEvent() InstallReferrer | install | utm_source=teste"));
    }
}
