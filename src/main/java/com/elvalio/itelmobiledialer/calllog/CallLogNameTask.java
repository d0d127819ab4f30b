/*
 * Fills one row's name and number fields from a contact lookup on the number, caching each result,
 * null included, in the adapter's name cache.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

final class CallLogNameTask implements Runnable
{
    final CallLogAdapter adapter;
    final String number;
    final CallLogViewHolder holder;

    CallLogNameTask(final CallLogAdapter callLogAdapter, final String number, final CallLogViewHolder viewHolder)
    {
        this.adapter = callLogAdapter;
        this.number = number;
        this.holder = viewHolder;
    }

    public final void run()
    {
        String name;
        if (!this.adapter.nameCache.containsKey(this.number)) {
            name = ContactLookup.getContactName(this.adapter.fragment.getActivity(), this.number);
            this.adapter.nameCache.put(this.number, name);
        }else{
            name = (String) this.adapter.nameCache.get(this.number);
        }
        // With no contact name, the number moves to the name field and the number field shows the
        // unknown label; an unsaved number therefore appears as its own name.
        if ((name == null) || (name.equals("")))
        {
            this.holder.nameText.setText(this.number);
            this.holder.numberText.setText(this.adapter.fragment.getString(R.string.unknown));
            return;
        }
        this.holder.nameText.setText(name);
        this.holder.numberText.setText(this.number);
    }
}
