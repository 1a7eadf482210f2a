/*
 * Holds three references for a mediation callback, set either from new timeout and retry policies
 * or from two custom-event adapters and a listener.
 */
package ads.mediation.bridge;

import com.google.android.gms.ads.mediation.customevent.CustomEventAdapter;

import mediation.MediationListener;

import app.core.PolicyBase;
import app.core.RetryPolicy;
import app.core.TimeoutPolicy;

public final class AdapterHolder implements AdapterCallback{

  public final Object slots;
  public final Object adapter;
  public final Object secondary;

  /**
   * Fills a two-slot array with new timeout and retry policies, at indexes 0 and 1. The policies
   * argument must be non-null, because System.arraycopy rejects a null source even when copying
   * zero elements.
   */
  public AdapterHolder(PolicyBase[]policies){
    final TimeoutPolicy timeout=new TimeoutPolicy();
    final RetryPolicy retry=new RetryPolicy();
    this.slots=new PolicyBase[2];
    final PolicyBase[]array=(PolicyBase[])this.slots;
    // copies no elements; only the two default policies are stored
    System.arraycopy(policies,0,array,0,0);
    this.adapter=timeout;
    this.secondary=retry;
    ((Object[])array)[0]=this.adapter;
    ((Object[])array)[1]=this.secondary;
  }
  public AdapterHolder(CustomEventAdapter adapter,CustomEventAdapter slots,MediationListener secondary){
    this.adapter=adapter;
    this.slots=slots;
    this.secondary=secondary;
  }
}
