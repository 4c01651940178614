/*
 * Pages through the stored pages of one magazine, one full-size image per page. The constructor
 * loads that magazine's rows from DBController once, into MyArr. instantiateItem then builds an
 * image view for each position: it reopens the database to find the download directory and decodes
 * the page file from it. Tapping a page opens ManuscriptWebView for that page's content_id.
 */
package com.brararo.handlmag;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomPagerAdapter extends PagerAdapter {
    Context mContext;
    LayoutInflater mLayoutInflater;
    ImageView imageView;
    DBController dbcontroller;
    /**
     * One map per page row, with the keys magazine_id, content_id and magazine_content. Its size
     * is the page count.
     */
    public ArrayList<HashMap<String, String>> MyArr = new ArrayList<HashMap<String, String>>();
    View itemView;
    Magazine_Content magazine_content;
    public CustomPagerAdapter(Context context, String magazine_id) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dbcontroller = new DBController(context);
        try {
            Log.e("SQL", "open Db");
            dbcontroller = dbcontroller.open();
        } catch (Exception e) {
            Log.e("Error SQL", e.toString());
        }
        MyArr = dbcontroller.getAllMagazineDetails(magazine_id);
        // The database is closed right after loading, so each page lookup opens its own
        // connection.
        dbcontroller.close();
        magazine_content=new Magazine_Content();
    }

    @Override
    public int getCount() {
        return MyArr.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int post) {
        final TouchImageView img = new TouchImageView (container.getContext() );

        dbcontroller = new DBController(mContext);
        try {
            dbcontroller = dbcontroller.open();
        } catch (Exception e) {
            Log.e("Error SQL", e.toString());
        }
        String dldir=dbcontroller.getdldir(MyArr.get(post).get("magazine_id"));
        dbcontroller.close();
        Log.e("dldirectorycontentmagd", dldir);
        Log.e("dldirectorycontentmagi", MyArr.get(post).get("magazine_id"));
        Bitmap bmp;
        try {
            // Example: dldir /x/files, magazine_id 7 and magazine_content p1.jpg give
            // /x/files/7/p1.jpg. A file that cannot be decoded yields null, which leaves the page
            // blank.
            bmp = BitmapFactory.decodeFile(dldir+"/"+MyArr.get(post).get("magazine_id") + "/" +MyArr.get(post).get("magazine_content"));
            img.setImageBitmap(bmp);

        } catch (OutOfMemoryError e) {
                // Running out of memory while decoding only shows a toast. The page is still
                // added, without an image.
                Toast.makeText(mContext, "Sorry! Out of memory.", Toast.LENGTH_SHORT).show();
        }



        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(v.getContext(), "Displaying Manuscript", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(v.getContext(), ManuscriptWebView.class);
                // post is final, so each listener reads the row of its own page when tapped.
                intent.putExtra("content_id", MyArr.get(post).get("content_id"));
                v.getContext().startActivity(intent);
            }

        });
        container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        return img;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
