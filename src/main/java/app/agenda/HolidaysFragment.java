package app.agenda;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.evlerex.cal.R;
import com.evlerex.cal.helpers.AppUtils;
import com.evlerex.cal.models.NationalHoliday;

import app.adapter.HolidayAdapter;

import java.util.List;

public class HolidaysFragment extends Fragment {
    public ListView holidaysList;
    /**
     * Holidays load only on the first resume of each view. Later resumes keep the adapter
     * already set.
     */
    public boolean loaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.applyLocale(requireContext());
        View root = inflater.inflate(R.layout.fragment_holidays, container, false);
        holidaysList = root.findViewById(R.id.list);
        // A recreated view has a list without an adapter, so onResume loads the holidays again.
        loaded = false;
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!loaded) {
            loaded = true;
            loadHolidays();
        }
    }

    public final void loadHolidays() {
        // Holidays are loaded off the UI thread, then the adapter is set on it. The context is
        // taken here, as the fragment may be detached by the time the thread runs.
        Context context = requireContext();
        new Thread(() -> {
            List<NationalHoliday> holidays = NationalHoliday.getAll(context);
            // isAdded is checked again on the UI thread, because the fragment can detach between
            // posting and running.
            if (getActivity() != null && isAdded()) {
                getActivity().runOnUiThread(() -> {
                    if (holidaysList != null && isAdded()) {
                        HolidayAdapter adapter = new HolidayAdapter(requireContext(), holidays);
                        holidaysList.setAdapter(adapter);
                    }
                });
            }
        }).start();
    }
}
