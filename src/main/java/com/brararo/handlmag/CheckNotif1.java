/*
 * Fetches a notification counter from the server on each broadcast and stores it through
 * setEventnotif. onReceive keeps the context and starts updateNotif: on the thread pool executor
 * from Honeycomb on, otherwise with execute(). The task posts the stored username and password as
 * form fields and parses the body of a 200 reply as a JSON array. Request building, networking and
 * parsing share one try, so every failure ends in the same printStackTrace.
 */
package com.brararo.handlmag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class CheckNotif1 extends BroadcastReceiver {
    /**
     * Static run counter shared by all instances; each task run adds one.
     */
    static int noOfTimes = 0;
    HttpClient httpclient;
    ArrayList<NameValuePair> nameValuePairs;
    HttpPost httppost;
    HttpResponse response;
    HttpEntity entity;
    Context context;

    public void onReceive(Context context, Intent intent) {
        // The task reads this field later, on its own thread, to get the application context.
        this.context = context;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new updateNotif().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            new updateNotif().execute();
        }

    }


    private class updateNotif extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            noOfTimes++;
            try {

                httpclient = new DefaultHttpClient();
                httppost = new HttpPost("https://magazine-server.example/HLMag/Android/getNewEveNotif");
                nameValuePairs = new ArrayList<NameValuePair>(2);
                //get stored user credentials
                GlobalVariables globalVariable = (GlobalVariables) context.getApplicationContext();
                String reguser =globalVariable.getUsername();
                String regpass =globalVariable.getPassword();

                nameValuePairs.add(new BasicNameValuePair("username", reguser));
                nameValuePairs.add(new BasicNameValuePair("password", regpass));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                // A non-200 status is only logged, and the stored counter then stays as it was.
                response = httpclient.execute(httppost);
                Log.e("Message: ", Integer.toString(response.getStatusLine().getStatusCode()));
                if (response.getStatusLine().getStatusCode() == 200) {
                    entity = response.getEntity();
                    if (entity != null) {
                        StringBuilder str = new StringBuilder();

                        InputStream is = entity.getContent();
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(is));
                        String line = null;

                        // Lines are joined without separators. This is enough for JSON, where line
                        // breaks are only whitespace.
                        while ((line = reader.readLine()) != null) {
                            str.append(line);
                        }

                        JSONArray jArray = new JSONArray(str.toString());
                        // Each element's counter1 overwrites the previous one:
                        // [{"counter1":"1"},{"counter1":"3"}] stores "3". An empty array stores
                        // nothing.
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jObject = jArray.getJSONObject(i);
                            globalVariable.setEventnotif(jObject.getString("counter1"));

                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Always shuts down this run's client, including after an exception.
                httpclient.getConnectionManager().shutdown();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {


        }
    }
}
