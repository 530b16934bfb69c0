/*
 * Draws one square calendar day cell straight onto a Canvas. The cell has a background, a border
 * that marks today or the selected day, centred main text, small top-left subtext and up to five
 * coloured dots along the bottom. Callers get a view through obtain, set its content with bind,
 * and can call refreshColors after a theme change. init has already cached the colours and paints,
 * so onDraw only reads them. Size-dependent geometry is recomputed only when the width or height
 * changes.
 */
package com.evlerex.cal.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pools;

import com.evlerex.cal.R;

public class DayCellView extends View {

    // ── Pool ──────────────────────────────────────────────────────────────────
    public static final Pools.SimplePool pool =
        new Pools.SimplePool(42);

    /**
     * Returns a pooled view when the pool has one, otherwise a new view. A reused view keeps its
     * original context, colours and all the state from its last use until bind overwrites it.
     */
    public static DayCellView obtain(Context context) {
        DayCellView v = (DayCellView) pool.acquire();
        return v != null ? v : new DayCellView(context);
    }

    // ── State ─────────────────────────────────────────────────────────────────
    public String primaryText = "";
    public String subText     = "";
    public boolean hasRedMarker = false;
    public boolean hasGreenMarker = false;
	public boolean hasPurpleMarker = false;
	public boolean hasBlueMarker=false;
	public boolean hasOrangeMarker=false;
    public boolean selected = false;
    public boolean today = false;
    public boolean active = true;

    // ── Paints ────────────────────────────────────────────────────────────────
    public Paint textPaint;
    public Paint subtextPaint;
    public Paint backgroundPaint;
    public Paint borderPaint;
    public Paint markerPaint;
    public Rect bounds = new Rect();

    /**
     * Every dp size below is multiplied by this value; for example, 16 dp text is 32 px at density
     * 2.
     */
    public float density;

    // ── Cached geometry ───────────────────────────────────────────────────────
    public float lastWidth = -1;
    public float lastHeight = -1;
    public float centerX;
    public float subtextX, subtextY;
    public float markerRightX, markerLeftX, markerRadius;

    // ── Cached colors ─────────────────────────────────────────────────────────
    public int textPrimaryColor;
    public int backgroundColor;
    public int dividerColor;
    public int todayMarkerColor;
    public int selectedMarkerColor;
    public int redColor;
    public int greenColor;
	public int purpleColor;
	public int blueColor;
	public int orangeColor;

	public int textTertiaryColor;
	public int textSecondaryColor;

	public DayCellView(Context context) {
		super(context);
		init(context);
	}

    /**
     * Runs once from the constructor. Colours are read through the given context, so
     * theme-dependent values reflect that context's theme.
     */
    public final void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;

		textPrimaryColor = ContextCompat.getColor(context, R.color.text_primary);
		textTertiaryColor = ContextCompat.getColor(context, R.color.text_tertiary);

		textSecondaryColor = ContextCompat.getColor(context, R.color.text_secondary);
		backgroundColor = ContextCompat.getColor(context, R.color.background_primary);

		dividerColor = ContextCompat.getColor(context, R.color.divider_color);
		todayMarkerColor = ContextCompat.getColor(context, R.color.today_marker);

		selectedMarkerColor = ContextCompat.getColor(context, R.color.selected_marker);

        redColor = ContextCompat.getColor(context, android.R.color.holo_red_light);
        greenColor = ContextCompat.getColor(context, android.R.color.holo_green_light);

		purpleColor = ContextCompat.getColor(context, android.R.color.holo_purple);
		blueColor = ContextCompat.getColor(context, android.R.color.holo_blue_light);
		orangeColor = ContextCompat.getColor(context, android.R.color.holo_orange_light);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(16 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textPrimaryColor);

        subtextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        subtextPaint.setTextSize(13 * density);
        subtextPaint.setColor(textSecondaryColor);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint();
        borderPaint.setColor(dividerColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1 * density);

        markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerPaint.setStyle(Paint.Style.FILL);

        // A hardware layer caches the drawn cell until the next invalidate.
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    // ── Theme refresh ─────────────────────────────────────────────────────────
    // Reloads the theme colors into the cached colors and paints.
    public void refreshColors(Context context) {

		// Only the cached colours and four paints are refreshed; markerPaint is not, because
		// onDraw sets its colour before drawing each dot.
		textPrimaryColor = ContextCompat.getColor(context, R.color.text_primary);
		textTertiaryColor = ContextCompat.getColor(context, R.color.text_tertiary);

		textSecondaryColor = ContextCompat.getColor(context, R.color.text_secondary);
		backgroundColor = ContextCompat.getColor(context, R.color.background_primary);

		dividerColor = ContextCompat.getColor(context, R.color.divider_color);
		todayMarkerColor = ContextCompat.getColor(context, R.color.today_marker);

		selectedMarkerColor = ContextCompat.getColor(context, R.color.selected_marker);

        redColor = ContextCompat.getColor(context, android.R.color.holo_red_light);
        greenColor = ContextCompat.getColor(context, android.R.color.holo_green_light);

		purpleColor = ContextCompat.getColor(context, android.R.color.holo_purple);
		blueColor = ContextCompat.getColor(context, android.R.color.holo_blue_light);
		orangeColor = ContextCompat.getColor(context, android.R.color.holo_orange_light);

        textPaint.setColor(textPrimaryColor);
        subtextPaint.setColor(textSecondaryColor);
        backgroundPaint.setColor(backgroundColor);
        borderPaint.setColor(dividerColor);
    }

