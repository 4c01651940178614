/*
 * Shows the splash layout, then a separate thread waits five seconds, opens the local database and
 * reads a three-element login state from DBController.isActive. Element 0 is the flag, and
 * elements 1 and 2 are the credentials, which are copied into GlobalVariables before Main opens;
 * otherwise LoginActivity opens.
 */
package com.brararo.handlmag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class SplashScreen extends Activity {
	DBController dbcontroller;
	/**
	 * Default means not logged in with empty credentials; it stays in place if isActive throws.
	 */
	String[] isLoggedIn = {"false","",""};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		Thread timerThread = new Thread(){
			public void run(){
				try{
					sleep(5000);
				}catch(InterruptedException e){
					e.printStackTrace();
				}finally{
					dbcontroller = new DBController(SplashScreen.this);
					try{
						dbcontroller = dbcontroller.open();
					}
					catch(Exception e){
						   Log.e("Error SQL", e.toString());
					}
					try{
						isLoggedIn = dbcontroller.isActive();
					}catch(Exception e){
						isLoggedIn[0] = "false";
					}
					if(isLoggedIn[0] == "false"){
						Log.e("HLMAG","User Not Logged In");
						Intent intent = new Intent(SplashScreen.this,LoginActivity.class);
						startActivity(intent);
					}else{
						Log.e("HLMAG","User Already Logged In");
						final GlobalVariables globalVariable = (GlobalVariables) getApplicationContext();
						globalVariable.setUsername(isLoggedIn[1]);
	        			globalVariable.setPassword(isLoggedIn[2]);
						Intent intent = new Intent(SplashScreen.this,Main.class);
						startActivity(intent);
					}
					
					
				}
			}
		};
		timerThread.start();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on pause removes the splash from the back stack once the next screen covers
		// it.
		finish();
	}

}
