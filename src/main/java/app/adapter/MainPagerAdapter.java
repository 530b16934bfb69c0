/*
 * Pages four DateGridFragment instances, which are created together on the first call to
 * getFragments and then reused. FragmentPagerAdapter asks getItem only when the fragment manager
 * holds no fragment for a position.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MainPagerAdapter extends FragmentPagerAdapter {

    public ArrayList fragments;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The first call fills the list with one new fragment per page, getCount() in total; later
     * calls return the same list.
     */
    public ArrayList getFragments() {
        if (fragments == null) {
            fragments = new ArrayList<DateGridFragment>();
            for (int i=0; i<getCount(); i++) {
                fragments.add(new DateGridFragment());
            }
        }
        return fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return (DateGridFragment) getFragments().get(position);
    }

    @Override
    public int getCount() {
        return 4;
    }
}
