/*
 * Runs the sign-up screen for either a plain username/password account or a Facebook-linked one,
 * chosen by the "facebook" intent extra ("true" or "false"). submit() checks the required fields
 * and password match on the UI thread, then starts MyAsyncTask. The task reads the whole form,
 * posts it URL-encoded to the save-user endpoint and branches on the JSON "IsError" value. On "0"
 * it stores the user through DBController, puts the credentials in GlobalVariables and opens Main.
 * dbcontroller is opened in onCreate and closed in onDestroy; mProgressDialog is created in
 * onPreExecute and dismissed in onPostExecute.
 */
package com.brararo.handlmag;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Registration extends ActionBarActivity {
	/**
	 * Local database handle: opened in onCreate, replaced by logout, closed in onDestroy, and used
	 * by saveusertodb from the task's background thread.
	 */
	DBController dbcontroller;
	/**
	 * These HTTP objects are instance fields that each doInBackground run reassigns, so every run
	 * overwrites the previous request and response.
	 */
	ArrayList<NameValuePair> nameValuePairs;
	HttpEntity entity;
	HttpResponse response;
	HttpClient httpclient;
	HttpPost httppost;
	/**
	 * Found in onCreate only to toggle visibility; submit() and doInBackground look up their own
	 * local views by id.
	 */
	TextView txtusername,txtpassword,txtconfirmpass,lblusername,lblpassword,lblconfirmpass,usernamecheck;
	ProgressDialog mProgressDialog;
	Button back,submit;
	
	/**
	 * Holds the "true" or "false" extra from the launching intent; it decides which inputs are
	 * shown and which credentials are sent.
	 */
	private String facebook;
	/**
	 * Facebook id sent as the "fb" field and used as both username and password in Facebook mode.
	 */
	private String fbid;
	private ProfileTracker mProfileTracker;
	
	 /**
	  * One listener serves both buttons and dispatches on the clicked view's id.
	  */
	 private View.OnClickListener onClickListener = new View.OnClickListener(){

	        public void onClick(View v){
	            switch(v.getId()){
	                case R.id.submit:
	                    submit();
	                    break;
	                case R.id.back:
	                    goBack();
	                    break;
	            }
	        }
	    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setLogo(R.drawable.ic_launcher);
		actionBar.setTitle("Registration");
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		
		Intent intent = getIntent();
		facebook = intent.getStringExtra("facebook");
		fbid = intent.getStringExtra("fbid");
		
		txtusername = (TextView) findViewById(R.id.txtusername);
		txtpassword = (TextView) findViewById(R.id.txtpassword);
		txtconfirmpass = (TextView) findViewById(R.id.txtconfirmpass);
		
		lblusername = (TextView) findViewById(R.id.tvusername);
		lblpassword = (TextView) findViewById(R.id.tvpassword);
		lblconfirmpass = (TextView) findViewById(R.id.tvconfirmpass);
		
		back = (Button)findViewById(R.id.back);
		submit = (Button)findViewById(R.id.submit);
		
		// open() returns the controller to keep using; a failure is only logged, leaving the
		// unopened instance in dbcontroller.
		dbcontroller = new DBController(this);
		try{
			dbcontroller = dbcontroller.open();
		}
		catch(Exception e){
			   Log.e("Error SQL", e.toString());
		}
		
		// Facebook registrations hide the username, password and confirm inputs and their labels,
		// because credentials come from fbid instead.
		if(facebook.equals("true")){
			txtusername.setVisibility(View.GONE);
			txtpassword.setVisibility(View.GONE);
			txtconfirmpass.setVisibility(View.GONE);
			
			lblusername.setVisibility(View.GONE);
			lblpassword.setVisibility(View.GONE);
			lblconfirmpass.setVisibility(View.GONE);
		}else{
			txtusername.setVisibility(View.VISIBLE);
			txtpassword.setVisibility(View.VISIBLE);
			txtconfirmpass.setVisibility(View.VISIBLE);
			
			lblusername.setVisibility(View.VISIBLE);
			lblpassword.setVisibility(View.VISIBLE);
			lblconfirmpass.setVisibility(View.VISIBLE);
		}
		
		submit.setOnClickListener(onClickListener);
		back.setOnClickListener(onClickListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_login, menu);
		// Logout is shown only when the screen was reached through Facebook; refresh and profile
		// are always hidden here.
		if(getIntent().getStringExtra("facebook").equals("false")){
			MenuItem item = menu.findItem(R.id.logout);
			item.setVisible(false);
		}
		MenuItem item = menu.findItem(R.id.refresh);
		item.setVisible(false);
		MenuItem profile = menu.findItem(R.id.profile);
		profile.setVisible(false);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.logout) {
	        logout();
	    }
		return super.onOptionsItemSelected(item);
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        dbcontroller.close();
    }
	
	/**
	 * Ends the Facebook session, reopens the local database, calls DBController.logout, then
	 * returns to LoginActivity.
	 */
	public void logout(){
		
		LoginManager.getInstance().logOut();
		
		// The old connection is closed before a new one is opened, so only one is held at a time.
		dbcontroller.close();
		dbcontroller = new DBController(this);
		try{
			dbcontroller = dbcontroller.open();
		}
		catch(Exception e){
			   Log.e("Error SQL", e.toString());
		}
		dbcontroller.logout();
		Intent intentLogin = new Intent(this,LoginActivity.class);
		startActivity(intentLogin);
		// finish() removes this screen from the back stack, so Back from the login screen does not
		// return here.
		finish();
	}
	
	/**
	 * Unlike logout, this does not call finish(), so Registration stays beneath the new
	 * LoginActivity.
	 */
	public void goBack(){
		Intent intentLogin = new Intent(getApplicationContext(),LoginActivity.class);
		startActivity(intentLogin);
	}
	
	/**
	 * Only validates; the data is sent by MyAsyncTask, which reads the fields again itself.
	 */
	public void submit(){
		TextView txtpassword = (TextView) findViewById(R.id.txtpassword);
		TextView txtconfirmpass = (TextView) findViewById(R.id.txtconfirmpass);
		TextView txtusername = (TextView) findViewById(R.id.txtusername);
		TextView txtfname = (TextView) findViewById(R.id.txtfname);
		TextView txtlname = (TextView) findViewById(R.id.txtlname);
		TextView txtspecialty = (TextView) findViewById(R.id.txtspecialty);
		
		String username = "";
		String password = "";
		String confirmpass = "";
		// In Facebook mode the "fb" placeholders only pass the non-empty and match checks below;
		// the real credentials sent are fbid. Any value other than "true" or "false" leaves all
		// three empty, so the required-field toast appears.
		if(facebook.equals("false")){
			password = txtpassword.getText().toString();
			confirmpass = txtconfirmpass.getText().toString();
			username = txtusername.getText().toString();
		}else{
			if(facebook.equals("true")){
				password = "fb";
				confirmpass = "fb";
				username = "fb";
			}
		}
		// Only first name, last name, specialty, username and password are checked, and only
		// against the exact empty string, so a value of "  " passes.
		if(txtfname.getText().toString().equals("") || txtlname.getText().toString().equals("") || password.equals("") || username.equals("") || txtspecialty.getText().toString().equals("")){
			Log.e("IN","1");
			Toast.makeText(getApplicationContext(), "First Name, Last Name, Specialty, Username and Password are required fields", Toast.LENGTH_LONG).show();
		}else{
			// Exact, case-sensitive comparison: "Abc" and "abc" count as a mismatch.
			if(password.equals(confirmpass)){
	        	// From Honeycomb on, execute() runs tasks one at a time on a single background
	        	// thread; executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run alongside
	        	// other tasks.
	        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	             	new MyAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		        }
		        else {
		             new MyAsyncTask().execute();
		        }
	        }
	        else{
	        	Toast.makeText(getApplicationContext(), "Password does not match", Toast.LENGTH_LONG).show();
	        }
		}
	}
	
	/**
	 * The whole request runs in doInBackground. Toasts are posted through runOnUiThread because
	 * they must be shown on the main thread.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        
    	@Override
        protected void onPostExecute(Void result) {
    		// Runs on the UI thread after doInBackground returns on every path, so the dialog
    		// closes whether the request succeeded or failed.
    		mProgressDialog.dismiss();
        }
         
        @Override
        protected void onPreExecute() {
            // Shown before the background work starts and held in the field so onPostExecute can
            // dismiss it.
            mProgressDialog = ProgressDialog.show(Registration.this, 
                    "Please Wait", "Processing your registration...");
        }
         
        @Override
        protected Void doInBackground(Void... params) {
            httpclient = new DefaultHttpClient();
	        httppost = new HttpPost("https://hlmag-api.example/HLMag/Android/saveuser");
	        // Field values are read again at send time, so these are the values posted, not the
	        // ones submit() checked.
	        TextView txtpassword = (TextView) findViewById(R.id.txtpassword);
			TextView txtusername = (TextView) findViewById(R.id.txtusername);
			TextView txtfname = (TextView) findViewById(R.id.txtfname);
			TextView txtmname = (TextView) findViewById(R.id.txtmname);
			TextView txtlname = (TextView) findViewById(R.id.txtlname);
			TextView txtspecialty = (TextView) findViewById(R.id.txtspecialty);
			TextView txtlicense = (TextView) findViewById(R.id.txtlicense);
			TextView txtcontactnum = (TextView) findViewById(R.id.txtcontactnum);
			TextView txtemail = (TextView) findViewById(R.id.txtemail);
			TextView txthospital = (TextView) findViewById(R.id.txthospital);
			TextView txtorg = (TextView) findViewById(R.id.txtorg);
			
			RadioButton male = (RadioButton) findViewById(R.id.male);
			RadioButton button = (RadioButton) findViewById(R.id.female);
			
			// Every account is posted with suffix "Dr." and usertype "2", whatever the form says.
			String suffix = "Dr.";
			String fname = txtfname.getText().toString();
			String mname = txtmname.getText().toString();
			String lname = txtlname.getText().toString();
			String email = txtemail.getText().toString();
			String orgaffiliation = txtorg.getText().toString();
			String hospitalclinic = txthospital.getText().toString();
			String phone = txtcontactnum.getText().toString();
			String license = txtlicense.getText().toString();
			String specialty = txtspecialty.getText().toString();
			String sex;
			
			// Anything other than a checked male button, including neither button checked, is sent
			// as "Female".
			if(male.isChecked()){
				sex = "Male";
			}else{
				sex = "Female";
			}
			
			String username;
	        String password;
	        
			// Facebook accounts use fbid as both username and password; the same pair is saved
			// locally and globally on success.
			if(facebook.equals("true")){
				username = fbid;
				password = fbid;
			}else{
				username = txtusername.getText().toString();
				password = txtpassword.getText().toString();
			}
			String usertype = "2";
	        try {
	            // The capacity of 2 is only a starting size; the list grows to 15 pairs, or 16
	            // with "fb".
	            nameValuePairs = new ArrayList<NameValuePair>(2);
	            if(facebook.equals("true")){
	            	// The "fb" pair is added first and only in Facebook mode.
	            	nameValuePairs.add(new BasicNameValuePair("fb", fbid));
	            }
	            nameValuePairs.add(new BasicNameValuePair("suffix", suffix));
	            nameValuePairs.add(new BasicNameValuePair("fname", fname));
	            nameValuePairs.add(new BasicNameValuePair("mname", mname));
	            nameValuePairs.add(new BasicNameValuePair("lname", lname));
	            nameValuePairs.add(new BasicNameValuePair("email", email));
	            nameValuePairs.add(new BasicNameValuePair("gender", sex));
	            nameValuePairs.add(new BasicNameValuePair("license", license));
	            nameValuePairs.add(new BasicNameValuePair("orgaffiliation", orgaffiliation));
	            nameValuePairs.add(new BasicNameValuePair("hospitalclinic", hospitalclinic));
	            nameValuePairs.add(new BasicNameValuePair("phone", phone));
	            nameValuePairs.add(new BasicNameValuePair("specialty", specialty));
	            nameValuePairs.add(new BasicNameValuePair("username", username));
	            nameValuePairs.add(new BasicNameValuePair("password", password));
	            nameValuePairs.add(new BasicNameValuePair("usertype", usertype));
	            nameValuePairs.add(new BasicNameValuePair("android", "true"));
	            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	            response = httpclient.execute(httppost);
	            // Only status 200 is parsed; any other status shows the connection toast. A 200
	            // with no entity ends silently, and onPostExecute still closes the dialog.
	            if ( response.getStatusLine().getStatusCode() == 200) {
	                entity = response.getEntity();
	                if(entity != null) {
	                	InputStream instream = entity.getContent();
	                	JSONObject jsonResponse = new JSONObject(convertStreamToString(instream));
		                // getString also accepts a numeric IsError and returns its text. A missing
		                // key throws JSONException, which the catch below reports as "Server not
		                // found".
		                String retMessage = jsonResponse.getString("IsError");
		                if(retMessage.equals("0")){
		                	Log.e("Message: ","Successful Account Creation");
		                	// The local name joins the three parts with single spaces, so first
		                	// "Ana", empty middle and last "Cruz" gives "Ana  Cruz" with two
		                	// spaces.
		                	saveusertodb(username,password,fname + ' ' + mname + ' ' +lname);
		                	// The credentials are kept on the application object so later screens,
		                	// such as UpdateNotif, can send them.
		                	GlobalVariables globalVariable = (GlobalVariables) getApplicationContext();
		                	globalVariable.setUsername(username);
		        			globalVariable.setPassword(password);
		        			// Main is started from the background thread and Registration is not
		        			// finished, so it stays on the back stack.
		        			final Intent intent = new Intent(Registration.this, Main.class);
		        			startActivity(intent);
		        			
		                }else if(retMessage.equals("2")){
		                	Log.e("Message: ","The " + username + " already exist");
		                	final String username2 = username;
		                	Registration.this.runOnUiThread(new Runnable() {
		                        public void run() {
		                            Toast.makeText(getApplicationContext(), "The username " + username2 + " already exist" , Toast.LENGTH_LONG).show();
		                            mProgressDialog.dismiss();
		                        }
		                    });
		                }else{
		                	Registration.this.runOnUiThread(new Runnable() {
		                        public void run() {
		                            Toast.makeText(Registration.this, "We encountered a problem" , Toast.LENGTH_LONG).show();
		                        }
		                    });
		                	Log.e("Message: ",retMessage);
		                }
	                }
	            } else {
	            	Registration.this.runOnUiThread(new Runnable() {
	                    public void run() {
	                        Toast.makeText(Registration.this, "Cannot connect to the internet" , Toast.LENGTH_LONG).show();
	                    }
	                });
	            }
	        } catch(Exception e) {
	        	Log.e("Message2:",e.toString());
	        	Registration.this.runOnUiThread(new Runnable() {
	                public void run() {
	                    Toast.makeText(getApplicationContext(), "Server not found", Toast.LENGTH_LONG).show();
	                }
	            });
	        }
	        
            return null;
        }
         
    }
	
	/**
	 * Reads the response line by line and appends "\n" after each line, so "a\r\nb" becomes
	 * "a\nb\n". An IOException partway through returns the text read so far, and the stream is
	 * always closed in finally.
	 */
	private String convertStreamToString(java.io.InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	/**
	 * Called from the background thread; it uses the connection opened in onCreate and passes a
	 * fixed "yes" as the third argument.
	 */
	public void saveusertodb(String username,String password,String name){
        dbcontroller.insertUser(username,password,"yes",name);
    }
}
