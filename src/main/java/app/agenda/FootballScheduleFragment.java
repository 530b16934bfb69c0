/*
 * Shows a league's football fixtures for a window around today, first from a locally stored JSON
 * copy and then from a network reply that may replace it. onCreateView reads the ORM row for the
 * league key, renders it, and calls fetchFixtures, which enqueues a Retrofit call answered by this
 * fragment. onResponse turns the API items into LeagueFixture objects sorted by kickoff and
 * retries once with the previous season if none came back. It then stores and shows the result
 * only when its JSON differs from the cached copy.
 */
package app.agenda;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.evlerex.cal.R;
import com.evlerex.cal.helpers.LeagueIds;
import com.evlerex.cal.helpers.AppUtils;
import com.evlerex.cal.models.ApiFootballFixturesResponse;
import com.evlerex.cal.models.LeagueFixture;
import com.evlerex.cal.models.LeagueFixturesCache;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import api.FixturesApi;
import api.ApiClient;

import app.adapter.AgendaAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FootballScheduleFragment extends Fragment implements Callback {
    public String leagueKey;
    public StickyListHeadersListView fixturesList;
    public ProgressBar progressBar;
    public RelativeLayout errorLayout;
    public View tryAgainButton;
    public View messageView;
    /**
     * Row loaded in onCreateView, or null when nothing was stored; it decides whether errors are
     * shown and whether a reply inserts a new row or updates this one.
     */
    public LeagueFixturesCache cachedFixtures;

    /**
     * Set before the previous-season request is sent, so an empty reply to it is displayed instead
     * of retried; nothing in this class clears it.
     */
    public boolean retriedPreviousSeason = false;

    public static FootballScheduleFragment newInstance(String leagueKey) {
        Bundle args = new Bundle();
        args.putString("league", leagueKey);
        FootballScheduleFragment fragment = new FootballScheduleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // A reply can arrive after the fragment left its activity; views and resources are then
        // left alone.
        if (!isAdded()) return;
        Log.e("FootballScheduleFrag", "onFailure: request failed", t);
        if (cachedFixtures == null) {
            showConnectionError();
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (!isAdded()) return;
        progressBar.setVisibility(View.GONE);
        if (!response.isSuccessful()) {
            Log.e("FootballScheduleFrag", "unsuccessful response: code=" + response.code());
            if (cachedFixtures == null) {
                showConnectionError();
            }
            return;
        }
        ApiFootballFixturesResponse body = (ApiFootballFixturesResponse) response.body();
        if (body == null || body.response == null) {
            Log.e("FootballScheduleFrag", "onResponse: body or response list is null");
            if (cachedFixtures == null) {
                showConnectionError();
            }
            return;
        }

        List<LeagueFixture> fixtures = new ArrayList<>();
        for (ApiFootballFixturesResponse.ApiFixture item : body.response) {
            // Items without fixture or teams data are skipped; a missing home or away team below
            // gives an empty name and null logo, and missing goals leave the scores unset.
            if (item == null || item.fixture == null || item.teams == null) continue;
            // ISO_DATE_TIME accepts a trailing offset or zone, but LocalDateTime keeps only the
            // date and time as written, so times stay in the timezone sent with the request.
            LocalDateTime date = LocalDateTime.parse(item.fixture.date, DateTimeFormatter.ISO_DATE_TIME);
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("HH:mm");
            String dateText = date.format(dateFormatter);
            String timeText = date.format(timeFormatter);
            LeagueFixture fixture = new LeagueFixture();
            fixture.setDate(dateText);
            fixture.setTime(timeText);
            fixture.setTeam1(item.teams.home != null ? item.teams.home.name : "");
            fixture.setTeam2(item.teams.away != null ? item.teams.away.name : "");
            fixture.setTeam1LogoUrl(item.teams.home != null ? item.teams.home.logo : null);
            fixture.setTeam2LogoUrl(item.teams.away != null ? item.teams.away.logo : null);
            if (item.fixture != null && item.fixture.status != null) {
                fixture.setStatusShort(item.fixture.status.shortCode);
            }
            if (item.goals != null) {
                fixture.setTeam1Score(item.goals.home);
                fixture.setTeam2Score(item.goals.away);
            }
            fixture.setType("");
            fixtures.add(fixture);
        }
        // Each kickoff is rebuilt from the stored text, e.g. date text D and time 09:05 become D +
        // "T09:05", parsed as an ISO local date-time; List.sort is stable, so equal kickoffs keep
        // API order.
        fixtures.sort((a, b) -> LocalDateTime.parse(a.getDate() + "T" + a.getTime())
                .compareTo(LocalDateTime.parse(b.getDate() + "T" + b.getTime())));
        LeagueFixture[] fixtureArray = fixtures.toArray(new LeagueFixture[0]);

        // If empty and this is the first attempt, retry previous season once
        if ((fixtureArray == null || fixtureArray.length == 0) && !retriedPreviousSeason) {
            retriedPreviousSeason = true;
            Log.d("FootballScheduleFrag", "empty fixtures; retrying with previous season");
            fetchPreviousSeasonFixtures();
            // Returning leaves cache and screen as they are until the previous-season reply
            // arrives; the progress bar is already hidden here.
            return;
        }
        String json;
        if (fixtureArray == null && cachedFixtures == null) {
            showConnectionError();
            return;
        } else {
            // An empty array serializes to "[]", so after the single retry an empty result is
            // still stored and shown as the no-fixtures message.
            json = new Gson().toJson(fixtureArray);
        }

        // A first load inserts a row for the league; later loads rewrite and redraw only when the
        // JSON text differs, so an unchanged refresh keeps the list shown from cache.
        if (cachedFixtures == null) {
            showFixtures(fixtureArray);
            new LeagueFixturesCache(leagueKey, json).save();
        } else if (!json.equals(cachedFixtures.getJson())) {
            cachedFixtures.setJson(new Gson().toJson(fixtureArray));
            cachedFixtures.save();
            showFixtures(fixtureArray);
        }
    }

    /**
     * Asks for the current season from 7 days before today to 60 days after, both as yyyy-MM-dd
     * from LocalDate.toString(), in the device timezone; the reply goes to onResponse or
     * onFailure.
     */
    public final void fetchFixtures() {
        Integer leagueId = LeagueIds.getLeagueId(leagueKey);
        // A key with no id mapping ends here with the spinner hidden, a toast and the error
        // layout, and no request.
        if (leagueId == null) {
            Log.e("FootballScheduleFrag", "fetchFixtures: missing leagueId mapping for key=" + leagueKey);
            progressBar.setVisibility(View.GONE);
            if (getContext() != null) {
                Toast.makeText(getContext(), getString(R.string.league_not_supported), Toast.LENGTH_LONG).show();
            }
            errorLayout.setVisibility(View.VISIBLE);
            return;
        }
        int season = LeagueIds.currentSeasonYear();
        String timezone = LeagueIds.deviceTimeZoneId();
        Log.d("FootballScheduleFrag", "fetchFixtures: leagueId=" + leagueId + ", season=" + season + ", tz=" + timezone);

        LocalDate today = LocalDate.now();
        String from = today.minusDays(7).toString();
        String to = today.plusDays(60).toString();
        Log.d("FootballScheduleFrag", "fixtures range from=" + from + " to=" + to);

        FixturesApi fixturesApi = ApiClient.getInstance().create(FixturesApi.class);
        fixturesApi.getFixtures("fixtures", leagueId, season, timezone, from, to)
                .enqueue(this);
    }

    /**
     * Same request one season earlier: with currentSeasonYear() returning N it asks for N - 1, and
     * the window starts 15 days back instead of 7.
     */
    public final void fetchPreviousSeasonFixtures() {
        Integer leagueId = LeagueIds.getLeagueId(leagueKey);
        if (leagueId == null) return;
        int season = LeagueIds.currentSeasonYear() - 1;
        String timezone = LeagueIds.deviceTimeZoneId();
        LocalDate today = LocalDate.now();
        String from = today.minusDays(15).toString();
        String to = today.plusDays(60).toString();
        FixturesApi fixturesApi = ApiClient.getInstance().create(FixturesApi.class);
        fixturesApi.getFixtures("fixtures", leagueId, season, timezone, from, to)
                .enqueue(this);
    }

    /**
     * Hides the spinner and shows the error layout; the no-internet toast appears only when
     * AppUtils reports no network, otherwise just the layout shows.
     */
    public final void showConnectionError() {
        if (!isAdded() || getContext() == null) return;
        progressBar.setVisibility(View.GONE);
        if (!AppUtils.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
        }
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A null or empty array shows the message view and keeps the list's current adapter; a
     * non-empty one hides the message and replaces the adapter.
     */
    public final void showFixtures(LeagueFixture[] fixtureArray) {
        if (!isAdded() || getContext() == null) return;
        if (fixtureArray == null || fixtureArray.length == 0) {
            if (messageView != null) {
                messageView.setVisibility(View.VISIBLE);
                if (messageView instanceof TextView) {
                    ((TextView) messageView).setText("No fixtures found in selected range.");
                }
            }
            return;
        }
        messageView.setVisibility(View.GONE);
        if (getContext() != null) {
            AgendaAdapter adapter = new AgendaAdapter(getContext(), fixtureArray);
            fixturesList.setAdapter(adapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_league_schedule, container, false);

        fixturesList = rootView.findViewById(R.id.list);
        progressBar = rootView.findViewById(R.id.progressBar);
        errorLayout = rootView.findViewById(R.id.errorLayout);
        tryAgainButton = rootView.findViewById(R.id.tryAgain);
        messageView = rootView.findViewById(R.id.message_tv);

        if (getArguments() != null){
            leagueKey = getArguments().getString("league");
        } else {
            leagueKey = null;
        }
        Log.d("FootballScheduleFrag", "onCreateView: league=" + leagueKey);

        // Reads stored rows whose league column equals the key; if several exist only the first is
        // used.
        List<LeagueFixturesCache> cached = Select.from(LeagueFixturesCache.class)
                .where(Condition.prop("league").eq(leagueKey))
                .list();
        Log.d("FootballScheduleFrag", "cache query size=" + (cached == null ? "null" : cached.size()));

        // The spinner is shown only when nothing is cached. Otherwise the first cached row for
        // this league is displayed while the request runs, which starts after this, so an
        // unmapped league's error replaces the spinner.
        if (cached == null || cached.size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            cachedFixtures = cached.get(0);
            // The stored JSON is the array onResponse wrote, so it deserializes back in the same
            // sorted order.
            LeagueFixture[] fixtureArray = new Gson().fromJson(cachedFixtures.getJson(), LeagueFixture[].class);
            Log.d("FootballScheduleFrag", "showing fixtures from cache; count=" + (fixtureArray == null ? 0 : fixtureArray.length));
            showFixtures(fixtureArray);
        }
        fetchFixtures();

        tryAgainButton.setOnClickListener(v -> {
            errorLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            fetchFixtures();
        });

        return rootView;
    }
}
