package com.vellerex.calculatorvault.send_mail;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonObject;
import com.vellerex.calculatorvault.App;
import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.utils.CommonClass;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the app's two mails through the relay at App.BASE_URL: the PIN to the recovery email
 * (forgot password) and an intruder selfie to the intruder email.
 */
public class MailSender {
    private static final String TAG = "MailSender";

    /**
     * Forgot password: sends the PIN to "registered_email"; with none stored the user is told so.
     */
    public static void sendPassword(final Context context) {
        final String email = GlobalPreferManager.getString("registered_email", "");
        if (email.equals("")) {
            CommonClass.showToast(context, context.getString(R.string.no_recovery_email));
            return;
        }
        App.getService().sendMail(email, context.getString(R.string.forgot_password_subject),
                context.getString(R.string.forgot_password_body, GlobalPreferManager.getString("password", "")))
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        toast(context, response.isSuccessful()
                                ? context.getString(R.string.password_sent, email) : context.getString(R.string.mail_not_sent));
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        toast(context, context.getString(R.string.mail_not_sent));
                    }
                });
    }

    /** Retrofit answers on the main thread on a device, but on OkHttp's thread on a JVM host. */
    private static void toast(final Context context, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                CommonClass.showToast(context, message);
            }
        });
    }

    /**
     * Sends the photo to "intruder_email": the file part plus the email, subject and body parts.
     * Nothing is shown, since the intruder holds the phone.
     */
    public static void sendIntruderPhoto(Context context, File photo, String appName) {
        MultipartBody.Part file = MultipartBody.Part.createFormData("file", photo.getName(),
                RequestBody.create(MediaType.parse("image/jpeg"), photo));
        Map<String, RequestBody> map = new HashMap<>();
        map.put("email", CommonClass.createRequestBody(GlobalPreferManager.getString("intruder_email", "")));
        map.put("subject", CommonClass.createRequestBody(context.getString(R.string.intruder_caught)));
        map.put("body", CommonClass.createRequestBody(context.getString(R.string.intruders_message, appName)));
        App.getService().sendImagesToMail(file, map).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d(TAG, "intruder mail: " + response.code());
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e(TAG, "intruder mail not sent", t);
            }
        });
    }
}
