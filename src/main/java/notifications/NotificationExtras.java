package notifications;

import android.content.Context;
import android.content.Intent;

import com.evlerex.cal.activities.MainActivity;

import java.util.Map;

/**
 * The extras of a push message on the intent that opens MainActivity: type (update_app, open_url
 * or open_app), title, message and url. A message's data entries travel as string extras, the
 * same way the system hands them to the launcher intent.
 */
public abstract class NotificationExtras {
    public static final String TYPE = "type";
    public static final String TITLE = "title";
    public static final String MESSAGE = "message";
    public static final String URL = "url";

    /** data may be null, for a message with no data payload. */
    public static Intent createIntent(Context context, Map<String, String> data) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        return intent;
    }

    public static boolean hasNotificationData(Intent intent) {
        return intent.getStringExtra(TYPE) != null;
    }

    public static String getType(Intent intent) {
        return intent.getStringExtra(TYPE);
    }

    public static String getTitle(Intent intent) {
        return intent.getStringExtra(TITLE);
    }

    public static String getMessage(Intent intent) {
        return intent.getStringExtra(MESSAGE);
    }

    public static String getUrl(Intent intent) {
        return intent.getStringExtra(URL);
    }
}
