package com.alledex.uclassclientloginetoosforlg.knox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alledex.uclassclientloginetoosforlg.R;

/**
 * Handles Knox license status broadcasts and reports the outcome to the Handler given at
 * construction, or with toasts. A successful activation sends empty message 0. A failed activation
 * sends message 74, whose bundle holds the error text under "data" and "KNOX" under "type". A
 * deactivation result is only toasted, except that an unlisted error code also sends message 74. A
 * missing intent or action produces a toast, and any other action or result type is ignored.
 */
public class KnoxLicenseReceiver extends BroadcastReceiver {
    public static final String LOG_TAG = "KnoxLicenseReceiver";
    public static final String KNOX_TYPE = "KNOX";
    private Handler handler;
    /**
     * Used when the error-code extra is absent, so a missing extra reads as -1, matches no listed
     * code and is reported through the unknown-code format.
     */
    private int defaultErrorCode = -1;

    public KnoxLicenseReceiver(Handler handler) {
        this.handler = handler;
    }

    /**
     * Each call builds a new Message with what 74; without a handler the result is dropped.
     */
    private void sendResult(String result) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("data", result);
        b.putString("type", "KNOX");
        msg.what = 74;
        msg.setData(b);

        if(handler != null)
            handler.sendMessage(msg);
    }

    /**
     * Looks up the string in the receiver's context and shows it as a short toast.
     */
    private void showToastResource(Context context, int resourceNumber) {
        Resources res = context.getResources();
        String text = res.getString(resourceNumber);

        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    private void showToastText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onReceive(Context context, Intent inIntent) {
        String intentAction = null;

        // A null intent gets only a toast; there is no handler message for it.
        if (inIntent == null) {
            showToastResource(context,    R.string.no_intent);
        }
        else {
            int errorCode;
            if ((intentAction = inIntent.getAction()) == null) {
                //No Action...
                showToastResource(context, R.string.no_intent_action);
            }
            else {
                // Only this action is handled; other actions return with no effect.
                if (intentAction.equals("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS")) {
                    // A missing result type reads as -1, matches neither case, and nothing is
                    // reported.
                    int resultType = inIntent.getIntExtra
                            ("com.samsung.android.knox.intent.extra.KNOX_LICENSE_RESULT_TYPE", -1);
                    switch (resultType) {
                        case 800: // activation
                            errorCode = inIntent.getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", this.defaultErrorCode);
                            // Success is a bare message 0 with no bundle, so the handler tells it
                            // apart from 74 by the what value alone.
                            if (errorCode == 0) {
                                Log.d(LOG_TAG, context.getString(R.string.kpe_activated_succesfully));

                                if(handler != null)
                                    handler.sendEmptyMessage(0);
                            }
                            else {
                                // Each listed code picks a string resource. Example: errorCode 502
                                // selects err_kpe_network_general, whose text is then sent as
                                // message 74 and logged.
                                int message_id;
                                switch(errorCode) {
                                    case 401:
                                        message_id = R.string.err_kpe_internal_server;
                                        break;
                                    case 301:
                                        message_id = R.string.err_kpe_internal;
                                        break;
                                    case 502:
                                        message_id = R.string.err_kpe_network_general;
                                        break;
                                    case 501:
                                        message_id = R.string.err_kpe_network_disconnected;
                                        break;
                                    case 204:
                                        message_id = R.string.err_kpe_invalid_package_name;
                                        break;
                                    case 101:
                                        message_id = R.string.err_kpe_null_params;
                                        break;
                                    case 205:
                                        message_id = R.string.err_kpe_not_current_date;
                                        break;
                                    case 203:
                                        message_id = R.string.err_kpe_licence_terminated;
                                        break;
                                    case 201:
                                        message_id = R.string.err_kpe_licence_invalid_license;
                                        break;
                                    case 601:
                                        message_id = R.string.err_kpe_user_disagrees_license_agreement;
                                        break;
                                    case 700:
                                        message_id = R.string.err_kpe_license_deactivated;
                                        break;
                                    case 701:
                                        message_id = R.string.err_kpe_license_expired;
                                        break;
                                    case 702:
                                        message_id = R.string.err_kpe_license_quantity_exhausted;
                                        break;
                                    case 703:
                                        message_id = R.string.err_kpe_license_activation_not_found;
                                        break;
                                    case 704:
                                        message_id = R.string.err_kpe_license_quantity_exhausted_on_auto_release;
                                        break;
                                    case 102:
                                        message_id = R.string.err_kpe_unknown;
                                        break;
                                    // An unlisted code has no resource of its own, so the text is
                                    // built from err_kpe_code_unknown with the code and the status
                                    // extra. The method returns here because message_id was never
                                    // set.
                                    default: {
                                        String status = inIntent.getStringExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS");
                                        String msg = context.getResources().getString(R.string.err_kpe_code_unknown, Integer.toString(errorCode), status);
                                        sendResult(msg);
                                        Log.d(LOG_TAG, msg);
                                        return;
                                    }
                                }

                                // Failed activations go to the handler rather than to a toast,
                                // unlike deactivation below.
                                sendResult(context.getString(message_id));
                                Log.d(LOG_TAG, context.getString(message_id));
                            }
                            break;

                        case 802: // deactivation
                            errorCode = inIntent.getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", this.defaultErrorCode);
                            if (errorCode == 0) {
                                // Successful deactivation is shown only as a toast; the handler
                                // gets no message.
                                showToastResource(context, R.string.kpe_deactivated_succesfully);
                                Log.d(LOG_TAG, context.getString(R.string.kpe_deactivated_succesfully));
                            }
                            else {
                                // This is the activation mapping without codes 700 to 704, so
                                // those codes reach the default branch here. The listed codes are
                                // toasted, not sent.
                                int message_id;
                                switch(errorCode) {
                                    case 401:
                                        message_id = R.string.err_kpe_internal_server;
                                        break;
                                    case 301:
                                        message_id = R.string.err_kpe_internal;
                                        break;
                                    case 502:
                                        message_id = R.string.err_kpe_network_general;
                                        break;
                                    case 501:
                                        message_id = R.string.err_kpe_network_disconnected;
                                        break;
                                    case 204:
                                        message_id = R.string.err_kpe_invalid_package_name;
                                        break;
                                    case 101:
                                        message_id = R.string.err_kpe_null_params;
                                        break;
                                    case 205:
                                        message_id = R.string.err_kpe_not_current_date;
                                        break;
                                    case 203:
                                        message_id = R.string.err_kpe_licence_terminated;
                                        break;
                                    case 201:
                                        message_id = R.string.err_kpe_licence_invalid_license;
                                        break;
                                    case 601:
                                        message_id = R.string.err_kpe_user_disagrees_license_agreement;
                                        break;
                                    case 102:
                                        message_id = R.string.err_kpe_unknown;
                                        break;
                                    // An unknown deactivation code is the one deactivation case
                                    // that reaches the handler as message 74.
                                    default: {
                                        String status = inIntent.getStringExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS");
                                        String msg = context.getResources().getString(R.string.err_kpe_code_unknown, Integer.toString(errorCode), status);
                                        sendResult(msg);
                                        Log.d(LOG_TAG, msg);
                                        return;
                                    }
                                }

                                showToastResource(context, message_id);
                                Log.d(LOG_TAG, context.getString(message_id));
                            }
                            break;
                    }
                }
            }
        }
    }

}
