/*
 * Posts the globally stored username and password to the update-notification endpoint on the
 * calling thread. On a 200 response it sets event.textFour to "0" and hides it.
 */
package com.brararo.handlmag;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class UpdateNotif {

	/**
	 * A Content_Event is created with each UpdateNotif; only its textFour view is used, and only
	 * after a 200.
	 */
	protected Content_Event event = new Content_Event();
	ArrayList<NameValuePair> nameValuePairs;
	HttpEntity entity;
	HttpResponse response;
	HttpClient httpclient;
	HttpPost httppost;
	
	public void updater(Context c){
		try
        {
			httpclient = new DefaultHttpClient();

	        httppost = new HttpPost("https://hlmag-api.example/HLMag/Android/updateNotif");
	        
	        nameValuePairs = new ArrayList<NameValuePair>(2);
	        
	        // The credentials come from GlobalVariables, which Registration and SplashScreen fill
	        // in.
	        GlobalVariables globalVariable = (GlobalVariables) c.getApplicationContext();
	        String username = globalVariable.getUsername();
	        String password = globalVariable.getPassword();
	        
	        nameValuePairs.add(new BasicNameValuePair("username", username));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            try {
				response = httpclient.execute(httppost);
				if(response.getStatusLine().getStatusCode() == 200){
					event.textFour.setText("0");
					event.textFour.setVisibility(View.GONE);
				}
				Log.e("Success","Notif");
			} catch (IOException e) {
				e.printStackTrace();
			}
		        
        }
        catch (UnsupportedEncodingException e) 
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs on every path, releasing this call's client; each updater call creates a new
            // one.
            httpclient.getConnectionManager().shutdown();
        }
	}
}
