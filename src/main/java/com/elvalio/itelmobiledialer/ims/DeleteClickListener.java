/*
 * Click handler for the delete button of MessageOptionsPopup. It removes one message through the
 * popup's shared database handle, confirms with a short toast and closes the popup, reading the
 * message key only at click time.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

/**
 * Deletes the message recorded in SendMessageActivity's static fields. isGroup chooses between
 * group id and number.
 */
final class DeleteClickListener
    implements android.view.View.OnClickListener
{

    DeleteClickListener(MessageOptionsPopup popup)
    {
        this.popup = popup;
    }

    @Override
    public final void onClick(View view)
    {
        if (SendMessageActivity.isGroup)
        {
            popup.dataManager.deleteGroupMessage(SendMessageActivity.groupId, SendMessageActivity.selectedMessageId.longValue());
        } else
        {
            popup.dataManager.deleteMessage(SendMessageActivity.number, SendMessageActivity.selectedMessageId.longValue());
        }
        // The toast and the dismiss come after the delete call, so if the delete throws, the popup
        // stays open and no toast appears.
        Toast.makeText(popup.context, R.string.deleted, Toast.LENGTH_SHORT).show();
        popup.dismiss();
    }

    final MessageOptionsPopup popup;
}
