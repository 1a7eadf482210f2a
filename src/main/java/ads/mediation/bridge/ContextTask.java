/*
 * Carries two untyped values whose meaning depends on the constructor and the method called.
 * writeTo needs a Context and a string, the success and failure callbacks need a pending request
 * and a request queue, dispatch needs a Handler, and openStream needs a stream source and a byte
 * array. Each method casts the fields, so calling a method meant for another role throws
 * ClassCastException.
 */
package ads.mediation.bridge;

import android.content.Context;
import android.os.Handler;

import client.ClientHandle;

import app.core.BundleAction;
import app.core.ByteArraySource;
import app.core.ByteLimits;
import app.core.Callback;
import app.core.ExecutorHandle;
import app.core.Message;
import app.core.PendingRequest;
import app.core.RemoteService;
import app.core.RequestQueue;
import app.core.ResponseStream;
import app.core.StreamResponse;
import app.core.StreamSource;

import tasks.ThreadTask;

import wrapping.ValueWrapper;

public final class ContextTask implements ContextCallback,BundleAction,StreamSource,Callback{
  public final Object context;
  public final Object payload;
  
  public ContextTask(Object context,Object payload){
    this.context=context;
    this.payload=payload;
  }
  public ContextTask(ClientHandle context,ExecutorHandle payload){
    // throw null raises NullPointerException, so a null client handle is rejected.
    if(context==null)throw null;
    this.context=context;
    this.payload=payload;
  }
  public ContextTask(RequestQueue payload,PendingRequest context){
    this.payload=payload;
    this.context=context;
  }
  @Override
  public final void writeTo(RemoteService target){
    final Context payload=(Context)context;
    target.sendContext(new ValueWrapper<>(payload),(String)this.payload,payload.getPackageName());
  }
  
  @Override
  public final void onSuccess(final Object result){
    // Under the queue's lock, clears the active request and puts this pending request back at the
    // front of the queue. processNext runs at once only when the queue's state is 1.
    synchronized((RequestQueue)payload){
      ((RequestQueue)payload).activeRequest=null;
      ((RequestQueue)payload).requests.addFirst((PendingRequest)context);
      if(((RequestQueue)payload).state==1)((RequestQueue)payload).processNext();
    }
  }
  @Override
  public final void onFailure(Throwable error){
    // Clears the active request under the same lock but, unlike onSuccess, does not put the
    // pending request back.
    synchronized((RequestQueue)payload){((RequestQueue)payload).activeRequest=null;}
  }
  public final void dispatch(Message action){((Handler)context).post(new ThreadTask(this,action));}
  @Override
  public final ResponseStream openStream(){
    final StreamSource source=(StreamSource)context;
    final byte[] data=(byte[])payload;
    int limit=ByteLimits.LIMIT;
    final ResponseStream upstream=source.openStream();
    // Serves the byte array from memory with its length, chained to the stream opened on the
    // context source.
    return new StreamResponse(new ByteArraySource(data),data.length,upstream);
  }
}
