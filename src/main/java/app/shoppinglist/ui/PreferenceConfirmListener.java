package app.shoppinglist.ui;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

/**
 * Confirms the dialog by storing both preference choices and mirroring them in memory.
 */
public final class PreferenceConfirmListener implements View.OnClickListener {

	public final ItemViewHolder owner;
	public final SharedPreferences.Editor editor;
	public final Dialog dialog;

	@Override
	public final void onClick(View paramView) {
		// Without an editor, nothing is stored and the dialog just closes.
		if (editor != null) {
			editor.putBoolean("same_name_item_on_more_lists_dontshowagain", true);
			/*
			 * Set boolean flag to true to NOT show again the message 'not show again' flag
			 */
			owner.listContext.dontShowSameNameAgain = true;
			editor.putBoolean("checkbox_preference_always_perform_change_to_mark_to_same_item_name_in_all_lists", false);
			/*
			 * Clear the flag so the change is no longer performed on the other lists
			 */
			owner.listContext.alwaysPerformChange = false;
			// commit writes synchronously, so both values are saved before the dialog closes.
			editor.commit();
		}

		dialog.dismiss();
	}

	public PreferenceConfirmListener(ItemViewHolder owner, SharedPreferences.Editor editor, Dialog dialog) {
		this.owner = owner;
		this.editor = editor;
		this.dialog = dialog;
	}

}
