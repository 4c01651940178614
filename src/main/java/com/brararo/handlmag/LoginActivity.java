/*
 * Checks the typed username and password against DBController. On a match it stores them in
 * GlobalVariables and opens Main; on a miss it shows a toast. The register button starts
 * Registration.
 */
package com.brararo.handlmag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Signs a locally stored user in, or opens the registration screen.
 */
public class LoginActivity extends Activity {

	DBController dbcontroller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		dbcontroller = new DBController(this);
		try{
			// If opening fails, the error is only logged, and a later login call still uses this
			// controller.
			dbcontroller = dbcontroller.open();
		}catch(Exception e){
			Log.e("Error SQL", e.toString());
		}

		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});
		findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intentRegister = new Intent(LoginActivity.this, Registration.class);
				// The flag is passed as the string "false", not as a boolean.
				intentRegister.putExtra("facebook", "false");
				startActivity(intentRegister);
			}
		});
	}

	public void login(){
		String username = ((TextView) findViewById(R.id.txtusername)).getText().toString();
		String password = ((TextView) findViewById(R.id.txtpassword)).getText().toString();
		// Only the exact reply "not exist" counts as a failure; any other string signs the user
		// in.
		if(dbcontroller.login(username, password).equals("not exist")){
			Toast.makeText(this, "Wrong username or password", Toast.LENGTH_LONG).show();
		}else{
			GlobalVariables globalVariable = (GlobalVariables) getApplicationContext();
			globalVariable.setUsername(username);
			globalVariable.setPassword(password);
			startActivity(new Intent(this, Main.class));
			// Finishing removes the login screen, so Back from Main does not return to it.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbcontroller.close();
	}
}
