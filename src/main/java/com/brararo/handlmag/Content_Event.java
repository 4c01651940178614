/*
 * Shows the new-events counter held in GlobalVariables, hiding it when the value is "00", and then
 * hands the activity to UpdateNotif.
 */
package com.brararo.handlmag;

import android.app.Activity;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.TextView;

/**
 * The events tab. It shows the new-events counter, then tells the server that the events were
 * seen; UpdateNotif hides the counter when the server accepts.
 */
public class Content_Event extends Activity {

	// Static, because UpdateNotif reaches it through an instance of its own.
	static TextView textFour;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_event);

		// UpdateNotif posts on the calling thread.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

		// Reassigned on every onCreate, so the static field always points at the newest screen's
		// counter view.
		textFour = (TextView) findViewById(R.id.textFour);
		String eventNotif = ((GlobalVariables) getApplicationContext()).getEventnotif();
		if (eventNotif.equals("00")){
			textFour.setVisibility(View.GONE);
		}else{
			textFour.setText(eventNotif);
		}
		// Called last, after textFour holds this screen's view.
		new UpdateNotif().updater(this);
	}
}
