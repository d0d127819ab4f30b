package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Profile pictures: files kept per number (own picture: null), and the upload of the own one to
// the picture server, where the service downloads them from (baseUrl + number).
public final class ProfilePictureHelper {
	final Context context;

	public ProfilePictureHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	public static File getProfilePictureFile(Context context, String number) {
		File dir = new File(context.getFilesDir(), "pictures");
		dir.mkdirs();
		return new File(dir, number == null ? "own" : number.replaceAll("\\W", "_"));
	}

	// Sampled down towards the requested size (0 keeps the full size); null without a file.
	public static Bitmap decodeBitmap(String path, int reqHeight, int reqWidth) {
		if (!new File(path).exists())
			return null;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		o.inJustDecodeBounds = false;
		o.inSampleSize = reqHeight > 0 && reqWidth > 0 ? Math.max(1, Math.min(o.outHeight / reqHeight, o.outWidth / reqWidth)) : 1;
		return BitmapFactory.decodeFile(path, o);
	}

	// The number's app picture, else its phone-book photo, scaled; null when it has neither.
	public static Bitmap getContactBitmap(Context context, String number, int width, int height) {
		Bitmap b = decodeBitmap(getProfilePictureFile(context, number).getPath(), height, width);
		if (b == null)
			b = ContactLookup.getContactPhoto(context, number);
		return b == null ? null : Bitmap.createScaledBitmap(b, width, height, true);
	}

	// Sends the picture; once the server took it, it becomes the own picture and "uploadComplete"
	// tells the screens. A failure is toasted through target's thread.
	public void uploadProfilePicture(final String baseUrl, final ImageView target, final String user, final String pass, final String path) {
		new Thread() {
			public void run() {
				try {
					byte[] picture = new byte[(int) new File(path).length()];
					DataInputStream in = new DataInputStream(new FileInputStream(path));
					in.readFully(picture);
					in.close();
					HttpURLConnection http = (HttpURLConnection) new URL(baseUrl + user).openConnection();
					http.setRequestMethod("PUT");
					http.setDoOutput(true);
					http.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((user + ":" + pass).getBytes(), Base64.NO_WRAP));
					OutputStream out = http.getOutputStream();
					out.write(picture);
					out.close();
					if (http.getResponseCode() / 100 != 2)
						throw new Exception();
					out = new FileOutputStream(getProfilePictureFile(context, null));
					out.write(picture);
					out.close();
					LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uploadComplete"));
				} catch (Exception e) {
					target.post(() -> Toast.makeText(context, R.string.chat_upload_failed, Toast.LENGTH_SHORT).show());
				}
			}
		}.start();
	}
}
