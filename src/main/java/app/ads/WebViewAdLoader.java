/*
 * Adapts one object to connection, file, load, listener and result callbacks, casting target to
 * whatever each method needs, with the type code choosing the branch in invoke. The typed
 * constructors fix the code: 1 for a composite connection, 2 for a file, 6 for a status tracker
 * and 0 by default. Each connection callback updates the shared connection under its lock; connect
 * and failure then ask it to check whether it is complete.
 */
package app.ads;

import android.os.Bundle;

import app.common.ConnectionStatus;
import app.connection.CompositeConnection;
import app.connection.ConnectionListener;
import app.core.ActionResult;
import app.core.AdDelegate;
import app.core.AdEntry;
import app.core.AdLoadException;
import app.core.AdResponse;
import app.core.DetailedEntry;
import app.core.EntryInfo;
import app.core.FileSource;
import app.core.ListenerAction;
import app.core.LoadCallback;
import app.core.LoadResult;
import app.core.OutcomeCallback;
import app.core.ResponseHolder;
import app.core.ResultCallback;
import app.core.StatusTracker;

import java.io.File;

public final class WebViewAdLoader implements ConnectionListener, FileSource, LoadCallback, ListenerAction, OutcomeCallback, ResultCallback {
	public final int type;
    public Object target;

	public WebViewAdLoader() {
		this.type = 0;
	}

	public WebViewAdLoader(int type, Object target) {
		this.type = type;
		this.target = target;
	}

    public WebViewAdLoader(StatusTracker target) {
		this.type = 6;
		this.target = target;
	}

    public WebViewAdLoader(File target) {
    	this.type = 2;
		this.target = target;
	}

    public WebViewAdLoader(CompositeConnection target) {
    	this.type = 1;
		this.target = target;
	}

    @Override
    public final void onLoaded(boolean status) {
        final LoadResult result = (LoadResult) target;
        if (status) {
            result.complete();
        } else {
            // A false status turns into a failure with code 1 rather than leaving the result
            // pending.
            result.fail(new AdLoadException("Image Web View failed to load.", 1));
        }
    }

	@Override
	public final File getFile() {
		return (File) target;
	}

    @Override
    public final void onConnected(Bundle connectionHint) {
    	CompositeConnection connection = (CompositeConnection) target;

    	connection.lock.lock();
        try {
            // The first hint is kept as is; later non-null hints are merged into it, so keys from
            // later connections replace the same keys from earlier ones.
            if (connection.connectionHint == null) {
            	connection.connectionHint = connectionHint;
            } else {
                if (connectionHint != null) {
                	connection.connectionHint.putAll(connectionHint);
                }
            }

            connection.result = ConnectionStatus.SUCCESS;
            CompositeConnection.checkCompletion(connection);
        } finally {
        	// Unlocking in finally releases the lock even if the completion check throws.
        	connection.lock.unlock();
        }
    	
    }

    @Override
    public final void onConnectionSuspended(int i, boolean z) {
    	CompositeConnection connection = (CompositeConnection) target;
    	
    	connection.lock.lock();
        try {
            // Only the first suspension after a successful pending result sets the flag and is
            // reported to the callbacks. A repeat, or a suspension without such a result, clears
            // the flag and goes to the suspension handler.
            if (connection.suspended || connection.pendingResult == null || !connection.pendingResult.isSuccess()) {
            	connection.suspended = false;
            	CompositeConnection.handleSuspension(connection, i, z);
                return;
            }

            connection.suspended = true;
            connection.callbacks.onSuspended(i);
        } finally {
        	connection.lock.unlock();
        }
    }

    @Override
    public final void onConnectionFailed(ConnectionStatus connectionResult) {
    	CompositeConnection connection = (CompositeConnection) target;
    	
    	connection.lock.lock();
        try {
            connection.result = connectionResult;
            CompositeConnection.checkCompletion(connection);
        } finally {
        	connection.lock.unlock();
        }
    }
    
	@Override
	public final void invoke(Object o) {
        switch(type) {
        	case 5: {
                AdEntry entry = (AdEntry) target;
                DetailedEntry details;
                ((AdDelegate) o).setEntryInfo(new EntryInfo((details = (DetailedEntry) entry).first, details.second));
        		return;
        	}
            default: {
            	// Other type codes only cast the argument to an action result and do nothing
            	// further.
            	ActionResult status = (ActionResult) o;

                return;
        	}
        }
	}
  
	  @Override
	  public final void onSuccess(Object o) {
		  // Both steps run under the holder's lock, the same lock onFailure takes.
		  synchronized(((ResponseHolder) target)) {
		      ((ResponseHolder) target).response = ((AdResponse) o).payload;
		      ((AdResponse) o).onDelivered();
		    }
	  }
	  
	  
	  @Override
	  public final void onFailure() {
		  synchronized(((ResponseHolder) target)) {
		      // Only synchronizes with the holder; nothing is reset on failure.
		    }
	  }
}
