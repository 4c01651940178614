/*
 * Shows one magazine issue as a PDF, or sends the user to the library screen when the
 * "magazine_content" extra is empty. It opens the database controller when created and closes it
 * in onDestroy. The options menu offers logout, which swaps in a freshly opened controller, clears
 * the session through it, starts the login screen and finishes this activity.
 */
package com.brararo.handlmag;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.ListView;

import com.joanzapata.pdfview.PDFView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

public class MagazineContents extends ActionBarActivity {

	DBController dbcontroller;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdf_magazine);

		// open() returns the controller to keep. If it throws, the error is only logged and the
		// unopened instance stays in the field.
		dbcontroller = new DBController(this);
		try{
			dbcontroller = dbcontroller.open();
		}catch(Exception e){
			Log.e("Error SQL", e.toString());
		}
		
		
		// On releases after Gingerbread, the thread policy is replaced by one that permits every
		// operation, disk and network included, on the main thread.
		if (android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.GINGERBREAD)
		{
		   StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		   StrictMode.setThreadPolicy(policy);
		}
		String magazine_content = getIntent().getStringExtra("magazine_content");
		// An empty extra means there is no file to show, so the library activity is started
		// instead; this activity is not finished and stays on the back stack.
		if(magazine_content.equals("")){
			Intent intentLibrary = new Intent(getApplicationContext(), Content_Library.class);
			startActivity(intentLibrary);
		}else{
			// The extra is a file name relative to the app's internal files directory, e.g.
			// "a.pdf" resolves to getFilesDir() + "/a.pdf".
			File file = new File(getFilesDir() + "/" + magazine_content);
			PDFView pdfView = (PDFView)findViewById(R.id.pdfview);
			// The minimap is hidden and swiping between pages is on; load() starts rendering into
			// the layout's PDF view.
			pdfView.fromFile(file).defaultPage(1).showMinimap(false).enableSwipe(true).load();
		}
		
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the logout item is handled here; every item, logout included, still goes on to the
		// superclass.
		if(item.getItemId() == R.id.logout){
			logout();
		}
		return super.onOptionsItemSelected(item);
	}

	public void logout(){
		// The controller opened in onCreate is closed and a new one opened, so logout() runs on a
		// fresh connection; onDestroy later closes that new one.
		dbcontroller.close();
		dbcontroller = new DBController(this);
		try{
			dbcontroller = dbcontroller.open();
		}catch(Exception e){
			Log.e("Error SQL", e.toString());
		}
		
		dbcontroller.logout();
			

		Intent intentLogin = new Intent(this,LoginActivity.class);
		startActivity(intentLogin);
		// Finishing removes this screen, so Back from the login screen does not return to the
		// magazine.
		finish();
				
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbcontroller.close();
	}
	
	
	
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	private ProgressDialog mProgressDialog;






	private static final String TAG_MAGAZINE = "article";
	private static final String TAG_ID = "article_id";
	private static final String TAG_DESC = "title";
	private static final String TAG_COVER = "issue_cover";
	private static final String TAG_ISSUEDATE = "issue_date";

	HttpClient httpclient;
	HttpPost httppost;
	HttpResponse response;
	HttpEntity entity;

	ArrayList<NameValuePair> nameValuePairs;
	private Cursor list;
	private ListView listView1;
	private ListView lv;
	private String SDCardPath = "/mnt/sdcard/mypicture/";
	private static String url = "http://cms.example/HLMagAdmin/Android/getArticle";
	
	

	private static String selectedID = "";

	

	ArrayList<HashMap<String, String>> MyArrList;

	ImageButton library;
	ImageButton event;
	ImageButton vitalsign;
	ImageButton magazine;

}
