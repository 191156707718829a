/*
 * Sends the device language and the app's version code to the server's check call. When the reply
 * carries a message and the activity is still open, the message is shown in a dialog whose OK
 * button can open a link. Failures and error codes are ignored, so no reply means no dialog.
 */
package com.rallaro.app.generic.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.rallaro.app.R;
import com.rallaro.app.data.model.CheckModel;
import com.rallaro.app.data.model.MessageModel;
import com.rallaro.app.data.model.response.ErrorResponse;
import com.rallaro.app.data.model.response.callback.ResponseCallback;
import com.rallaro.app.data.repository.ApiRepository;

import java.util.Locale;

import okhttp3.Call;

/**
 * Asks the server whether it has a message for this language and version, and shows it.
 */
public class MessageHelper {

    public static void Check(final Activity activity) {
        int versionCode;
        try {
            // The version code of the running package; if the package can't be found, the check is
            // skipped.
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        // The language is the default locale's language code, such as "en", and the version is
        // sent as text, such as "42".
        ApiRepository.getInstance().check(Locale.getDefault().getLanguage(), String.valueOf(versionCode), new ResponseCallback<CheckModel>() {
            @Override
            public void onSuccess(CheckModel checkModel) {
                // A finishing activity is skipped because the dialog would be shown on a window
                // that is going away.
                if (checkModel.message != null && !activity.isFinishing())
                    show(activity, checkModel.message);
            }

            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
            }

            @Override
            public void onCallStarted(Call call) {
            }

            @Override
            public void onTaskStarted(AsyncTask asyncTask) {
            }
        });
    }

    private static void show(final Activity activity, final MessageModel message) {
        // A message marked not cancelable can only be closed with OK, not with back or a touch
        // outside.
        new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
                .setMessage(message.message)
                .setCancelable(message.cancelable)
                .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK opens the redirect only when one is given; the dialog closes either
                        // way.
                        if (!TextUtils.isEmpty(message.redirectUri))
                            Utils.browse(activity, message.redirectUri);
                    }
                })
                .show();
    }
}
