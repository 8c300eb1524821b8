package org.renvaren.app.android.scripture.fragment;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class CallStateListener extends PhoneStateListener {

	final ViewerFragment fragment;
	CallStateListener(ViewerFragment ViewerFragment) {
		fragment = ViewerFragment;
	}
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		// Only ringing pauses playback; other call states leave it unchanged.
		if (state == TelephonyManager.CALL_STATE_RINGING) {
			fragment.pausePlayback2();
		}
		super.onCallStateChanged(state, incomingNumber);
	}

}
