/*
 * Lists magazines fetched from a remote endpoint, lets the user download one for offline reading,
 * and opens stored ones. On creation, getData fetches the catalogue and binds it to the list
 * through ImageAdapter. Tapping a row's button either opens a stored magazine or starts
 * getMagazineSize and then a confirmation dialog. On confirmation, the dialog picks internal or
 * external storage by comparing free space with magSize, then runs saveMagazine, which downloads
 * every content file and records it through DBController. The tasks share activity fields for the
 * selected id, target directory, HTTP objects, the clicked row's button and progress bar, and the
 * progress notification builder, so they depend on these being set in that order.
 */
package com.brararo.handlmag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Content_Magazine extends Activity {

	/**
	 * Both dialog constants are 0, so onCreateDialog treats either id as the progress bar dialog.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	public static final int progress_bar_type = 0;
	
	/**
	 * JSON keys read from the catalogue and detail responses; the adapter gets its own map keys
	 * built from these in getData.
	 */
	private static final String TAG_MAGAZINE = "magazine";
	private static final String TAG_ID = "magazine_id";
	private static final String TAG_COVER = "magazine_cover";
	private static final String TAG_DESC = "magazine_title";
	private static final String TAG_ISSUEDATE = "issue_date";

	/**
	 * Estimated download size in the units formatSizemb yields, written by getMagazineSize and
	 * compared with free space when the download is confirmed; it keeps its previous value, 0 at
	 * first, until that task finishes.
	 */
	public long magSize=0;
	/**
	 * Base folder for saveMagazine's files, set to the internal or external files directory just
	 * before saveMagazine starts; it is static, so it outlives this activity instance.
	 */
	public static String dldirectory = "";
	 /**
	  * Set from the clicked row in the adapter's click handler so saveMagazine hides and restores
	  * that row's button.
	  */
	 Button btnAction = null;
	 /**
	  * Last percentage published by saveMagazine.
	  */
	 Integer dlprogress=0;
	
	int id = 1;

	/**
	 * Id of the magazine the user last acted on; getMagazineSize and saveMagazine post it, and the
	 * cover download uses it as a folder name.
	 */
	private String magazineid = "";

	/**
	 * Incremented as each cover download begins and reset to 0 when the download dialog's Yes
	 * branch finishes.
	 */
	private int count = 0;

	private static String url = "http://publisher.example/HLMag/Android/getMagazine";
	private static String selectedID = "";

	/**
	 * HTTP objects are fields shared by getData, getMagazineSize and saveMagazine, each of which
	 * reassigns them at the start of its background work.
	 */
	ArrayList<HashMap<String, String>> MyArrList;
	HttpClient httpclient;
	HttpResponse response;
	HttpPost httppost;
	ArrayList<NameValuePair> nameValuePairs;
	HttpEntity entity, entity2;
	DBController dbcontroller;
	/**
	 * Table rows for the empty state, the list and the loading state; only one is made visible at
	 * a time.
	 */
	TableRow emptymag, listviewmag, progressmag;

	ImageButton event, magazine;

	// Progress Dialog
	private ProgressDialog pDialog;
	ProgressBar pbProgress;
	String js;
	private ProgressDialog mProgressDialog;
	private NotificationCompat.Builder mBuilder,mBuilderprog;
	/**
	 * Builder and manager for the progress notification; the download dialog sets them, and
	 * saveMagazine and Downloader use them, so those tasks need them set first.
	 */
	private NotificationManager mNotifyManager,mNotifyManagerprog;
	TextView textThree, textFour;
	
	private Handler notifHandler;
	/**
	 * Delay between badge refreshes in milliseconds: 100000 ms is 100 seconds.
	 */
	private int notifInterval =100000;
	
	  /**
	   * Refreshes the two badge counters from the application's GlobalVariables and then reposts
	   * itself, so it repeats every notifInterval for as long as the handler's looper runs.
	   */
	  Runnable notifStatusChecker = new Runnable(){
	        @Override
	        public void run() {
		        runOnUiThread(new Runnable() {
		        public void run() {
		        
		        emptymag = (TableRow) findViewById(R.id.emptymag);
				listviewmag = (TableRow) findViewById(R.id.listviewmag);
				progressmag = (TableRow) findViewById(R.id.progressmag);
			 
				// The application context is cast to GlobalVariables, so the manifest's
				// application class must be that type or this throws ClassCastException before the
				// try block.
				GlobalVariables globalVariable = (GlobalVariables) getApplicationContext();

					try {	 
				
						textThree = (TextView) findViewById(R.id.textThree);  
						
						String articleNotif = globalVariable.getArticlenotif();
					    // The text "00" means no pending items, so the badge is hidden; any other
					    // value is shown as given.
					    if (articleNotif.equals("00")){
					    	textThree.setVisibility(View.GONE);
					    }else{
					    	textThree.setVisibility(View.VISIBLE);
					    	textThree.setText(articleNotif);
					    }
		    
					    textFour = (TextView) findViewById(R.id.textFour);
					    
					    String eventNotif= globalVariable.getEventnotif();
					    if (eventNotif.equals("00")){
					    	textFour.setVisibility(View.GONE);
					    }else{
					    	textFour.setVisibility(View.VISIBLE);
					    	textFour.setText(eventNotif);
					    }
					    
					} catch (Exception e) {
						Log.e("Error", e.toString());
					}
	    }
    });
	// Reposting sits outside the UI runnable, so the next refresh is scheduled even when the badge
	// update throws. notifHandler must be non-null here.
	notifHandler.postDelayed(notifStatusChecker, notifInterval);
	       }
	    };

	
	/**
	 * Creates the handler before the first run, because run posts its successor through
	 * notifHandler; the first refresh then happens at once on the calling thread.
	 */
	void startRepeatingTask() 
	{
		notifHandler = new Handler();
		notifStatusChecker.run();
	}


	/**
	 * Free space on the data partition: available blocks times block size in bytes, scaled by
	 * formatSizemb.
	 */
	public static long getAvailableInternalMemorySizemb() {
	    File path = Environment.getDataDirectory(); 
	    StatFs stat = new StatFs(path.getPath()); 
	    long blockSize = stat.getBlockSize(); 
	    long availableBlocks = stat.getAvailableBlocks(); 
	    return formatSizemb(availableBlocks * blockSize); 
	}


	/**
	 * Returns 0 when external storage is not mounted, which makes any positive magSize look too
	 * large for it.
	 */
	public static long getAvailableExternalMemorySizemb() { 
	    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
	        File path = Environment.getExternalStorageDirectory(); 
	        StatFs stat = new StatFs(path.getPath()); 
	        long blockSize = stat.getBlockSize(); 
	        long availableBlocks = stat.getAvailableBlocks(); 
	        return formatSizemb(availableBlocks * blockSize); 
	    } else { 
	        return 0;
	    } 
	}
	
	
	/**
	 * Resolves name inside dir and throws if the canonical result is not strictly below dir. For
	 * example "../x" resolves outside and is rejected, and "." resolves to dir itself, which lacks
	 * the trailing separator, so it is also rejected.
	 */
	private static File childFile(File dir, String name) throws IOException {
		File file = new File(dir, name);
		String base = dir.getCanonicalPath();
		if (!file.getCanonicalPath().startsWith(base + File.separator)) {
			throw new IOException("Invalid file name: " + name);
		}
		return file;
	}

	/**
	 * Divides by 1024 at most twice, so the unit depends on the input. For example, 6242880
	 * becomes 6096 and then 5 after integer truncation, while 500000 becomes 488 and stops,
	 * because 488 is under 1024.
	 */
	public static long formatSizemb(long size) {
	   
	    if(size >= 1024) {
	        size /= 1024;
	        if(size >= 1024) {
	            size /= 1024;
	        }
	    }
	    
	    return size;
	}

	
	@Override protected void onResume(){
	   super.onResume();
	 }
	
	@Override protected void onRestart(){
    super.onRestart();
	}
	
	@Override protected void onStart(){
	    super.onStart();
	   }
	
	
	@Override protected void onStop(){
	    super.onStop();
	}
	
	/**
	 * Writes fixed demo values into the saved state bundle; onRestoreInstanceState reads the same
	 * keys back.
	 */
	@Override protected void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	   
	    savedInstanceState.putBoolean("MyBoolean", true);
	    savedInstanceState.putDouble("myDouble", 1.9);
	    savedInstanceState.putInt("MyInt", 1);
	    savedInstanceState.putString("MyString", "Welcome back to Android");
	   }
	
	/**
	 * Only runs when a saved state exists, so the keys written above are present; the string is
	 * logged.
	 */
	@Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	   
	    boolean myBoolean = savedInstanceState.getBoolean("MyBoolean");
	    double myDouble = savedInstanceState.getDouble("myDouble");
	    int myInt = savedInstanceState.getInt("MyInt");
	   String myString = savedInstanceState.getString("MyString");
	   Log.e("MyString", myString);
	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	     // animate the back transition
	    overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_magazine);

		// On Honeycomb and later, the thread pool executor lets getData run in parallel with the
		// other tasks instead of waiting behind them on the serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new getData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new getData().execute();
		}

		magazine = (ImageButton) findViewById(R.id.magazine);
		magazine.setEnabled(false);

		// If open throws, the unopened controller stays in the field and later calls go to it.
		dbcontroller = new DBController(this);
		// Opening SQLite database for write operation
		try {
			dbcontroller = dbcontroller.open();
		} catch (Exception e) {
			Log.e("Error SQL", e.toString());
		}

		
	    // Permits all operations on the main thread from here on, including disk and network
	    // access.
	    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new
			StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
	    // getData updates these rows through runOnUiThread from a background thread, which queues
	    // the update behind onCreate, so these fields are set before they are used.
	    emptymag = (TableRow) findViewById(R.id.emptymag);
		listviewmag = (TableRow) findViewById(R.id.listviewmag);
		progressmag = (TableRow) findViewById(R.id.progressmag);
		
		startRepeatingTask();
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the controller held in the field, which may be the latest one opened by logout,
		// the adapter or saveMagazine.
		dbcontroller.close();
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_login, menu);
		return true;
	}

	/**
	 * Each branch is checked on its own, and the method always falls through to the superclass
	 * result, so handled items are not reported as consumed.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		if (id == R.id.logout) {
			logout();
		}

		if (id == R.id.profile) {
			Intent intentLogin = new Intent(Content_Magazine.this,
					Profile.class);
			startActivity(intentLogin);
		}
		
		// Refresh shows the loading row and runs getData again; getData then swaps the rows and
		// rebinds the list.
		if(id==R.id.refresh){
			progressmag.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new getData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new getData().execute();
			}
			Toast.makeText(Content_Magazine.this, "Refresh Succeeded", Toast.LENGTH_SHORT)
			.show();
			
			  // After refreshing, copies the database file into the cache directory one byte at a
			  // time; a failure only shows a toast and logs.
			  File f = getDatabasePath("hlmag2.db");
			  FileInputStream fis=null;
			  FileOutputStream fos=null;
			    try
			    {
			        fis = new FileInputStream(f);
			        fos = new FileOutputStream(new File(getCacheDir(), "hlmag2.db"));
			        while(true)
			        {
			            int i=fis.read();
			            if(i!=-1)
			            {fos.write(i);}
			            else
			            {break;}
			        }
			        fos.flush();
			        Toast.makeText(this, "Refresh Succeeded", Toast.LENGTH_SHORT).show();
			        Log.e("DB Try", ""+getDatabasePath("hlmag2.db")+"");
			    }
			        catch(Exception e)
			    {
			        e.printStackTrace();
			        Toast.makeText(this, "DB dump ERROR", Toast.LENGTH_SHORT).show();
			        Log.e("DB Catch", ""+getDatabasePath("hlmag2.db")+"");
			    }
			    finally
			    {  
			        try
			        {
			        	 Log.e("DB Finally", ""+getDatabasePath("hlmag2.db")+"");
			            if(fos!=null) fos.close();
			            fis.close();
			        }
			        catch(Exception ioe){}
			    }
		}

		return super.onOptionsItemSelected(item);
	}

	// ===========================================================
	// METHODS
	// ===========================================================

	// Method logout
	public void logout() {

		// Opens a fresh controller so the logout call has an open database even if the one from
		// onCreate failed to open.
		dbcontroller = new DBController(Content_Magazine.this);
		// Opening SQLite database for write operation
		try {
			dbcontroller = dbcontroller.open();
		} catch (Exception e) {
			Log.e("Error SQL", e.toString());
		}

		dbcontroller.logout();

		Intent intentLogin = new Intent(this, LoginActivity.class);
		startActivity(intentLogin);
		// Finishing removes this screen so Back from the login screen does not return to it.
		finish();
	}

	/**
	 * Showing Dialog
	 * */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 0 builds a dialog: a cancelable horizontal bar from 0 to 100, also kept in
		// pDialog.
		switch (id) {
		case progress_bar_type: // we set this to 0
			pDialog = new ProgressDialog(this);
			pDialog.setMessage("Downloading file. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setMax(100);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setCancelable(true);
			return pDialog;
		default:
			return null;
		}
	}

	/**
	 * Joins all lines with a newline after each, the last included, and always closes the stream.
	 * On a read error it returns what was read up to that point.
	 */
	private String convertStreamToString(InputStream is) {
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
	 * Publishes progress from 0 to 100 in steps of 5, which is 21 updates two seconds apart, about
	 * 42 seconds. It drives the same notification id as saveMagazine.
	 */
	class Downloader extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			for (int i = 0; i <= 100; i+=5) {
				publishProgress(Math.min(i, 100));
				Log.d("TAG", params[i]);

				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					Log.d("TAG", "sleep failure");
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The notification fields must already be set by the download dialog, or this throws.
			mBuilderprog.setProgress(100, 0, false);
			mNotifyManagerprog.notify(idprog, mBuilderprog.build());
			Log.d("Downloader" + js, js);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onProgressUpdate(Integer... values) {
			mBuilderprog.setProgress(100, values[0], false);
			mNotifyManagerprog.notify(idprog, mBuilderprog.build());
			super.onProgressUpdate(values);
			Log.d("Downloader" + js, String.valueOf(values));
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			Log.d("Downloader" + js, String.valueOf(result));
			mBuilderprog.setContentText("Download complete");
			// A maximum of 0 removes the bar, so the notification shows only its text.
			mBuilderprog.setProgress(0, 0, false);
			mNotifyManagerprog.notify(idprog, mBuilderprog.build());
		}

	}

	/**
	 * Notification id shared by every progress update, so each notify replaces the same entry
	 * instead of adding one.
	 */
	int idprog = 1;

	// Fetch the magazine size and convert it to MB ------------------------------------------

	private class getMagazineSize extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Posts the selected id and, on status 200, reads the "size" field of the JSON object into
		 * magSize. Any failure is only logged, and magSize keeps its old value.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			try {
				httpclient = new DefaultHttpClient();
				httppost = new HttpPost(
						"http://publisher.example/HLMag/Android/getMagazineSize");

				nameValuePairs = new ArrayList<NameValuePair>(2);

				nameValuePairs.add(new BasicNameValuePair("id", magazineid));


				Log.e("magazineid", magazineid);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				
				try {

					response = httpclient.execute(httppost);

					if (response.getStatusLine().getStatusCode() == 200) {
						entity2 = response.getEntity();
						if (entity2 != null) {
							InputStream instream = entity2.getContent();
							JSONObject MyObjArr = new JSONObject(convertStreamToString(instream));
							
							
							
							String MagsizeKB =  MyObjArr.getString("size");
							
							Log.e("MagsizeKB", MagsizeKB);
							// Add a 5 MB margin and convert to MB
							magSize=Long.parseLong(MagsizeKB);
							// Adds 5242880 (5 × 1024 × 1024) before scaling. For example, a size
							// of 1000000 becomes 6242880, then 6096, then 5.
							magSize=magSize+5242880;
							magSize=formatSizemb(magSize);
							
							Log.e("MagsizeMB:", String.valueOf(magSize));
							Log.e("MagsizeFreeInternalMB:", String.valueOf(getAvailableInternalMemorySizemb()));
							Log.e("MagsizeFreeExternalMB:", String.valueOf(getAvailableExternalMemorySizemb()));
							
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}
	}

	// -----------------------------------------------------------------------
	
	// AsyncTask download image --------------------------------------------------------------------------------
		class DownloadCoverFromURL extends AsyncTask<Object, String, String> {
			
			@SuppressWarnings("deprecation")
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				count++;
					
			}

			
			/**
			 * Both path parts go through childFile, so a name or folder that resolves outside the
			 * files directory throws, and the error is only logged.
			 */
			@Override
			protected String doInBackground(Object... stringurl) {

				try {
					
					Log.e("Download", (String)stringurl[0]);
					
					URL url = new URL((String)stringurl[0]);

					URLConnection conection = url.openConnection();
					conection.connect();
					// this will be useful so that you can show a tipical 0-100% progress bar
					int lenghtOfFile = conection.getContentLength();

					// download the file
					InputStream input = new BufferedInputStream(url.openStream(), 8192);
					
					// Output stream
					File dir = childFile(getFilesDir(), String.valueOf(stringurl[2]));
					dir.mkdirs();
					File file = childFile(dir, String.valueOf(stringurl[1]));
					
				    Log.e("Saving Cover",dir+ "/"+stringurl[1]);

					OutputStream output = new FileOutputStream(file);
					
				
					byte data[] = new byte[1024];
					
					long total = 0;
					// This local count shadows the activity's count field, so the loop does not
					// change the field.
					int count;

					while ((count = input.read(data)) != -1) {
						total += count;
						// publishing the progress....
						publishProgress(""+(int)((total*100)/lenghtOfFile));
						
						// writing data to file
						output.write(data, 0, count);
					}

					// flushing output
					output.flush();

					// closing streams
					output.close();
					input.close();

				} catch (Exception e) {
					Log.e("Error: ", e.getMessage());
				}

				return null;
			}

			@Override
			protected void onProgressUpdate(String... progress) {

			}

			@Override
			protected void onPostExecute(String file_url) {
				
			}

		}	
	
	// AsyncTask download magazine content ------------------------------------------

	private class saveMagazine extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);	
	
			// pbProgress and btnAction are the ones the click handler stored, so the clicked row
			// gets its button back.
			pbProgress.setVisibility(View.GONE);
			btnAction.setVisibility(View.VISIBLE);
			// Rebinds the rows, so a stored magazine's button reads Read.
			((BaseAdapter) ((ListView) findViewById(R.id.listV_main)).getAdapter()).notifyDataSetChanged();

			String status = result == null ? "Download failed. Try again later." : "Download completed";
			Toast.makeText(Content_Magazine.this,
					status,
					Toast.LENGTH_SHORT).show();
			
			mBuilderprog.setContentText(status);
			try{
				// Clearing the bar leaves only the status text in the notification; errors from
				// the notification are ignored.
				mBuilderprog.setProgress(0, 0, false);
				mNotifyManagerprog.notify(idprog, mBuilderprog.build());
			}catch(Exception e){
				
			}

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// Also mirrors the percentage onto the row's progress bar and the notification, all
			// from the UI thread.
			dlprogress=progress[0];
	
			pbProgress.setProgress(progress[0]);
			mBuilderprog.setProgress(100, progress[0], false);
			mNotifyManagerprog.notify(idprog, mBuilderprog.build());
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before any download starts, so the row swaps its button for
			// the progress bar at once.
			super.onPreExecute();

			mBuilderprog.setProgress(100, 0, false);
			mNotifyManagerprog.notify(idprog, mBuilderprog.build());
			pbProgress.setVisibility(View.VISIBLE);
			btnAction.setVisibility(View.GONE);
			
		}

		@Override
		protected Integer doInBackground(Void... params) {

			  ListView lstView1 = (ListView) findViewById(R.id.listV_main);
			try {
				httpclient = new DefaultHttpClient();
				httppost = new HttpPost(
						"http://publisher.example/HLMag/Android/getMagazineDetails");

				nameValuePairs = new ArrayList<NameValuePair>(2);

				nameValuePairs.add(new BasicNameValuePair("id", magazineid));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				try {
					response = httpclient.execute(httppost);

					Log.e("Message: ", Integer.toString(response
							.getStatusLine().getStatusCode()));

					if (response.getStatusLine().getStatusCode() == 200) {
						entity = response.getEntity();
						if (entity != null) {
							StringBuilder str = new StringBuilder();
							InputStream content = entity.getContent();
							BufferedReader reader = new BufferedReader(
									new InputStreamReader(content));
							String line;
							while ((line = reader.readLine()) != null) {
								str.append(line);
							}

						
							// Each element describes one content file of the magazine, plus the
							// cover, title, date and description repeated.
							JSONArray MyObjArr = new JSONArray(str.toString());

							ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
							HashMap<String, String> map;

							for (int i = 0; i < MyObjArr.length(); i++) {
								JSONObject c = MyObjArr.getJSONObject(i);
								
								map = new HashMap<String, String>();
								map.put("magazine_id", c.getString("magazine_id"));
								map.put("content",  c.getString("content"));
								map.put("content_id",  c.getString("content_id"));
								map.put("manuscript",  c.getString("manuscript"));
								map.put(TAG_COVER, c.getString(TAG_COVER));
								map.put(TAG_DESC, c.getString(TAG_DESC));
								map.put(TAG_ISSUEDATE, c.getString(TAG_ISSUEDATE));
								map.put("filename",  c.getString("filename"));
								map.put("filename2",  c.getString("filename2"));
								map.put("description",  c.getString("description"));
	
								
								MyArrList.add(map);
								
							}

							
								for (int i = 0; i < MyArrList.size(); i++) {
									// A non-numeric id throws NumberFormatException here, which
									// the outer handler turns into the "No internet access" toast
									// and a null result.
									int magazine_id = Integer.valueOf(MyArrList.get(i).get("magazine_id"));
									int content_id = Integer.valueOf(MyArrList.get(i).get("content_id"));
									String manuscript = MyArrList.get(i).get("manuscript");
									final String magazine_cover = MyArrList.get(i).get(TAG_COVER).replaceAll(" ", "%20");
									String mag_title = MyArrList.get(i).get(TAG_DESC);
									final String contentUrl =  MyArrList.get(i).get("content").replaceAll(" ", "%20");
									String issue_date = MyArrList.get(i).get(TAG_ISSUEDATE);
									final String filename =  MyArrList.get(i).get("filename");
									final String filename2 =  MyArrList.get(i).get("filename2");
									String magdesc =  MyArrList.get(i).get("description");
									
							
									// Download the cover once, with the first item
									
									if (i==0) {
										final String magazine_id2 = magazineid;
									    runOnUiThread(new Runnable() {
									    public void run() {
									    Log.e("Saved magazine cover ", magazine_cover);
									    new DownloadCoverFromURL().execute(magazine_cover,filename2,magazine_id2);	
									}
								    });
									}

									Log.e("Progress", String.valueOf((i*100)/MyArrList.size()));
									
									// Percent before each item, e.g. with 4 items: 0, 25, 50, 75;
									// the call after the loop then sends 100.
									publishProgress((i*100)/MyArrList.size());
									
									try {
										
									    Log.e("Download", contentUrl);
										
										URL url = new URL(contentUrl);

										URLConnection conection = url.openConnection();
										conection.connect();

										// download the file
										InputStream input = new BufferedInputStream(url.openStream(), 8192);
										
										// A new controller is opened for every item, replacing the
										// field each time, and the error handler below uses it.
										dbcontroller = new DBController(
												Content_Magazine.this);
										// Opening SQLite database for write
										// operation
										try {
											dbcontroller = dbcontroller.open();
										} catch (Exception e) {
											Log.e("Error SQL", e.toString());
										}
										
										Log.e("dldirectory",dldirectory); // Output stream
										File dir =new File(dldirectory+"/"+String.valueOf(magazine_id));
										dir.mkdirs();
										// Only the file name goes through childFile; the folder is
										// built from dldirectory and the numeric id.
										File file = childFile(dir, filename);
										
									    Log.e("Saving",dir+ "/"+filename);

										OutputStream output = new FileOutputStream(file);
										
									
										byte data[] = new byte[1024];
										
										long total = 0;
										int count;
									
										while ((count = input.read(data)) != -1) {
											total += count;
											
											// writing data to file
											output.write(data, 0, count);
										}

										// flushing output
										output.flush();

										// closing streams
										output.close();
										input.close();

									} catch (Exception e) {
										Log.e("Error: ", e.getMessage());
										// If any file fails, the magazine's database records are
										// removed and the task returns null, so a partial download
										// is not kept in the database. Files already written stay
										// on disk.
										dbcontroller.RemoveMagazine(String.valueOf(magazine_id));
										return null;
									}
													
									
									try {
										
										// The record is inserted only after its file is fully
										// written, so checkmag sees a magazine as stored once its
										// first file is saved.
										dbcontroller.insertMagazine(mag_title, magdesc, filename2, issue_date, manuscript, filename, magazine_id, content_id,dldirectory);

									} catch (Exception e) {
										Log.e("Message:", e.toString());
										runOnUiThread(new Runnable(){
					    	    			 public void run() {
					    	    				  Toast.makeText(Content_Magazine.this, "No internet access", Toast.LENGTH_SHORT).show();
					    	    			
					    	    			 }
					    	    });
										return null;
									}
								}
								
								// With an empty array this divides by zero, and the outer handler
								// catches the exception, so the result is null.
								publishProgress((MyArrList.size()*100)/MyArrList.size());
								return MyArrList.size();
							

						} else {
							return null;
						}
					} else {
						runOnUiThread(new Runnable(){
							public void run() {
								Toast.makeText(Content_Magazine.this, "No internet access", Toast.LENGTH_SHORT).show();
							}
						});
						return null;
					}

				} catch (Exception e) {
					Log.e("Message:", e.toString());
					runOnUiThread(new Runnable(){
						public void run() {
							Toast.makeText(Content_Magazine.this, "No internet access", Toast.LENGTH_SHORT).show();
						}
					});
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();

			}

			return null;
		}

	}

	// -----------------------------------------------------------------------
	
	// Adapter for the magazine list ------------------------

	public class ImageAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<HashMap<String, String>> MyArr = new ArrayList<HashMap<String, String>>();

		public ImageAdapter(Context c, ArrayList<HashMap<String, String>> list) {
			context = c;
			MyArr = list;
		}

		@Override
		public int getCount() {
			return MyArr.size();
		}

		/**
		 * Returns the position itself, not the row's map.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// Recycled rows are reused as they are, so every view in the row is reset below on
			// each bind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_column, null);
			}
			

			ImageView picture = (ImageView) convertView.findViewById(R.id.ColImgPath);
			picture.getLayoutParams().height = 150;
			picture.getLayoutParams().width = 100;
			picture.setScaleType(ImageView.ScaleType.CENTER_CROP);


			try {
				 mProgressDialog = new ProgressDialog(Content_Magazine.this);

					Log.e("ImagePath", MyArr.get(position).get("ImagePath").replaceAll(" ", "%20"));
				// Set progressdialog title
				mProgressDialog.setMessage("Chargement...");

				mProgressDialog.setIndeterminate(false);
		
			// Spaces in the cover path become %20 before loading. A missing ImagePath throws, and
			// the catch shows a placeholder icon.
			Picasso.with(Content_Magazine.this).
        	load(MyArr.get(position).get("ImagePath").replaceAll(" ", "%20")).into(picture, new Callback() {
            @Override
            public void onSuccess() {
            	mProgressDialog.dismiss();	           
            }

            @Override
            public void onError() {
            	mProgressDialog.dismiss();	
            }
        });	
			   
			
			} catch (Exception e) {
				picture.setImageResource(android.R.drawable.ic_menu_report_image);
			}


			TextView txtPosition = (TextView) convertView.findViewById(R.id.ColImgID);
			
		
			txtPosition.setPadding(10, 0, 0, 0);
			txtPosition.setText("ID : " + MyArr.get(position).get("ImageID"));

			TextView txtPicName = (TextView) convertView.findViewById(R.id.ColImgDesc);
			
			txtPicName.setPadding(10, 0, 0, 0);
			txtPicName.setText(MyArr.get(position).get("ImageDesc"));
			
			TextView txtissuedate = (TextView) convertView.findViewById(R.id.issuedate);
			txtissuedate.setPadding(20,0,0,0);
			txtissuedate.setText("Issue Date : " + MyArr.get(position).get("issuedate"));

			// Reopens the database on every bind before querying, so checkmag works even if the
			// open in onCreate failed.
			try {
				dbcontroller = dbcontroller.open();
			} catch (Exception e) {
				Log.e("SQL: Error SQL", e.toString());
			}

			String result = dbcontroller.checkmag(MyArr.get(position)
					.get("ImageID"));
			
			Button btnAction = (Button) convertView.findViewById(R.id.btnAction);
			// checkmag returns "not exist" for magazines not yet stored, which shows a red
			// Download button; anything else shows a blue Read button.
			if (result.equals("not exist")){		
				btnAction.setText("Download");
				btnAction.setTextColor(0xffff060c);
			}else{
				btnAction.setText("Read");
				btnAction.setTextColor(0xff2354ff);
			}
			
			// The position is kept on the button so the click handler reads the row it was bound
			// to, even after the view is recycled.
			btnAction.setTag(position);
			

			btnAction.setOnClickListener(new View.OnClickListener() {
			
				   public void onClick(View v)
			       {
			    	 // The download shows its progress in this row; binding other rows leaves these alone.
			    	 Content_Magazine.this.btnAction = (Button) v;
			    	 pbProgress = (ProgressBar) ((View) v.getParent()).findViewById(R.id.pbProgress);
			      	 
			    	 // The tapped magazine's title goes into GlobalVariables before any branch, so
			    	 // later screens can read it.
			    	 GlobalVariables globalVariable = (GlobalVariables) getApplicationContext();
			    	 globalVariable.setTitle(MyArr.get(position).get("ImageDesc"));
					 String title = globalVariable.getTitle(); 
					 Log.e("titlemag:", title);
						
			   	Log.e("Action:", "Download "+MyArr.get(position).get("ImageID"));
			    ImageView image = (ImageView) inflater.inflate(R.layout.custom_fullimage_dialog,  (ViewGroup) findViewById(R.id.layout_root)).findViewById(R.id.fullimage);
			    
					try {
						Log.e("ImagePath", MyArr.get(position).get("ImagePath").replaceAll(" ", "%20"));
						
				        Picasso.with(Content_Magazine.this).
				            	load(MyArr.get(position).get("ImagePath").replaceAll(" ", "%20")).into(image, new Callback() {
			                @Override
			                public void onSuccess() {
		
			                }

			                @Override
			                public void onError() {
				     
			                }
			            });	            

					} catch (Exception e) {
						Log.e("Image", e.toString());
						image.setImageResource(android.R.drawable.ic_menu_report_image);
					} 
					
				Log.e("MagID", MyArr.get(position).get("ImageID"));
					
				
				// Handles the confirmation. Yes compares magSize with free internal space, and
				// then with free external space, both scaled by formatSizemb.
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        switch (which){
				        
				        case DialogInterface.BUTTON_POSITIVE:
				        	
				        // For example, magSize 5 against 3 free internal means internal is too
				        // small. If external storage is mounted with 200 free, the user is asked
				        // about external. If external has 5 or less free, or is not mounted, only
				        // toasts are shown and nothing starts.
				        if (magSize>=(getAvailableInternalMemorySizemb())) {
				        	
				        	Toast.makeText(Content_Magazine.this,
									"Not enough internal memory space",
									Toast.LENGTH_SHORT).show();
				        	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
				        		if (magSize>=(getAvailableExternalMemorySizemb())) {
				        	        Toast.makeText(Content_Magazine.this, "Not enough external memory. Free some space :)", Toast.LENGTH_SHORT).show(); 
				        		}else{							
				        	        Toast.makeText(Content_Magazine.this, "External memory detected with enough available storage.", Toast.LENGTH_SHORT).show(); 
				            		 AlertDialog.Builder builder1 = new AlertDialog.Builder(Content_Magazine.this);
				            		    builder1.setMessage("Internal memory storage is low. Do you want to download "+MyArr.get(position).get("ImageDesc")+" in external instead?");
				            		    builder1.setCancelable(true);
				            		 


				            		    builder1.setPositiveButton(
				            		            "Yes",
				            		            new DialogInterface.OnClickListener() {
				            		                public void onClick(DialogInterface dialog, int id) {
				            		                //handle the positive event
				            		                
				                					Log.e("MagID2", MyArr.get(position).get("ImageID"));
				                					
				                					// These fields must be set before saveMagazine
				                					// starts, because it reads magazineid and
				                					// dldirectory from the activity.
				                					magazineid = MyArr.get(position).get("ImageID");
				                			
				                					dldirectory = String.valueOf(getExternalFilesDir(null));
				                					Log.e("dldirectoryd", dldirectory);
				                					
						        	                Toast.makeText(Content_Magazine.this, "Download in external", Toast.LENGTH_SHORT).show(); 
						        	                
						        					mNotifyManagerprog = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

						        					// The builder and manager must exist before
						        					// saveMagazine runs, because its onPreExecute
						        					// updates the notification at once.
						        					mBuilderprog = new android.support.v7.app.NotificationCompat.Builder(
						        							Content_Magazine.this);
						        					
						        					mBuilderprog.setContentTitle("Downloading "+MyArr.get(position).get("ImageDesc"))
						        					    .setContentText("Download in progress")
						        					    .setSmallIcon(R.drawable.ic_launcher);

						        					// Tapping the notification opens Content_Library;
						        					// auto-cancel removes the notification after the
						        					// tap.
						        					Intent intent = new Intent(Content_Magazine.this, Content_Library.class);
						        					PendingIntent pending = PendingIntent
						        							.getActivity(Content_Magazine.this, 0, intent, 0);

						        					mBuilderprog.setContentIntent(pending);
						        					
						        					try {
						        					Notification notif = mBuilderprog.build();
						        					notif.flags |= Notification.FLAG_AUTO_CANCEL;
						        					mNotifyManagerprog.notify(idprog, notif);
						        					} catch (Exception e1) {
						        					}
						                			

						        					try {
						        						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						        							new saveMagazine().executeOnExecutor(
						        									AsyncTask.THREAD_POOL_EXECUTOR);
						        						} else {
						        							new saveMagazine().execute();
						        						}
						        					} catch (Exception e) {
						        						Toast.makeText(Content_Magazine.this,
						        								"Download failed. Try again later.",
						        								Toast.LENGTH_SHORT).show();
						        					}                			              
						        			
						                		
				            		                  dialog.cancel();
				            		                }
				            		            });
				            		    builder1.setNegativeButton(
				            		            "No",
				            		            new DialogInterface.OnClickListener() {
				            		                public void onClick(DialogInterface dialog, int id) {
				            		                //handle the negative event
				            		          Toast.makeText(Content_Magazine.this,
							        				"Download cancelled!", Toast.LENGTH_SHORT)
							        				.show();
				            		                  dialog.cancel();
				            		                }
				            		            });

				            		    AlertDialog alert11 = builder1.create();
				            		    alert11.show();
				        		}			     	     
	        		} 			        	 
					 } else {
						 
						 
							Log.e("MagID2", MyArr.get(position).get("ImageID"));
		                			
						 magazineid = MyArr.get(position).get("ImageID");
                			
						 // Internal storage path: same field setup as the external branch, but it
						 // targets getFilesDir, and no notification is posted until saveMagazine's
						 // onPreExecute.
						 dldirectory = String.valueOf(getFilesDir());
                					Log.e("dldirectoryd", dldirectory);
                					
		                Toast.makeText(Content_Magazine.this, "Download in internal memory", Toast.LENGTH_SHORT).show(); 
		                							  
						mNotifyManagerprog = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);	

						mBuilderprog = new android.support.v7.app.NotificationCompat.Builder(
								Content_Magazine.this);
						
						mBuilderprog.setContentTitle("Downloading "+MyArr.get(position).get("ImageDesc"))
						    .setContentText("Download in progress")
						    .setSmallIcon(R.drawable.ic_launcher);

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							new saveMagazine().executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							new saveMagazine().execute();
						}                			
				
		                

				}
				        	
				        count = 0;
		
							break;	
				        case DialogInterface.BUTTON_NEGATIVE:
				        	Toast.makeText(Content_Magazine.this,
	        				"Download cancelled!", Toast.LENGTH_SHORT)
	        				.show();
				            break;
				        }
				    }
				};
				
							// The database decides between download and read at click time, not
							// from the label set when the row was bound.
							try {
								String result = dbcontroller.checkmag(MyArr.get(position)
										.get("ImageID"));
								final int position = (Integer)v.getTag();
								if (result.equals("not exist")) {
									
									// magazineid is set before getMagazineSize runs, because that
									// task posts it. The dialog opens at the same time, so
									// answering quickly can compare against a stale magSize.
									magazineid = MyArr.get(position).get("ImageID");

									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
										new getMagazineSize().executeOnExecutor(
												AsyncTask.THREAD_POOL_EXECUTOR);
									} else {
										new getMagazineSize().execute();
									}

									
									 AlertDialog.Builder builder = new AlertDialog.Builder(Content_Magazine.this);
										builder.setMessage("Do you want to download "+MyArr.get(position).get("ImageDesc")+"?").setPositiveButton("Yes", dialogClickListener)
										    .setNegativeButton("No", dialogClickListener).show();
									
									
									 
								} else {
									try {
										// A stored magazine opens in Magazine_Content with its id
										// and no transition, and this screen is finished.
										Intent intentMagazine = new Intent(getApplicationContext(),Magazine_Content.class);
										  intentMagazine.putExtra("magazine_id", MyArr.get(position).get("ImageID"));

										  intentMagazine.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

										  startActivityForResult(intentMagazine, 0);
										  overridePendingTransition(0, 0);
										  finish();
									} catch (Exception e) {
										 // Any failure while opening shows this message instead of
										 // an error.
										 Toast.makeText(Content_Magazine.this,
				 	    	    					"Magazine download on progress. Please wait.",
				 	    	    					Toast.LENGTH_SHORT).show();
									}							
								}
							} catch (Exception e) {
								 Toast.makeText(Content_Magazine.this,
		    	    					"Magazine download on progress. Please wait.",
		    	    					Toast.LENGTH_SHORT).show();
							}   

			       }
			});

			return convertView;
		}

	}

	// ------------------------------------------------------------------
	private class getData extends AsyncTask<Void, Void, Void> {

		@SuppressLint("NewApi")
		@Override
		protected void onPreExecute() {
		}

		/**
		 * Posts to the catalogue endpoint with no parameters, turns each magazine into a map with
		 * the keys ImageAdapter reads, and binds the adapter on the UI thread.
		 */
		@SuppressWarnings({ "unchecked", "serial" })
		@Override
		protected Void doInBackground(Void... params) {

			  final ListView lstView1 = (ListView) findViewById(R.id.listV_main);
			
			try {
				httpclient = new DefaultHttpClient();

				httppost = new HttpPost(url);

				// Execute HTTP Post Request

				try {
					response = httpclient.execute(httppost);

					Log.e("Message: ", Integer.toString(response
							.getStatusLine().getStatusCode()));

					if (response.getStatusLine().getStatusCode() == 200) {
						entity = response.getEntity();
						if (entity != null) {
							StringBuilder str = new StringBuilder();
							InputStream content = entity.getContent();
							BufferedReader reader = new BufferedReader(
									new InputStreamReader(content));
							String line;
							while ((line = reader.readLine()) != null) {
								str.append(line);
							}

						
							JSONArray MyObjArr = new JSONArray(str.toString());

							final ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
							HashMap<String, String> map;
							
							for (int i = 0; i < MyObjArr.length(); i++) {
								JSONObject c = MyObjArr.getJSONObject(i);
								
								map = new HashMap<String, String>();
								// These keys, ImageID, ImageDesc, ImagePath and issuedate, are the
								// only ones ImageAdapter reads, so renaming one here means
								// renaming it there too.
								map.put("ImageID", c.getString(TAG_ID));
								map.put("ImageDesc", c.getString(TAG_DESC));
								map.put("ImagePath",  c.getString(TAG_COVER));
								map.put("issuedate", c.getString(TAG_ISSUEDATE));
								MyArrList.add(map);
							}
							
							
							 
							 
			            //1. pass your arraylist to the adapter
							runOnUiThread(new Runnable() {
									public void run() {
										emptymag.setVisibility(View.GONE);
										listviewmag.setVisibility(View.VISIBLE);
										progressmag.setVisibility(View.GONE);
										lstView1.setAdapter(new ImageAdapter(Content_Magazine.this,
									            MyArrList));

										AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Content_Magazine.this);
										
										LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
										
										
							  
									}
								});
							return null;
						}
					} else {
						// A non-200 status shows the empty row. A 200 response with no entity
						// changes nothing, so the loading row stays visible.
						runOnUiThread(new Runnable() {
							public void run() {
								emptymag.setVisibility(View.VISIBLE);
								listviewmag.setVisibility(View.GONE);
								progressmag.setVisibility(View.GONE);
								Toast.makeText(Content_Magazine.this,
										"No internet access.", Toast.LENGTH_SHORT)
										.show();
							}
						});
					}

				} catch (Exception e) {
					Log.e("Message:", e.toString());
					// Network or JSON errors end in the same empty state as a bad status code.
					runOnUiThread(new Runnable() {
						public void run() {
							emptymag.setVisibility(View.VISIBLE);
							listviewmag.setVisibility(View.GONE);
							progressmag.setVisibility(View.GONE);
							Toast.makeText(Content_Magazine.this,
									"No internet access.", Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}

	}

}
