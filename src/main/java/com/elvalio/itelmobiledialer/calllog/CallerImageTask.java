/*
 * Loads a caller's photo for one row of a CallLogAdapterBase-backed list, caching it per number in
 * the adapter's image cache and showing a placeholder when there is none.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

final class CallerImageTask implements Runnable
{
    final CallLogAdapterBase adapter;
    final String number;
    final CallLogRowHolder holder;

    CallerImageTask(final CallLogAdapterBase adapterBase, final String number, final CallLogRowHolder rowHolder)
    {
        this.adapter = adapterBase;
        this.number = number;
        this.holder = rowHolder;
    }

    public final void run()
    {
        Bitmap bitmap;
        // A number already in the cache, even with a null value, is not looked up again.
        if (!this.adapter.imageCache.containsKey(this.number))
        {
            bitmap = ContactLookup.getContactPhoto(this.adapter.fragment.getActivity(), this.number);
            this.adapter.imageCache.put(this.number, bitmap);
        }
        else
        {
             bitmap = (Bitmap)this.adapter.imageCache.get(this.number);
        }
        // A null bitmap falls back to the placeholder drawable, so the image view is set in both
        // cases.
        if (bitmap == null)
        {
            this.holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
            return;
        }
        this.holder.contactImage.setImageBitmap(bitmap);
    }
}
