/*
 * Shows a venue's launchers as a paged grid, nine cells per page, with a row of page dots, plus a
 * sponsor image that rotates through the venue's ads. onCreate builds a chain of ad timers in
 * which each one starts the next and swaps the sponsor image, and onDestroy cancels them. onResume
 * reloads the venue and counts its launchers. With exactly one launcher it opens that launcher;
 * otherwise it works out the page count and sets up the ViewPager. For each page, the pager
 * adapter calls fillLauncher to rebuild the shared tabs list, then hands that list to a new grid
 * adapter whose cells start their stored intent when tapped.
 */
package com.melvovio.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.tcanalytics.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TCLauncherVenue extends TCActivity {

    /**
     * Holds the items for the page being built. fillLauncher replaces it with a new list, and
     * TCLauncherAdapter's constructor takes whichever list is current, so each page's grid keeps
     * its own items.
     */
    List<TCLauncherItem> tabs = new ArrayList<TCLauncherItem>();
    TCObject current;
    /**
     * A new image loader is made on each onResume, and getView uses it for icons given by URL.
     */
    FastImageLoader il;
    private ViewPagerAdapterAwesome awesomeAdapter;
    private ViewPager awesomePager;
    private List<CountDownTimer> timers;
    /**
     * Set in onResume; it sizes the pager and the row of page dots.
     */
    private int aantalpages = 0;
    private Activity activity;

    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.viewpager);
        super.onCreate(savedInstanceState);
        // Ads for the current venue, sorted by order_value; the +0 makes the sort numeric rather
        // than textual.
        final List<TCObject> ads = DB.getListFromDb("ad", "venueid", App.curVenueId,
                "order_value +0");
        if (ads.size() > 0) {
            UI.show(R.id.sponsor);
            timers = new ArrayList<CountDownTimer>();
            final ImageView view = (ImageView) findViewById(R.id.sponsor);
            for (int i = 0; i < ads.size(); i++) {
                // index keeps this ad's place for the anonymous timer, which needs it to find the
                // next timer in the list.
                final int index = i;
                // An ad's time field is in seconds and sets both the countdown length and the tick
                // interval, so each timer does its work only in onFinish. A missing time counts as
                // 1, which gives 1000 ms. Example: with times 5 and 10, ad 0 shows for 5 s, ad 1
                // for 10 s, and then ad 0 again.
                TCObject o = ads.get(i);

                // Each ad timer starts the next one when it finishes
                timers.add(new CountDownTimer(
                        Long.parseLong(o.get("time", "1")) * 1000, Long.parseLong(o
                                .get("time", "1")) * 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        // After the last ad the chain wraps to the first; the sponsor view shows
                        // the image of the ad whose timer runs.
                        try {
                            // Example with three ads: when index 2 finishes, 2+1 equals the size
                            // 3, so next is 0.
                            int next = ((index + 1) == timers.size()) ? 0 : index + 1;
                            timers.get(next).start();
                            new FastImageLoader().DisplayImage(ads.get(next).get("image"), view);
                        } catch (Exception e) {
                        }
                    }
                });
            }
            // Only the first timer is started here, and ad 0's image is shown at once; every later
            // ad is reached through the chain.
            timers.get(0).start();
            new FastImageLoader().DisplayImage(ads.get(0).get("image"), view);

        }
    }

    @Override
    protected void onDestroy() {
        // The ad timers start each other, so they are stopped with the screen.
        if (timers != null)
            for (CountDownTimer t : timers)
                t.cancel();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read on each resume from App.curVenueId.
        current = DB.getObject("venues", "id", App.curVenueId);

        il = new FastImageLoader();

        // With no background image, the main view gets the launcher colour; otherwise the
        // LO.launcher drawable is set on the screen view.
        if (LO.launcherBackground == null)
            findViewById(R.id.main).setBackgroundColor(
                    LO.launcherBackgroundColor);
        else
            findViewById(R.id.screen).setBackgroundDrawable(LO.launcher);

        UI.setTitle("img");

        // Is there only one item, if so then skip and go to this item
        double count = DB.getSize("launchers", "venueid", App.curVenueId);
        // With exactly one launcher there is nothing to choose, so its intent (if it has one) is
        // opened directly and this screen closes.
        if (count == 1) {
            TCObject launcher = DB.getObject("launchers", "venueid",
                    App.curVenueId);
            Intent intent = LauncherUtil.getIntent(launcher);
            // If the single launcher yields no intent, nothing opens, but the screen still
            // finishes.
            if (intent != null)
                startActivity(intent);
            finish();
        } else {
            // Nine items per page, a partly filled page counts as a page
            double pages = count / 9;
            // The fraction part is read from the double's text. Example: 10 launchers give 10/9 =
            // 1.111…, the text "1.1111111111111112" has a rest above 0, so there are 2 pages. 9
            // launchers give "1.0", rest 0, so 1 page. 0 launchers give "0.0", so 0 pages.
            String pagesText = (pages + "");
            String[] splitarray = pagesText.split("\\.");
            long rest = Long.parseLong(splitarray[1]);
            aantalpages = (int) pages;
            if (rest > 0) {
                aantalpages++;
            }
            // Kept for the pager adapter, which inflates each page's layout through it.
            activity = this;

            findViewById(R.id.header).setVisibility(View.GONE);

            // Set the pager with an adapter

            awesomeAdapter = new ViewPagerAdapterAwesome();
            awesomePager = (ViewPager) findViewById(R.id.viewerpager);
            awesomePager.setAdapter(awesomeAdapter);
            // Each page change redraws the dot row with the chosen page highlighted.
            awesomePager.setOnPageChangeListener(new MyPageChangeListener());
        }
    }

    /**
     * Reads the whole ordered launcher list and keeps indices page*9 through page*9+8; for page 1
     * that is 9 to 17. Launchers with no intent are skipped, so a page can show fewer than nine
     * cells, even though the page count in onResume includes them.
     */
    private void fillLauncher(int page) {

        tabs = new ArrayList<TCLauncherItem>();
        List<TCObject> list = DB.getListFromDb("launchers", "venueid",
                App.curVenueId, "order_value +0 ASC");

        for (int ii = page * 9; ii < list.size() && ii < ((page + 1) * 9); ii++) {
            TCObject tco = list.get(ii);
            Intent i = LauncherUtil.getIntent(tco);
            if (i == null)
                continue;

            // An empty url tells getView to show resid instead of loading an image.
            String url = "";
            int resid = R.drawable.icon;

            if (tco.get("displaytype") != null)
                i.putExtra("displaytype", tco.get("displaytype"));

            if (tco.get("tag") != null)
                i.putExtra("tag", tco.get("tag"));

            // The extra gets the upper-cased title, while the grid cell shows the title as stored.
            if (tco.get("title") != null)
                i.putExtra("title", tco.get("title").toUpperCase());

            // Keeps a url the module branch already built (forms add query parameters)
            if (tco.get("url") != null && !i.hasExtra("url"))
                i.putExtra("url", tco.get("url"));

            if (tco.get("groupid") != null)
                i.putExtra("parentid", tco.get("groupid"));

            i.putExtra("venueid", App.curVenueId);

            if (tco.get("icon") != null) {
                String iconName = tco.get("icon");

                // http(s) addresses and uploads are images to load, anything else is a drawable name
                if (iconName.contains("http://") || iconName.contains("https://"))
                    url = iconName;
                else if (iconName.contains("upload"))
                    url = App.act.getString(R.string.baseimgurl) + iconName;
                else {
                    try {
                        // getIdentifier returns 0 for a name it doesn't know, and the check below
                        // turns that 0 back into the default icon.
                        resid = getResources().getIdentifier(iconName,
                                "drawable", getPackageName());
                    } catch (Exception e) {
                    }
                }
                if (resid == 0)
                    resid = R.drawable.icon;
            }

            tabs.add(new TCLauncherItem(tco.get("title"), url, resid, i));
        }
    }

    public void share(View v) {
    }

    /**
     * Cells report themselves as not enabled, so the grid does not handle taps on them; a tap
     * reaches only the click listener that getView sets on each cell.
     */
    private class TCLauncherAdapter extends ArrayAdapter<TCLauncherItem> {
        public TCLauncherAdapter() {
            super(TCLauncherVenue.this, 0, tabs);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            final TCLauncherItem t = getItem(position);
            View rowView;

            // A new cell is inflated on every call; convertView is not reused.
            rowView = inflater.inflate(R.layout.cell_launcher, null);
            rowView.findViewById(R.id.icon).setMinimumWidth(150);
            rowView.findViewById(R.id.icon).setMinimumHeight(150);
            // An empty URL means fillLauncher chose a drawable resource for this cell.
            if (t.getIconurl().equals(""))
                ((ImageView) rowView.findViewById(R.id.icon))
                        .setImageResource(t.defaulticon);
            else
                il.DisplayImage(t.getIconurl(),
                        ((ImageView) rowView.findViewById(R.id.icon)));

            TextView tv = ((TextView) rowView.findViewById(R.id.text));
            tv.setText(t.getText());
            tv.setTextColor(LO.launcherTextColor);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the activity fails to start, the error is only printed and the grid stays
                    // open.
                    try {
                        Intent intent = t.getIntent();
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return rowView;
        }
    }

    /**
     * Holds one cell's label, icon URL (empty when a drawable is used), fallback drawable id and
     * prepared intent.
     */
    private class TCLauncherItem {
        private Intent intent;
        private String text;
        private String iconurl;
        private int defaulticon;

        public TCLauncherItem(String text, String iconurl, int defaulticon,
                Intent i) {
            this.text = text;
            this.iconurl = iconurl;
            this.intent = i;
            this.defaulticon = defaulticon;
        }

        public String getText() {
            return text;
        }

        public String getIconurl() {
            return iconurl;
        }

        public Intent getIntent() {
            return intent;
        }
    }

    private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Rebuilds the dot row with one dot per page and marks the dot at position as
            // selected.
            LinearLayout lin = (LinearLayout) findViewById(R.id.pager);
            lin.removeAllViews();
            for (int i = 0; i < aantalpages; i++) {
                ImageView dot = new ImageView(TCLauncherVenue.this);
                if (i == position)
                    dot.setImageResource(R.drawable.pager_sel_paars);
                else
                    dot.setImageResource(R.drawable.pager_def_paars);
                lin.addView(dot);
            }
        }
    }

    private class ViewPagerAdapterAwesome extends PagerAdapter {
        @Override
        public int getCount() {
            return aantalpages;
        }

        @Override
        public Object instantiateItem(View collection, int position) {

            ViewPager viewPager = ((ViewPager) collection);
            View view = activity.getLayoutInflater().inflate(
                    R.layout.tclauncher, null);

            // The dot row is part of the activity layout, not the page view, so it is looked up
            // through the activity.
            LinearLayout lin = (LinearLayout) findViewById(R.id.pager);
            // With a single page, the dots are hidden. Otherwise they are redrawn with the first
            // dot marked, and MyPageChangeListener moves the mark on each page change.
            if (aantalpages == 1)
                lin.setVisibility(View.GONE);
            else {
                lin.removeAllViews();
                for (int i = 0; i < aantalpages; i++) {
                    ImageView dot = new ImageView(TCLauncherVenue.this);
                    if (i == 0)
                        dot.setImageResource(R.drawable.pager_sel_paars);
                    else
                        dot.setImageResource(R.drawable.pager_def_paars);
                    lin.addView(dot);
                }
            }

            // fillLauncher has to run before the adapter is built, because the adapter takes the
            // tabs list that fillLauncher leaves behind.
            fillLauncher(position);
            GridView grid = (GridView) view.findViewById(R.id.grid);
            grid.setAdapter(new TCLauncherAdapter());
            viewPager.addView(view);

            return view;
        }

        @Override
        public void destroyItem(View collection, int position, Object object) {
            ViewPager viewPager = ((ViewPager) collection);
            View view = (View) object;
            viewPager.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so an identity check is enough.
            return view == object;
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }
}
