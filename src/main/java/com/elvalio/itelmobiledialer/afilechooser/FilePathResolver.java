/*
 * Resolves a Uri to a file path. A file Uri gives its own path. A primary-volume storage document
 * gives a path under external storage. A media document is looked up by row id in the matching
 * MediaStore table. Any other content Uri is queried as it is for its DATA column. Any other
 * document authority, a non-primary volume, a null cursor or an empty result gives null.
 */
package com.elvalio.itelmobiledialer.afilechooser;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public final class FilePathResolver
{
	// The file behind a file, media or document Uri; null when it has none on this device.
	public static String getPath(Context context, Uri uri)
	{
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		String selection = null;
		String[] args = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
			// Split at the first colon only: the part before names the volume or media kind, and
			// the rest is the relative path or the row id.
			String[] parts = DocumentsContract.getDocumentId(uri).split(":", 2);
			if ("com.android.externalstorage.documents".equals(uri.getAuthority()))
				return "primary".equalsIgnoreCase(parts[0]) ? Environment.getExternalStorageDirectory() + "/" + parts[1] : null;
			if (!"com.android.providers.media.documents".equals(uri.getAuthority()))
				return null;
			// Any kind other than image or video is looked up among audio.
			uri = "image".equals(parts[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
					: "video".equals(parts[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			selection = "_id=?";
			args = new String[] { parts[1] };
		}
		// For a non-document Uri, selection and args are still null, so the first row of that
		// Uri's own DATA column is used.
		Cursor c = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, selection, args, null);
		if (c == null)
			return null;
		String path = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return path;
	}

	// A path is local unless it is a web address.
	public static boolean isLocal(String path)
	{
		return !path.startsWith("http://") && !path.startsWith("https://");
	}
}
