/*
 * Shows the manuscript stored for the "content_id" extra. The text is read through the database
 * controller, which is closed straight after, and wrapped in a minimal HTML body with 20px text in
 * a zoomable WebView. When the controller returns "No Manuscript", the empty-state row is shown
 * and the WebView hidden.
 */
package com.brararo.handlmag;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.TableRow;
import android.widget.TextView;

public class ManuscriptWebView extends Activity{
	
	TableRow manuscriptwebiew;
	TableRow emptymag;
	
	WebView webView;	
	
	DBController dbcontroller;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manuscript_web_view);
		
		emptymag = (TableRow) findViewById(R.id.emptymag);
		manuscriptwebiew = (TableRow) findViewById(R.id.manuscriptwebiew);
		webView = (WebView) findViewById(R.id.webView);		
		webView.getSettings();
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setBuiltInZoomControls(true);

		String content_id = getIntent().getStringExtra("content_id");
		
		dbcontroller = new DBController(this);
			try{
				Log.e("SQL", "open Db");
				dbcontroller = dbcontroller.open();
			}catch(Exception e){
				Log.e("Error SQL", e.toString());
			}
		
		String manuscript = dbcontroller.getmanuscript(content_id);
		dbcontroller.close();
		if(manuscript.equals("No Manuscript")){
			emptymag.setVisibility(TextView.VISIBLE);
			webView.setVisibility(TextView.GONE);
		}else{
			emptymag.setVisibility(TextView.GONE);
			webView.setVisibility(TextView.VISIBLE);
			webView = (WebView) findViewById(R.id.webView);
			String customHtml = "<html><body style='font-size: 20px'>"+ manuscript +"</body></html>";
			// The manuscript is inserted as raw HTML. A null base URL gives relative links and
			// images nothing to resolve against.
			webView.loadDataWithBaseURL(null, customHtml, "text/html", "UTF-8", null);

		}
	}
}
