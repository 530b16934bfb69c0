package base;

import android.os.Bundle;
import android.widget.ListView;

import com.evlerex.cal.R;
import com.evlerex.cal.activities.BaseActivity;

/**
 * A screen that is one list: it shows the list and lets the subclass fill it in setupList.
 */
public abstract class BaseListActivity extends BaseActivity {
    public ListView listView;

    public abstract void setupList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_holidays);
        listView = findViewById(R.id.list);
        setupList();
    }
}
