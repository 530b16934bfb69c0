package fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evlerex.cal.R;

import org.joda.time.DateTime;
import org.joda.time.chrono.EthiopicChronology;

/**
 * One page of the day pager: the day it is given, in its own calendar. The date may be set before
 * or after the page's view exists.
 */
public class DayModel extends Fragment {
    private DateTime date;
    private TextView label;

    public void setDate(DateTime date) {
        this.date = date;
        show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        label = new TextView(inflater.getContext());
        label.setGravity(Gravity.CENTER);
        label.setTextSize(28);
        show();
        return label;
    }

    private void show() {
        if (label == null || date == null) return;
        int months = date.getChronology() instanceof EthiopicChronology ? R.array.etmonths : R.array.grmonths;
        label.setText(date.getDayOfMonth() + "\n" + label.getResources().getStringArray(months)[date.getMonthOfYear() - 1]
                + " " + date.getYear());
    }
}
