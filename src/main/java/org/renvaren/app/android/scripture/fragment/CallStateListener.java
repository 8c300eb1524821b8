/*
 * Pauses the viewer's audio when the phone starts ringing. All other call states just pass through
 * to the base PhoneStateListener, using the viewer fragment given at construction.
 */
package org.renvaren.app.android.scripture.fragment;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class CallStateListener extends PhoneStateListener {

	final ViewerFragment fragment;
	CallStateListener(ViewerFragment viewerFragment) {
		fragment = viewerFragment;
	}
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		if (state == TelephonyManager.CALL_STATE_RINGING) {
			fragment.pauseAudio();
		}
		super.onCallStateChanged(state, incomingNumber);
	}

}
