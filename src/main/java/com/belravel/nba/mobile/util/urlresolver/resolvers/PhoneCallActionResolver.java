/*
 * Builds a dialer Intent whose data is a tel: URI made from the parsed link url, for the caller to
 * start. ACTION_DIAL opens the dialer with the number filled in, without placing the call.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nfl.giants.R;

public class PhoneCallActionResolver extends AbstractYcUrlResolver {

	@Override
	public String[] getFeatures() {
		return new String[] {"PHONE_CALL"};
	}

	@Override
	public Intent resolve(YCUrl url, Context context) {

		parseYCUrl(url);
		
		Intent i = null;

		try {
			i = new Intent(Intent.ACTION_DIAL);
			// For a url of 5551234 the data becomes tel:5551234; the value is joined as parsed,
			// with no reformatting.
			i.setData(Uri.parse( "tel:"  + this.url ));
		}
		catch (ActivityNotFoundException ex) {
			DLog.v("Caught error invoking the phone app");
			// The error popup is shown only when the context is an Activity, because Popup.popup
			// takes an Activity.
			if (context instanceof Activity) {
				Popup.popup(
						(Activity)context, 
						context.getString(R.string.call_error_title),
						context.getString(R.string.call_error_msg, this.url));
			}
		}

		addDefaultIntentExtras(i, url);
		
		return i;

	}

}
