/*
 * Shows the category titles as a pick list and gives each click to a CopyToListClickListener,
 * together with the target list ids from the hosting activity. newInstance stores num in the
 * arguments, onCreate reads it back to pick the style and theme, and onCreateDialog then builds
 * the list.
 */
package com.ixtavel.android.shoppinglist.activities.products;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglista.util.CategoryUtil;

import java.util.ArrayList;

public class ListOfListsFragment extends DialogFragment {

	int num;

	/**
	 * Create a new instance of ListOfListsFragment, providing "num" as an
	 * argument.
	 */
	static ListOfListsFragment newInstance(int num) {

		ListOfListsFragment f = new ListOfListsFragment();

		// Supply num input as an argument.
		Bundle args = new Bundle();

		args.putInt("num", num);
		f.setArguments(args);

		return f;
	}
	

	/**
	 * Returns null when the fragment is detached or the activity does not implement
	 * ProductListCallbacks; the listener receives that null unchanged.
	 */
	private ArrayList getTargetListIds() {
		ArrayList pickIds;
		
		if (getActivity() != null && getActivity() instanceof ProductListCallbacks) {
			pickIds = ((ProductListCallbacks)getActivity()).getTargetListIds();
		} else {
			pickIds = null;
		}

		return pickIds;
	}

	/**
	 * When creating, retrieve this instance's number from its arguments.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created through newInstance, because without arguments
		// getArguments() is null and this line throws.
		num = getArguments().getInt("num");

		// Pick a style based on the num.
		int style = DialogFragment.STYLE_NORMAL, theme = 0;
		
		// Both switches use (num - 1) % 6. For num 13 that gives 0, which matches no case, so the
		// dialog keeps STYLE_NORMAL and theme 0; num 3 gives 2 and STYLE_NO_FRAME.
		switch ((num - 1) % 6) {
		case 1:
		case 6:
			style = DialogFragment.STYLE_NO_TITLE;
			break;
		case 2:
			style = DialogFragment.STYLE_NO_FRAME;
			break;
		case 3:
			style = DialogFragment.STYLE_NO_INPUT;
			break;
		case 7:
			style = DialogFragment.STYLE_NO_FRAME;
			break;
		}
		
		switch ((num - 1) % 6) {
		case 4:
			theme = android.R.style.Theme_Holo;
			break;
			
		case 5:
			theme = android.R.style.Theme_Holo_Light_Dialog;
			break;
			
		case 6:
			theme = android.R.style.Theme_Holo_Light;
			break;
			
		case 7:
			theme = android.R.style.Theme_Holo_Light_Panel;
			break;
			
		case 8:
			theme = android.R.style.Theme_Holo_Light;
			break;
		}
		
		// The style has to be set before the dialog is built, which is why this runs in onCreate
		// and not in onCreateDialog.
		setStyle(style, theme);
	}

	/**
	 * Builds the list dialog used to pick the target list.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// Row positions in the dialog follow the order of this titles array.
		String [] categories = CategoryUtil.loadTitles(-1, getActivity()).titles;
		
		ArrayList targetListIds = getTargetListIds(); 
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.
			setIcon(R.drawable.ic_action_process_start_light).
			setTitle(R.string.menu_copy_to_list).
			setCancelable(true).
			setItems(categories, new CopyToListClickListener(this, targetListIds));
		
		return builder.create();
	}


}
