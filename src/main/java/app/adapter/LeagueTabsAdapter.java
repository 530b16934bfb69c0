/*
 * Supplies ViewPager2 with two pages for one league: position 0 builds the schedule fragment and
 * any other position builds the standings fragment, each from the same league id passed to
 * newInstance.
 */
package app.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.agenda.FootballScheduleFragment;
import app.agenda.StandingsFragment;

public class LeagueTabsAdapter extends FragmentStateAdapter {

    public final String leagueId;

    public LeagueTabsAdapter(@NonNull FragmentActivity fragmentActivity, String leagueId) {
        super(fragmentActivity);
        this.leagueId = leagueId;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        if (position == 0) {
            return FootballScheduleFragment.newInstance(leagueId);
        }
        return StandingsFragment.newInstance(leagueId);
    }

    @Override
    public int getItemCount() {
        // The count must stay in step with createFragment, which treats every position other than
        // 0 as standings.
        return 2; // Schedule and Standings
    }
}
