/*
 * Pairs a source value with a target value so a bundle can be sent to a remote service, and also
 * receives result callbacks.
 */
package ads.mediation.bridge;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;

import app.core.ActionResult;
import app.core.BundleAction;
import app.core.RemoteService;
import app.core.ResultCallback;

public final class BundleSink implements BundleWriterCallback,BundleAction,ResultCallback{
  public final Object source;
  public final Object target;

  public BundleSink(Object source,Object target){
    this.source=source;
    this.target=target;
  }
  /**
   * Buffers into a growable 512-byte array through a DataOutputStream. An instance built this way
   * can't be passed to writeTo, whose casts need a Bundle and a String.
   */
  public BundleSink(){
    source=new ByteArrayOutputStream(512);
    target=new DataOutputStream((OutputStream)source);
  }
  @Override
  public final void writeTo(RemoteService service){service.sendBundle((Bundle)target,"am",(String)source);}
  
  @Override
  public final void onResult(final Object result){
    final ActionResult r=(ActionResult)result;
  }
}
