/*
 * Runs the news and football tabs against BackendServer, a local HTTP server shared by the tests,
 * and follows a user from each list to the screen one of its rows opens. Answers arrive on other
 * threads, so await alternates real sleeps with main-looper runs until a condition holds.
 * recreateView checks that a fragment whose view is rebuilt shows its data again. The failure test
 * stops the server and restarts it in a finally block.
 */
package app.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.evlerex.cal.R;
import com.evlerex.cal.activities.LeagueFixturesActivity;
import com.evlerex.cal.activities.MainActivity;
import com.evlerex.cal.activities.NewsDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class NewsAndFootballTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // shared gives one server for the tests, which must be running when each test starts.
        backend = BackendServer.shared();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("first_run_complete", true).putString("langpref", "en").commit();
    }

    /** Lets the stand-in answer and the app handle the answer on its main thread. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds, each a 25 ms sleep plus 25 ms of looper time, about five seconds,
        // before the final assert fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            // The real sleep gives other threads time to answer; idleMainLooper alone only
            // advances Robolectric's clock.
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    private static <T extends Fragment> T tab(MainActivity activity, int position, Class<T> type) {
        ((ViewPager2) activity.findViewById(R.id.view_pager)).setCurrentItem(position, false);
        // Runs the page change so the tab's fragment is created before it is looked up.
        ShadowLooper.idleMainLooper();
        return type.cast(activity.getSupportFragmentManager().getFragments().stream()
                .filter(type::isInstance).findFirst().get());
    }

    /** Destroys and recreates the fragment's view while the instance stays, as a back stack does. */
    static void recreateView(Fragment fragment) {
        // commitNow runs each transaction at once: detach destroys the view and attach builds a
        // new one, while the fragment instance and its fields remain.
        fragment.getParentFragmentManager().beginTransaction().detach(fragment).commitNow();
        fragment.getParentFragmentManager().beginTransaction().attach(fragment).commitNow();
    }

    private static List<String> texts(View row, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) {
            TextView text = row.findViewById(id);
            if (text != null) out.add(text.getText().toString());
        }
        return out;
    }

    private static List<String> listTexts(ListAdapter adapter, ListView parent, int... ids) {
        List<String> out = new ArrayList<>();
        // A null convertView makes getView build each row fresh, so rows off screen are read too.
        for (int i = 0; i < adapter.getCount(); i++) out.addAll(texts(adapter.getView(i, null, parent), ids));
        return out;
    }

    @Test
    public void newsLoadsFromTheStandInGroupedBySourceAndAnArticleOpens() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NewsFragment news = tab(activity, 4, NewsFragment.class);
        RecyclerView list = news.requireView().findViewById(R.id.news_recycler_view);
        // The list has no rows until the answer arrives, so the wait covers both the adapter and
        // its item count.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position gets a new holder of its own view type, so header rows and article
            // rows both give their text whatever is on screen.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(holder, i);
            rows.addAll(texts(holder.itemView, R.id.category_title, R.id.news_title));
        }
        // Each source's header comes before its two articles.
        assertEquals(List.of("The Reporter", "Timket preparations under way in Gondar", "National team names squad for qualifiers",
                "Addis Standard", "New light rail line opens in Addis Ababa", "Coffee exports reach a record"), rows);

        // Position 1 is the first article, right after The Reporter header at position 0.
        RecyclerView.ViewHolder article = list.findViewHolderForAdapterPosition(1);
        article.itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), opened.getComponent().getClassName());
        FragmentActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, opened).setup().get();
        // The detail screen loads the article's link in its WebView.
        assertEquals("https://news.example/reporter/timket",
                shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());

        recreateView(news);
        RecyclerView again = news.requireView().findViewById(R.id.news_recycler_view);
        // The rebuilt view must get back as many rows as before.
        await(() -> again.getAdapter().getItemCount() == rows.size());
    }

    @Test
    public void leagueOpensItsScreenWithFixturesAndStandings() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FootballFragment football = tab(activity, 5, FootballFragment.class);
        ListView leagues = football.requireView().findViewById(R.id.leagues_list);
        // Six leagues are expected, with Premier League first.
        await(() -> leagues.getAdapter().getCount() == 6);
        assertEquals("Premier League", listTexts(leagues.getAdapter(), leagues, R.id.title).get(0));
        recreateView(football);
        ListView again = football.requireView().findViewById(R.id.leagues_list);
        await(() -> again.getAdapter().getCount() == 6);

        // Position 0 is Premier League, so the started intent must carry epl as its league extra.
        again.performItemClick(null, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("epl", opened.getStringExtra("league"));
        LeagueFixturesActivity screen = Robolectric.buildActivity(LeagueFixturesActivity.class, opened).setup().get();
        assertEquals("Premier League", screen.getSupportActionBar().getTitle());

        StickyListHeadersListView fixtures = screen.findViewById(R.id.list);
        // The fixtures are loaded asynchronously; their adapter stays null until they arrive.
        await(() -> fixtures.getAdapter() != null);
        List<String> teams = new ArrayList<>();
        for (int i = 0; i < fixtures.getAdapter().getCount(); i++) {
            // getWrappedList returns the inner ListView wrapped by the sticky-header list; it
            // serves as the parent for each built row.
            teams.addAll(texts(fixtures.getAdapter().getView(i, null, fixtures.getWrappedList()), R.id.home_name, R.id.away_name));
        }
        // Brentford is listed, while Brighton, which falls outside the shown dates, and Saint
        // George, which is in another league, must be left out.
        assertTrue(teams.toString(), teams.contains("Brentford"));
        assertFalse("outside the date range", teams.contains("Brighton"));
        assertFalse("another league", teams.contains("Saint George"));

        ((ViewPager2) screen.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        // Moving the screen's pager to page 1 brings up the standings page.
        ShadowLooper.idleMainLooper();
        ListView standings = screen.findViewById(R.id.standings_list);
        await(() -> standings.getAdapter() != null);
        // Rank, team and points are read in order from each row: four rows, from Arsenal on 36
        // points down to Chelsea on 27.
        assertEquals(List.of("1", "Arsenal", "36", "2", "Manchester City", "33", "3", "Liverpool", "30", "4", "Chelsea", "27"),
                listTexts(standings.getAdapter(), standings, R.id.rank, R.id.team, R.id.points));
    }

    @Test
    public void failedRequestShowsTheErrorState() throws Exception {
        // With the server stopped, the news request fails and the error layout must become
        // visible.
        backend.stop();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            NewsFragment news = tab(activity, 4, NewsFragment.class);
            View error = news.requireView().findViewById(R.id.errorLayout);
            await(() -> error.getVisibility() == View.VISIBLE);
        } finally {
            // Restarted on its former port even when the wait fails, so later tests find it
            // listening again.
            backend.start(backend.port());
        }
    }
}
