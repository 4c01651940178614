/*
 * Shows the username stored in GlobalVariables at login.
 */
package com.brararo.handlmag;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the signed-in user.
 */
public class Profile extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);
		// Before any login the username is null, and TextView shows null as empty text.
		GlobalVariables globalVariable = (GlobalVariables) getApplicationContext();
		((TextView) findViewById(R.id.txtusername)).setText(globalVariable.getUsername());
	}
}
