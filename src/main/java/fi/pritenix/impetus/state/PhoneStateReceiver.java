/*
 * Relays call-state changes to the application object. A broadcast receiver registers a
 * phone-state listener with the telephony service the first time it runs. The listener then calls
 * the application's ringing or off-hook handler, and ignores the idle state and any other state.
 */
package fi.pritenix.impetus.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import fi.pritenix.impetus.ImpetusApplication;

public class PhoneStateReceiver extends BroadcastReceiver {

	/**
	 * Static, so it is shared by every receiver instance, which keeps registration to once per
	 * process.
	 */
	private static MyPhoneStateListener listener;

	@Override
	public void onReceive(Context context, Intent intent) {
	    // The cast needs the process's application class to be ImpetusApplication, or it throws
	    // ClassCastException.
	    ImpetusApplication app = (ImpetusApplication) context.getApplicationContext();
	    TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
	    // Call state is read through the listener, not from this intent; the first broadcast
	    // registers the one listener of the process.
	    if (listener == null) {
	        listener = new MyPhoneStateListener(app);
	        telephony.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
	    }
	}

	static class MyPhoneStateListener extends PhoneStateListener {

		private ImpetusApplication application;
		
		public MyPhoneStateListener(ImpetusApplication application) {
			super();
			this.application = application;
		}
		
	    @Override
	    public void onCallStateChanged(int state, String incomingNumber) {
	      switch(state){
	        case TelephonyManager.CALL_STATE_RINGING:
	        	application.onCallRinging();
	            break;
	        case TelephonyManager.CALL_STATE_OFFHOOK:
	        	application.onCallOffHook();
	            break;
	        // Idle and unknown states reach no application method, so the end of a call is not
	        // reported.
	        case TelephonyManager.CALL_STATE_IDLE:
	            break;
	        default:
	            break;
	      }
	    }
	}
}
