/*
 * Serves a FragmentPagerAdapter from a list of DayModel fragments created once in the constructor,
 * so each position maps to the same instance every time; getDayModels returns that live list to
 * callers that update the pages.
 */
package adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import fragments.DayModel;

/**
 * The four day pages that the day pager rotates through; each keeps one DayModel instance.
 */
public class DayPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<DayModel> dayModels = new ArrayList<>();

    public DayPagerAdapter(FragmentManager fm) {
        super(fm);
        // Fixes the page count at four, so positions 0 to 3 index the list directly.
        for (int i = 0; i < 4; i++) {
            dayModels.add(new DayModel());
        }
    }

    public ArrayList<DayModel> getDayModels() {
        return dayModels;
    }

    @Override
    public Fragment getItem(int position) {
        return dayModels.get(position);
    }

    @Override
    public int getCount() {
        return dayModels.size();
    }
}
