/*
 * Fills Android list rows from TransactionInfo items, setting the date header, description, type
 * label, signed and coloured amount, merchant logo or check image, and an icon. Each constructor
 * hands a copy of the item list to ListItemAdapter, reads the inflater and logo base URL, and
 * loads merchant logo definitions from MerchantLogoCache once. getView keeps one ViewHolder per
 * row view as its tag and fills missing logo data by matching descriptions against those
 * definitions. It writes the logo URL and social fields back onto the shared TransactionInfo
 * object, so a later getView for that item skips the matching.
 */
package org.bravovan.mobilecommon30minus.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import org.bravovan.mobilecommon.adapters.ListItemAdapter;
import org.bravovan.mobilecommon.data.AccountInfo;
import org.bravovan.mobilecommon.data.Enums;
import org.bravovan.mobilecommon.data.MerchantLogoInfo;
import org.bravovan.mobilecommon.data.TransactionInfo;
import org.bravovan.mobilecommon.shared.Formatters;
import org.bravovan.mobilecommon.shared.ImageUtility;
import org.bravovan.mobilecommon.shared.MerchantLogoCache;
import org.bravovan.mobilecommon.shared.MerchantLogoInfoUtility;
import org.bravovan.mobilecommon.shared.TransactionUtility;
import org.bravovan.mobilecommon.tasks.LoadCheckImageTask;
import org.bravovan.mobilecommon.webservices.utilities.BitmapManager;
import org.bravovan.mobilecommon30minus.R;

public class TransactionListItemAdapter extends ListItemAdapter {
	/**
	 * Set only by the constructors that take an AccountInfo, otherwise null. It decides whether
	 * amounts are inverted and is passed to LoadCheckImageTask.
	 */
	private AccountInfo _selectedAccount = null;
	private LayoutInflater inflator;
	private BitmapManager _bitMapManager = new BitmapManager();
	private String mLogoBaseUrl = "";
	/**
	 * Replaced by LoadMerchantLogos and set to null when merchant logos are turned off.
	 * GetMerchantLogoForTansaction treats null as no match.
	 */
	private ArrayList<MerchantLogoInfo> _logos = new ArrayList<MerchantLogoInfo>();
	/**
	 * Read once when the adapter is built, so pending expiration checks compare against that
	 * moment and not the time a row is drawn.
	 */
	private Calendar rightNow = Calendar.getInstance();
	
	public TransactionListItemAdapter(Activity activity, int resId, ArrayList<TransactionInfo> items) {
		// super gets a new ArrayList, so later changes to the caller's list don't reach the
		// adapter, but the TransactionInfo objects in it are shared and getView changes them.
		super(activity, resId, 0, new ArrayList<TransactionInfo>(items));
		inflator = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLogoBaseUrl = getContext().getResources().getString(R.string.webservice_MerchantLogoBaseUrl);
		// Runs after the base constructor, because getActivity and getContext depend on it.
		LoadMerchantLogos();
	}

	public TransactionListItemAdapter(Activity activity, int resId, ArrayList<TransactionInfo> items, 
									  boolean clearOnTouchExploration) {
		super(activity, resId, 0, new ArrayList<TransactionInfo>(items));
		mLogoBaseUrl = getContext().getResources().getString(R.string.webservice_MerchantLogoBaseUrl);
		inflator = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LoadMerchantLogos();
	}

	public TransactionListItemAdapter(Activity activity, int resId, ArrayList<TransactionInfo> items, 
			  						  int touchExplorationBackgroundResId) {
		super(activity, resId, 0, new ArrayList<TransactionInfo>(items), touchExplorationBackgroundResId);
		mLogoBaseUrl = getContext().getResources().getString(R.string.webservice_MerchantLogoBaseUrl);
		inflator = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LoadMerchantLogos();
	}

	public TransactionListItemAdapter(Activity activity, int resId, ArrayList<TransactionInfo> items, 
			  						  int touchExplorationBackgroundResId, int listItemLimit) {
		super(activity, resId, 0, new ArrayList<TransactionInfo>(items), touchExplorationBackgroundResId, listItemLimit);
		mLogoBaseUrl = getContext().getResources().getString(R.string.webservice_MerchantLogoBaseUrl);
		inflator = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LoadMerchantLogos();
	}
	
	/**
	 * Only constructors with an AccountInfo can turn on amount inversion for account types in
	 * Enums.AccountType.InvertTypes.
	 */
	public TransactionListItemAdapter(Activity activity, int resId, AccountInfo selectedAccount, ArrayList<TransactionInfo> items) {
		super(activity, resId, 0, new ArrayList<TransactionInfo>(items));
		mLogoBaseUrl = getContext().getResources().getString(R.string.webservice_MerchantLogoBaseUrl);
		inflator = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_selectedAccount = selectedAccount;
		LoadMerchantLogos();
	}

