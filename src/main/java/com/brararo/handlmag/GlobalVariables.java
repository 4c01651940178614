/*
 * Keeps session state on the Application object, so every activity that casts
 * getApplicationContext() shares one copy for the life of the process.
 */
package com.brararo.handlmag;

import android.app.Application;

/**
 * Holds the signed-in user's credentials, the title of the magazine last acted on, and the
 * new-item counters that CheckNotif, CheckNotif1 and CheckNotif2 fetch. "00" means none.
 */
public class GlobalVariables extends Application {

	private String username;
	/**
	 * Held in memory as plain text, exactly as typed at login.
	 */
	private String password;
	private String title;
	/**
	 * Counters start at "00", the value Content_Event treats as no new items.
	 */
	private String magnotif = "00";
	private String eventnotif = "00";
	private String articlenotif = "00";

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMagnotif(String magnotif) {
		this.magnotif = magnotif;
	}

	public String getEventnotif() {
		return eventnotif;
	}

	public void setEventnotif(String eventnotif) {
		this.eventnotif = eventnotif;
	}

	public String getArticlenotif() {
		return articlenotif;
	}

	public void setArticlenotif(String articlenotif) {
		this.articlenotif = articlenotif;
	}
}
