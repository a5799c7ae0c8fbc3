package org.bravovan.mobilecommon30minus.ui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's contacts for a test: a provider under com.android.contacts that answers the picked
 * contact's id and its phone numbers, e-mail addresses and postal addresses from what a test adds.
 */
public class ContactsProvider extends ContentProvider {
	/** Contact id, kind (phones, emails or postals) and value. */
	static final List<String[]> data = new ArrayList<String[]>();

	/** Adds a contact's values of one kind and returns the contact's URI, as a pick would. */
	static Uri add(String contactId, String kind, String... values) {
		for (String value : values)
			data.add(new String[] { contactId, kind, value });
		return Uri.parse("content://com.android.contacts/contacts/" + contactId);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		List<String> path = uri.getPathSegments();
		if (path.get(0).equals("contacts"))
			cursor.addRow(new Object[] { path.get(1) });
		else
			for (String[] row : data)
				if (row[0].equals(selectionArgs[0]) && row[1].equals(path.get(1)))
					cursor.addRow(new Object[] { row[2] });
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
