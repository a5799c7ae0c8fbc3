/*
 * Runs the app's main menu screen: it fills a list from MenuUtility, wires an icon bar of image
 * buttons, and may show a popup or a promotion in a WebView panel. Tapping a list item opens the
 * matching activity. Most items first call the inherited HasSessionTimedOut and, if it is true,
 * open the login dialog with the item id as an "ActiveView" extra. onActivityResult reads that id
 * back on result code 4 to finish the navigation. The flags _promotionViewed and popUpViewed
 * persist across setupView calls so the same content is not shown again. onDestroy clears the
 * stored user token, the user name and the data cache.
 */
package org.bravovan.mobilecommon30minus.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.bravovan.mobilecommon.adapters.IAdapter;
import org.bravovan.mobilecommon.adapters.ListItemAdapter;
import org.bravovan.mobilecommon.shared.ConfigurationInfoUtility;
import org.bravovan.mobilecommon.shared.DataCache;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.LoginUtility;
import org.bravovan.mobilecommon.shared.MenuUtility;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon30minus.R;
import org.bravovan.mobilecommon30minus.shared.KeysAndCodes;

/**
 * Acts as the click listener for every icon-bar image. It also overrides the logout and
 * session-timeout callbacks of its supertype.
 */
public class MainView extends BaseListView implements View.OnClickListener {
	// Local UI members
	private ImageView imgAbout = null;
	private ImageView imgInfo = null;
	private ImageView imgFaceBook = null;	
	private ImageView imgClient = null;
	/**
	 * Holds both the popup and the promotion. LoadPopup fills its title and WebView, and callers
	 * set its visibility.
	 */
	private LinearLayout llPopupViewer;
	private ImageView btnClosePromotion;
	private ImageView imgTwitter;
	
