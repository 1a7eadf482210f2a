/*
 * Shows a dialog with a number field and plus/minus buttons, and stores the entered value as a
 * string in shared preferences under this preference's key. When the dialog is bound, the stored
 * value is loaded into the field, with "1" used when nothing is stored yet. When the dialog is
 * closed with the positive button, input that is empty or not purely digits is replaced by "1" and
 * then committed.
 */
package com.ixtavel.android.shoppinglist.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.ui.activities.products.QuantityDecrementListener;
import com.ixtavel.android.shoppinglist.ui.activities.products.QuantityIncrementListener;

public class EnterNumberDialogPreference extends DialogPreference {
	
	  /**
	   * Click handlers for the plus and minus buttons; each is attached only if its button is
	   * present in the dialog layout.
	   */
	  private View.OnClickListener addListener = new QuantityIncrementListener();
	  private View.OnClickListener subtractListener = new QuantityDecrementListener();
	  private ImageButton addButton;
	  private ImageButton subtractButton;
	  
	  EditText quantityInput;	
	  
	public EnterNumberDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
        setDialogLayoutResource(R.layout.maximum_lines_preference_dialog);
	}
	@Override
	protected void onBindDialogView(View view) {
	     quantityInput = (EditText) view.findViewById(R.id.quantity);
        addButton = (ImageButton) view.findViewById(R.id.quantityAdd);
        if (addButton != null)
                addButton.setOnClickListener(addListener);

        subtractButton = (ImageButton) view.findViewById(R.id.quantitySubstract);
        if (subtractButton != null)
                subtractButton.setOnClickListener(subtractListener);
        
		SharedPreferences prefs = getSharedPreferences();
		// The value is kept as a string, not an int, which matches what onDialogClosed writes
		// back.
		String stringValue = prefs.getString(getKey(), "1");
		
		quantityInput.setText(stringValue);
		
		super.onBindDialogView(view);
	}
	@Override
	protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
        	// isDigitsOnly returns true for an empty string, so the isEmpty check is what turns ""
        	// into "1"; inputs such as "-3" or "2.5" fail the digit test and also become "1".
        	if( !TextUtils.isDigitsOnly(quantityInput.getText().toString()) || TextUtils.isEmpty(quantityInput.getText().toString())) {
        		quantityInput.setText("1");
        	}
    		SharedPreferences.Editor editor = getEditor();
    		String stringValue = quantityInput.getText().toString();
    		editor.putString(getKey(), stringValue);
    		// commit writes synchronously, so the value is stored before the parent's close
    		// handling runs.
    		editor.commit();
            // The parent's close handling runs only on a positive close; a cancel leaves the
            // stored value unchanged.
            super.onDialogClosed(positiveResult);
        }
	}

}
