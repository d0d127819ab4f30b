/*
 * Lets the user set a presence state and note and change the profile picture. The four state items
 * act as a radio group. A click marks one item, records its presence word and updates the
 * current-state label and icon, then saves state and note to the "MobileDialer" preferences and
 * sends a local "changestatus" broadcast. Clicking the note area opens an edit dialog whose
 * buttons go to separate listener classes. The picture flow starts in showImageSourceChooser and
 * returns through onActivityResult with request code 100, which uploads the chosen file; a local
 * "uploadComplete" broadcast then redraws the owner image.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.afilechooser.FilePathResolver;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.EmoticonList;
import com.elvalio.itelmobiledialer.util.ImageFiles;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ImsStatusFragment extends Fragment
    implements android.view.View.OnClickListener
{

    /**
     * The view and preference fields are only set in onCreateView, which must run before any
     * method that uses them.
     */
    public ImsStatusFragment()
    {
        rootView = null;
        presenceStatus = "";
        presenceNote = "";
        selectedCheck = null;
    }

    /**
     * Static and taking the fragment as an argument, so other classes in the package can start the
     * picker for it.
     */
    static void showImageSourceChooser(ImsStatusFragment fragment)
    {
        try
        {
            // A new empty image file becomes the camera's output target. If creating it fails,
            // imageUri keeps its earlier value, null on first use, and the camera intents carry
            // that.
            fragment.imageUri = Uri.fromFile(ImageFiles.createImageFile());
        }
        catch (IOException ioexception)
        {
            Log.e("ProfilePicture", "Expetion creating Image File " + ioexception);
            ioexception.printStackTrace();
        }
        // every camera app is offered next to the gallery picker
        List cameraIntents = new ArrayList<>();
        Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        for (ResolveInfo resolveinfo : fragment.getActivity().getPackageManager().queryIntentActivities(captureIntent, 0))
        {
            String packageName = resolveinfo.activityInfo.packageName;
            Intent cameraIntent = new Intent(captureIntent);
            // Each camera activity gets its own copy of the capture intent, pinned to its
            // component, so the chooser lists each camera as its own entry.
            cameraIntent.setComponent(new ComponentName(resolveinfo.activityInfo.packageName, resolveinfo.activityInfo.name));
            cameraIntent.setPackage(packageName);
            cameraIntent.putExtra("output", fragment.imageUri);
            cameraIntents.add(cameraIntent);
        }
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction("android.intent.action.GET_CONTENT");
        // The chooser is built around the gallery GET_CONTENT intent, and the camera intents are
        // added as extra initial entries.
        Intent chooser = Intent.createChooser(galleryIntent, "Select Source");
        chooser.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[]) cameraIntents.toArray(new Parcelable[0]));
        fragment.startActivityForResult(chooser, 100);
    }

    public final void postStatus()
    {
        // The note is read back from the text view and stored as plain text; commit writes
        // synchronously, before the broadcast goes out.
        presenceNote = statusText.getText().toString();
        prefs.edit().putString("presence_note", presenceNote).putString("presence_status", presenceStatus).commit();
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        // Only the key of this extra carries meaning here; its value is an empty array.
        intent.putExtra("changestatus", new String[0]);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        // The note is redrawn with emoticons while keeping the cursor and selection state.
        statusText.setTextKeepState(EmoticonList.getSmiledText(getActivity(), presenceNote));
        Toast.makeText(getActivity(), com.elvalio.mobiledialer.rainbow_telecom.storm.R.string.status_posted, Toast.LENGTH_LONG).show();
    }

    /**
     * Takes the view id of a state item; any other id returns before any field is touched.
     */
    private void updateStatusSelection(int i)
    {
        // The order of the array fits the loop bound of four below.
        CheckedTextView acheckedtextview[] = (new CheckedTextView[] {
            availableCheck, busyCheck, awayCheck, offlineCheck
        });
        CheckedTextView checked;
        int k;
        switch (i)
        {
        // Each case picks the item, the presence word stored in preferences and the platform
        // presence icon; offline maps to the word closed.
        case com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.ims_status_available_chek:
            checked = availableCheck;
            presenceStatus = "available";
            k = android.R.drawable.presence_online;
            break;

        case com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.ims_status_busy_chek:
            checked = busyCheck;
            presenceStatus = "busy";
            k = android.R.drawable.presence_busy;
            break;

        case com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.ims_status_away_chek:
            checked = awayCheck;
            presenceStatus = "away";
            k = android.R.drawable.presence_away;
            break;

        case com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.ims_status_offline_chek:
            checked = offlineCheck;
            presenceStatus = "closed";
            k = android.R.drawable.presence_offline;
            break;

        default:
            return;
        }
        // Every other checked item is toggled off; items are compared both by reference and by id.
        for (int j = 0; j < 4; j++)
        {
            if (acheckedtextview[j] != checked && checked.getId() != acheckedtextview[j].getId() && acheckedtextview[j].isChecked())
                acheckedtextview[j].toggle();
        }

        // The chosen item is toggled only when it is not already the remembered selection, so
        // clicking the current state again leaves it checked. Example: with available selected, a
        // click on busy toggles available off in the loop, then toggles busy on and remembers it.
        if (selectedCheck != checked)
        {
            checked.toggle();
            selectedCheck = checked;
        }
        // The label shows the chosen item's text, with the state icon at its right end.
        currentStateText.setText(checked.getText().toString());
        currentStateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, k, 0);
    }

    @Override
    public final void onClick(View view)
    {
        switch (view.getId())
        {
        case com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.ims_status_layout:
            // The note dialog opens with the current text, the cursor at its end and a limit of
            // 500 characters.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(com.elvalio.mobiledialer.rainbow_telecom.storm.R.string.set_status);
            EditText edittext = new EditText(getActivity());
            edittext.setText(statusText.getText().toString());
            edittext.setFilters(new InputFilter[] {
                new android.text.InputFilter.LengthFilter(500)
            });
            edittext.setSelection(edittext.getText().toString().length());
            builder.setView(edittext);
            builder.setPositiveButton(com.elvalio.mobiledialer.rainbow_telecom.storm.R.string.ok_button, new StatusNoteConfirmListener(this, edittext));
            builder.setNegativeButton(com.elvalio.mobiledialer.rainbow_telecom.storm.R.string.cancel, new StatusNoteCancelListener(this));
            builder.create().show();
            break;

        default:
            // Any other clicked view is treated as a state item. updateStatusSelection ignores
            // unknown ids, but postStatus still runs and saves the current state and note.
            updateStatusSelection(view.getId());
            postStatus();
            break;
        }
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        ((InputMethodManager)getActivity().getSystemService("input_method")).hideSoftInputFromWindow(statusText.getWindowToken(), 0);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Request code 100 comes from showImageSourceChooser.
        if (requestCode == 100)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                Log.d("ProfilePicture", "On activity result");
                boolean fromCamera;
                // A null intent, an IMAGE_CAPTURE action or an intent with neither action nor data
                // means a camera wrote to imageUri.
                if (intent == null)
                {
                    fromCamera = true;
                } else
                {
                    String action = intent.getAction();
                    if (action == null)
                        fromCamera = intent.getData() == null;
                    else
                        fromCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                }
                Uri uri;
                if (fromCamera)
                {
                    uri = imageUri;
                } else
                {
                    if (intent == null)
                        uri = null;
                    else
                        uri = intent.getData();
                    // For a gallery pick, the camera file created before the chooser opened goes
                    // unused and is deleted.
                    if (imageUri != null)
                        deleteFile(FilePathResolver.getPath(getActivity(), imageUri));
                }
                Log.d("ProfilePicture", "Image uri " + uri);
                if (uri != null)
                {
                    // The URI is resolved to a file path, and the upload starts only when that
                    // path exists on disk.
                    filePath = FilePathResolver.getPath(getActivity(), uri);
                    File file = filePath == null ? null : new File(filePath);
                    if (filePath != null && file.exists())
                    {
                        (new ProfilePictureHelper(getActivity())).uploadProfilePicture(SIPProvider.getInstance().profilePictureBaseUrl, ownerImage, username, password, filePath);
                    } else
                    {
                        Toast.makeText(getActivity(), com.elvalio.mobiledialer.rainbow_telecom.storm.R.string.selected_file_path_could_not_be_resolved, Toast.LENGTH_SHORT).show();
                    }
                } else
                {
                    Toast.makeText(getActivity(), com.elvalio.mobiledialer.rainbow_telecom.storm.R.string.no_image_was_selected, Toast.LENGTH_SHORT).show();
                }
            } else
            if (resultCode == Activity.RESULT_CANCELED)
            {
                Toast.makeText(getActivity(), com.elvalio.mobiledialer.rainbow_telecom.storm.R.string.no_image_was_selected, Toast.LENGTH_SHORT).show();
                // A cancelled pick also deletes the camera file created in advance.
                if (imageUri != null)
                    deleteFile(FilePathResolver.getPath(getActivity(), imageUri));
            }
        }
    }

    /**
     * Returns whether the file was removed; the callers here ignore the result.
     */
    private static boolean deleteFile(String path)
    {
        return (new File(path)).delete();
    }

    @Override
    public final android.view.View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        rootView = (ViewGroup)layoutinflater.inflate(com.elvalio.mobiledialer.rainbow_telecom.storm.R.layout.ims_status_change_new_layout, null);
        // These preferences hold the credentials and the saved presence state and note.
        prefs = getActivity().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");
        statusText = (TextView)rootView.findViewById(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.ims_status_textview);
        currentStateText = (TextView)rootView.findViewById(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.ims_status_current_state);
        // Defaults to available. A stored value other than the four words checks no item and
        // leaves the label with its layout text.
        presenceStatus = prefs.getString("presence_status", "available");
        availableCheck = (CheckedTextView)rootView.findViewById(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.ims_status_available_chek);
        availableCheck.setOnClickListener(this);
        busyCheck = (CheckedTextView)rootView.findViewById(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.ims_status_busy_chek);
        busyCheck.setOnClickListener(this);
        awayCheck = (CheckedTextView)rootView.findViewById(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.ims_status_away_chek);
        awayCheck.setOnClickListener(this);
        offlineCheck = (CheckedTextView)rootView.findViewById(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.ims_status_offline_chek);
        offlineCheck.setOnClickListener(this);
        if (presenceStatus.equals("available"))
            updateStatusSelection(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.ims_status_available_chek);
        else
        if (presenceStatus.equals("busy"))
            updateStatusSelection(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.ims_status_busy_chek);
        else
        if (presenceStatus.equals("away"))
            updateStatusSelection(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.ims_status_away_chek);
        else
        if (presenceStatus.equals("closed"))
            updateStatusSelection(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.ims_status_offline_chek);
        statusLayout = (LinearLayout)rootView.findViewById(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.ims_status_layout);
        statusLayout.setOnClickListener(this);
        statusText.setText(EmoticonList.getSmiledText(getActivity(), prefs.getString("presence_note", "")));
        ownerImage = (ImageView)rootView.findViewById(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.ownerImage);
        // The stored picture is decoded at the image view's size, which is still zero before
        // layout. Without it, the owner's contact photo is shown, and failing that a placeholder.
        Bitmap bitmap = ProfilePictureHelper.decodeBitmap(ProfilePictureHelper.getProfilePictureFile(getActivity(), null).getAbsolutePath(), ownerImage.getHeight(), ownerImage.getWidth());
        if (bitmap != null)
        {
            ownerImage.setImageBitmap(bitmap);
        } else
        {
            Uri uri = ContactLookup.getOwnerPhotoUri(getActivity());
            if (uri != null)
                ownerImage.setImageURI(uri);
            else
                ownerImage.setImageResource(com.elvalio.mobiledialer.rainbow_telecom.storm.R.drawable.pic_phonebook_no_image);
        }
        ImageView uploadImage = (ImageView)rootView.findViewById(com.elvalio.mobiledialer.rainbow_telecom.storm.R.id.upload_image);
        // The upload button is hidden when no picture base URL is set, but its listener is
        // attached either way.
        if (SIPProvider.getInstance().profilePictureBaseUrl.isEmpty())
            uploadImage.setVisibility(View.GONE);
        uploadImage.setOnClickListener(new UploadImageClickListener(this));
        // This receiver is unregistered in onDestroyView() before super.onDestroyView() runs, so the two calls must stay
        // paired.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(uploadReceiver, new IntentFilter("uploadComplete"));
        return rootView;
    }

    @Override
    public final void onDestroyView()
    {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(uploadReceiver);
        super.onDestroyView();
    }

    private SharedPreferences prefs;
    private ViewGroup rootView;
    private CheckedTextView availableCheck;
    private CheckedTextView busyCheck;
    private CheckedTextView awayCheck;
    private CheckedTextView offlineCheck;
    TextView statusText;
    private LinearLayout statusLayout;
    private String presenceStatus;
    private String presenceNote;
    private ImageView ownerImage;
    private String username;
    private String password;
    /**
     * The state item that is currently checked, or null before the first selection.
     */
    private CheckedTextView selectedCheck;
    private TextView currentStateText;
    /**
     * Camera output target set by showImageSourceChooser; onActivityResult reads it, and deletes
     * its file when the camera was not used.
     */
    Uri imageUri;
    /**
     * Redraws the owner image from the stored picture file when an upload completes, passing 0 by
     * 0 as the target size.
     */
    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        public void onReceive(android.content.Context context, Intent intent) {
            ownerImage.setImageBitmap(ProfilePictureHelper.decodeBitmap(ProfilePictureHelper.getProfilePictureFile(context, null).getAbsolutePath(), 0, 0));
        }
    };
    /**
     * Path of the last picked image, kept after the upload call.
     */
    private String filePath;
}