	public TransactionListItemAdapter(Activity activity, int resId, AccountInfo selectedAccount, ArrayList<TransactionInfo> items, 
									  boolean clearOnTouchExploration) {
		super(activity, resId, 0, new ArrayList<TransactionInfo>(items));
		mLogoBaseUrl = getContext().getResources().getString(R.string.webservice_MerchantLogoBaseUrl);
		inflator = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_selectedAccount = selectedAccount;
		LoadMerchantLogos();
	}

	public TransactionListItemAdapter(Activity activity, int resId, AccountInfo selectedAccount, ArrayList<TransactionInfo> items, 
			  						  int touchExplorationBackgroundResId) {
		super(activity, resId, 0, new ArrayList<TransactionInfo>(items), touchExplorationBackgroundResId);
		mLogoBaseUrl = getContext().getResources().getString(R.string.webservice_MerchantLogoBaseUrl);
		inflator = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_selectedAccount = selectedAccount;
		LoadMerchantLogos();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		TransactionInfo item = (TransactionInfo) getItems().get(position);

		if (convertView == null) {
			// Inflated with no parent, using the layout id given to the constructor.
			convertView = inflator.inflate(getResourceId(), null);

			holder = new ViewHolder();
			holder.ItemLayout = (TableLayout) convertView.findViewById(R.id.RowTable);
			holder.ItemLogo = (ImageView) convertView.findViewById(R.id.imgMore);
			holder.Header = (TextView) convertView.findViewById(R.id.lblItemTitle);
			holder.Description = (TextView) convertView.findViewById(R.id.lblItemDescription);
			holder.TransactionType = (TextView) convertView.findViewById(R.id.lblItemType);
			holder.Amount = (TextView) convertView.findViewById(R.id.lblItemAmount);
			holder.ItemIcon = (ImageView) convertView.findViewById(R.id.imgItemIcon);

			// These resource strings are parsed once per new row view and kept in the holder, so
			// recycled rows skip the parsing.
			holder.useXmlGradient = Boolean.parseBoolean(getActivity().getApplicationContext().getResources().getString(R.string.appdata_EnableXMLGradiant));
			holder.fromAlpha = Float.parseFloat(getActivity().getApplicationContext().getResources().getString(R.string.ui_FromAlpha));
			holder.toAlpha = Float.parseFloat(getActivity().getApplicationContext().getResources().getString(R.string.ui_toAlpha));
			holder.invertAmountDisplay = _selectedAccount != null && Enums.AccountType.InvertTypes.contains(_selectedAccount.getType());
			holder.positiveAmountColor = getActivity().getApplicationContext().getResources().getColor(R.color.transactionPositiveAmountColor);
			holder.negativeAmountColor = getActivity().getApplicationContext().getResources().getColor(R.color.transactionNegativeAmountColor);
			// Substring check of the item's source code against one resource string. It depends on
			// the item, so the reuse branch computes it again.
			holder.hasCheckImageRestriction = getActivity().getApplicationContext().getResources().getString(R.string.checkImageRestrictionTypes).contains(item.getSourceCode());
			holder.isCheckImageSupported = Boolean.parseBoolean(getActivity().getApplicationContext().getResources().getString(R.string.CheckImagesSupported));
			holder.selectedAmountColor = holder.positiveAmountColor;
			holder.logoIsCheckImage = false;
			holder.PendingExpirationDataLabel = getActivity().getApplicationContext().getResources().getString(R.string.ui_PTD_ExpDateLabel);

			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
			
			if (holder != null) {
				// A recycled row may still show the previous item's logo or icon, so both are
				// hidden before the new item is bound.
				holder.ItemLogo.setVisibility(View.GONE);
				holder.logoIsCheckImage = false;
				holder.hasCheckImageRestriction = getActivity().getApplicationContext().getResources().getString(R.string.checkImageRestrictionTypes).contains(item.getSourceCode());
				if (holder.ItemIcon != null) {
					holder.ItemIcon.setVisibility(View.GONE);
				}
			}
		}

		if (item != null) {
			if (!holder.useXmlGradient) {
				SetAlpha(holder.ItemLayout, holder.fromAlpha,
						holder.toAlpha);
			}
			
			// Matching runs only while the item has no logo URL. Once a URL is set, this item is
			// not matched again.
			if (item.getLogoUrl().equalsIgnoreCase("")) {
				MerchantLogoInfo logo = GetMerchantLogoForTansaction(item.getDescription());
				if (logo != null) {
					// Only an "http:" or "https:" prefix, in any case, counts as absolute. Any
					// other value gets the base URL prepended, so
					// "x.png" becomes the base followed by "x.png".
					if (logo.getLogoUrl().toLowerCase().startsWith("http:") || logo.getLogoUrl().toLowerCase().startsWith("https:"))
						item.setLogoUrl(logo.getLogoUrl());
					else
						item.setLogoUrl(mLogoBaseUrl + logo.getLogoUrl());
					item.setTwitterUrl(logo.getTwitterUrl());
					item.setTwitterMessage(logo.getTwitterMessage());
					item.setFacebookUrl(logo.getFacebookUrl());
					item.setFacebookMessage(logo.getFacebookMessage());
				}
			}
				
			if (!item.getLogoUrl().equalsIgnoreCase("")) {
				if(getActivity().getResources().getBoolean(R.bool.appdata_EnableMerchantLogos)){
					holder.ItemLogo.setVisibility(View.VISIBLE);
					// The logo shows only when the merchant logo flag is on. BitmapManager loads
					// it into the ImageView at 64 by 64.
					_bitMapManager.loadBitmap(item.getLogoUrl(), holder.ItemLogo,  64, 64);
				}
				
			}
			 
			if (holder.Header != null) {
				if(item.IsPending()){
					try{
						SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
						// The expiration date is formatted and then parsed back as MM/dd/yyyy. If
						// the formatted text doesn't parse, the catch below drops the expiration
						// part.
						Date pExpDate = sdf.parse(TransactionInfo.FormatDate(item.getExpirationDate()));
						Calendar currentT = rightNow;
						//See if pending expiration date hasn't past or if configuration says to show past expiration dates
						if((pExpDate.compareTo(currentT.getTime()) >= 0) || getActivity().getApplicationContext().getResources().getBoolean(R.bool.appdate_ShowPastPendingExpirationDates)){
							holder.Header.setText(Formatters.FormatDate(item.getDate()) + "  " + holder.PendingExpirationDataLabel + " " + Formatters.FormatDate(item.getExpirationDate()));
						}else if(getActivity().getApplicationContext().getResources().getBoolean(R.bool.appdate_ShowPastPendingExpirationDates)){
							holder.Header.setText(Formatters.FormatDate(item.getDate()) + "  " + holder.PendingExpirationDataLabel + " " + Formatters.FormatDate(item.getExpirationDate()));
						}else{
							holder.Header.setText(Formatters.FormatDate(item.getDate()));
						}
					}catch(Exception ex){ //Ignore exception and just set the header text without the expiration date.
						holder.Header.setText(Formatters.FormatDate(item.getDate()));
					}
					
				}else{
				    holder.Header.setText(Formatters.FormatDate(item.getDate()));
				}
			}

			if (holder.Description != null) {
				String desc = item.getDescription().trim();
				holder.Description.setText(desc);
			}

			if (holder.TransactionType != null) {
				String type = TransactionUtility
						.ActionSourceDisplayText(item);
				// Pending items show their raw type. Others show the action/source text, and an
				// empty text leaves the view's current text unchanged.
				if(item.IsPending())
					holder.TransactionType.setText(item.getType());
				else if (!type.equalsIgnoreCase(""))
				    holder.TransactionType.setText(type);
			}
	
			if (holder.Amount != null) {
				// Default display text. It is rebuilt below only when the sign must be flipped.
				String amt = item.GetDisplayAmount().trim();

				// The sign decides the colour. On inverted account types the displayed sign is
				// flipped and the colours are swapped, so -25 shows as 25 in the positive colour.
				// A zero amount is shown in the positive colour.
				if (item.getAmount() < 0) {
					if (holder.invertAmountDisplay) {
						amt = item.GetDisplayAmount(Math.abs(item.getAmount())).trim();
						holder.Amount.setTextColor(holder.positiveAmountColor);
						holder.selectedAmountColor = holder.positiveAmountColor;
					} else {
						holder.Amount.setTextColor(holder.negativeAmountColor);
						holder.selectedAmountColor = holder.negativeAmountColor;
					}
				} else if (item.getAmount() > 0) {
					if (holder.invertAmountDisplay) {
						// For example, +40 on an inverted account is displayed as the value -40 in
						// the negative colour.
						amt = item.GetDisplayAmount(item.getAmount() * -1).trim();
						holder.Amount.setTextColor(holder.negativeAmountColor);
						holder.selectedAmountColor = holder.negativeAmountColor;
					} else {
						holder.Amount.setTextColor(holder.positiveAmountColor);
						holder.selectedAmountColor = holder.positiveAmountColor;
					}
				} else {
					holder.Amount.setTextColor(holder.positiveAmountColor);
					holder.selectedAmountColor = holder.positiveAmountColor;
				}

				holder.Amount.setText(amt);
			}

			if (item.getCheckNumber() > 0) {
				// For checks the description is replaced by the check label followed by the
				// number, for example label plus "1024".
				holder.Description.setText(getActivity().getResources().getString(R.string.ui_transactionCheckNumberLabel) + Integer.toString(item.getCheckNumber()));
			}

			// A positive check number alone marks the row as a check. The image needs check images
			// to be supported and the source code not to be restricted.
			if (item.getCheckNumber() > 0 && !holder.hasCheckImageRestriction && holder.isCheckImageSupported) {
				holder.logoIsCheckImage = true;
				// With no front image stored, LoadCheckImageTask loads one for the ImageView.
				// Otherwise the stored data is decoded at 128 by 64, and the logo is hidden if
				// decoding returns null.
				if(item.getFrontImage().equalsIgnoreCase("")){
					holder.ItemLogo.setVisibility(View.VISIBLE);
					new LoadCheckImageTask(_selectedAccount, item, getActivity(), holder.ItemLogo).execute();
				}else{
					Bitmap checkBitmap = ImageUtility.DecodeImageData(item.getFrontImage(), 128, 64);
					if(checkBitmap != null){
						holder.ItemLogo.setImageBitmap(checkBitmap);
						holder.ItemLogo.setVisibility(View.VISIBLE);
					}else{
						holder.ItemLogo.setVisibility(View.GONE);
					}
				}
			}
			
			// The icon is only set for a positive resource id. Otherwise the view stays as
			// inflated, or hidden when it was recycled.
			if(item.getIconImage() > 0 && holder.ItemIcon != null){
				holder.ItemIcon.setVisibility(View.VISIBLE);
				holder.ItemIcon.setImageResource(item.getIconImage());
			}
			
		}

		return convertView;
	}
	
