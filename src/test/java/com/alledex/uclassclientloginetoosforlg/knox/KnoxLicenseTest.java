/*
 * Checks Knox licence handling by feeding status intents built by hand. A main-looper Handler
 * records each message as "what:data" so results compare as strings. Messages reach the list only
 * when the main looper is idled, so each test idles before its checks.
 */
package com.alledex.uclassclientloginetoosforlg.knox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alledex.uclassclientloginetoosforlg.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// Knox licence activation, its status broadcast and receiver, and the licence server thread
@RunWith(RobolectricTestRunner.class)
public class KnoxLicenseTest {
    private static final String ACTION = "com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS";
    /**
     * Prefix of the extra keys; status() appends the names for result type, error code and status.
     */
    private static final String EXTRA = "com.samsung.android.knox.intent.extra.";

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A missing data string is recorded as null, giving entries such as "0:null".
            messages.add(msg.what + ":" + msg.getData().getString("data"));
        }
    };

    private static Intent status(int resultType, int errorCode) {
        return new Intent(ACTION)
                .putExtra(EXTRA + "KNOX_LICENSE_RESULT_TYPE", resultType)
                .putExtra(EXTRA + "KNOX_LICENSE_ERROR_CODE", errorCode)
                .putExtra(EXTRA + "KNOX_LICENSE_STATUS", "fail");
    }

    @Test
    public void refusedActivationReachesTheHandler() {
        // Registered for the status action so that the broadcast from a refused activation reaches
        // the handler.
        context.registerReceiver(new KnoxLicenseReceiver(handler), new IntentFilter(ACTION), Context.RECEIVER_EXPORTED);

        // The activation is refused here, and the receiver turns that into message 74 carrying the
        // invalid-licence text.
        KnoxLicenseUtil.activateLicense2(context, "KEY");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("74:" + context.getString(R.string.err_kpe_licence_invalid_license)), messages);
    }

    @Test
    public void receiverSendsActivationAndUnknownCodesToTheHandler() {
        KnoxLicenseReceiver receiver = new KnoxLicenseReceiver(handler);

        // Type 800 with error 0 gives message 0 with no data; with the unknown error 999 it gives
        // 74 with err_kpe_code_unknown formatted from "999" and the status extra "fail".
        receiver.onReceive(context, status(800, 0));
        receiver.onReceive(context, status(800, 999));
        shadowOf(Looper.getMainLooper()).idle();

        String unknown = context.getString(R.string.err_kpe_code_unknown, "999", "fail");
        assertEquals(List.of("0:null", "74:" + unknown), messages);
    }

    @Test
    public void receiverToastsDeactivationAndMissingIntentOrAction() {
        KnoxLicenseReceiver receiver = new KnoxLicenseReceiver(handler);

        // Type 802, a null intent and an intent without an action each show their own toast, and
        // none of them send anything to the handler.
        receiver.onReceive(context, status(802, 0));
        assertEquals(context.getString(R.string.kpe_deactivated_succesfully), ShadowToast.getTextOfLatestToast());
        receiver.onReceive(context, null);
        assertEquals(context.getString(R.string.no_intent), ShadowToast.getTextOfLatestToast());
        receiver.onReceive(context, new Intent());
        assertEquals(context.getString(R.string.no_intent_action), ShadowToast.getTextOfLatestToast());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), messages);
    }

    @Test
    public void unreachableLicenceServerGivesEmptyResultAndDone() throws Exception {
        // The licence server cannot be reached here, so the thread ends with an empty result and a
        // single message 2.
        LicenseActivationThread thread = new LicenseActivationThread(handler, context, "0123456789ab");

        thread.start();
        // Waits at most 30 seconds, so a hung connection cannot stall the suite.
        thread.join(30000);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("", thread.getResult());
        assertEquals(List.of("2:null"), messages);
    }
}
