/*
 * The intent's "id" extra carries two parts separated by ";": the tweet id, then the user name.
 * ParseTwitterTask requests search results for posts from that user off the main thread and turns
 * the first result whose id matches into a TCListObject2. onPostExecute stores it in post and adds
 * one row for it to the main layout; when no result matches or the request fails, post stays null
 * and nothing is added.
 */
package com.melvovio.app.modules;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.ViewGroup;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.TCListObject2;
import com.melvovio.app.utils.UI;
import com.melvovio.tcanalytics.R;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one tweet by id from the search results for a user and shows it.
 */
public class TwitterPost extends TCActivity {

    String twittername;
    String id;
    TCListObject2 post;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.twitterpost);
        super.onCreate(savedInstanceState);
        UI.setTitle("Twitter");

        Bundle b = getIntent().getExtras();
        // Only the first two ";"-separated parts of the extra are read: "123;someuser" gives id
        // "123" and twittername "someuser".
        id = b.getString("id").split(";")[0];
        twittername = b.getString("id").split(";")[1];

        try {
            // Loads in the background; the tweet shows when it arrives. Any failure leaves post as
            // null.
            new ParseTwitterTask().execute((Void) null);
        } catch (Exception e) {
            e.printStackTrace();
            post = null;
        }

    }

    private class ParseTwitterTask extends AsyncTask<Void, Void, TCListObject2> {

        @Override
        protected TCListObject2 doInBackground(Void... item) {


            try {
                // The user name is appended to the query after "from:@".
                String json = Internet.request("http://search.twitter.com/search.json?q=from:@" + twittername, null);
                JSONObject jo = new JSONObject(json);
                if (jo.has("results")) {
                    JSONArray ar = jo.getJSONArray("results");

                    for (int i = 0; i < ar.length(); i++) {
                        TCListObject2 t = new TCListObject2();
                        JSONObject jobj = (JSONObject) ar.get(i);

                        // Each result's "id" is compared as a string; the first match ends the
                        // loop.
                        if (id.equals(jobj.getString("id"))) {
                            t.img = jobj.getString("profile_image_url");

                            String text = jobj.getString("text");

                            // HTML entities are resolved to plain text for both the tweet text and
                            // the sender name.
                            text = Html.fromHtml(text).toString();

                            t.params.put(R.id.text, text);

                            String name = jobj.getString("from_user");
                            name = Html.fromHtml(name).toString();
                            t.params.put(R.id.sub1, name);

                            String time = jobj.getString("created_at");
                            // The row shows a relative time label; the raw string is also parsed
                            // into t.time, and if that parse fails t.time stays unset but the row
                            // is still returned.
                            t.params.put(R.id.sub2, Converter.timeToTimeAgo(time));

                            try {
                                t.time = new Date(time);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The row is drawn with the tweet cell layout and without an arrow.
                            t.celLayout = R.layout.cell_tweet;
                            t.arrow = false;

                            return t;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(TCListObject2 result) {
            // Runs on the UI thread, so the row can be added to the layout here; the adapter
            // builds the view for its single item.
            post = result;
            // the tweet's row under the title bar
            if (post != null)
                ((ViewGroup) findViewById(R.id.main)).addView(new TCListObject2.TCListObjectAdapter2(Arrays.asList(post)).getView(0, null, null));
        }
    }

}
