/*
 * Finds a picked contact's row id from its content URI, then runs one query per data kind (phone,
 * e-mail, postal) filtered by that id. Each non-null value it finds is added to the matching list
 * of a new ContactInfo. If the URI yields no row, all three lists stay empty and nothing fails.
 */
package org.bravovan.mobilecommon.shared;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import java.util.ArrayList;

/**
 * Reads a picked contact's phone numbers, e-mail addresses and postal addresses through the
 * contacts provider.
 */
public class ContactAccessor {
	/**
	 * Created on first use and then shared; the class has no other fields, so one instance can
	 * serve every caller.
	 */
	private static ContactAccessor _instance = null;

	public static ContactAccessor getInstance() {
		if (_instance == null)
			_instance = new ContactAccessor();
		return _instance;
	}

	public ContactInfo loadContact(ContentResolver resolver, Uri contactUri) {
		ContactInfo info = new ContactInfo();
		Cursor contact = resolver.query(contactUri, new String[] { ContactsContract.Contacts._ID }, null, null, null);
		String contactId = null;
		// A null cursor or an empty result leaves contactId null, and then none of the data
		// queries below run.
		if (contact != null) {
			if (contact.moveToFirst())
				contactId = contact.getString(0);
			contact.close();
		}
		if (contactId != null) {
			Read(resolver, Phone.CONTENT_URI, Phone.CONTACT_ID, Phone.NUMBER, contactId, info.getPhoneNumbers());
			Read(resolver, Email.CONTENT_URI, Email.CONTACT_ID, Email.ADDRESS, contactId, info.getEmailAddresses());
			Read(resolver, StructuredPostal.CONTENT_URI, StructuredPostal.CONTACT_ID,
					StructuredPostal.FORMATTED_ADDRESS, contactId, info.getAddresses());
		}
		return info;
	}

	private static void Read(ContentResolver resolver, Uri uri, String idColumn, String column, String contactId,
			ArrayList<String> into) {
		// The id is bound as a selection argument instead of being pasted into the WHERE text, so
		// its value is never parsed as SQL.
		Cursor cursor = resolver.query(uri, new String[] { column }, idColumn + " = ?", new String[] { contactId }, null);
		if (cursor == null)
			return;
		while (cursor.moveToNext()) {
			// Null column values are skipped, so the lists hold only values that are present.
			if (cursor.getString(0) != null)
				into.add(cursor.getString(0));
		}
		cursor.close();
	}
}