	/**
	 * Reads the serialized logo list from MerchantLogoCache under a fixed key and deserializes it
	 * into _logos, or sets _logos to null when the merchant logo flag is off.
	 */
	private void LoadMerchantLogos(){
		if(getActivity().getResources().getBoolean(R.bool.appdata_EnableMerchantLogos)){
			String merchantLogoXml = (String) MerchantLogoCache.get("mobilecommonMerchantLogos");
			_logos = MerchantLogoInfoUtility.DeserializeMerchantLogoInfoList(merchantLogoXml);
		}else{
			_logos = null;
		}
	}
	
	// Finds the first merchant logo whose description regex (or merchant name) matches the transaction description
	private MerchantLogoInfo GetMerchantLogoForTansaction(String description){
		// Holds the entry being tested. Only a match is returned, and the loop ends in null.
		MerchantLogoInfo logo = null;
		
		if(_logos != null){
		    for (int i = 0; i < _logos.size(); i++) {
		        try {
		                logo = _logos.get(i);
		                
		                String regex = logo.getDescriptionRegex();
		                // A non-empty description regex is used. Otherwise the merchant name is
		                // used as the pattern, as written.
		                if (!regex.equalsIgnoreCase("")) {
		                        // Wrapping the pattern lets it match anywhere in the description.
		                        // Matching ignores case.
		                        regex = ".*(" + regex + ").*";
		                        // Removes every literal backslash-b token from the pattern, so
		                        // word-boundary markers play no part in matching.
		                        regex = regex.replace("\\b", "");
		                        if (Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(description).matches()) {
		                                return logo;
		                        }
		                } else {
		                        regex = ".*(" + logo.getMerchantName() + ").*";
		                        // Both sides are lowercased, so case is ignored. The merchant name
		                        // is not escaped, so any regex characters in it act as regex
		                        // syntax.
		                        if (description.toLowerCase().matches(regex.toLowerCase())) {
		                                return logo;
		                        }
		                }
		        } catch (Exception ex) {                
		        }
		    }
		}
		
		return null;
	} 

	/**
	 * Per-row cache of child views and resource-derived settings, stored as the row view's tag.
	 * Views missing from a layout stay null and are checked before most uses.
	 */
	public static class ViewHolder {
		public TableLayout ItemLayout;
		public ImageView ItemLogo;
		public TextView Header;
		public TextView Description;
		public TextView TransactionType;
		public TextView Amount;
		public ImageView ItemIcon;
		public boolean useXmlGradient;
		public float fromAlpha;
		public float toAlpha;
		public boolean invertAmountDisplay;
		public int positiveAmountColor;
		public int negativeAmountColor;
		/**
		 * Records the colour last given to the amount text, set together with every setTextColor
		 * call in getView.
		 */
		public int selectedAmountColor;
		public boolean hasCheckImageRestriction;
		public boolean isCheckImageSupported;
		/**
		 * Set true when the logo view is used for a check image, and reset to false for each new
		 * or recycled row.
		 */
		public boolean logoIsCheckImage;
		public String PendingExpirationDataLabel;
	}
}
