/*
 * A popup window with copy, delete and forward buttons, each wired to its own listener class that
 * receives this popup. Those listeners reach the context and the database handle through the
 * popup's fields; the delete listener uses the handle and then dismisses the popup.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

public final class MessageOptionsPopup extends PopupWindow
{

    public MessageOptionsPopup(Context context)
    {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(this.context).inflate(R.layout.ims_popup_options_layout, null);
        setContentView(contentView);
        dataManager = CallLogDatabase.getInstance(this.context);
        copyButton = (Button)contentView.findViewById(R.id.im_popup_me_copy_textview);
        deleteButton = (Button)contentView.findViewById(R.id.im_popup_me_delete_textview);
        forwardButton = (Button)contentView.findViewById(R.id.im_popup_me_forward_textview);
        // Sized to its content, focusable and closed by outside touches; the empty BitmapDrawable
        // gives the window the background that outside-touch dismissal relies on.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        copyButton.setOnClickListener(new CopyClickListener(this));
        deleteButton.setOnClickListener(new DeleteClickListener(this));
        forwardButton.setOnClickListener(new ForwardClickListener(this));
    }

    public Context context;
    public View contentView;
    public Button copyButton;
    public Button deleteButton;
    public Button forwardButton;
    /**
     * Shared handle from CallLogDatabase.getInstance, used by DeleteClickListener to remove
     * messages.
     */
    CallLogDatabase dataManager;
}
