/*
 * Builds a scrollable chooser dialog in code that offers a new camera photo or an existing
 * picture, with a prompt above the two buttons and a footer below them. Both button listeners get
 * this fragment and the dialog. onCameraSelected and onAlbumsSelected pass the choice on to the
 * hosting activity when it implements PhotoPickerCallbacks, and do nothing otherwise.
 */
package com.ixtavel.android.shoppinglist.activities.products;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixtavel.android.shoppinglist.R;

public class PickANewOrExitingPhotoFragment extends DialogFragment {

	/**
	 * Create a new instance of PickANewOrExitingPhotoFragment, providing "num" as an
	 * argument.
	 */
	static PickANewOrExitingPhotoFragment newInstance(int num) {

		PickANewOrExitingPhotoFragment f = new PickANewOrExitingPhotoFragment();

		// Supply num input as an argument.
		Bundle args = new Bundle();

		args.putInt("num", num);
		f.setArguments(args);

		return f;
	}
	
	protected void onCameraSelected() {
		// When the fragment is detached the instanceof test fails, so a late click is dropped
		// instead of throwing.
		if (getActivity() != null && getActivity() instanceof PhotoPickerCallbacks) {
			((PhotoPickerCallbacks)getActivity()).onCameraRequested();
		}
	}
	
	protected void onAlbumsSelected() {
		if (getActivity() != null && getActivity() instanceof PhotoPickerCallbacks) {
			((PhotoPickerCallbacks)getActivity()).onAlbumRequested();
		}
	}
	
	/**
	 * Builds the dialog offering a new camera photo or an existing one from the albums.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Converts 6dp and 8dp to pixels for the screen density. At density 2.0 they become 12 and
		// 16 px, and the doubled top margins become 32 px. The cast drops fractions, so 6dp at
		// density 1.33 gives 7.98, which is stored as 7.
		int paddingRegular = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, metrics);
		int paddingLarge = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);
		
        final Dialog dialog;
        
    	if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
            dialog = new Dialog(getActivity(), R.style.Themed_Dialog_3);        		
    	} else {
            dialog = new Dialog(getActivity(), R.style.Themed_Dialog_4);
    	}
    	
    	dialog.setTitle(getActivity().getString(R.string.productPhotosTitle));
    	
    	// A ScrollView takes a single child, so every row goes into rootLayout, and the whole
    	// dialog can scroll on short screens.
    	ScrollView outerLayout = new ScrollView(getActivity());

        LinearLayout rootLayout = new LinearLayout(getActivity());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setPadding(paddingRegular, paddingRegular, paddingRegular, paddingRegular);
        

        outerLayout.addView(rootLayout);
        
        TextView prompt = new TextView(getActivity());
        prompt.setText(getString(R.string.take_picture_product_dialog_summary));
        LinearLayout.LayoutParams promptlayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);        
        promptlayoutParams.setMargins(0, paddingLarge*2, 0, 0);
        prompt.setGravity(Gravity.CENTER);
        // Both labels set their text to white explicitly instead of taking the color from the
        // dialog theme.
        prompt.setTextColor(getResources().getColor(R.color.white));
        prompt.setLayoutParams(promptlayoutParams);
         
        rootLayout.addView(prompt);
        
        Button cameraBtn = new Button(getActivity());
        cameraBtn.setText(getString(R.string.take_picture_dialog_camera));
        
        cameraBtn.setPadding(paddingLarge, paddingLarge, paddingLarge, paddingLarge);
		
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, paddingLarge*2, 0, 0);
        
        cameraBtn.setLayoutParams(layoutParams);
        // The listener gets the dialog built here and not getDialog(), because the fragment does
        // not hold the dialog until this method returns.
        cameraBtn.setOnClickListener(new CameraButtonListener(this, dialog));
        
        rootLayout.addView(cameraBtn);
      
        Button albumsBtn = new Button(getActivity());
        albumsBtn.setText(getString(R.string.take_picture_dialog_albums));
        // Unlike the camera button, this one gets no layout params or top margin, so it uses
        // LinearLayout's defaults and sits directly below the camera button.
        albumsBtn.setPadding(paddingLarge, paddingLarge, paddingLarge, paddingLarge);
        
        albumsBtn.setOnClickListener(new AlbumButtonListener(this, dialog));
        
       
        rootLayout.addView(albumsBtn);
        
        TextView footerPrompt = new TextView(getActivity());
        footerPrompt.setText(getString(R.string.take_picture_product_dialog_footer));
        footerPrompt.setTextColor(getResources().getColor(R.color.white));
        footerPrompt.setGravity(Gravity.CENTER_HORIZONTAL);

        rootLayout.addView(footerPrompt);
        
		// The ScrollView, not rootLayout, becomes the content, so the scrolling wrapper encloses
		// every row.
		dialog.setContentView(outerLayout);

        return dialog;
	}


}
