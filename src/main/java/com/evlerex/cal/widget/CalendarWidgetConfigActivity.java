/*
 * Lets the user choose one of five background colours for a widget being added, and keeps the
 * choice per widget id in private shared preferences. Tapping a swatch updates selectedColor and
 * the highlight. The add button saves the colour, redraws the widget through
 * CalendarWidgetProvider and returns the id with RESULT_OK. The provider uses the static helpers
 * to read the colour on each redraw and to clear it when the widget is removed.
 */
package com.evlerex.cal.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evlerex.cal.R;

public class CalendarWidgetConfigActivity extends Activity {
    public int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Starts as orange, matching the default that getWidgetColor reads back, so adding without
     * tapping a swatch stores orange.
     */
    public String selectedColor = "orange";
    
    public static void saveWidgetColor(Context context, int widgetId, String color) {
        SharedPreferences prefs = context.getSharedPreferences("CalendarWidgetPrefs", Context.MODE_PRIVATE);
        // Keys are per widget, e.g. id 42 is stored under widget_color_42, so each instance keeps
        // its own colour.
        prefs.edit().putString("widget_color_" + widgetId, color).apply();
    }
    
    public static String getWidgetColor(Context context, int widgetId) {
        SharedPreferences prefs = context.getSharedPreferences("CalendarWidgetPrefs", Context.MODE_PRIVATE);
        // A widget with no saved entry, including one cleared by clearWidgetColor, reads as
        // orange.
        return prefs.getString("widget_color_" + widgetId, "orange");
    }
    
    public static void clearWidgetColor(Context context, int widgetId) {
        SharedPreferences prefs = context.getSharedPreferences("CalendarWidgetPrefs", Context.MODE_PRIVATE);
        prefs.edit().remove("widget_color_" + widgetId).apply();
    }
    
    /**
     * Only the swatch whose name equals the colour is highlighted, and an unknown name highlights
     * none.
     */
    public final void selectColor(String color) {
        selectedColor = color;
        updateColorOption(R.id.color_orange, color.equals("orange"));
        updateColorOption(R.id.color_purple, color.equals("purple"));
        updateColorOption(R.id.color_blue, color.equals("blue"));
        updateColorOption(R.id.color_green, color.equals("green"));
        updateColorOption(R.id.color_red, color.equals("red"));
    }
    
    public final void updateColorOption(int viewId, boolean isSelected) {
        View view = findViewById(viewId);
        // The selected swatch is opaque and 10% larger, and the others are half opaque at normal
        // size.
        view.setAlpha(isSelected ? 1.0f : 0.5f);
        view.setScaleX(isSelected ? 1.1f : 1.0f);
        view.setScaleY(isSelected ? 1.1f : 1.0f);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that backing out, or the early finish below, reports cancellation to the
        // host.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.widget_config);
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        
        // A launch without a widget id leaves nothing to configure.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        
        findViewById(R.id.color_orange).setOnClickListener(v -> selectColor("orange"));
        findViewById(R.id.color_purple).setOnClickListener(v -> selectColor("purple"));
        findViewById(R.id.color_blue).setOnClickListener(v -> selectColor("blue"));
        findViewById(R.id.color_green).setOnClickListener(v -> selectColor("green"));
        findViewById(R.id.color_red).setOnClickListener(v -> selectColor("red"));
        
        Button addButton = findViewById(R.id.add_widget_button);
        addButton.setOnClickListener(v -> {
             // The colour is saved before the refresh because updateWidget reads it back from
             // preferences.
             saveWidgetColor(CalendarWidgetConfigActivity.this, widgetId, selectedColor);

             AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(CalendarWidgetConfigActivity.this);
             CalendarWidgetProvider.refreshWidget(CalendarWidgetConfigActivity.this, appWidgetManager, widgetId);

             Intent resultValue = new Intent();
             // The host expects the widget id back in the OK result.
             resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
             setResult(RESULT_OK, resultValue);

             finish();
        });
    }
}
