/*
 * Shows one folder at a time as a sorted list, with each folder name ending in a slash. The fields
 * dir and files always describe the listing on screen, so a tapped position maps straight back to
 * its File. show replaces the listing, the title and the adapter together. It is used for the
 * start folder, for each folder opened and for each step back.
 */
package com.elvalio.itelmobiledialer.afilechooser;

import java.io.File;
import java.util.Arrays;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

// Browses from external storage: a folder opens, a file is returned as the result's data Uri,
// back goes up one folder until the start folder.
public class FileChooserActivity extends ListActivity
{
	private File root, dir;
	private File[] files;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		show(root = Environment.getExternalStorageDirectory());
	}

	private void show(File folder)
	{
		dir = folder;
		files = folder.listFiles();
		// listFiles gives null for a folder that cannot be read, so an empty array keeps the sort
		// and clicks working.
		if (files == null)
			files = new File[0];
		Arrays.sort(files);
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++)
			names[i] = files[i].getName() + (files[i].isDirectory() ? "/" : "");
		setTitle(folder.getPath());
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		File f = files[position];
		if (f.isDirectory())
			show(f);
		else {
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(f)));
			finish();
		}
	}

	public void onBackPressed()
	{
		// root is set once in onCreate, so back leaves the activity only from the start folder.
		if (dir.equals(root))
			super.onBackPressed();
		else
			show(dir.getParentFile());
	}
}
