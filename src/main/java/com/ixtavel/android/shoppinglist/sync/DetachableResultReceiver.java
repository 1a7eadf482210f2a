/*
 * Passes results from a background sender to a SyncStatusListener that can be detached with
 * clearTarget and attached again with setTarget, so an activity being recreated can hand over its
 * receiver; a result that arrives with no target is logged and dropped.
 */
package com.ixtavel.android.shoppinglist.sync;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

public class DetachableResultReceiver extends ResultReceiver {
	
	private SyncStatusListener target;
	 
	public DetachableResultReceiver(Handler handler) {
		super(handler);
	}
	
	public void clearTarget() {
		target = null;
	}
	
	public void setTarget(SyncStatusListener target) {
		this.target = target;
	}
	  
	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		if (target != null) {
			target.onStatusChanged(resultCode, resultData);
		} else {
			Log.w("DetachableResultReceiver", "Dropping result on floor for code " + resultCode + ": " + resultData.toString());
		}
	}

}
