/*
 * Lists the magazines stored through DBController, rebuilding the list from the database on every
 * resume and after each long-press action. A tap starts Magazine_Content with the row's
 * magazine_id. A long press opens a three-item dialog whose index goes to manage, which moves or
 * deletes the magazine's folder and then updates its row.
 */
package com.brararo.handlmag;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The library tab: the downloaded magazines. A tap opens one; a long press moves it between
 * internal and external storage or removes it.
 */
public class Content_Library extends ListActivity {

	DBController dbcontroller;
	/**
	 * Rebuilt by showMagazines; list positions index into it, so it must match the adapter
	 * currently set.
	 */
	ArrayList<HashMap<String, String>> MyArrList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_list);
		((TextView) findViewById(android.R.id.empty)).setText("No downloaded magazines.");

		dbcontroller = new DBController(this);
		try{
			dbcontroller = dbcontroller.open();
		}catch(Exception e){
			Log.e("Error SQL", e.toString());
		}

		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Read before the dialog opens, so the action applies to the row that was pressed
				// even if the list is rebuilt meanwhile.
				final String magazine_id = MyArrList.get(position).get("magazine_id");
				AlertDialog.Builder adb = new AlertDialog.Builder(Content_Library.this);
				adb.setTitle(MyArrList.get(position).get("title"));
				adb.setItems(new String[]{"Move to External", "Move to Internal", "Remove"}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						manage(magazine_id, which);
					}
				});
				adb.show();
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here shows magazines stored while another tab was in front.
		showMagazines();
	}

	void showMagazines(){
		MyArrList = dbcontroller.getAllMagazine();
		for (HashMap<String, String> map : MyArrList) {
			String magazine_id = map.get("magazine_id");
			// Builds the cover's file path, which SimpleAdapter loads into the image view. For
			// example, download dir "/files", id "1" and cover "m1cover.png" give
			// "/files/1/m1cover.png".
			map.put("cover", dbcontroller.getdldir(magazine_id) + "/" + magazine_id + "/" + map.get("magazine_cover"));
			map.put("issuedate", "Issue Date : " + map.get("issuedate"));
		}
		setListAdapter(new SimpleAdapter(this, MyArrList, R.layout.library_row,
				new String[]{"cover", "title", "issuedate"},
				new int[]{R.id.ColImgPath, R.id.ColImgDesc, R.id.issuedate}));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intentMagazine = new Intent(this, Magazine_Content.class);
		intentMagazine.putExtra("magazine_id", MyArrList.get(position).get("magazine_id"));
		startActivity(intentMagazine);
	}

	/**
	 * which: 0 moves the magazine's folder to external storage, 1 to internal storage, 2 removes it.
	 */
	void manage(String magazine_id, int which){
		File folder = new File(dbcontroller.getdldir(magazine_id), magazine_id);
		try {
			if (which == 2) {
				// listFiles returns null for a missing folder; the loop then throws and the catch
				// reports "Failed."
				for (File file : folder.listFiles()) {
					file.delete();
				}
				dbcontroller.RemoveMagazine(magazine_id);
			} else {
				File dir = which == 0 ? getExternalFilesDir(null) : getFilesDir();
				// A folder already under the target directory is not moved; only the stored
				// location is rewritten.
				if (!folder.getParentFile().equals(dir)) {
					// Main's moveDirectory copies and empties the folder.
					Main.moveDirectory(this, folder, new File(dir, magazine_id));
				}
				if (which == 0) {
					dbcontroller.MoveToExternal(magazine_id);
				} else {
					dbcontroller.MoveToInternal(magazine_id);
				}
			}
			// Runs for all three actions: after a move or a removal the old folder is empty, so
			// this deletes it.
			folder.delete();
			Toast.makeText(this, "Done.", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Log.e("Library", e.toString());
			Toast.makeText(this, "Failed.", Toast.LENGTH_SHORT).show();
		}
		// Refreshes whether the action succeeded or failed.
		showMagazines();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbcontroller.close();
	}
}
