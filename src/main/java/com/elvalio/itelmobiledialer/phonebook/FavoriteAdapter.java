/*
 * Binds the rows of the favourites cursor for FavoriteFragment. newView inflates a contact row
 * once, hides its section header and stores a holder in the view's tag. bindView reuses that
 * holder to fill in the name, a free-call icon, a photo cached per lookup key, and a click
 * listener that carries the name, contact id and cursor position.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import java.util.HashMap;

final class FavoriteAdapter extends CursorAdapter {
  
  final FavoriteFragment fragment;

  /**
   * Keyed by lookup key and never emptied. A null photo is stored too, so a contact without a
   * photo is looked up only once.
   */
  private HashMap bitmapCache = null;

  public FavoriteAdapter(FavoriteFragment fragment) {
    // Starts with no cursor; the fragment hands one in later with swapCursor.
    super(fragment.getActivity(), null, true);
    this.fragment = fragment;
    bitmapCache = new HashMap<String, Bitmap>();
  }

  @Override
  public final void bindView(View view, Context context, Cursor cursor)
  {
      ContactRowHolder row = (ContactRowHolder) view.getTag();
      final String name = cursor.getString(cursor.getColumnIndex("display_name"));
      final String lookupKey = cursor.getString(cursor.getColumnIndex("lookup"));
      final long contactId = cursor.getLong(cursor.getColumnIndex("_id"));

      row.nameView.setText(name);

      // The free-call icon is shown only when free calls are enabled and the call log database
      // marks this lookup key as an app contact; otherwise a transparent image fills the slot.
      if (SIPProvider.freeCallEnabled && CallLogDatabase.getInstance(FavoriteFragment.appContext).isAppContact(lookupKey))
          row.freeCallIcon.setImageResource(R.drawable.ic_phonebook_inaani);
      else
          row.freeCallIcon.setImageResource(R.drawable.ic_phonebook_transparent);

      Bitmap b = null;
      // containsKey is used instead of a null check on get, so a cached null photo still counts as
      // cached.
      if(!bitmapCache.containsKey(lookupKey))
      {
          b = ContactLookup.getContactPhotoByLookup(fragment.getActivity(), lookupKey);
          bitmapCache.put(lookupKey,b);

      }
      else
      {
          b = (Bitmap) bitmapCache.get(lookupKey);
      }

      // While a fling is in progress, or when there is no photo, the placeholder is shown. The
      // photo stays cached for the next bind.
      if (fragment.scrollListener.getScrollState() != AbsListView.OnScrollListener.SCROLL_STATE_FLING && b != null)
    		  row.contactImage.setImageBitmap(b);
      else
    		  row.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);

      // The position is taken at bind time and given to the row's click listener.
      final int pos = cursor.getPosition();
      view.setOnClickListener(new FavoriteRowClickListener(this, name, contactId, pos));
  }

  @Override
  public final View newView(Context context, Cursor cursor, ViewGroup parent) {
      View view = fragment.getLayoutInflater(fragment.savedState).inflate(R.layout.phonebook_contact_row,null);
      view.setBackgroundResource(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? R.drawable.phonebook_list_background_activated : R.drawable.phonebook_list_background);
      ContactRowHolder contactRow = new ContactRowHolder();
      contactRow.nameView = (TextView) view.findViewById(R.id.tvName);
      contactRow.freeCallIcon = (ImageView) view.findViewById(R.id.callfree);
      contactRow.contactImage = (ImageView) view.findViewById(R.id.contact_image);

      //Hide the section header
      view.findViewById(R.id.header).setVisibility(View.GONE);
      // bindView reads this holder back from the tag, so the child views are looked up only once
      // per row.
      view.setTag(contactRow);
      return view;
  }
}
