/*
 * Shows the favourite contacts, loaded by a single FavoriteLoader into a FavoriteAdapter. The list
 * and adapter are made in onCreateView, and onLoadFinished and the other lifecycle methods use
 * them. In the two-pane layout, detected by the showdetails_fragment, the list uses single choice,
 * and the checked row is saved under "selectedItem" and restored when a fresh cursor arrives.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.util.ScrollStateListener;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

public final class FavoriteFragment extends Fragment implements LoaderManager.LoaderCallbacks {

    /**
     * Static and set in onCreateView; FavoriteAdapter reads it to reach the call log database.
     */
    static Context appContext = null;
    /**
     * FavoriteAdapter checks this listener's scroll state so that it shows the placeholder image
     * while a fling is in progress.
     */
    ScrollStateListener scrollListener;
    ShowDetailsListener contactSelectedListener;
    PageSelectionListener pageSelectionListener;
    private ViewGroup rootView = null;
    /**
     * Used to restore the checked row in onLoadFinished and passed to getLayoutInflater by the
     * adapter's newView.
     */
    Bundle savedState = null;
    private FavoriteAdapter adapter = null;
    ListView favoriteList = null;

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        // swapCursor hands back the old cursor without closing it; the loader manager owns the
        // cursors it delivers.
        this.adapter.swapCursor(cursor);

        if (((FragmentActivity) getActivity()).getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null
                && cursor.isBeforeFirst()) {
            if (favoriteList.getCheckedItemPosition() == ListView.INVALID_POSITION && savedState != null) {
                // getInt returns 0 when "selectedItem" was never saved, and the saved value is
                // INVALID_POSITION when nothing was checked.
                favoriteList.setItemChecked(savedState.getInt("selectedItem"), true);
            }

            Log.d("Jdoe", "Favourite fragment " + favoriteList.getCheckedItemPosition());
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
        appContext = inflater.getContext().getApplicationContext();
        rootView = (ViewGroup) inflater.inflate(R.layout.phonebook_show_favorite,
                container, false);
        favoriteList = (ListView) rootView.findViewById(R.id.favorite);

        adapter = new FavoriteAdapter(this);
        // The scroll listener gets the adapter, and the adapter in turn reads the listener's state
        // during binding.
        scrollListener = new ScrollStateListener(adapter);
        favoriteList.setOnScrollListener(scrollListener);
        favoriteList.setAdapter(adapter);

        return rootView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        Log.d("ShowFavoriteFragment", "In method onCreate");
        // This is the only loader. onCreateLoader ignores the id and always builds a FavoriteLoader.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onStart()
    {
        super.onStart();
        if (((FragmentActivity) getActivity()).getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null) {
            // Set only when the details pane exists.
            favoriteList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        try
        {
            pageSelectionListener = (PageSelectionListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString() + " must implement PageSelectionListener");
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        Log.d("ShowFavoriteFragment", "In method onResume");
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        Log.d("ShowFavoriteFragment", "In method onPause");
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args)
    {
        // The id is ignored, since this fragment starts only loader 0.
        return new FavoriteLoader(this, getActivity());
    }

    @Override
    public final void onLoaderReset(Loader loader)
    {
        // Detaches the cursor so the list no longer reads from it.
        adapter.swapCursor(null);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try {
            // The host activity must implement ShowDetailsListener, or attaching throws with the
            // activity's name.
            contactSelectedListener = (ShowDetailsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ShowDetailsListener");
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        if (((FragmentActivity) getActivity()).getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null) {
            // This is INVALID_POSITION when nothing is checked, and it is saved only in the two-pane layout.
            bundle.putInt("selectedItem", favoriteList.getCheckedItemPosition());
        }
    }

    public final void clearSelection() {
        // Unchecks the row that is currently checked.
        favoriteList.setItemChecked(favoriteList.getCheckedItemPosition(), false);
    }
}
