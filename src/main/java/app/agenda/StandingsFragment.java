/*
 * Shows a league table fetched from the standings endpoint each time the view is created, with no
 * local cache. onCreateView shows the spinner and calls fetchStandings, which enqueues a Retrofit
 * call answered by this fragment. onResponse turns the first table of the first league entry into
 * StandingRow objects for StandingsAdapter; with no table it asks once for the previous season,
 * then shows a not-available message. Failures, unsuccessful replies and parsing errors show the
 * error layout.
 */
package app.agenda;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evlerex.cal.R;
import com.evlerex.cal.helpers.LeagueIds;
import com.evlerex.cal.models.ApiFootballStandingsResponse;
import com.evlerex.cal.models.StandingRow;

import app.adapter.StandingsAdapter;

import java.util.ArrayList;
import java.util.List;

import api.StandingsApi;
import api.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StandingsFragment extends Fragment implements Callback {
    public String leagueKey;
    public ListView listView;
    public ProgressBar progressBar;
    public RelativeLayout errorLayout;
    public View tryAgainButton;
    public View messageView;

    /**
     * Set just before the previous-season request, so a second empty reply shows the message
     * instead of looping; nothing in this class clears it.
     */
    public boolean retriedPreviousSeason = false;

    public static StandingsFragment newInstance(String leagueKey) {
        Bundle args = new Bundle();
        args.putString("league", leagueKey);
        StandingsFragment fragment = new StandingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        if (!isAdded() || getContext() == null) return;
        progressBar.setVisibility(View.GONE);
        Log.e("FootballStandingsFrag", "onFailure: request failed", t);
        errorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (!isAdded() || getContext() == null) return;
        progressBar.setVisibility(View.GONE);
        // A failed status or empty body shows the error layout, not the message, and does not
        // trigger the previous-season retry.
        if (!response.isSuccessful() || response.body() == null) {
            Log.e("FootballStandingsFrag", "unsuccessful response code=" + response.code());
            errorLayout.setVisibility(View.VISIBLE);
            return;
        }
        ApiFootballStandingsResponse body = (ApiFootballStandingsResponse) response.body();
        List<StandingRow> rows = new ArrayList<>();
        try {
            // Each level is checked before get(0), so a reply with no league, no standings or an
            // empty list counts as empty: the first time it asks the previous season, after that
            // it shows the message.
            if (body.response == null || body.response.isEmpty() || body.response.get(0).league == null || body.response.get(0).league.standings == null || body.response.get(0).league.standings.isEmpty()) {
                if (!retriedPreviousSeason) {
                    retriedPreviousSeason = true;
                    Log.d("FootballStandingsFrag", "empty standings; retrying with previous season");
                    fetchPreviousSeasonStandings();
                    return;
                }
                showMessage("Standings not available.");
                return;
            }
            // Only the first table of the first league is read; standings is a list of tables, so
            // any further tables are not shown.
            List<ApiFootballStandingsResponse.TableItem> table = body.response.get(0).league.standings.get(0);
            for (ApiFootballStandingsResponse.TableItem r : table) {
                // A row without team data gets an empty name and null logo, and one without the
                // all-matches block gets 0 played.
                rows.add(new StandingRow(
                        r.rank,
                        r.team != null ? r.team.name : "",
                        r.team != null ? r.team.logo : null,
                        r.points,
                        r.all != null ? r.all.played : 0,
                        r.goalsDiff
                ));
            }
        } catch (Exception e) {
            // Any exception while reading, such as a null entry in the table, shows the error
            // layout and leaves the list as it was.
            Log.e("FootballStandingsFrag", "parse standings failed", e);
            errorLayout.setVisibility(View.VISIBLE);
            return;
        }

        // The adapter is set even for an empty row list, so an older table is cleared before the
        // message appears.
        if (getContext() != null) {
            StandingsAdapter adapter = new StandingsAdapter(getContext(), rows);
            listView.setAdapter(adapter);
        }
        if (rows.isEmpty()) {
            showMessage("Standings not available.");
        } else if (messageView != null) {
            messageView.setVisibility(View.GONE);
        }
    }

    /**
     * An unmapped key stops here with the spinner hidden, a toast and the error layout; otherwise
     * the season is currentSeasonYear().
     */
    public final void fetchStandings() {
        Integer leagueId = LeagueIds.getLeagueId(leagueKey);
        if (leagueId == null) {
            Log.e("FootballStandingsFrag", "fetchStandings: missing leagueId mapping for key=" + leagueKey);
            progressBar.setVisibility(View.GONE);
            if (getContext() != null) {
                Toast.makeText(getContext(), getString(R.string.league_not_supported), Toast.LENGTH_LONG).show();
            }
            errorLayout.setVisibility(View.VISIBLE);
            return;
        }
        int season = LeagueIds.currentSeasonYear();
        StandingsApi standingsApi = ApiClient.getInstance().create(StandingsApi.class);
        standingsApi.getStandings("standings", leagueId, season).enqueue(this);
    }

    /**
     * With currentSeasonYear() returning N this asks for season N - 1; a missing mapping returns
     * quietly, as fetchStandings already reported it.
     */
    public final void fetchPreviousSeasonStandings() {
        Integer leagueId = LeagueIds.getLeagueId(leagueKey);
        if (leagueId == null) return;
        int season = LeagueIds.currentSeasonYear() - 1;
        StandingsApi standingsApi = ApiClient.getInstance().create(StandingsApi.class);
        standingsApi.getStandings("standings", leagueId, season).enqueue(this);
    }

    /**
     * Sets the text only when the view is a TextView and shows it whenever it exists; the list is
     * not hidden.
     */
    public final void showMessage(String text) {
        if (messageView instanceof TextView) {
            ((TextView) messageView).setText(text);
        }
        if (messageView != null) messageView.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_league_standings, container, false);

        listView = rootView.findViewById(R.id.standings_list);
        progressBar = rootView.findViewById(R.id.progressBar);
        errorLayout = rootView.findViewById(R.id.errorLayout);
        tryAgainButton = rootView.findViewById(R.id.tryAgain);
        messageView = rootView.findViewById(R.id.message_tv);

        if (getArguments() != null) {
            leagueKey = getArguments().getString("league");
        } else {
            leagueKey = null;
        }
        Log.d("FootballStandingsFrag", "onCreateView: league=" + leagueKey);

        // The spinner shows first, so an unmapped league's error replaces it.
        progressBar.setVisibility(View.VISIBLE);
        fetchStandings();

        tryAgainButton.setOnClickListener(v -> {
            errorLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            fetchStandings();
        });

        return rootView;
    }
}
