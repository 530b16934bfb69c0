/*
 * Makes a wrapped PagerAdapter appear endless: it reports Integer.MAX_VALUE pages and maps each
 * page position onto the delegate by modulo. Every other adapter call passes straight through to
 * the delegate.
 */
package pager;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public class InfinitePagerAdapter extends PagerAdapter {
    public PagerAdapter delegate;

    public InfinitePagerAdapter(PagerAdapter delegate) {
        this.delegate = delegate;
    }

    public int getRealCount() {
        return this.delegate.getCount();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Requires at least one real item, because modulo by zero throws ArithmeticException; with
        // 3 real items, position 7 maps to 1.
        int realPosition = position % this.getRealCount();
        this.delegate.destroyItem(container, realPosition, object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        this.delegate.finishUpdate(container);
    }

    @Override
    public int getCount() {
        // The count is fixed, so changes to the delegate's count only change the modulo mapping.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int realPosition = position % this.getRealCount();
        return this.delegate.instantiateItem(container, realPosition);
    }

    @Override
    public boolean isViewFromObject(View view, Object key) {
        return this.delegate.isViewFromObject(view, key);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        this.delegate.restoreState(state, loader);
    }

    @Override
    public Parcelable saveState() {
        return this.delegate.saveState();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        this.delegate.startUpdate(container);
    }
}
