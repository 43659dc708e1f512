/*
 * Takes a folder path from its intent and lists that folder's files whose lower-cased names end in
 * .png, .jpg or .jpeg, sorted, as a list of names. A tap returns the matching file. A folder that
 * is empty, missing or unreadable shows a text with its path instead.
 */
package com.smsbackupandroid.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

/**
 * Lists the image files of a folder; a pick finishes with RESULT_OK and the file's Uri as data.
 */
public class PickImageActivity extends Activity {
	private static final String EXTRA_FOLDER = "folder";

	public static Intent getIntent(Context ctx, String folder) {
		Intent intent = new Intent(ctx, PickImageActivity.class);
		intent.putExtra(EXTRA_FOLDER, folder);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String folder = getIntent().getStringExtra(EXTRA_FOLDER);
		final File[] files = new File(folder).listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				// matches must cover the whole name, hence the leading .*. jpe?g takes both .jpg
				// and .jpeg, and toLowerCase admits upper-case extensions.
				return file.isFile() && file.getName().toLowerCase().matches(".*\\.(png|jpe?g)");
			}
		});
		// listFiles returns null for a path that is not a readable directory.
		if (files == null || files.length == 0) {
			TextView empty = new TextView(this);
			// The folder path follows the string directly, with no separator added.
			empty.setText(getString(R.string.no_images) + folder);
			setContentView(empty);
			return;
		}
		// Files sort by path name. names shares their indices, which the click handler relies on
		// to map position back to a file.
		Arrays.sort(files);
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			names[i] = files[i].getName();
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(RESULT_OK, new Intent().setData(Uri.fromFile(files[position])));
				finish();
			}
		});
		setContentView(list);
	}
}
