/*
 * Shows the sessions of one session group of the current event as a horizontal timeline. It draws
 * an hour ruler across the top, one row per location with a cell for each session placed and sized
 * by its times, and a vertical line at the current time of day. onCreate loads the groups and
 * builds the group whose index came in the intent; next and prev move the index, clear the views
 * with reset and call showSessions again. showSessions stores the current time's pixel offset in
 * margin and the location headers in staticViews, and onScrollChanged uses both to keep the ruler,
 * the indicator and the headers aligned with the horizontal scroll. A scheduled executor moves the
 * indicator every minute; it is shut down on each rebuild and in onDestroy.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.views.ObservableScrollView;
import com.melvovio.app.views.ScrollViewListener;
import com.melvovio.tcanalytics.R;
import com.melvovio.tcanalytics.TCAnalytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TimeLine extends TCActivity implements ScrollViewListener {

    /**
     * Index into sessionGroups of the group on screen; next and prev clamp it to 0..size-1 before
     * rebuilding.
     */
    private int selectedGroup = 0;
    /**
     * Groups of the current event, ordered by order_value, highest first; the "+0" in the SQL
     * makes the ordering numeric rather than textual.
     */
    List<TCObject> sessionGroups;
    /**
     * Horizontal scale shared by the ruler, the session cells and the indicator: 10 px per minute,
     * so one hour is 600 px.
     */
    final int PIXELS_PER_MINUTE = 10;
    /**
     * True from a build until the first scroll event after it; on that event the header scrolls
     * are posted rather than applied at once. reset sets it back to true.
     */
    boolean firstScroll = true;
    /**
     * Location header TextViews of the current group; onScrollChanged scrolls their content by -x
     * so the header text stays at the left edge while the row moves.
     */
    List<View> staticViews;
    /**
     * Pixel offset of the current time from the ruler's first hour, before any scroll;
     * onScrollChanged places the indicator at margin - x.
     */
    int margin;
    ScheduledExecutorService exec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.festival_session);
        super.onCreate(savedInstanceState);
        selectedGroup = getIntent().getIntExtra("selectedgroup", 0);

        // If this list is empty or the intent index is out of range, showSessions throws; the
        // catch below prints the error and the screen stays unfilled.
        sessionGroups = DB.getListFromDb("sessiongroups", "eventid", App.curEventId, "order_value +0 DESC");

        try {
            showSessions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void search(View v) {
        Intent i = new Intent(this, SpeakerList.class);
        i.putExtra("title", getString(R.string.speakers));
        startActivity(i);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only for type ids other than "10" is the view logged and the title bar shown; the
        // speaker button appears only when the speakers table has rows.
        if (!App.typeid.equals("10")) {
            TCAnalytics.log(this, "/App/" + App.id + "/sessions", "2");
            UI.show(R.id.titlewrap);
            if (DB.getSize("speakers") > 0) {
                ((ImageView) findViewById(R.id.searchbtn)).setImageDrawable(UI.getColorOverlay(R.drawable.icon_speaker, LO.navigationColor));
                UI.show(R.id.searchbtn);
            }
        }
    }

    public void showSessions() {
        // The group id is used by every query in this method.
        final String groupid = sessionGroups.get(selectedGroup).get("id");
        List<TCObject> locations = DB.getQueryFromDb("SELECT DISTINCT location FROM sessions WHERE sessiongroupid = '" + groupid + "';");
        List<TCObject> sessions = DB.getQueryFromDb("SELECT * FROM sessions WHERE sessiongroupid = '" + groupid + "';");
        // Replaced before the early return, so onScrollChanged iterates an empty list for a group
        // without sessions.
        staticViews = new ArrayList<View>();

        // After this check sessions.get(0) below always has an element.
        if (sessions.size() == 0) {
            return;
        }

        LayoutInflater li = getLayoutInflater();
        final LinearLayout lineupview = (LinearLayout) findViewById(R.id.lineupview);
        LinearLayout timereference = (LinearLayout) findViewById(R.id.timereference);
        RelativeLayout prevnext = (RelativeLayout) findViewById(R.id.prevnext);
        final ObservableScrollView scrollview = (ObservableScrollView) findViewById(R.id.twoDScrollView);
        final ImageView prev = (ImageView) findViewById(R.id.prev);
        final ImageView next = (ImageView) findViewById(R.id.next);
        TextView group = (TextView) findViewById(R.id.group);
        final View timeindicator = findViewById(R.id.timeindicator);

        View main = findViewById(R.id.main);
        if (LO.lineupBg != null) {
            main.setBackgroundDrawable(LO.lineupBg);
        } else {
            main.setBackgroundColor(Color.WHITE);
        }

        RelativeLayout.LayoutParams paramsinit = (RelativeLayout.LayoutParams) timeindicator.getLayoutParams();
        // The indicator is parked at -10 until its real offset is computed further down.
        paramsinit.setMargins(-10, 0, 0, 0);
        timeindicator.setLayoutParams(paramsinit);

        scrollview.setScrollViewListener(this);
        // Posted so the scroll runs after the pending layout; a rebuilt group starts at the left
        // edge unless the scroll to the current time below moves it.
        scrollview.post(new Runnable() {

            @Override
            public void run() {
                scrollview.scrollTo(0, 0);

            }
        });

        group.setText(sessionGroups.get(selectedGroup).get("name"));
        group.setTextColor(LO.sessionHeaderTextColor);

        if (sessionGroups.size() == 1) {
            prevnext.setVisibility(View.GONE);
        } else {
            prevnext.setBackgroundColor(LO.titleBackgroundColor);
        }

        // prev is dimmed at the first group and next at the last; the handlers clamp the index in
        // any case.
        if (selectedGroup == 0) {
            prev.setAlpha(128);
        } else {
            prev.setAlpha(255);
        }

        if (selectedGroup == sessionGroups.size() - 1) {
            next.setAlpha(128);
        } else {
            next.setAlpha(255);
        }

        // Time Bar
        Collections.sort(sessions, sortByTimeStart); // Sort by start time
        // Start of the ruler in minutes of the day, rounded down to the full hour: 570 (09:30)
        // becomes 540 (09:00).
        int first = Converter.timeToInt(sessions.get(0).get("starttime"));
        first -= first % 60;
        String datefirst = sessions.get(0).get("date");
        // Re-sorted by enddate, so the last element is the session that ends latest.
        Collections.sort(sessions, sortByTimeEnd); // Sort by end time
        int last = Converter.timeToInt(sessions.get(sessions.size() - 1).get("endtime"));
        // Rounded up to the next full hour: 1330 (22:10) becomes 1380 (23:00); an end exactly on
        // the hour, 1320, also becomes 1380.
        last = last - last % 60 + 60;
        String datelast = sessions.get(sessions.size() - 1).get("date");

        // If the last session ends on a later date than the first one starts, or ends before the
        // ruler's start (past midnight), the ruler runs past midnight by adding a full day (1440
        // minutes).
        if (!datefirst.equals(datelast) || last <= first) {
            // Example: first 1200 (20:00) and a last end of 150 (02:30) give last 180, which is
            // below first, so last becomes 1620 and the ruler runs from 20:00 to 03:00.
            last += 1440;
        }

        // Show times on top of the page
        for (int i = first; i <= last; i += 60) {

            int time = i;
            // Hours after midnight wrap for the label: 1500 is shown as 60 (01:00).
            if (time >= 1440) {
                time = time - 1440;
            }

            // Time
            TextView tv = new TextView(TimeLine.this);
            // Each hour is a label 15 minutes wide (150 px) followed by three 150 px separators,
            // so one hour spans 600 px, matching the cell scale.
            tv.setLayoutParams(new ViewGroup.LayoutParams(15 * PIXELS_PER_MINUTE, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setText(Converter.intToTime(time));
            tv.setTextSize(16f);
            tv.setTypeface(Typeface.DEFAULT_BOLD);
            tv.setTextColor(Color.BLACK);
            timereference.addView(tv);

            // Line
            for (int j = 0; j < 3; j++) {
                // Inflated without a parent, so the XML root's layout params are not applied; the
                // width is set explicitly on the next line.
                View v = li.inflate(R.layout.time_sep, null);
                v.setLayoutParams(new ViewGroup.LayoutParams(15 * PIXELS_PER_MINUTE, ViewGroup.LayoutParams.MATCH_PARENT));
                timereference.addView(v);
            }

        }

        // One header (when the location has sessions) and one row of cells per distinct location.
        for (TCObject location : locations) {
            List<TCObject> sessionsfromlocation;
            if (location.has("location")) {
                // Single quotes in the location name are doubled so the SQL string literal stays
                // intact.
                sessionsfromlocation = DB.getQueryFromDb("SELECT * FROM sessions WHERE location = '" + location.get("location").replace("'", "''") + "' AND sessiongroupid = '" + groupid + "';");
            } else {
                // A distinct row without a location value collects every session whose location is
                // null or empty.
                sessionsfromlocation = DB.getQueryFromDb("SELECT * FROM sessions WHERE (location is null OR location = '') AND sessiongroupid = '" + groupid + "';");
            }

            Collections.sort(sessionsfromlocation, sortByTimeStart);

            // Stage text
            if (sessionsfromlocation.size() > 0) {
                TextView tv = new TextView(this);
                tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 16f));
                tv.setText(location.get("location", "Unknown Location"));
                tv.setTextSize(20f);
                tv.setPadding(10, 5, 5, 5);
                tv.setTypeface(Typeface.DEFAULT_BOLD);
                tv.setTextColor(LO.separatorTextColor);
                tv.setBackgroundColor(LO.seperatorBackgroundColor);
                lineupview.addView(tv);

                staticViews.add(tv);
            }

            // Each row is a stage_sep with top and bottom borders; session cells go into its
            // RelativeLayout container, positioned only by left margin.
            View seps = li.inflate(R.layout.stage_sep, null);
            seps.findViewById(R.id.top).setBackgroundColor(LO.timelineBorderColor);
            seps.findViewById(R.id.bot).setBackgroundColor(LO.timelineBorderColor);
            RelativeLayout rl = (RelativeLayout) seps.findViewById(R.id.container);
            // The ruler's first date; the row's sessions of a later date are shifted by one day.
            String date = datefirst;
            for (final TCObject session : sessionsfromlocation) {
                View v = li.inflate(R.layout.cell_festivalsession, null);
                v.findViewById(R.id.left).setBackgroundColor(LO.timelineBorderColor);
                v.findViewById(R.id.right).setBackgroundColor(LO.timelineBorderColor);

                TextView tv = (TextView) v.findViewById(R.id.name);
                tv.setText(session.get("name"));
                tv.setEllipsize(TextUtils.TruncateAt.END);
                tv.setTextColor(LO.timelineTextColor);

                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        if (App.typeid.equals("10")) {
                            intent = new Intent(TimeLine.this, FestivalSessionDetail.class);
                        } else {
                            intent = new Intent(TimeLine.this, SessionDetail.class);
                        }
                        Bundle b = new Bundle();
                        b.putString("id", session.get("id"));
                        b.putString("title", getString(R.string.detail));
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                });

                int starttime = Converter.timeToInt(session.get("starttime"));
                int endtime = Converter.timeToInt(session.get("endtime"));
                int width;
                // A session past midnight has an end below its start, so a day is added: 23:00 to
                // 01:00 gives (60 + 1440 - 1380) * 10 = 1200 px.
                if (endtime < starttime) {
                    width = (endtime + 1440 - starttime) * PIXELS_PER_MINUTE;
                } else {
                    width = (endtime - starttime) * PIXELS_PER_MINUTE;
                }

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, 13 * PIXELS_PER_MINUTE);
                v.findViewById(R.id.cellbg).setBackgroundColor(LO.timelineColor);
                // Offset from the ruler start: first 1200 and start 1290 (21:30) give 900 px. A
                // session on a later date gets 14400 px more, so a start of 60 gives (60 - 1200) *
                // 10 + 14400 = 3000 px, which is 01:00 on a ruler starting at 20:00.
                int marginLeft = (starttime - first) * PIXELS_PER_MINUTE;
                if (!date.equals(session.get("date"))) {
                    marginLeft += 1440 * PIXELS_PER_MINUTE;
                }
                lp.setMargins(marginLeft, 0, 0, 0);
                v.setLayoutParams(lp);
                rl.addView(v);
            }
            // The row goes in after its header, so headers and rows alternate in lineupview.
            lineupview.addView(seps);
        }

        // Time indicator
        timeindicator.setBackgroundColor(LO.currentLineupTime);
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) timeindicator.getLayoutParams();

        // Uses the device clock in its default time zone.
        Calendar c = Calendar.getInstance();
        int minutes = c.get(Calendar.MINUTE);
        int hours = c.get(Calendar.HOUR_OF_DAY);

        // Example: at 21:15 with first 1200 the indicator sits (1275 - 1200) * 10 = 750 px from
        // the ruler start.
        margin = ((hours * 60 + minutes) - first) * PIXELS_PER_MINUTE;
        params.setMargins(margin, 0, 0, 0);

        // Only when that offset is more than half the screen width does the view scroll, placing
        // the indicator in the middle of the screen; otherwise it stays at the left edge.
        if (margin - (getWindowManager().getDefaultDisplay().getWidth() / 2) > 0) {
            scrollview.post(new Runnable() {
                public void run() {
                    scrollview.scrollTo(margin - (getWindowManager().getDefaultDisplay().getWidth() / 2), 0);
                }
            });
        }

        timeindicator.setLayoutParams(params);

        // Moves the indicator one minute (PIXELS_PER_MINUTE) every 60 s; the previous group's timer
        // stops, so the line keeps its pace, and onDestroy stops the last one.
        if (exec != null)
            exec.shutdownNow();
        exec = Executors.newSingleThreadScheduledExecutor();
        // The first tick comes after 60 s and runs on the executor's own thread, which is why
        // updateTimeIndicator passes the view work to the UI thread.
        exec.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                updateTimeIndicator();
            }
        }, 60000, 60000, TimeUnit.MILLISECONDS);

    }

    @Override
    protected void onDestroy() {
        // Stops the minute ticks before the activity's views go away.
        if (exec != null)
            exec.shutdownNow();
        super.onDestroy();
    }

    /**
     * Moves the indicator one minute to the right on the UI thread; it starts from the current
     * leftMargin, which already has the scroll offset subtracted, and raises margin by the same
     * amount so the next scroll event computes the same place.
     */
    public void updateTimeIndicator() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                View timeind = findViewById(R.id.timeindicator);
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) timeind.getLayoutParams();

                int margin = param.leftMargin + PIXELS_PER_MINUTE;
                // the stored offset moves too, so a scroll keeps the minutes
                TimeLine.this.margin += PIXELS_PER_MINUTE;
                param.setMargins(margin, 0, 0, 0);
                timeind.setLayoutParams(param);
            }
        });
    }

    /**
     * At the last group the index is clamped back and nothing is rebuilt; otherwise the views are
     * cleared and the next group is drawn.
     */
    public void next(View v) {
        selectedGroup++;
        if (selectedGroup >= sessionGroups.size()) {
            selectedGroup = sessionGroups.size() - 1;
        } else {
            reset();
            showSessions();
        }
    }

    /**
     * Mirrors next: at the first group it only clamps the index, otherwise it clears and rebuilds.
     */
    public void prev(View v) {
        selectedGroup--;
        if (selectedGroup < 0) {
            selectedGroup = 0;
        } else {
            reset();
            showSessions();
        }
    }

    /**
     * Clears the ruler and all rows and sets firstScroll again; staticViews and the timer are
     * replaced by the following showSessions.
     */
    public void reset() {
        firstScroll = true;
        ViewGroup timereference = (ViewGroup) findViewById(R.id.timereference);
        ViewGroup lineupview = (ViewGroup) findViewById(R.id.lineupview);
        timereference.removeAllViews();
        lineupview.removeAllViews();
    }

    /**
     * Orders by the "startdate" text parsed as "yyyy-MM-dd HH:mm:ss"; if either value fails to
     * parse, the stack trace is printed and the pair compares equal.
     */
    private Comparator<TCObject> sortByTimeStart = new Comparator<TCObject>() {

        @Override
        public int compare(TCObject object1, TCObject object2) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");
            try {
                Date date1 = sdf.parse(object1.get("startdate"));
                Date date2 = sdf.parse(object2.get("startdate"));

                if (date1.after(date2))
                    return 1;
                if (date1.before(date2))
                    return -1;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return 0;
        }

    };

    /**
     * Same as sortByTimeStart but on "enddate", used to find the session that ends last.
     */
    private Comparator<TCObject> sortByTimeEnd = new Comparator<TCObject>() {

        @Override
        public int compare(TCObject object1, TCObject object2) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");
            try {
                Date date1 = sdf.parse(object1.get("enddate"));
                Date date2 = sdf.parse(object2.get("enddate"));

                if (date1.after(date2))
                    return 1;
                if (date1.before(date2))
                    return -1;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return 0;
        }

    };

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        View timeref = findViewById(R.id.timereference);
        View timeind = findViewById(R.id.timeindicator);

        timeref.scrollTo(x, 0);

        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) timeind.getLayoutParams();
        param.setMargins(margin - x, 0, 0, 0);
        timeind.setLayoutParams(param);

        timeind.scrollTo(x, 0);

        // On the first event after a build the header scrolls are posted so they run after the new
        // views' layout; later events apply them directly.
        if (firstScroll) {
            for (final View view : staticViews) {

                view.post(new Runnable() {

                    @Override
                    public void run() {
                        view.scrollTo(-x, 0);
                    }
                });
            }
            firstScroll = false;
        } else {
            for (View view : staticViews) {
                view.scrollTo(-x, 0);
            }
        }
    }
}
