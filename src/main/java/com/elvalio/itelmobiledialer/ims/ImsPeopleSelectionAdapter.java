/*
 * Binds contact rows for choosing people. Each row shows a name or number, a presence note and
 * icon, a picture and an unread count, with a checkbox backed by the adapter's list of selected
 * numbers. Pictures are drawn by the activity's image loader, which is forced to reload once for
 * numbers listed in the activity's static refresh set. Row and checkbox listeners are made on each
 * bind, and getSelectedNumbers hands out the live list itself.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.EmoticonList;
import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import java.util.ArrayList;

final class ImsPeopleSelectionAdapter extends CursorAdapter
{
    public ImsPeopleSelectionAdapter(IMSPeopleSelectionActivity imsPeopleSelectionActivity)
    {
        // Starts without a cursor and with auto-requery off.
        super(imsPeopleSelectionActivity, null, false);
        activity = imsPeopleSelectionActivity;
        selectedNumbers = null;
        selectedNumbers = new ArrayList();
    }

    /**
     * Returns the same list the adapter keeps using, so later checks show through to callers
     * holding it.
     */
    public final ArrayList getSelectedNumbers()
    {
        return selectedNumbers;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor)
    {
        final PeopleViewHolder holder = (PeopleViewHolder) view.getTag();
        final String number = cursor.getString(cursor.getColumnIndex("number"));
        int i = cursor.getInt(cursor.getColumnIndex("presencestate"));
        String note = cursor.getString(cursor.getColumnIndex("presencenote"));
        String s2 = cursor.getString(cursor.getColumnIndex("name"));
        // A null or empty name falls back to the number.
        if (s2 != null && !s2.equals(""))
            holder.name.setText(s2);
        else
            holder.name.setText(number);
        holder.status.setText(EmoticonList.getSmiledText(context, note));
        // Presence codes: 1 is online, 3 away and 2 busy; any other value, 0 included, shows
        // offline.
        if (i == 1)
        {
            holder.stateIcon.setBackgroundResource(android.R.drawable.presence_online);
        } else
        if (i == 3)
        {
            holder.stateIcon.setBackgroundResource(android.R.drawable.presence_away);
        } else
        if (i == 2)
        {
            holder.stateIcon.setBackgroundResource(android.R.drawable.presence_busy);
        } else
        {
            holder.stateIcon.setBackgroundResource(android.R.drawable.presence_offline);
        }
        // A number in the refresh set gets one forced reload and is then removed, so later binds
        // for it take the loader's normal path.
        if (IMSPeopleSelectionActivity.imageRefreshNumbers.contains(number))
        {
            activity.imageLoader.loadImage(number, holder.contactImage, true);
            IMSPeopleSelectionActivity.imageRefreshNumbers.remove(number);
        } else
        {
            activity.imageLoader.loadImage(number, holder.contactImage, false);
        }
        // The presence variables are reused for the unread count and its text.
        i = CallLogDatabase.getInstance(activity).getUnreadMessageCount(number);
        s2 = String.valueOf(i);
        if (i > 0)
        {
            holder.notification.setVisibility(View.VISIBLE);
            holder.notification.setText(s2);
        } else
        {
            holder.notification.setVisibility(View.GONE);
        }
        view.setOnClickListener(new PeopleRowClickListener(this, holder));
        // The listener is made per bind so it carries this row's number, and is set before the
        // check so a recycled row does not change the number it showed before.
        holder.checkBox.setOnCheckedChangeListener(new PeopleCheckedChangeListener(this, number));
        // The box state comes only from selectedNumbers, so a recycled row shows the state of its
        // new number; this setChecked can fire the new listener.
        if (selectedNumbers.contains(number))
            holder.checkBox.setChecked(true);
        else
            holder.checkBox.setChecked(false);
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup viewgroup)
    {
        // Inflated without a parent; the view lookups are kept in a holder tagged on the row for
        // bindView.
        View view = LayoutInflater.from(context).inflate(R.layout.ims_contact_selection_row, null);
        PeopleViewHolder holder = new PeopleViewHolder();
        holder.name = (TextView)view.findViewById(R.id.name);
        holder.stateIcon = (ImageView)view.findViewById(R.id.state);
        holder.status = (TextView)view.findViewById(R.id.status);
        holder.notification = (TextView)view.findViewById(R.id.notification);
        holder.contactImage = (ImageView)view.findViewById(R.id.contact_image);
        holder.checkBox = (CheckBox)view.findViewById(R.id.checkBoxSelection);
        view.setTag(holder);
        return view;
    }

    final IMSPeopleSelectionActivity activity;
    /**
     * Checked numbers, read by bindView to restore each box; it is package-visible, so other
     * classes in the package can change it.
     */
    ArrayList selectedNumbers;
}
