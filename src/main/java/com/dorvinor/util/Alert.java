/*
 * Shows an OK dialog or a logout confirmation and reports the user's button choice back through
 * the AlertOnClick callback. Each instance holds either an Activity or an Application, depending
 * on which constructor was used. Each show method builds its dialog from only one of those two
 * fields, so the constructor decides which methods can be called.
 */
package com.dorvinor.util;

import android.app.Activity;
import android.app.Application;

import androidx.appcompat.app.AlertDialog;

import com.dordator.R;

public class Alert {

    private Application application;
    private Activity activity;

    public Alert(Activity activity) {
        this.activity = activity;
    }

    public Alert(Application application) {
        this.application = application;
    }


    /**
     * Builds the dialog from the Application field, so the instance must come from the Application
     * constructor. The callback runs before the dialog is dismissed.
     */
    public void showAlertApp(String title, String str, final AlertOnClick alertOnClick) {
        AlertDialog alertDialog = new AlertDialog.Builder(application).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(str);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                (dialog, which) -> {
                    alertOnClick.onClick();
                    dialog.dismiss();
                });
        alertDialog.show();
    }

    /**
     * Works like showAlertApp but builds from the Activity, so it needs the Activity constructor.
     */
    public void showAlert(String title, String str, final AlertOnClick alertOnClick) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(str);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                (dialog, which) -> {
                    alertOnClick.onClick();
                    dialog.dismiss();
                });
        alertDialog.show();
    }


    /**
     * Asks the user to confirm logout, with button labels taken from string resources. "Yes" calls
     * onLogoutProceed, and "cancel" calls onLogoutCancel and then dismisses the dialog.
     */
    public void logoutPopUp(final AlertOnClick alertOnClick) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.logout))
                .setMessage(activity.getString(R.string.logout_msg))
                .setPositiveButton(activity.getString(R.string.yes), (dialog, which) -> {
                    alertOnClick.onLogoutProceed();
                })
                .setNegativeButton(activity.getString(R.string.cancel), (dialog, which) -> {
                    alertOnClick.onLogoutCancel();
                    dialog.dismiss();
                }).show();
    }


    /**
     * Every method has an empty default, so a caller overrides only the callbacks for the dialog
     * it shows.
     */
    public interface AlertOnClick {
        default void onClick() {
        }

        default void onLogoutProceed() {
        }

        default void onLogoutCancel() {
        }
    }
}
