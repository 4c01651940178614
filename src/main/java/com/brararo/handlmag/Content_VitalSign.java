/*
 * Fetches the article list with a POST on a pool thread and turns each JSON object into a row map.
 * The rows are then bound on the main thread, with Picasso loading each cover from its URL. Any
 * failure, including a status other than 200, yields null, which shows the empty text and a toast.
 */
package com.brararo.handlmag;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The vital signs tab: the articles from the server, with cover, title and issue date.
 */
public class Content_VitalSign extends ListActivity {

	private static final String TAG_DESC = "title";
	private static final String TAG_COVER = "issue_cover";
	private static final String TAG_ISSUEDATE = "issue_date";

	private static String url = "http://cms.example/HLMagAdmin/Android/getArticle";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_list);
		// The thread pool lets this run alongside other AsyncTasks instead of queuing behind them
		// on the serial executor.
		new getData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class getData extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			try {
				HttpResponse response = new DefaultHttpClient().execute(new HttpPost(url));
				if (response.getStatusLine().getStatusCode() == 200) {
					JSONArray MyObjArr = new JSONArray(EntityUtils.toString(response.getEntity()));
					ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < MyObjArr.length(); i++) {
						JSONObject c = MyObjArr.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("ImageDesc", c.getString(TAG_DESC));
						// Spaces become %20 so the cover works as a URL; for example, "issue
						// 1.png" becomes "issue%201.png".
						map.put("ImagePath", c.getString(TAG_COVER).replaceAll(" ", "%20"));
						map.put("issuedate", "Issue Date : " + c.getString(TAG_ISSUEDATE));
						MyArrList.add(map);
					}
					return MyArrList;
				}
			} catch (Exception e) {
				Log.e("Message:", e.toString());
			}
			// Reached on a non-200 status or on any exception, such as a missing key in the JSON.
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> MyArrList) {
			// Null always means the fetch failed; an empty array still sets an adapter.
			if (MyArrList == null) {
				((TextView) findViewById(android.R.id.empty)).setText("No articles available.");
				Toast.makeText(Content_VitalSign.this, "No internet access.", Toast.LENGTH_SHORT).show();
				return;
			}
			setListAdapter(new SimpleAdapter(Content_VitalSign.this, MyArrList, R.layout.library_row,
					new String[]{"ImagePath", "ImageDesc", "issuedate"},
					new int[]{R.id.ColImgPath, R.id.ColImgDesc, R.id.issuedate}) {
				@Override
				public void setViewImage(ImageView v, String value) {
					Picasso.with(Content_VitalSign.this).load(value).into(v);
				}
			});
		}
	}
}
