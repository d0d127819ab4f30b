/*
 * Fills each row of a group-member list from a cursor that has number, name, presencestate and
 * presencenote columns. newView inflates a row and stores its child views in a MemberViewHolder as
 * the view's tag. bindView reads that tag back on every bind, including when a recycled row is
 * reused. What a row shows also depends on the owning GroupMembersFragment: its groupActive flag,
 * its imageLoader, and its static highlightedNumbers set. A number is taken out of that set after
 * it has been loaded highlighted once.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.support.v4.widget.CursorAdapter;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.EmoticonList;
import com.elvalio.itelmobiledialer.video.VideoSupport;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

final class GroupMembersAdapter extends CursorAdapter
{
	final GroupMembersFragment owner;

	public GroupMembersAdapter(GroupMembersFragment owner)
	{
		// Starts with no cursor and auto-requery off, so rows appear only after the owner swaps a
		// cursor in.
		super(owner.getActivity(), null, false);
		this.owner = owner;
	}
	
	public final void bindView(View view, Context context, Cursor cursor)
	{
		final MemberViewHolder holder = (MemberViewHolder) view.getTag();
		final String number = cursor.getString(cursor.getColumnIndex("number"));
		final String contactName = cursor.getString(cursor.getColumnIndex("name"));
		final int presenceState = cursor.getInt(cursor.getColumnIndex("presencestate"));
		final String contactStatus = cursor.getString(cursor.getColumnIndex("presencenote"));
		
		// A missing or empty name, or a name equal to the number, means there is no saved name, so
		// the number is shown and the add-to-contacts button is offered. For example, name
		// "5551234" with number "5551234" takes this branch.
		if (contactName == null || contactName.equals("") || contactName.equals(number))
		{
			holder.contactName.setText(number);
			holder.addButton.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.contactName.setText(contactName);
			holder.addButton.setVisibility(View.GONE);
		}
		
		holder.contactStatus.setText(EmoticonList.getEmoticonText(context, contactStatus));
		
		// Presence codes map as 1 online, 3 away and 2 busy; any other value, 0 included, shows
		// offline.
		if (presenceState == 1)
		{
			holder.state.setImageResource(android.R.drawable.presence_online);
		}
		else if (presenceState == 3)
		{
			holder.state.setImageResource(android.R.drawable.presence_away);
		}
		else if (presenceState == 2)
		{
			holder.state.setImageResource(android.R.drawable.presence_busy);
		}
		else
		{
			holder.state.setImageResource(android.R.drawable.presence_offline);
		}
		
		// The highlight is spent on the first bind after addHighlight. Removing the number makes
		// later rebinds of the same row load without it.
		if (GroupMembersFragment.highlightedNumbers.contains(number))
		{
			owner.imageLoader.loadImage(number, holder.contactImage, true);
			GroupMembersFragment.highlightedNumbers.remove(number);
		}
		else
		{
			owner.imageLoader.loadImage(number, holder.contactImage, false);
		}
		
		// The video button needs both device support and SIPProvider's VIDEO flag.
		if (VideoSupport.isSupported() && SIPProvider.getInstance().VIDEO)
		{
			holder.videoButton.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.videoButton.setVisibility(View.GONE);
		}
		
		// When the list holds a single member, that member cannot be removed.
		if (cursor.getCount() == 1)
		{
			holder.removeButton.setVisibility(View.GONE);
		}
		else
		{
			holder.removeButton.setVisibility(View.VISIBLE);
		}
		
		// Listeners are rebuilt on every bind so that a recycled row's buttons act on the number
		// it shows now.
		holder.callButton.setOnClickListener(new CallClickListener(this, number));
		holder.videoButton.setOnClickListener(new VideoClickListener(this, number));
		holder.addButton.setOnClickListener(new AddContactClickListener(this, number));
		
		// This check comes after the count rule, so an inactive group hides the remove button even
		// when there are several members.
		if (!this.owner.groupActive)
			holder.removeButton.setVisibility(View.GONE);
		
		holder.removeButton.setOnClickListener(new RemoveClickListener(this, number));
	}
	
	public final View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		final LayoutInflater inflater = LayoutInflater.from(owner.getActivity());
		final View retView = inflater.inflate(R.layout.ims_group_members_options_row, parent, false);
		
		final MemberViewHolder holder = new MemberViewHolder();
		holder.contactName = (TextView) retView.findViewById(R.id.textViewContactName);
		holder.state = (ImageView) retView.findViewById(R.id.state);
		holder.contactStatus = (TextView) retView.findViewById(R.id.textViewContactStatus);
		holder.contactImage = (ImageView) retView.findViewById(R.id.imageViewContactImage);
		holder.callButton = (ImageButton) retView.findViewById(R.id.imageButtonCall);
		holder.videoButton = (ImageButton) retView.findViewById(R.id.imageButtonVideoCall);
		holder.addButton = (ImageButton) retView.findViewById(R.id.imageButtonAddToContact);
		holder.removeButton = (ImageButton) retView.findViewById(R.id.imageButtonRemove);
		
		// bindView casts this tag back to a MemberViewHolder.
		retView.setTag(holder);
		
		return retView;
	}
}