    // ── Bind ──────────────────────────────────────────────────────────────────
    public void bind(String primaryText, String subText,
                     boolean active, boolean selected, boolean today,
                     boolean hasRedMarker, boolean hasGreenMarker,
                     boolean hasPurpleMarker, boolean hasBlueMarker,
					 boolean hasOrangeMarker) {

        this.primaryText = primaryText;
        this.subText = subText;
        this.active = active;
        this.selected = selected;
        this.today = today;
        this.hasRedMarker = hasRedMarker;
        this.hasGreenMarker = hasGreenMarker;
        this.hasPurpleMarker = hasPurpleMarker;
        this.hasBlueMarker = hasBlueMarker;
		this.hasOrangeMarker = hasOrangeMarker;

		// Text colours are reset on every bind, so a pooled view does not carry the tertiary
		// colour over from an earlier inactive cell.
		if (!active) {
			textPaint.setColor(textTertiaryColor);
			subtextPaint.setColor(textTertiaryColor);
		} else {
			textPaint.setColor(textPrimaryColor);
			subtextPaint.setColor(textSecondaryColor);
		}

        // Schedules onDraw so the new state is painted.
        invalidate();
    }

    // ── Draw ──────────────────────────────────────────────────────────────────
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();

        // Cache geometry — only recompute when size actually changes
        if (lastWidth != w || lastHeight != h) {
            lastWidth = w;
            lastHeight = h;
            centerX = w / 2f;
            subtextX = 3 * density;
            // The subtext baseline sits 3 dp down plus 80% of the text size, and dots have a 3 dp
            // radius; for example, at density 2 the baseline is 6 + 26 × 0.8 = 26.8 px.
            subtextY = (3 * density) + (subtextPaint.getTextSize() * 0.8f);
            markerRadius = 3 * density;
            markerRightX = w - (5 * density) - markerRadius;
            markerLeftX = (5 * density) + markerRadius;
        }

        // Background
        canvas.drawRect(0, 0, w, h, backgroundPaint);

        // Today border
        if (today) {
            // today is checked first, so a cell that is both today and selected shows only the
            // today border.
            Paint todayPaint = new Paint();
            todayPaint.setColor(todayMarkerColor);
            todayPaint.setStyle(Paint.Style.STROKE);
            todayPaint.setStrokeWidth(2 * density);
            canvas.drawRect(1, 1, w - 1, h - 1, todayPaint);
        } else if (selected) {
            Paint selectedPaint = new Paint();
            selectedPaint.setColor(selectedMarkerColor);
            selectedPaint.setStyle(Paint.Style.STROKE);
            selectedPaint.setStrokeWidth(2 * density);
            canvas.drawRect(1, 1, w - 1, h - 1, selectedPaint);
        } else {
            canvas.drawRect(0, 0, w, h, borderPaint);
        }

        // Primary text — vertically centered
        float primaryY = h / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;

        // primaryY shifts the baseline by half of descent plus ascent, so the glyphs' middle lands
        // on h/2; for example, ascent -30 and descent 8 give a shift of +11.
        canvas.drawText(primaryText, centerX, primaryY, textPaint);

        // Subtext — top left
        canvas.drawText(subText, subtextX, subtextY, subtextPaint);

		float bottomY = h - (5 * density);
		// 8dp gap between dots
		float spacing = 8 * density;
		// Dots are counted first so the row can be centred. For example, with w = 100, density 1
		// and two dots, the total width is 2 × 6 + 8 = 20, so the first centre is at 40 + 3 = 43
		// and the second at 43 + 14 = 57.
		int markerCount = 0;
		if (hasRedMarker) markerCount++;
		if (hasGreenMarker) markerCount++;
		if (hasPurpleMarker) markerCount++;
		if (hasBlueMarker) markerCount++;
		if (hasOrangeMarker) markerCount++;
		if (markerCount > 0) {

			// ── Calculate total width of all dots + gaps ──────────────────────
			// e.g. 3 dots = 3*6 + 2*8 = 34dp
			// Formula: count * (radius*2) + (count-1) * spacing
			float totalWidth = (markerCount * markerRadius * 2)
							 + ((markerCount - 1) * spacing);

			// ── Calculate starting X to center the group horizontally ─────────
			// (w - totalWidth) / 2 gives left padding needed to center
			// then add markerRadius so first circle's center sits correctly
			float startX = ((w - totalWidth) / 2f) + markerRadius;

			// Dots always appear in the order red, green, purple, blue, orange, and absent colours
			// leave no gap.
			float currentX = startX;   // running X position as we draw each dot

			// ── RED — draw first ──────────────────────────────────────────────
			if (hasRedMarker) {
				markerPaint.setColor(redColor);
				canvas.drawCircle(currentX, bottomY, markerRadius, markerPaint);

				// Move right: past this dot + gap
				currentX += markerRadius * 2 + spacing;
			}

			// ── GREEN — draw second ───────────────────────────────────────────
			if (hasGreenMarker) {
				markerPaint.setColor(greenColor);
				canvas.drawCircle(currentX, bottomY, markerRadius, markerPaint);

				currentX += markerRadius * 2 + spacing;
			}

			// ── PURPLE — draw third ───────────────────────────────────────────
			if (hasPurpleMarker) {
				markerPaint.setColor(purpleColor);
				canvas.drawCircle(currentX, bottomY, markerRadius, markerPaint);

				currentX += markerRadius * 2 + spacing;
			}
			if (hasBlueMarker) {
				markerPaint.setColor(blueColor);
				canvas.drawCircle(currentX, bottomY, markerRadius, markerPaint);

				currentX += markerRadius * 2 + spacing;
			}
			// Orange comes last, so the position is not advanced after it.
			if (hasOrangeMarker) {
				markerPaint.setColor(orangeColor);
				canvas.drawCircle(currentX, bottomY, markerRadius, markerPaint);

			}

		}

	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored and the height is set to the width, which keeps the cell
        // square.
        int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

}
