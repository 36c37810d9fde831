/*
 * Shows one tweet that arrives as JSON in the intent extra "json": author icon, name and handle,
 * text, the first media photo, creation time, retweet count, and retweet and favourite state as
 * the buttons' selected state. reply, retweet and favorite each check that a Twitter object exists
 * and is authorised; if not, they create a new one whose completion callback runs the action,
 * otherwise they act at once. postid, read in onCreate, names the tweet for these calls, and
 * message and screenname are kept as fields because the reply and quote texts are built from them.
 * The favourites count is hidden in every case.
 */
package com.melvovio.app.modules;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.app.utils.twitter.Twitter;
import com.melvovio.app.utils.twitter.TwitterApp;
import com.melvovio.tcanalytics.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterDetail extends TCActivity {

    /**
     * Created by the first action that needs it and replaced whenever it reports not authorised.
     */
    Twitter twitter;
    String postid;
    TextView message;
    TextView screenname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.twitter_detail);
        super.onCreate(savedInstanceState);

        ImageView icon = (ImageView) findViewById(R.id.icon);
        ImageView media = (ImageView) findViewById(R.id.media);
        ImageView retweet = (ImageView) findViewById(R.id.retweet);
        ImageView favorite = (ImageView) findViewById(R.id.favorite);

        TextView name = (TextView) findViewById(R.id.name);
        screenname = (TextView) findViewById(R.id.screenname);
        message = (TextView) findViewById(R.id.message);
        TextView date = (TextView) findViewById(R.id.date);
        TextView numRetweets = (TextView) findViewById(R.id.numRetweets);

        FastImageLoader fil = new FastImageLoader();

        String json = getIntent().getStringExtra("json");

        try {
            JSONObject tweet = new JSONObject(json);
            // id_str is required: getString throws JSONException when it is missing, which skips
            // every later field and shows the error toast.
            postid = tweet.getString("id_str");

            if (tweet.has("user")) {
                JSONObject user = tweet.getJSONObject("user");
                if (user.has("profile_image_url")) {
                    String iconurl = user.getString("profile_image_url");
                    fil.DisplayImage(iconurl, icon);
                }

                if (user.has("name")) {
                    name.setText(user.getString("name"));
                }

                if (user.has("screen_name")) {
                    // The "@" handle shown here is also the text a reply post starts with.
                    screenname.setText("@" + user.getString("screen_name"));
                }

            }

            if (tweet.has("text")) {
                // Parsed as HTML so entities in the text, such as &amp;, appear as plain
                // characters.
                message.setText(Html.fromHtml(tweet.getString("text")));
            }

            if (tweet.has("entities")) {
                JSONObject entities = tweet.getJSONObject("entities");
                if (entities.has("media")) {
                    // "media" is an array; its first photo is shown
                    JSONObject firstMedia = entities.getJSONArray("media").getJSONObject(0);
                    if (firstMedia.has("media_url")) {
                        String url = firstMedia.getString("media_url");
                        fil.DisplayImage(url, media);
                    }
                }
            }

            if (tweet.has("created_at")) {
                String createdAt = tweet.getString("created_at");
                Date create_date = new Date(createdAt);
                // Shown as 12-hour time with an AM/PM marker, a " - " separator, then day, short
                // month name and two-digit year.
                date.setText(new SimpleDateFormat("hh:mma' - 'd' 'MMM' 'yy").format(create_date));
            }

            if (tweet.has("retweet_count")) {
                int retweets = tweet.getInt("retweet_count");
                // With no retweets the count, its label and the whole info row are hidden.
                if (retweets == 0) {
                    UI.hide(R.id.numRetweets);
                    UI.hide(R.id.retweets);
                    UI.hide(R.id.tweetinfo);
                } else {
                    numRetweets.setText(String.valueOf(retweets));
                }
            }

            // getString also returns a JSON boolean as text, so both true and "true" select the
            // button.
            if (tweet.has("retweeted") && tweet.getString("retweeted").equalsIgnoreCase("true")) {
                retweet.setSelected(true);
            }

            if (tweet.has("favorited") && tweet.getString("favorited").equalsIgnoreCase("true")) {
                favorite.setSelected(true);
            }

            UI.hide(R.id.numFavorites);
            UI.hide(R.id.favorites);

        } catch (JSONException e) {
            // Malformed JSON or a missing required field ends parsing here; views filled before
            // the failure keep their values.
            Toast.makeText(this, "An error has occured while retrieving the data.", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    public void reply(View v) {
        if (twitter == null || !twitter.isAuthorized()) {
            // The error callback is empty, so a failed authorisation leaves the screen unchanged.
            twitter = new Twitter(this, new TwitterApp.TwDialogListener() {
                @Override
                public void onError(String value) {
                }

                @Override
                public void onComplete(String value) {
                    twitter.makePost(screenname.getText().toString());
                }
            });
        } else {
            twitter.makePost(screenname.getText().toString());
        }
    }

    public void retweet(final View v) {
        if (twitter == null || !twitter.isAuthorized()) {
            twitter = new Twitter(this, new TwitterApp.TwDialogListener() {
                @Override
                public void onError(String value) {
                }

                @Override
                public void onComplete(String value) {
                    doRetweet(v);
                }
            });
        } else {
            doRetweet(v);
        }


    }

    /**
     * A selected button means the tweet is already retweeted: tapping it unselects it at once and
     * undoes the retweet. Otherwise a dialog offers a retweet, which selects the button after the
     * call, or a quote, which posts the text and leaves the button as it is.
     */
    public void doRetweet(final View v) {
        if (v.isSelected()) {
            v.setSelected(false);
            twitter.destroyRetweetStatus(postid);
        } else {
            new AlertDialog.Builder(this).setTitle("Retweet").setMessage("Retweet this to your followers?").setPositiveButton("Retweet", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    twitter.retweet(postid);
                    v.setSelected(true);
                }
            }).setNeutralButton("Quote", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The quote is the displayed text wrapped in double quotes, so Hello is posted
                    // as "Hello".
                    twitter.makePost("\"" + message.getText() + "\"");
                }
            }).setNegativeButton("Cancel", null).show();
        }
    }

    /**
     * Same authorisation path as retweet; the toggling itself is in doFavorite.
     */
    public void favorite(final View v) {
        if (twitter == null || !twitter.isAuthorized()) {
            twitter = new Twitter(this, new TwitterApp.TwDialogListener() {
                @Override
                public void onError(String value) {
                }

                @Override
                public void onComplete(String value) {
                    doFavorite(v);
                }
            });
        } else {
            doFavorite(v);
        }
    }

    public void doFavorite(final View v) {
        // The selected state is flipped after each call to twitter, so the view shows the
        // favourite state; a call that fails flips it back.
        final boolean favorited = v.isSelected();
        TwitterApp.TwDialogListener undo = new TwitterApp.TwDialogListener() {
            @Override
            public void onError(String value) {
                v.setSelected(favorited);
            }

            @Override
            public void onComplete(String value) {
            }
        };
        // Example: a selected button is unselected right after destroyFavorStatus; if that call
        // reports an error, undo selects it again.
        if (v.isSelected()) {
            twitter.destroyFavorStatus(postid, undo);
            v.setSelected(false);
        } else {
            twitter.favorStatus(postid, undo);
            v.setSelected(true);
        }
    }

}
