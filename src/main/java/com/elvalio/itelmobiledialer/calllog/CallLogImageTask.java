/*
 * Sets the contact photo for one call-log row, looking the number up once and keeping the result
 * in the adapter's image cache.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

final class CallLogImageTask implements Runnable
{
    final CallLogAdapter adapter;
    final String number;
    final CallLogViewHolder holder;

    CallLogImageTask(final CallLogAdapter callLogAdapter, final String number, final CallLogViewHolder viewHolder)
    {
        this.adapter = callLogAdapter;
        this.number = number;
        this.holder = viewHolder;
    }

    public final void run()
    {
        Bitmap bitmap;
        // Uses containsKey rather than a null check, so a cached null (no photo) is not looked up
        // again.
        if (!this.adapter.imageCache.containsKey(this.number)) {
            bitmap = ContactLookup.getContactPhoto(this.adapter.fragment.getActivity(), this.number);
            this.adapter.imageCache.put(this.number, bitmap);
        }else{
            bitmap = (Bitmap) this.adapter.imageCache.get(this.number);
        }
        // When there is no photo, the placeholder image is shown, which also replaces a bitmap
        // left over from a recycled row.
        if (bitmap == null)
        {
            this.holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
            return;
        }
        this.holder.contactImage.setImageBitmap(bitmap);
    }
}
