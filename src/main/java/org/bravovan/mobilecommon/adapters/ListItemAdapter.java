package org.bravovan.mobilecommon.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.List;

import org.bravovan.mobilecommon.R;

/**
 * Shows IAdapter items in rows of the given layout: the header in lblItemTitle, the body text that
 * the display method chooses in the given text view, the icon in imgItemIcon, the body image in
 * imgBottom and the more icon in imgMore.
 * Views that a layout lacks are skipped.
 */
public class ListItemAdapter extends ArrayAdapter<IAdapter> {
	private Activity _activity;
	private int _resourceId;
	private int _textViewResourceId;
	private List<IAdapter> _items;
	/** The body shows 0: getBodyText, 1: getBodyTextAlternative1, 2: getBodyTextAlternative2. */
	private int _displayMethod = 0;
	private boolean _showHeader = false;
	private boolean _boldHeader = false;
	private boolean _boldBody = false;
	private boolean _maintainSelectState = false;
	private String _justificationType = "Left";
	private int _moreIcon = 0;
	private int _moreIconVisibility = View.VISIBLE;
	private int _selectedItem = -1;

	public ListItemAdapter(Activity activity, int resourceId, int textViewResourceId, List<? extends IAdapter> items) {
		this(activity, resourceId, textViewResourceId, items, 0, 0);
	}

	public ListItemAdapter(Activity activity, int resourceId, int textViewResourceId, List<? extends IAdapter> items, int displayMethod) {
		this(activity, resourceId, textViewResourceId, items, displayMethod, 0);
	}

	/** listItemLimit is taken as callers give it; every item is shown. */
	@SuppressWarnings("unchecked")
	public ListItemAdapter(Activity activity, int resourceId, int textViewResourceId, List<? extends IAdapter> items,
			int displayMethod, int listItemLimit) {
		super(activity, resourceId, textViewResourceId, (List<IAdapter>) items);
		_activity = activity;
		_resourceId = resourceId;
		_textViewResourceId = textViewResourceId;
		_items = (List<IAdapter>) items;
		_displayMethod = displayMethod;
	}

	public Activity getActivity() { return _activity; }
	public int getResourceId() { return _resourceId; }
	public List<IAdapter> getItems() { return _items; }
	public void setDisplayMethod(int displayMethod) { _displayMethod = displayMethod; }
	public void setShowHeader(boolean showHeader) { _showHeader = showHeader; }
	public void setBoldHeader(boolean boldHeader) { _boldHeader = boldHeader; }
	public void setBoldBody(boolean boldBody) { _boldBody = boldBody; }
	public void setJustificationType(String justificationType) { _justificationType = justificationType; }
	public void setMoreIcon(int moreIcon) { _moreIcon = moreIcon; }
	public void setMoreIconVisibility(int visibility) { _moreIconVisibility = visibility; }
	public void setMaintainSelectState(boolean maintainSelectState) { _maintainSelectState = maintainSelectState; }

	/**
	 * The position of the row last tapped while the select state is kept, or -1.
	 */
	public int getSelectedItem() { return _selectedItem; }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(_activity).inflate(_resourceId, parent, false);
		IAdapter item = getItem(position);

		TextView header = (TextView) row.findViewById(R.id.lblItemTitle);
		if (header != null) {
			header.setVisibility(_showHeader && item.getHeaderText() != null ? View.VISIBLE : View.GONE);
			header.setText(item.getHeaderText());
			header.setTypeface(null, _boldHeader ? Typeface.BOLD : Typeface.NORMAL);
		}
		TextView body = (TextView) row.findViewById(_textViewResourceId != 0 ? _textViewResourceId : R.id.lblItemBody);
		if (body != null) {
			body.setText(_displayMethod == 1 ? item.getBodyTextAlternative1()
					: _displayMethod == 2 ? item.getBodyTextAlternative2() : item.getBodyText());
			body.setTypeface(null, _boldBody ? Typeface.BOLD : Typeface.NORMAL);
			if (_justificationType.equalsIgnoreCase("Right"))
				body.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			else if (_justificationType.equalsIgnoreCase("CV"))
				body.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			else
				body.setGravity(Gravity.LEFT);
		}
		SetImage(row, R.id.imgItemIcon, item.getIconImage(), View.VISIBLE);
		SetImage(row, R.id.imgBottom, item.getBodyImage(), View.VISIBLE);
		SetImage(row, R.id.imgMore, _moreIcon, _moreIconVisibility);

		if (_maintainSelectState) {
			row.setSelected(position == _selectedItem);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_selectedItem = position;
					notifyDataSetChanged();
				}
			});
		}
		return row;
	}

	private static void SetImage(View row, int viewId, int imageId, int visibility) {
		ImageView view = (ImageView) row.findViewById(viewId);
		if (view != null) {
			if (imageId != 0)
				view.setImageResource(imageId);
			view.setVisibility(imageId != 0 ? visibility : View.GONE);
		}
	}

	/**
	 * Sets the layout's alpha at once and keeps it, as BaseView.SetAlpha does for a view.
	 */
	public void SetAlpha(TableLayout layout, float fromAlpha, float toAlpha) {
		AlphaAnimation alphaAnim = new AlphaAnimation(fromAlpha, toAlpha);
		alphaAnim.setFillAfter(true);
		layout.setAnimation(alphaAnim);
	}
}
