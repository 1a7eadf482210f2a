/*
 * Builds a rate-this-app dialog whose three buttons record the user's choice in the private
 * "apprater" preferences and then close the dialog. Rate opens the app's store page and sets
 * apprater_dontshowagain. No thanks sets only that flag, and remind later lowers launch_count by
 * 20. The title, summary and rate button text are filled with the app name.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixtavel.android.shoppinglist.R;

public class AppRaterDialog extends DialogFragment {

    /**
     * Records a refusal by storing apprater_dontshowagain as true, then closes the dialog.
     */
    private static final class NoThanksListener implements View.OnClickListener {
        private final SharedPreferences preferences;
        private final AlertDialog dialog;

        NoThanksListener(SharedPreferences sharedPreferences, AlertDialog dialog) {
            this.preferences = sharedPreferences;
            this.dialog = dialog;
        }

        @Override
        public final void onClick(View v) {
            Editor editor = this.preferences.edit();
            // A null editor skips the write but still closes the dialog.
            if (editor != null) {
                editor.putBoolean("apprater_dontshowagain", true);
                // commit writes synchronously; its boolean result is ignored, so a failed write
                // goes unnoticed.
                editor.commit();
            }
            this.dialog.dismiss();
        }
    }

    /**
     * Pushes the stored launch counter back by 20 so that more launches must be counted again.
     */
    private static final class RemindLaterListener implements View.OnClickListener {
        private final SharedPreferences preferences;
        private final AlertDialog dialog;

        RemindLaterListener(SharedPreferences sharedPreferences, AlertDialog dialog) {
            this.preferences = sharedPreferences;
            this.dialog = dialog;
        }

        @Override
        public final void onClick(View v) {
            Editor editor = this.preferences.edit();
            if (editor != null) {
                // A missing key reads as 0, so the first remind stores -20; a count of 25 becomes
                // 5.
                editor.putLong("launch_count", this.preferences.getLong("launch_count", 0) - 20);
                editor.commit();
            }
            this.dialog.dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with no parent, so the layout's root layout parameters are not applied; setView
        // supplies the container.
        View inflate = getActivity().getLayoutInflater().inflate(R.layout.alert_dialog_app_rater, null);
        builder.setView(inflate);
        // Used in three texts: the title, the summary and the rate button.
        String appName = getActivity().getString(R.string.app_name);
        // These are the preferences all three listeners write to.
        final SharedPreferences prefs = getActivity().getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Created before the listeners are attached because every handler closes this instance.
        final AlertDialog dialog = builder.create();
        ((TextView) inflate.findViewById(R.id.apptitle)).setText(getActivity().getString(R.string.apprater_rate_app, appName));
        ((TextView) inflate.findViewById(R.id.summary_text)).setText(getActivity().getString(R.string.apprater_message, new Object[]{appName, "Google Play"}));
        Button button = (Button) inflate.findViewById(R.id.btn_rate);
        button.setText(getActivity().getString(R.string.apprater_rate_app, appName));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The store is opened before the opt-out is saved. If nothing handles the
                // market: scheme, the store is not opened and the flag is still saved.
                try {
                    AppRaterDialog.this.getActivity().startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + AppRaterDialog.this.getActivity().getPackageName())));
                } catch (ActivityNotFoundException e) {
                    // No app can open the market: link on this device.
                }
                Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putBoolean("apprater_dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        Button button2 = (Button) inflate.findViewById(R.id.btn_remind_me_later);
        button2.setText(getActivity().getString(R.string.apprater_remind_me_later));
        // Both static listeners get the same preferences and dialog instances as the rate handler.
        button2.setOnClickListener(new RemindLaterListener(prefs, dialog ));
        Button button3 = (Button) inflate.findViewById(R.id.btn_no_thanks);
        button3.setText(getActivity().getString(R.string.apprater_no_thanks));
        button3.setOnClickListener(new NoThanksListener(prefs, dialog));
        return dialog;
    }
}
