/*
 * Holds a numeric id and note text, set by the constructor and then read-only.
 */
package org.bravovan.mobilecommon.data;

public class ProviderError {
	private long _id = 0;
	public long getId() {
		return _id;
	}

	private String _notes = "";
	public String getNotes() {
		return _notes;
	}
	
	public ProviderError(long id, String notes) {
		_id = id;
		_notes = notes;
	}
}