	// Local Data members
	Intent accountsIntent = null;
    /**
     * Set to true as soon as a promotion string containing a pipe is parsed, even if one half
     * turns out empty. After that, neither setupView nor the close button will try the promotion
     * again.
     */
    private boolean _promotionViewed = false;
    /**
     * Set only by the close button. It makes later setupView calls skip the popup and go straight
     * to the promotion check.
     */
    private boolean popUpViewed = false;
    
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		// All layout work lives in setupView so it can run again on a configuration change.
		setupView();
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		// Android calls this only for changes the activity declares it handles; otherwise the
		// activity is recreated and both flags reset. Here the layout is inflated again, so all
		// widget references and listeners must be set up afresh.
		super.onConfigurationChanged(newConfig);    	
        setupView();
    }
	
	/**
	 * Order matters: inflate the layout, look up the widgets, attach listeners, set icon
	 * visibility, build the list, then choose what the panel shows. Panel rule: if popup data
	 * exists and the popup was not closed, a non-empty popup is shown; an empty one falls back to
	 * the promotion. Otherwise the promotion is tried directly.
	 */
	public void setupView()
	{
		// Set the derived view to be displayed on this derived activity screen
		setContentView(R.layout.mainmenuview);
		
		// Get references to UI widgets if necessary
		imgAbout = (ImageView)findViewById(R.id.imgAbout);
		imgInfo = (ImageView)findViewById(R.id.imgInfo);
		imgFaceBook = (ImageView)findViewById(R.id.imgFacebook);		
		imgClient = (ImageView)findViewById(R.id.imgClient);
		imgTwitter = (ImageView)findViewById(R.id.imgTwitter);
		
		// Wire up a click listener for the bottom nav panel. 
		// This can be over ridden by extended classes
		imgAbout.setOnClickListener(this);
		imgClient.setOnClickListener(this);
		imgFaceBook.setOnClickListener(this);
		imgTwitter.setOnClickListener(this);
		imgInfo.setOnClickListener(this);
		
		llPopupViewer = (LinearLayout) findViewById(R.id.llPopupViewer);
		btnClosePromotion = (ImageView)findViewById(R.id.btnClosePromotion);
		// Must come after the findViewById calls, because it changes the visibility of imgFaceBook
		// and imgTwitter.
		SetupIconBarImages();
		
		// Closing the popup gives the promotion one chance to replace it in the same panel.
		// Missing or empty data, no pipe, an already-viewed promotion, or an empty URL or image
		// half each hide the panel instead.
		btnClosePromotion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing the popup shows the promotion once, otherwise hides the viewer
				popUpViewed = true;
				String promotionData = (String)DataCache.get("mobilecommon30minusPromotionData");
				if(promotionData != null && !promotionData.equalsIgnoreCase(""))
				{
					if(!_promotionViewed)
					{
						// Without a pipe the string cannot be split into URL and image, so the
						// panel is hidden.
						if(promotionData.indexOf("|") == -1)
						{
							llPopupViewer.setVisibility(View.GONE);
						}
						else
						{
							_promotionViewed = true;
							// Splits at the first pipe, so any later pipes stay in the image part.
							// Example: "a|b|c" gives URL "a" and image "b|c".
							String promotionURL = promotionData.substring(0, promotionData.indexOf("|"));
							String promotionImage = promotionData.substring(promotionData.indexOf("|") + 1);
							if(!promotionURL.equalsIgnoreCase("") && !promotionImage.equalsIgnoreCase(""))
							{
								// The page wraps a centred JPEG data URI in a link to the
								// promotion URL. The cached values are inserted verbatim.
								String strImageData = "<html><body>";
								strImageData += "<a href=\"" + promotionURL + "\">";
								strImageData += "<div style=\"text-align: center;\">";
								strImageData += "<img border=\"0\" src=\"data:image/jpeg;base64," + promotionImage + "\"/>";
								strImageData += "</div>";
								strImageData += "</a></body></html>";
								// Only the content and title change here; the panel keeps its
								// current visibility.
								LoadPopup(strImageData, getResources().getString(R.string.ui_PromotionTitle));
							}
							else
							{
								llPopupViewer.setVisibility(View.GONE);
							}
						}
					}
					else
					{
						llPopupViewer.setVisibility(View.GONE);
					}
				}
				else
				{
					llPopupViewer.setVisibility(View.GONE);
				}				
			}
			
		});
		
		// Need to set the action for the main menu
		ArrayList menuItems = MenuUtility.GetMainMenu(getApplicationContext());
		
		if(menuItems != null)
		{
			// Copies the items so the adapter works on its own list instead of the one MenuUtility
			// returned.
			ArrayList demolist = new ArrayList<>(menuItems);
			ListItemAdapter itemAdapter = new ListItemAdapter(this,R.layout.mainviewitem,R.id.lblItemBody,demolist);
			// The justification code, bold body and select icon are display options passed to
			// ListItemAdapter as they are.
			itemAdapter.setJustificationType("CV");
			itemAdapter.setBoldBody(true);
			itemAdapter.setMoreIcon(R.drawable.listitemselectmain);
			setListAdapter(itemAdapter);
		}
		
		//Check for a pop up
		String popupData = (String)DataCache.get("mobilecommon30minusPopupData");
		// Once the user has closed the popup, the else branch below handles only the promotion.
		if(popupData != null && popUpViewed == false)
		{
			// An empty popup string means there is no popup, so control moves on to the promotion.
			if(!popupData.equalsIgnoreCase(""))
			{
				LoadPopup(popupData, getResources().getString(R.string.ui_PopupTitle));
				
				//Show popup
				llPopupViewer.setVisibility(View.VISIBLE);
			}
			else
			{				
				//Check to see if we have promotional data
				String promotionData = (String)DataCache.get("mobilecommon30minusPromotionData");
				// Unlike the close handler, a promotion without a pipe or with an empty half
				// leaves the panel at its layout default rather than hiding it.
				if(promotionData != null && !promotionData.equalsIgnoreCase("") && _promotionViewed == false)
				{
					if(promotionData.indexOf("|") != -1 )
					{
						_promotionViewed = true;
						String promotionURL = promotionData.substring(0, promotionData.indexOf("|"));
						String promotionImage = promotionData.substring(promotionData.indexOf("|") + 1);
						if(!promotionURL.equalsIgnoreCase("") && !promotionImage.equalsIgnoreCase(""))
						{
							String strImageData = "<html><body>";
							strImageData += "<a href=\"" + promotionURL + "\">";
							strImageData += "<div style=\"text-align: center;\">";
							strImageData += "<img border=\"0\" src=\"data:image/jpeg;base64," + promotionImage + "\"/>";
							strImageData += "</div>";
							strImageData += "</a></body></html>";
							LoadPopup(strImageData, getResources().getString(R.string.ui_PromotionTitle));
							
							//Show popup
							llPopupViewer.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
		else
		{
			//Check to see if we have promotional data
			String promotionData = (String)DataCache.get("mobilecommon30minusPromotionData");
			// Same promotion handling, used when there is no popup data or the popup was already
			// closed.
			if(promotionData != null && !promotionData.equalsIgnoreCase("") && _promotionViewed == false)
			{
				if(promotionData.indexOf("|") != -1 )
				{
					_promotionViewed = true;
					String promotionURL = promotionData.substring(0, promotionData.indexOf("|"));
					String promotionImage = promotionData.substring(promotionData.indexOf("|") + 1);
					if(!promotionURL.equalsIgnoreCase("") && !promotionImage.equalsIgnoreCase(""))
					{
						String strImageData = "<html><body>";
						strImageData += "<a href=\"" + promotionURL + "\">";
						strImageData += "<div style=\"text-align: center;\">";
						strImageData += "<img border=\"0\" src=\"data:image/jpeg;base64," + promotionImage + "\"/>";
						strImageData += "</div>";
						strImageData += "</a></body></html>";
						LoadPopup(strImageData, getResources().getString(R.string.ui_PromotionTitle));
						
						//Show popup
						llPopupViewer.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Dispatches on the item's adapter id, ignoring case. Every id except "find" needs a live
	 * session. When the session has timed out, the id is passed to ShowLoginDialog so that
	 * onActivityResult can open the same destination after login.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Get the item tapped from the list adapter
		IAdapter currentItem = (IAdapter) l.getItemAtPosition(position);
		
		// Check to see which item the user tapped 
		if(currentItem != null)
		{
			if(currentItem.getAdapterItemId().equalsIgnoreCase("account"))
			{
				if(HasSessionTimedOut())
				{
					ShowLoginDialog("account");
				}
				else
				{
					// Activity classes are looked up by name in KeysAndCodes.ActivityClasses.
					// Every launch uses request code 0, so onActivityResult can only tell results
					// apart by their result code.
					Intent accountIntent = new Intent(this,KeysAndCodes.ActivityClasses.get("AccountListView" )); 
					startActivityForResult(accountIntent, 0);
				}
			}
			
			if(currentItem.getAdapterItemId().equalsIgnoreCase("loan"))
			{
				if(HasSessionTimedOut())
				{
					ShowLoginDialog("loan");
				}
				else
				{
					Intent loansIntent = new Intent(this,KeysAndCodes.ActivityClasses.get("LoanApplicationView" ));
					startActivityForResult(loansIntent, 0);			
				}
			}
			else if(currentItem.getAdapterItemId().equalsIgnoreCase("find"))
			{
				// Start the Find ATMs activity
				Intent findATMsIntent = new Intent(this,KeysAndCodes.ActivityClasses.get("FindATMView" ));
				startActivityForResult(findATMsIntent, 0);
			}	
			else if(currentItem.getAdapterItemId().equalsIgnoreCase("transfer"))
			{
				if(HasSessionTimedOut())
				{
					ShowLoginDialog("transfer");
				}
				else
				{
					// Start the Transfer funds activity
					Intent transFundsIntent = new Intent(this,KeysAndCodes.ActivityClasses.get("TransferFundsView" ));
					startActivityForResult(transFundsIntent, 0);
				}
			}
			else if(currentItem.getAdapterItemId().equalsIgnoreCase("billpay"))
			{
				if(HasSessionTimedOut())
				{
					ShowLoginDialog("billpay");
				}
				else
				{
					// Start the Bill Pay activity
					Intent BillPayIntent = new Intent(this,KeysAndCodes.ActivityClasses.get("BillPayView" ));
					startActivityForResult(BillPayIntent, 0);
				}
			}
			else if(currentItem.getAdapterItemId().equalsIgnoreCase("geezeo"))
			{
				if(HasSessionTimedOut())
				{
					ShowLoginDialog("geezeo");
				}
				else
				{
					// The configuration is deserialized from the cache on each tap. When PFM is
					// not registered, a two-string dialog is shown instead of the activity.
					if(ConfigurationInfoUtility.DeserializeConfigurationInfo((String)DataCache.get("ConfigurationInfo")).IsPFMRegistered())
					{
						// Start the  Geezeo activity
						Intent geezeoIntent = new Intent(this,KeysAndCodes.ActivityClasses.get("GeezeoWebView" ));
						startActivityForResult(geezeoIntent, 0);						
					}
					else
					{
						DialogUtility.ShowNoReturnDialog(this, new String[]{getResources().getString(R.string.ui_TotalFinanceNotRegisteredMessage), getResources().getString(R.string.ui_TotalFinanceNotEnrolled)});
					}					
				}
			}
			else if(currentItem.getAdapterItemId().equalsIgnoreCase("sendmoney"))
			{
				if(HasSessionTimedOut())
				{
					ShowLoginDialog("sendmoney");
				}
				else
				{
					// Start the PAY Pal activity
					Intent PayPalIntent = new Intent(this,KeysAndCodes.ActivityClasses.get("PayPalView" ));
					startActivityForResult(PayPalIntent, 0);
				}
			}
			else if(currentItem.getAdapterItemId().equalsIgnoreCase("remotedeposit"))
			{
				if(HasSessionTimedOut())
				{
					ShowLoginDialog("remotedeposit");
				}
				else
				{
					// Start the Remote Deposit activity
					Intent Remotedepositintent = new Intent(this,KeysAndCodes.ActivityClasses.get("RemoteDepositView" ));
					startActivityForResult(Remotedepositintent, 0);
				}
			}
		}
	}
	
	/**
	 * Matches the clicked view's id against each icon. The three web icons open the same "webView"
	 * activity and differ only in their URL and ProgressMessage extras.
	 */
	@Override
	public void onClick(View v) {

		// Check to see which object on the layout was clicked
		if(v.getId() == R.id.imgAbout)
		{	
			//Show the about view
			Intent aboutIntent = new Intent(this,KeysAndCodes.ActivityClasses.get("AboutView" ));
			startActivityForResult(aboutIntent, 0);
		}
		else if(v.getId() == R.id.imgInfo)
		{
			// Start the FAQs activity
			Intent FAQsIntent = new Intent(this,KeysAndCodes.ActivityClasses.get("FAQsView" ));
			startActivityForResult(FAQsIntent, 0);				
		}
		else if(v.getId() == R.id.imgFacebook)
		{
			// Start the FaceBook Activity
			Intent WebIntent = new Intent(this,KeysAndCodes.ActivityClasses.get("webView" ));
			WebIntent.putExtra("URL", getResources().getString(R.string.appdata_FacebookUrl));
			WebIntent.putExtra("ProgressMessage", getResources().getString(R.string.ui_LoadFaceBookProgressDescription));
			startActivityForResult(WebIntent, 0);						
		}
		else if(v.getId() == R.id.imgClient)
		{
			// Start the Client Access activity
			Intent WebIntent = new Intent(this,KeysAndCodes.ActivityClasses.get("webView" ));
			WebIntent.putExtra("URL", getResources().getString(R.string.appdata_ClientUrl));
			WebIntent.putExtra("ProgressMessage", getResources().getString(R.string.ui_LoadClientProgressDescription));
			startActivityForResult(WebIntent, 0);
		}
		else if(v.getId() == R.id.imgTwitter){
			// Start the Twitter activity
			Intent twitterIntent = new Intent(this, KeysAndCodes.ActivityClasses.get("webView"));
			twitterIntent.putExtra("URL", getResources().getString(R.string.appdata_TwitterUrl));
			twitterIntent.putExtra("ProgressMessage", getResources().getString(R.string.ui_LoadTwitterProgressDescription));
			startActivityForResult(twitterIntent, 0);
		}
	}
	
	/**
	 * Result code 4 opens the view named by the ActiveView extra, the same key ShowLoginDialog
	 * writes. Code 201 handles a session timeout, and code 2 reports a logout. Every other code is
	 * ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Check the result code 
		if(resultCode == 4)
		{
			// Check for the active view
			if(data.getStringExtra("org.bravovan.ibranch.ActiveView").equalsIgnoreCase("account"))
			{
				Intent accountIntent = new Intent(this,KeysAndCodes.ActivityClasses.get("AccountListView"));
				startActivityForResult(accountIntent, 0); 
			}
			else if(data.getStringExtra("org.bravovan.ibranch.ActiveView").equalsIgnoreCase("transfer"))
			{
				// Start the Transfer funds activity
				Intent transFundsIntent = new Intent(this,KeysAndCodes.ActivityClasses.get("TransferFundsView"));
				startActivityForResult(transFundsIntent, 0);
			}	
			else if(data.getStringExtra("org.bravovan.ibranch.ActiveView").equalsIgnoreCase("billpay"))
			{
				// Start the Bill Pay activity
				Intent BillPayIntent = new Intent(this,KeysAndCodes.ActivityClasses.get("BillPayView"));
				startActivityForResult(BillPayIntent, 0);
			}
			else if(data.getStringExtra("org.bravovan.ibranch.ActiveView").equalsIgnoreCase("sendmoney"))
			{
				// Start the PAY Pal activity
				Intent PayPalIntent = new Intent(this,KeysAndCodes.ActivityClasses.get("PayPalView"));
				startActivityForResult(PayPalIntent, 0);
			}
			else if(data.getStringExtra("org.bravovan.ibranch.ActiveView").equalsIgnoreCase("geezeo"))
			{
				if(ConfigurationInfoUtility.DeserializeConfigurationInfo((String)DataCache.get("ConfigurationInfo")).IsPFMRegistered())
				{
					Intent geezeoIntent = new Intent(this, KeysAndCodes.ActivityClasses.get("GeezeoWebView" ));				
					startActivityForResult(geezeoIntent, 0);
				}
				else
				{
					DialogUtility.ShowNoReturnDialog(this, new String[]{getResources().getString(R.string.ui_TotalFinanceNotRegisteredMessage), getResources().getString(R.string.ui_TotalFinanceNotEnrolled)});
				}
			}
			else if(data.getStringExtra("org.bravovan.ibranch.ActiveView").equalsIgnoreCase("loan"))
			{
				Intent loansIntent = new Intent(this,KeysAndCodes.ActivityClasses.get("LoanApplicationView"));
				startActivityForResult(loansIntent, 0);
			}
			else if(data.getStringExtra("org.bravovan.ibranch.ActiveView").equalsIgnoreCase("remotedeposit"))
			{
				// Start the Remote Deposit activity
				Intent remotedepositintent = new Intent(this,KeysAndCodes.ActivityClasses.get("RemoteDepositView"));
				startActivityForResult(remotedepositintent, 0);
			}	
		}
		else if(resultCode == 201)
		{
			// The timeout message is shown first, then the cache is cleared and the login state is
			// forced to time out.
			DialogUtility.ShowNoReturnDialog(this, getApplicationContext().getResources().getString(R.string.ui_SessionTimeoutMessage));
				
			//Clean up the application OnTimeout
			DataCache.clearAll();
			LoginUtility.ForceTimeOut();
		}
		else if(resultCode == 2)
		{
			DialogUtility.ShowNoReturnDialog(this, "You have been successfully logged out.");
		}		
	}

	/**
	 * Home is disabled because this is the main page. The lookup is done only when the base method
	 * returned true.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Call the base OnCreateOptionsMenu
		boolean returnValue = super.onCreateOptionsMenu(menu);
		// Disable the home menu item on the main page
		if(returnValue)
		{
			// Assumes the base menu contains the Home item; if it did not, findItem would return
			// null here.
			MenuItem homeItem = menu.findItem(R.id.Home);
			homeItem.setEnabled(false);		
		}
		return returnValue;
	}

	/**
	 * The "org.bravovan.ibranch.ActiveView" key must match the one read in onActivityResult, or
	 * navigation after login stops.
	 */
	protected void ShowLoginDialog(String activeView) {
		// Show the login dialog
		Intent WebIntent = new Intent(this,KeysAndCodes.ActivityClasses.get("LoginViewDialog" )); 
		WebIntent.putExtra("org.bravovan.ibranch.ActiveView",activeView);
		startActivityForResult(WebIntent, 0); 
	}

	/**
	 * Same as the one-argument form, but also passes the Bundle under the "Login" extra.
	 */
	protected void ShowLoginDialog(String activeView, Bundle info) 
	{
		// Show the login dialog
		Intent WebIntent = new Intent(this,KeysAndCodes.ActivityClasses.get("LoginViewDialog" )); 
		WebIntent.putExtra("org.bravovan.ibranch.ActiveView",activeView);
		WebIntent.putExtra("Login",info);
		startActivityForResult(WebIntent, 0); 
	}
	
	/**
	 * Destroying the main screen ends the session. The token and full name are set to empty
	 * strings, the cache is cleared and the login is forced to time out.
	 */
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
					
		//Clean up the application
		PreferenceUtility.SetUserToken(getApplicationContext(), "");
    	PreferenceUtility.SetUserFullName(getApplicationContext(), "");
		DataCache.clearAll();
		LoginUtility.ForceTimeOut();
		System.gc();
	}

	@Override
	public void onLogoutComplete() 
	{
		DialogUtility.ShowNoReturnDialog(MainView.this, "You have been successfully logged out.");
	}
	
	/**
	 * Loads the HTML with a null base URL, so the page cannot resolve relative links and must be
	 * self-contained, as the data URI image is. Callers decide visibility.
	 */
	public void LoadPopup(String data, String title)
	{
		TextView txtTitle = (TextView) findViewById(R.id.txtPopupTitle);
		txtTitle.setText(title);
		
		WebView _wvViewer = (WebView) findViewById(R.id.PopupWV);
		// The content is declared as UTF-8 text/html; the promotion image is embedded as base64,
		// so no network fetch is needed for it.
		_wvViewer.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
	}
	
	@Override
	public void onSessionTimeout() 
	{
		DialogUtility.ShowNoReturnDialog(MainView.this, getResources().getString(R.string.ui_SessionTimeoutMessage));		
	}
	
	/**
	 * Shows or hides the social icons depending on whether their URL strings are empty. Example:
	 * Facebook "" and Twitter non-empty gives Twitter VISIBLE and Facebook GONE.
	 */
	private void SetupIconBarImages(){
		String twitterImage = getResources().getString(R.string.appdata_TwitterUrl);
		String facebookImage = getResources().getString(R.string.appdata_FacebookUrl);
		
		// If either string is null, both icons keep their layout visibility.
		if(twitterImage == null || facebookImage == null)
			return;
		
		if(facebookImage.equalsIgnoreCase("") && twitterImage.equalsIgnoreCase(""))
		{
			//Hide them
			imgFaceBook.setVisibility(View.GONE);
			imgTwitter.setVisibility(View.GONE);
		}
		else if(!facebookImage.equalsIgnoreCase("") && !twitterImage.equalsIgnoreCase(""))
		{
			//Show them
			imgFaceBook.setVisibility(View.VISIBLE);
			imgTwitter.setVisibility(View.VISIBLE);
		}
		else
		{
			// Reached only when exactly one of the two strings is empty, so exactly one icon is
			// shown.
			if(!twitterImage.equalsIgnoreCase(""))
			{
				//Show this
				imgTwitter.setVisibility(View.VISIBLE);
				imgFaceBook.setVisibility(View.GONE);
			}
			else if(!facebookImage.equalsIgnoreCase(""))
			{
				//Show this
				imgFaceBook.setVisibility(View.VISIBLE);
				imgTwitter.setVisibility(View.GONE);
			}
		}
	}
}
