/*
 * Binds the backup edit screen to the BackupEntry held by its BackupEditActivity host, which every
 * lifecycle method casts getActivity() to. onActivityCreated finds the views, reads the host's
 * mode and hides the created-on and restore sections when mode is 1. It must run before onResume
 * and onPause, which use the switches it assigns. onResume copies the entry's title, timestamp and
 * storage flags into the views, and onPause writes the title and chosen destination back.
 * onCheckedChanged keeps the phone, SD card and Drive switches exclusive and asks the host to
 * connect its Drive client when Drive is picked.
 */
package com.ixtavel.android.shoppinglist.ui.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.ui.activities.backup.BackupEditActivity;

import app.backup.BackupEntry;

import java.text.DateFormat;

/**
 * Backup add additional views displays only available for Backup Edit screen (add new or edit exting).
 */
public class BackupEditFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Shows the time the backup was created.
     */
    public TextView backupTimeView;

    /**
     * User can edit the title.
     */
    public EditText titleField;

    /**
     * Used for formating dates.
     */
    public DateFormat dateFormat;

    /**
     * Shown only when an existing backup is edited.
     */
    public ImageView restoreButton;


    /**
     * Destination switches: whenever one becomes checked, onCheckedChanged unchecks the other two,
     * and onPause maps them onto the entry's storage flags.
     */
    public SwitchCompat phoneSwitch;
    public SwitchCompat driveSwitch;
    public SwitchCompat sdCardSwitch;

    /**
     * 0 when an existing backup is edited, 1 when a new one is created.
     */
    public int mode;
    /**
     * Set in onCreateView and searched by onActivityCreated, so it must be inflated first.
     */
    public View rootView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be a BackupEditActivity or this cast throws; mode is copied once here and
        // not re-read on later resumes.
        BackupEditActivity activity = (BackupEditActivity) getActivity();
        dateFormat = DateFormat.getDateTimeInstance();
        SharedPreferences sharedPreferences = activity.preferences;
        mode = activity.mode;

        titleField = (EditText) rootView.findViewById(R.id.title);
        TextView subTitle = (TextView) rootView.findViewById(R.id.subtitle);
        // Any mode other than 0 gets the creating-new text, while the visibility check below
        // treats only 1 as new.
        subTitle.setText((mode == 0) ? R.string.backup_changing_existing : R.string.backup_creating_new);
        backupTimeView = (TextView) rootView.findViewById(R.id.backup_backup_time);

        View sectionCreatedOn = rootView.findViewById(R.id.section_created_on);
        View sectionRestore = rootView.findViewById(R.id.section_restore);

        if (mode == 1) {
            // The null checks let a layout without these sections pass through.
            if (sectionCreatedOn != null) {
                sectionCreatedOn.setVisibility(View.GONE);
            }
            if (sectionRestore != null) {
                sectionRestore.setVisibility(View.GONE);
            }
        } else {
            if (sectionCreatedOn != null) {
                sectionCreatedOn.setVisibility(View.VISIBLE);
            }
            if (sectionRestore != null) {
                sectionRestore.setVisibility(View.VISIBLE);
            }
        }

        phoneSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_backup_to_phone);
        // Checked before the listener is attached, so this default doesn't uncheck the others;
        // onResume then overwrites it from the entry.
        phoneSwitch.setChecked(true);
        phoneSwitch.setOnCheckedChangeListener(this);

        sdCardSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_backup_to_sd_card);
        // Enabled only for a read-write mount; onResume later sets enabled from mode alone, so
        // this holds until the first resume.
        sdCardSwitch.setEnabled(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
        sdCardSwitch.setOnCheckedChangeListener(this);

        driveSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_backup_to_gdrive);
        driveSwitch.setOnCheckedChangeListener(this);

        restoreButton = (ImageView) rootView.findViewById(R.id.restore_button);
        // The icon and its label share one listener, so both open the host's restore confirmation.
        restoreButton.setOnClickListener(restoreClickListener);
        TextView backupButtonText = (TextView) rootView.findViewById(R.id.restore_button_text);
        backupButtonText.setOnClickListener(restoreClickListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // After detach there is no host entry to write to, so nothing is saved.
        if (getActivity() == null) {
            return;
        }

        if (titleField != null) {
            // The first pause keeps the backup's name in path; later pauses leave it there.
            BackupEntry titleEntry = ((BackupEditActivity) getActivity()).backupEntry;
            // Example: path "", title "Weekly", field "Groceries" gives path "Weekly", title
            // "Groceries"; a second pause with "Food" keeps path "Weekly" and sets title "Food".
            String newTitle = titleField.getText().toString();
            if (TextUtils.isEmpty(titleEntry.path)) titleEntry.path = titleEntry.title;
            titleEntry.title = newTitle;
        }

        // With all three unchecked, the entry's storage flags keep their earlier values.
        boolean enableBackup = phoneSwitch.isChecked() || sdCardSwitch.isChecked() || driveSwitch.isChecked();
        // Same entry as above; when Drive is chosen, inLocalStorage is not touched and keeps its
        // earlier value.
        BackupEntry backupEntry = ((BackupEditActivity) getActivity()).backupEntry;
        // Mapping: drive checked sets inGoogleDrive; otherwise inLocalStorage is true for phone and
        // false for SD card. onResume reads these back the same way.
        if (enableBackup) {
            // phone or sd card backup
            if (!driveSwitch.isChecked()) {
                backupEntry.inGoogleDrive = false;
                backupEntry.inLocalStorage = phoneSwitch.isChecked();
            } else {
                //drive
                backupEntry.inGoogleDrive = driveSwitch.isChecked();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null) {
            return;
        }
        // Runs on every resume, so changes made to the entry while paused show up here.
        if (titleField != null) {
            titleField.setText(((BackupEditActivity) getActivity()).backupEntry.title);
        }

        if (backupTimeView != null) {
            backupTimeView.setText(dateFormat.format(((BackupEditActivity) getActivity()).backupEntry.timestamp));
        }

        // Set checkbox view fields
        phoneSwitch.setOnCheckedChangeListener(null);
        sdCardSwitch.setOnCheckedChangeListener(null);
        driveSwitch.setOnCheckedChangeListener(null);

        // Listeners were detached above so these programmatic changes don't run onCheckedChanged,
        // which would uncheck the other switches and call connectDriveClient.
        if (driveSwitch != null && ((BackupEditActivity) getActivity()).backupEntry.inGoogleDrive) {
            driveSwitch.setChecked(true);
            phoneSwitch.setChecked(false);
            sdCardSwitch.setChecked(false);
        } else if (phoneSwitch != null && sdCardSwitch != null) {
            // Any entry with inLocalStorage=false shows as an SD card backup.
            sdCardSwitch.setChecked(!((BackupEditActivity) getActivity()).backupEntry.inLocalStorage);
            // Together with the line above: inLocalStorage true checks phone and unchecks SD card,
            // false does the reverse, and Drive stays off either way.
            phoneSwitch.setChecked(((BackupEditActivity) getActivity()).backupEntry.inLocalStorage);
            driveSwitch.setChecked(false);
        }
        // Reattached only after the state is set, so user taps run the exclusivity logic again.
        phoneSwitch.setOnCheckedChangeListener(this);
        sdCardSwitch.setOnCheckedChangeListener(this);
        driveSwitch.setOnCheckedChangeListener(this);

        // Destinations can be changed only while creating a new backup; an existing one shows its
        // stored choice read-only.
        phoneSwitch.setEnabled(mode == 1);
        sdCardSwitch.setEnabled(mode == 1);
        driveSwitch.setEnabled(mode == 1);

        if (restoreButton != null) {
            if (mode == 1) {
                restoreButton.setVisibility(View.GONE);
            } else {
                restoreButton.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("selectedCheckbox", 2);

    }

    /**
     * Uncheck events return at once, so turning off the checked switch leaves none checked.
     * Example: tapping Drive sets phone and SD card to false; each of those calls re-enters here
     * with isChecked false and returns, then the host is asked to connect Drive.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) {
            return;
        }

        // Compared by identity against the fields assigned in onActivityCreated.
        if (buttonView == driveSwitch) {
            phoneSwitch.setChecked(!isChecked);
            sdCardSwitch.setChecked(!isChecked);
            if (getActivity() != null) {
                ((BackupEditActivity) getActivity()).connectDriveClient();
            }
        } else if (buttonView == phoneSwitch) {
            sdCardSwitch.setChecked(!isChecked);
            driveSwitch.setChecked(!isChecked);
        } else if (buttonView == sdCardSwitch) {
            driveSwitch.setChecked(!isChecked);
            phoneSwitch.setChecked(!isChecked);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, and kept in rootView for onActivityCreated.
        return rootView = inflater.inflate(R.layout.fragment_backup_edit, container, false);
    }

    public View.OnClickListener restoreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (getActivity() == null) {
                return;
            }
            ((BackupEditActivity) getActivity()).showRestoreConfirmation();
        }
    };
}
