/*
 * Shows a list of football leagues fetched through LeagueRepository, with a progress bar, an error
 * panel with a retry button, and swipe-to-refresh. onCreateView binds the views and builds the
 * adapter over the shared leagues list, and the first onResume starts the load. loadLeagues and
 * refreshLeagues refill that list in place and switch which panel is visible. Tapping a row opens
 * LeagueFixturesActivity for that league.
 */
package app.agenda;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evlerex.cal.R;
import com.evlerex.cal.activities.LeagueFixturesActivity;
import com.evlerex.cal.helpers.LeagueRepository;
import com.evlerex.cal.models.League;

import app.adapter.LeagueAdapter;

import java.util.ArrayList;
import java.util.List;

public class FootballFragment extends Fragment {

    public ListView listView;
    public LeagueAdapter adapter;
    public SwipeRefreshLayout refreshLayout;
    public ProgressBar progressBar;
    public View errorLayout;
    public Button retryButton;
    /**
     * The adapter is built over this same list instance, so the callbacks change it in place with
     * clear and addAll and then call notifyDataSetChanged instead of assigning a new list.
     */
    public List<League> leagues;
    /**
     * Stays false from view creation until the first onResume, which sets it before starting the
     * load.
     */
    public boolean loaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_football, container, false);

        // Bind views
        listView = view.findViewById(R.id.leagues_list);
        refreshLayout = view.findViewById(R.id.swipe_refresh);
        progressBar = view.findViewById(R.id.progress_bar);
        errorLayout = view.findViewById(R.id.error_layout);
        retryButton = view.findViewById(R.id.retry_button);

        leagues = new ArrayList<>();
        adapter = new LeagueAdapter(requireContext(), leagues);
        listView.setAdapter(adapter);
        // A recreated view starts with an empty list, so onResume loads the leagues again.
        loaded = false;

        // The retry button, refresh layout and other views may be missing from the layout, so each
        // use is null-checked.
        if (retryButton != null) {
            retryButton.setOnClickListener(v -> {
                // showLoading hides the error panel and the list before the new request, leaving
                // only the progress bar visible.
                showLoading();
                loadLeagues();
            });
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores a position past the current list, for example a click that arrives after
                // onError has emptied it.
                if (position < leagues.size()) {
                    League league = leagues.get(position);
                    Intent intent = new Intent(requireContext(), LeagueFixturesActivity.class);
                    // Only the league key is passed, under the extra name "league"; the receiving
                    // activity must read the same name.
                    intent.putExtra("league", league.getKey());
                    startActivity(intent);
                }
            }
        });

        if (refreshLayout != null) {
            refreshLayout.setColorSchemeResources(R.color.primary_red, R.color.green, R.color.orange);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshLeagues();
                }
            });
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on every return to the fragment; the flag limits the automatic load to the
        // first resume of each view.
        if (!loaded) {
            loaded = true;
            showLoading();
            loadLeagues();
        }
    }

    public final void loadLeagues() {
        LeagueRepository.fetchLeagues(requireContext(), new LeagueRepository.LeagueCallback() {
            @Override
            public void onSuccess(List leagueList) {
                // A null activity means the fragment was detached before the fetch returned;
                // requireContext would then throw, so the result is dropped.
                if (getActivity() == null) return;
                Log.d("FootballFragment", "Loaded " + leagueList.size() + " leagues");
                // Clearing first makes each result replace the rows rather than append, so a
                // reload does not duplicate leagues.
                leagues.clear();
                leagues.addAll(leagueList);
                adapter.notifyDataSetChanged();
                // stopLoading also ends any swipe indicator started while this first load was
                // running.
                stopLoading();
                showList();
            }

            @Override
            public void onError(String error) {
                if (getActivity() == null) return;
                Log.e("FootballFragment", "Error loading leagues: " + error);
                // Emptying the list keeps old rows from reappearing under the error state.
                leagues.clear();
                adapter.notifyDataSetChanged();
                stopLoading();
                showError(error);
            }
        });
    }

    public final void refreshLeagues() {
        // Unlike loadLeagues, a failure here keeps the current rows and reports only through a
        // toast, and the progress bar is not shown because the swipe indicator already shows
        // activity.
        LeagueRepository.forceRefresh(requireContext(), new LeagueRepository.LeagueCallback() {
            @Override
            public void onSuccess(List leagueList) {
                if (getActivity() == null) return;
                leagues.clear();
                leagues.addAll(leagueList);
                adapter.notifyDataSetChanged();
                // A refresh can follow a failed first load, which left the error panel up.
                showList();
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                Toast.makeText(requireContext(), getString(R.string.leagues_updated), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String error) {
                if (getActivity() == null) return;
                // The indicator is cleared on both outcomes; otherwise it would stay spinning
                // after the gesture.
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                Toast.makeText(requireContext(), getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Used before a load so only the progress bar shows; stopLoading hides it again.
     */
    private void showLoading() {
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        if (listView != null) listView.setVisibility(View.GONE);
        if (errorLayout != null) errorLayout.setVisibility(View.GONE);
    }

    private void stopLoading() {
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        if (refreshLayout != null) refreshLayout.setRefreshing(false);
    }

    /**
     * Does not touch the progress bar; loadLeagues calls stopLoading first.
     */
    public final void showList() {
        if (listView != null) listView.setVisibility(View.VISIBLE);
        if (errorLayout != null) errorLayout.setVisibility(View.GONE);
    }

    public final void showError(String message) {
        if (listView != null) listView.setVisibility(View.GONE);
        if (errorLayout != null) errorLayout.setVisibility(View.VISIBLE);
    }
}
