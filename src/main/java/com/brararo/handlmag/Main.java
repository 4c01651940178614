/*
 * Builds the signed-in home screen as four icon-only tabs, each running its own activity inside
 * the tab host. It also schedules three broadcast receivers to fire every minute. A confirmation
 * dialog moves everything in internal storage to the app's external files directory on a
 * background task, and marks all magazines as external in the database when that succeeds. The
 * profile, logout and refresh handlers take a View, as click handlers do. refresh restarts the
 * activity of the current tab.
 */
package com.brararo.handlmag;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Main extends TabActivity {
	
	DBController dbcontroller;

	ImageView profile;
	ImageView Logout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		Resources ressources = getResources();
		TabHost tabHost = getTabHost();


		// Each tab's content is an Intent, so the tab host starts that activity in its own window.
		// The indicator has empty text and shows only a drawable.
		Intent intentlibrary = new Intent().setClass(this, Content_Library.class);

		TabHost.TabSpec tabSpecLibrary = tabHost.newTabSpec("Library").setIndicator("", ressources.getDrawable(R.drawable.library_tab)).setContent(intentlibrary);


		Intent intentMagazines = new Intent().setClass(this, Content_Magazine.class);

		TabHost.TabSpec tabSpecMagazines = tabHost.newTabSpec("Magazines").setIndicator("", ressources.getDrawable(R.drawable.magazine_tab)).setContent(intentMagazines);


		Intent intentVitalSigns = new Intent().setClass(this, Content_VitalSign.class);

		TabHost.TabSpec tabSpecVitalSigns = tabHost.newTabSpec("Vital Signs").setIndicator("", ressources.getDrawable(R.drawable.vitalsigns_tab)).setContent(intentVitalSigns);


		Intent intentEvents = new Intent().setClass(this, Content_Event.class);

		TabHost.TabSpec tabSpecEvents = tabHost.newTabSpec("Events").setIndicator("", ressources.getDrawable(R.drawable.events_tab)).setContent(intentEvents);


		tabHost.addTab(tabSpecLibrary);
		tabHost.addTab(tabSpecMagazines);
		tabHost.addTab(tabSpecVitalSigns);
		tabHost.addTab(tabSpecEvents);

		// The Library tab is selected first.
		tabHost.setCurrentTab(0);

		// Each of the four indicators is set to 110 pixels high. Indexes 0 to 3 match the four
		// addTab calls above.
		tabHost.getTabWidget().getChildAt(0).getLayoutParams().height = 110;
		tabHost.getTabWidget().getChildAt(1).getLayoutParams().height = 110;
		tabHost.getTabWidget().getChildAt(2).getLayoutParams().height = 110;
		tabHost.getTabWidget().getChildAt(3).getLayoutParams().height = 110;

		// The new-item counters are fetched repeatedly while a user is signed in.
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Each receiver gets its own PendingIntent (request code 0, told apart by component). Each
		// first fires now and then every minute on wall-clock RTC time, which does not wake the
		// device. Running onCreate again replaces these alarms rather than adding to them, because
		// the PendingIntents are equal.
		for (Class<?> receiver : new Class<?>[]{CheckNotif.class, CheckNotif1.class, CheckNotif2.class}) {
			alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
					PendingIntent.getBroadcast(this, 0, new Intent(this, receiver), 0));
		}
		
		
		Button btnMoveAll = (Button) findViewById(R.id.btnMoveAll);
		btnMoveAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				// Cancel just closes the dialog; only Yes starts the move.
				AlertDialog.Builder adb = new AlertDialog.Builder(Main.this);
				adb.setTitle("Move to External/SDCard?");
				adb.setMessage("Are you sure you want to move magazines?");
				adb.setNegativeButton("Cancel", null);
				adb.setPositiveButton("Yes", new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// A one-element array lets the anonymous task assign the dialog, because
						// captured locals must be final.
						final ProgressDialog[] pd = new ProgressDialog[1]; 
						// The button is disabled so a second tap cannot start another move while
						// this one runs.
						v.setEnabled(false);
						AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {										
							@Override
							protected void onPreExecute() {
								pd[0] = new ProgressDialog(Main.this);

								pd[0].setTitle("Moving Magazines...");
								pd[0].setMessage("Please wait.");
								pd[0].setCancelable(false);
								pd[0].setIndeterminate(true);
								pd[0].show();
							}

							@Override
							protected Void doInBackground(Void... arg0) {
								// Source is the app's internal files directory and target is the
								// app-specific external files directory from
								// getExternalFilesDir(null).
								File dirfrom = new File(String.valueOf(getFilesDir()));
								File dirto = new File(String.valueOf(getExternalFilesDir(null)));
								boolean MOVED = false;
								
								Log.e("Action", "Moving magazine");
								try {
									// MOVED becomes true only if moveDirectory returns without
									// throwing. An error on any entry fails the whole move.
									moveDirectory(Main.this, dirfrom, dirto);
									MOVED = true;
								} catch (Exception e1) {
									e1.printStackTrace();
								}

								// The database is told every magazine is external only after a
								// move without errors. Toasts go through runOnUiThread because
								// doInBackground runs off the UI thread.
								if(MOVED){
									dbcontroller = new DBController(Main.this);
									try{
										dbcontroller = dbcontroller.open();
									}catch(Exception e){
										Log.e("Action: Error SQL", e.toString());
									}

									Log.e("Action:", "Magazines moved to external.");

									dbcontroller.MoveToExternalAll();
									dbcontroller.close();
									runOnUiThread(new Runnable() { public void run() {
										Toast.makeText(Main.this, "Done moving magazines to External memory.", Toast.LENGTH_SHORT).show();
									}});
								}else{
									runOnUiThread(new Runnable() { public void run() {
										Toast.makeText(Main.this, "Move to External memory failed.", Toast.LENGTH_SHORT).show();
									}});
								}

								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								// The dialog is dismissed on the UI thread whether or not the move
								// succeeded.
								if (pd[0] != null) {
									pd[0].dismiss();
								}
							}
						};
						task.execute();

					}
				});

				adb.show();	
			}
		});

	}
	

	/**
	 * Opens the profile screen on top of the tabs.
	 */
	public void profile(View view){
		Intent intentProfile = new Intent(this,Profile.class);
		startActivity(intentProfile);
	}
	
	/**
	 * Clears the session through a newly opened controller, closing it at once, then starts the
	 * login screen; this activity is not finished here.
	 */
	public void logout(View view){
		dbcontroller = new DBController(this);
		try{
			dbcontroller = dbcontroller.open();
		}catch(Exception e){
			Log.e("Error SQL", e.toString());
		}
		
		dbcontroller.logout();
		dbcontroller.close();
			

		Intent intentLogin = new Intent(this,LoginActivity.class);
		startActivity(intentLogin);
				
	}
	
		

	/**
	 * Restarts the current tab's activity: it destroys the window under the current tag and starts
	 * a new instance of the same class under that tag.
	 */
	public void refresh(View view){



		TabHost tabHost = this.getTabHost();
		LocalActivityManager manager = this.getLocalActivityManager();



		String currentTag = tabHost.getCurrentTabTag();
		Class currentClass = manager.getCurrentActivity().getClass(); 
		manager.destroyActivity(currentTag, true);
		Intent new_Intent = new Intent(this, currentClass);
		manager.startActivity(currentTag, new_Intent);
		// The tab host shows a tab's new window only when that tab is selected, so a neighbour
		// is selected and then the current tab again.
		int currentTab = tabHost.getCurrentTab();
		// E.g. with tab 2 current, tab 0 is selected and then tab 2; with tab 0 current, tab 1 and
		// then tab 0.
		tabHost.setCurrentTab(currentTab == 0 ? 1 : 0);
		tabHost.setCurrentTab(currentTab);
		Log.e("class", currentClass.toString());
		Toast.makeText(this, "Refresh Succeeded", Toast.LENGTH_SHORT).show();



	}

	/**
	 * Recursively moves sourceLocation into targetLocation. Each child of a directory is copied,
	 * then deleted from the source, and the outer loop repeats until the directory lists as empty.
	 * A plain file is only copied; the caller deletes it. An entry that fails to move ends the move
	 * with its error. The activity shows the progress toasts.
	 */
	public static void moveDirectory(final Activity activity, File sourceLocation, File targetLocation) 
			throws IOException {

		if (sourceLocation.isDirectory()) {
			// mkdir creates only the last path element, so the target's parent must already exist.
			if (!targetLocation.exists()) {
				targetLocation.mkdir();
			}
			// The loop ends only when the source lists no entries. Each entry is removed only
			// after its own move returns, and a directory is deleted only once it has been
			// emptied.
			while (sourceLocation.listFiles().length > 0) {
				activity.runOnUiThread(new Runnable() { public void run() {
					Toast.makeText(activity, "Moving magazine. Please wait...", Toast.LENGTH_SHORT).show();
				}});
				// Names are taken from a snapshot at the start of each pass, while the loop bound
				// is read again from the directory on every step.
				String[] children = sourceLocation.list();
				for (int i = 0; i < sourceLocation.listFiles().length; i++) {
					try {
						moveDirectory(activity, new File(sourceLocation, children[i]),
								new File(targetLocation, children[i]));

						// Runs only after the child was copied, or for a directory emptied,
						// without throwing.
						new File(sourceLocation, children[i]).delete();
					} catch (Exception e) {
						e.printStackTrace();
						// Rethrowing ends the whole move; an outer call's catch rethrows again, so
						// the error reaches the first caller.
						throw e;
					}

				}
			}

			Log.e("Source", String.valueOf(sourceLocation));


		} else {

			// FileOutputStream truncates any existing target file. The finally block closes both
			// streams even when reading or writing fails.
			InputStream in = new FileInputStream(sourceLocation);
			OutputStream out = null;
			try {
				out = new FileOutputStream(targetLocation);


				// Copy the bits from input stream to output stream
				byte[] buf = new byte[1024];
				int len;
				// read returns -1 at end of stream, which ends the loop; each write copies only
				// the len bytes just read.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				out.flush();
			} finally {
				in.close();
				if (out != null) {
					out.close();
				}
			}

		}

	}


	
	/**
	 * Shared between MoveToExternal's callbacks: created in onPreExecute, then updated and
	 * dismissed from the other callbacks.
	 */
	private ProgressDialog pDialog = null;
	
	/**
	 * A progress-dialog variant of the move: it shows a horizontal bar and moves each top-level
	 * entry with moveDirectory. An error on one entry is logged and the rest continue.
	 */
	private class MoveToExternal extends AsyncTask<Void, Integer, Integer> {

		

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			
			pDialog.setProgress(values[0]);
			
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			pDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog starts at 0 of 100 and cannot be cancelled, so it stays up until
			// onPostExecute dismisses it.
			pDialog = new ProgressDialog(Main.this);
			pDialog.setMessage("Moving files. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setProgress(0);
			pDialog.setMax(100);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			File dirfrom = new File(String.valueOf(getFilesDir()));
			File dirto = new File(String.valueOf(getExternalFilesDir(null)));
			boolean MOVED = false;
		
			Log.e("Action:", "Moving magazines...");
			try {
				if (dirfrom.isDirectory()) {
					if (!dirto.exists()) {
						dirto.mkdir();
					}
					
					// The bar's maximum is reset to the number of top-level entries, e.g. 5
					// magazine files gives a range 0 to 5.
					pDialog.setMax(dirfrom.listFiles().length);
					
					while (dirfrom.listFiles().length > 0) {
						Toast.makeText(Main.this, "Moving magazine. Please wait...", Toast.LENGTH_SHORT).show();
						String[] children = dirfrom.list();
						for (int i = 0; i < dirfrom.listFiles().length; i++) {
							try {
								Log.e("Action:", "Moving magazines..." + dirfrom);
								Log.e("Action:", "Moving magazines..." + dirfrom + children[i]);
								moveDirectory(Main.this, new File(dirfrom, children[i]),
										new File(dirto, children[i]));

							} catch (Exception e) {
								// Errors on one entry are swallowed, so MOVED can still become
								// true after some entries failed.
								e.printStackTrace();
								
							}

						}
					}

				} else {

					// If the source is not a directory, it is copied as a single file to the
					// target path.
					InputStream in = new FileInputStream(dirfrom);
					OutputStream out = new FileOutputStream(dirto);


					// Copy the bits from input stream to output stream
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					in.close();
					out.flush();
					out.close();

				}			
				MOVED = true;
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			
			if(MOVED){
				Toast.makeText(Main.this, "Done moving to External memory.", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(Main.this, "Move to External memory failed.", Toast.LENGTH_SHORT).show();		

			}

		// The result is always null; onPostExecute ignores it and only dismisses the dialog.
		return null;
		}

	}	
	
}
