/*
 * Sets a row's name and number text from a per-number contact-name lookup, cached in the adapter's
 * name cache with empty and null results kept as well.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

final class CallerNameTask implements Runnable
{
    final CallLogAdapterBase adapter;
    final String number;
    final CallLogRowHolder holder;

    CallerNameTask(final CallLogAdapterBase adapterBase, final String number, final CallLogRowHolder rowHolder)
    {
        this.adapter = adapterBase;
        this.number = number;
        this.holder = rowHolder;
    }

    public final void run()
    {
        String name;
        if (!this.adapter.nameCache.containsKey(this.number))
        {
            name = ContactLookup.getContactName(this.adapter.fragment.getActivity(), this.number);
            this.adapter.nameCache.put(this.number, name);
        }
        else
        {
            name = (String) this.adapter.nameCache.get(this.number);
        }
        // For a null or empty name, the number is shown as the name and the unknown label goes in
        // the number field; otherwise the name and number go in their own fields.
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
