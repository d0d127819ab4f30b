// Stand-in for the Android support library (android.support.v4), built on the framework classes.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A plain pager without swiping: setCurrentItem selects a page, clamped to the adapter's range. As
 * nothing scrolls, a page change calls onPageSelected and then onPageScrollStateChanged with the page.
 */
public class ViewPager extends FrameLayout {
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
        void onPageSelected(int position);
        void onPageScrollStateChanged(int state);
    }

    private PagerAdapter adapter;
    private OnPageChangeListener listener;
    private int current = -1;

    public ViewPager(Context context) { super(context); }
    public ViewPager(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        current = -1;
        if (adapter != null && adapter.getCount() > 0) show(0);
    }
    public void setOnPageChangeListener(OnPageChangeListener listener) { this.listener = listener; }
    /** Meaning not recoverable from the app; no-op. */
    public void c() {}

    public void setCurrentItem(int position) {
        if (adapter == null || adapter.getCount() == 0) return;
        int pos = Math.max(0, Math.min(position, adapter.getCount() - 1));
        if (pos == current) return;
        show(pos);
        if (listener != null) { listener.onPageSelected(pos); listener.onPageScrollStateChanged(pos); }
    }
    private void show(int pos) {
        current = pos;
        adapter.setPrimaryItem(this, pos, adapter.instantiateItem(this, pos));
    }
}
