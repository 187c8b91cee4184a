/*
 * Callbacks for a navigation request by type and for a tapped phone entry.
 */
package com.bralefen.phonenumber;

import com.bralefen.phonenumber.model.PhoneNumberBean;

public interface OnClickCallbackListener {

	
	void onNavigate(int type);
	
	void onPhoneNumberClick(PhoneNumberBean bean,int position,int type);

}
