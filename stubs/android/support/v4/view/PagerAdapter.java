// Stand-in for the Android support library (android.support.v4), built on the framework classes.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

/** instantiateItem must return the same page object for a position on every call. */
public abstract class PagerAdapter {
    public abstract int getCount();
    public abstract Object instantiateItem(ViewGroup container, int position);

    /** Shows the primary page and hides the others (fragments through their manager, views by visibility). */
    public void setPrimaryItem(ViewGroup container, int position, Object item) {
        for (int i = 0; i < getCount(); i++) {
            Object page = i == position ? item : instantiateItem(container, i);
            if (page instanceof android.app.Fragment) {
                android.app.Fragment f = (android.app.Fragment) page;
                if (f.getFragmentManager() == null) continue;
                android.app.FragmentTransaction t = f.getFragmentManager().beginTransaction();
                (i == position ? t.show(f) : t.hide(f)).commitAllowingStateLoss();
            } else if (page instanceof View) {
                ((View) page).setVisibility(i == position ? View.VISIBLE : View.GONE);
            }
        }
    }
}
