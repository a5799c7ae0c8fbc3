package org.bravovan.mobilecommon.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.bravovan.mobilecommon.R;

/**
 * Sections, each a header row (grouplistheader, not clickable) followed by the rows of the
 * section's own adapter. getItem returns the section adapter's item, or the header text.
 */
public class GroupedListItemAdapter extends BaseAdapter {
	private static final int TYPE_HEADER = 0;
	private final Context _context;
	private final ArrayList<String> _headers = new ArrayList<String>();
	private final ArrayList<Adapter> _sections = new ArrayList<Adapter>();

	public GroupedListItemAdapter(Context context) {
		_context = context;
	}

	public void addSection(String header, Adapter adapter) {
		_headers.add(header);
		_sections.add(adapter);
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Adapter section : _sections)
			count += section.getCount() + 1;
		return count;
	}

	@Override
	public Object getItem(int position) {
		for (int i = 0; i < _sections.size(); i++) {
			if (position == 0)
				return _headers.get(i);
			int size = _sections.get(i).getCount() + 1;
			if (position < size)
				return _sections.get(i).getItem(position - 1);
			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		int count = 1;
		for (Adapter section : _sections)
			count += section.getViewTypeCount();
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 1;
		for (Adapter section : _sections) {
			if (position == 0)
				return TYPE_HEADER;
			int size = section.getCount() + 1;
			if (position < size)
				return type + section.getItemViewType(position - 1);
			position -= size;
			type += section.getViewTypeCount();
		}
		return -1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int i = 0; i < _sections.size(); i++) {
			if (position == 0) {
				View header = convertView != null ? convertView
						: LayoutInflater.from(_context).inflate(R.layout.grouplistheader, parent, false);
				((TextView) header.findViewById(R.id.list_header_title)).setText(_headers.get(i));
				return header;
			}
			int size = _sections.get(i).getCount() + 1;
			if (position < size)
				return _sections.get(i).getView(position - 1, convertView, parent);
			position -= size;
		}
		return null;
	}
}
