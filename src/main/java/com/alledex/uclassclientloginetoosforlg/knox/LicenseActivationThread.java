/*
 * Fetches a license value from a server on its own thread and leaves it in result for the caller
 * to read after message 2. It decrypts the given data with one of two fixed keys chosen by Knox
 * API level, then adds a timestamp and a short hash-derived check to build the request. A reply of
 * the form time,payload is decrypted with a key built from that same hash and the reply's time
 * part. Any reply not between 101 and 499 characters long leaves an empty result. Messages 74 and
 * 1 are the error and status codes of the helpers here.
 */
package com.alledex.uclassclientloginetoosforlg.knox;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alledex.common.CommonSetup;
import com.alledex.common.HashUtil;
import com.alledex.common.HttpClient;
import com.alledex.common.StringCipher;

import java.util.Calendar;

public class LicenseActivationThread extends Thread {
    private Handler handler;
    private Context context;
    private String inputData;
    /**
     * Empty until run finishes, and empty afterwards when the reply fails the length check.
     */
    private String result = "";

    private static final String TAG = "e";

    /**
     * run chooses between the two with isApiLevelAtLeast24 to decrypt the input data.
     */
    public static final String KEY_PRE_API24 = "4446312CD4C50D2E7CA7CBCCB5B2AAB46DC8AC35B0BD05B4BE987FF5A9A9A9AB62BB822C413B0504456AAB9F5A0F3175";
    public static final String KEY_API24_PLUS = "4446312CD4C50D2E7CA7CBCCB5B2AAB46DC8AC35B0BD05B4BE987FF5A9A9A9ABCD18BD52E704018B6B606A5640B59FB8";

    public LicenseActivationThread(Handler handler, Context context, String data) {
        this.handler = handler;
        this.context = context;
        this.inputData = data;
    }

    /**
     * Uses what 74, the same code KnoxLicenseReceiver uses for license errors.
     */
    private void sendErrorMessage(String message) {
        Message msg = new Message();
        Bundle b = new Bundle();

        b.putString("data", message);
        msg.what = 74;
        msg.setData(b);

        if(handler != null)
            handler.sendMessage(msg);
    }

    private void sendStatusMessage(String message) {
        Message msg = new Message();
        Bundle b = new Bundle();

        b.putString("data", message);
        msg.what = 1;
        msg.setData(b);

        if(handler != null)
            handler.sendMessage(msg);
    }

    public String getResult() {
        return result;
    }

    /**
     * Every send checks for a null handler. run copies handler only after the request returns, so
     * clearing before that point suppresses message 2, while clearing later does not.
     */
    public void clearReferences() {
        handler = null;
        context = null;
    }

    @Override
    public void run() {
        String tempString;
        String paramString;
        String encKeyString;
        String validateString;

        tempString = String.valueOf(Calendar.getInstance().getTimeInMillis());

        // A hash of the last four digits of the millisecond timestamp. Its first three characters
        // go out as val2, and characters 16 to 31 later key the reply, so the hash needs at least
        // 32 characters.
        String dataKeyString = HashUtil.hash(tempString.substring(tempString.length() - 4)).toLowerCase();

        // Appends the input's own characters 4 to 7, so "abcdefgh" becomes "abcdefghefgh"; input
        // shorter than 8 characters throws.
        inputData = inputData + inputData.substring(4, 8);

        if (KnoxLicenseUtil.isApiLevelAtLeast24()) {
            encKeyString = StringCipher.decrypt(inputData, KEY_API24_PLUS);
        } else {
            encKeyString = StringCipher.decrypt(inputData, KEY_PRE_API24);
        }
        // The raw input is dropped once it has been decrypted.
        inputData = "";

        paramString = "val1=" + tempString +
                "&val2=" + dataKeyString.substring(0, 3);

        // The decrypted value is prefixed directly to the val1/val2 query string.
        paramString = encKeyString + paramString;

        // Called just before the request client is created.
        CommonSetup.init();

        HttpClient client = new HttpClient();

        // The request blocks this thread until the response arrives.
        client.request(paramString);
        result = client.getResponse();

        Handler resultHandler = handler;

        // Example: an empty or 50-character reply fails the check and result becomes empty, while
        // a 200-character reply goes on. A reply with no comma gives iPos -1, and the substring
        // below throws.
        if ((100 < result.length()) && (500 > result.length())) {
            // Response is "<time>,<payload>"; the payload key is derived from the time part
            dataKeyString = dataKeyString.substring(16, 32);

            String timeNumberString;
            int iPos = result.indexOf(",");

            timeNumberString = result.substring(0, iPos);

            // The last four characters of the time part are appended to the saved hash slice and
            // hashed again. The first 16 characters of that hash become the decryption key.
            validateString = timeNumberString.substring(timeNumberString.length() - 4);
            validateString = dataKeyString + validateString;

            validateString = HashUtil.hash(validateString).toLowerCase();
            validateString = validateString.substring(0, 16);

            result = StringCipher.decrypt(validateString, result.substring(iPos + 1));

            // Message 2 is sent in both branches, so the caller tells success apart by whether
            // getResult is empty.
            if(resultHandler != null)
                resultHandler.sendEmptyMessage(2);

        } else {
            result = "";

            if(resultHandler != null)
                resultHandler.sendEmptyMessage(2);
        }
    }
}
