// Stand-in for the Android support library (android.support.v4), built on the framework classes.
package android.support.v4.app;

import android.widget.ListAdapter;
import android.widget.ListView;

/** The app supplies the layout with @android:id/list. setListShown and setListShownNoAnimation are hooks this class never calls. */
public class ListFragment extends Fragment {
    public ListView getListView() { return (ListView) getView().findViewById(android.R.id.list); }
    public void setListAdapter(ListAdapter adapter) { if (getView() != null) getListView().setAdapter(adapter); }
    public void setListShown(boolean shown) {}
    public void setListShownNoAnimation() {}
}
