/*
 * Supplies the six pages of a ViewPager2 by position. Tabs 1, 3, 4 and 5 are built on first
 * request and cached in public fields, so later requests for the same position return the same
 * instance. Tabs 0 and 2 return whatever setTab0Fragment and setTab2Fragment stored, so those
 * setters must run before the pager asks for those positions.
 */
package app.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.agenda.AgendaFragment;
import app.agenda.CalendarFragment;
import app.agenda.DateConverterFragment;
import app.agenda.FootballFragment;
import app.agenda.HolidaysFragment;
import app.agenda.NewsFragment;

public class MainPagerAdapter2 extends FragmentStateAdapter {
    /**
     * Fixes the page count; createFragment handles positions 0 to 5 and throws for any other
     * position.
     */
    private static final int ITEM_COUNT = 6;

    public CalendarFragment tab0Fragment;
    public HolidaysFragment tab3Fragment;
    public DateConverterFragment tab1Fragment;
    public AgendaFragment tab2Fragment;
    public NewsFragment tab4Fragment;

    public FootballFragment tab5Fragment;



    public MainPagerAdapter2(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    /**
     * Stores the host's agenda fragment, which createFragment returns for position 2.
     */
    public void setTab2Fragment(AgendaFragment fragment) {
        tab2Fragment = fragment;
    }

    public void setTab0Fragment(CalendarFragment calendarFragment) {
        tab0Fragment = calendarFragment;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return tab0Fragment;
            case 1:
                if (tab1Fragment == null) {
                    tab1Fragment = new DateConverterFragment();
                }
                return tab1Fragment;
            case 2:
                return tab2Fragment;
            case 3:
                if (tab3Fragment == null) {
                    tab3Fragment = new HolidaysFragment();
                }
                return tab3Fragment;
            case 4:
                if (tab4Fragment == null) {
                    tab4Fragment = new NewsFragment();
                }
                return tab4Fragment;
            case 5:
                if (tab5Fragment == null) {
                    tab5Fragment = new FootballFragment();
                }
                return tab5Fragment;
            default:
                throw new IllegalArgumentException("Invalid position: " + position);
        }
    }

    @Override
    public int getItemCount() {
        return ITEM_COUNT;
    }
}
