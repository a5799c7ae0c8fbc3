/*
 * Shows one account's transactions a month at a time, with a separate view of pending transactions
 * and a detail panel for the selected row. The account comes from the data cache when the screen
 * is created. Each month's list is read from the cache, or else fetched by a background list task.
 * Every result, whether cached or fetched, goes through onTransactionListComplete, which stores
 * the list back in the cache and binds it to the list. The navigation buttons, pending menu item,
 * row clicks, merchant social buttons and print all work from shared state: the shown month, the
 * start month and the pending flag.
 */
package org.bravovan.mobilecommon30minus.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.bravovan.mobilecommon.data.AccountInfo;
import org.bravovan.mobilecommon.data.PendingDetail;
import org.bravovan.mobilecommon.data.TransactionInfo;
import org.bravovan.mobilecommon.shared.AccountInfoUtility;
import org.bravovan.mobilecommon.shared.DataCache;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.LoginUtility;
import org.bravovan.mobilecommon.shared.NetworkUtility;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.shared.TransactionUtility;
import org.bravovan.mobilecommon.shared.TwitterUtility;
import org.bravovan.mobilecommon.tasks.LoadCheckImageTask;
import org.bravovan.mobilecommon.tasks.PrintTransactionListTask;
import org.bravovan.mobilecommon.tasks.TransactionListAccountData;
import org.bravovan.mobilecommon.tasks.TransactionListTask;
import org.bravovan.mobilecommon.ui.FacebookView;
import org.bravovan.mobilecommon.ui.TwitterLoginView;
import org.bravovan.mobilecommon.ui.TwitterView;
import org.bravovan.mobilecommon30minus.R;
import org.bravovan.mobilecommon30minus.adapters.TransactionListItemAdapter;
import org.bravovan.mobilecommon30minus.shared.KeysAndCodes;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TransactionListView extends BaseListView implements TransactionListTask.OnTransactionListTaskCompleteListener, View.OnClickListener,
		MenuItem.OnMenuItemClickListener, PrintTransactionListTask.OnPrintTransactionListTaskCompleteListener

{

	private TextView AccountTitle;

	/**
	 * Static, so it is shared by all instances and outlives the activity; it holds the last
	 * visible list position and is restored after each list load.
	 */
	private static int yScroll = 0;
	
	/**
	 * Compared with the check-image task's class name after a successful MFA code check, to choose
	 * which operation to resume.
	 */
	private String ActiveTaskName = "";
	private TransactionInfo ActiveTransactionInfo = null;

	private TransactionListTask _listTask = null;
	private LoadCheckImageTask _checkImageTask;
	
	private PrintTransactionListTask _printTask;

	private AccountInfo _selectedAccount = null;
	private ImageButton btnPreviousTransactions = null;
	private ImageButton btnNextTransactions = null;
	private TextView txtTransactionRangeDisplay = null;
	private RelativeLayout TransactionTitleBar = null;
	/**
	 * Month and year of the list now shown. The month is zero-based like Calendar.MONTH, so 0 is
	 * January and 11 is December.
	 */
	private int _tMonth = 0;
	private int _tYear = 0;
	/**
	 * Month and year when the screen was created, in the server time zone. They are the latest
	 * month the next button can reach, and the month under which the pending list is keyed.
	 */
	private int _startMonth = 0;
	private int _startYear = 0;
	/**
	 * Indexed by the zero-based Calendar month, so months[11] is "December".
	 */
	private String[] months = { "January", "February", "March", "April", "May", "June", "July", "August", "September",
			"October", "November", "December" };

	private LinearLayout llTransactionViewer;
	private TextView txtTransactionTitle;
	private ImageView btnCloseTransactionView;
	private TextView txtTransactionDescription;
	private ImageView imgTransactionIcon;
	private TextView txtTransactionAmount;
	private TextView txtTransactionHeader;
    private ImageView imgTransactionTwitter;
    private ImageView imgTransactionFacebook;

	/**
	 * True while the pending list is shown; flipped by the pending menu item and passed into each
	 * new request.
	 */
	private boolean _showPending = false;
	
	private MenuItem mnuPendingTransactions;
	private MenuItem mnuPrint;
    private Menu mnuTransactions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The account must be read before super.onCreate, because the base class may call back
		// into this activity and onCreateOptionsMenu reads this field.
		_selectedAccount = AccountInfoUtility.DeserializeAccountInfo((String)DataCache.get("ALVSELECTEDACCOUNT"));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transactionlistview);
		// An account that does not allow transactions to be shown closes the screen at once,
		// without loading anything.
		if (_selectedAccount != null && !_selectedAccount.showTransactions()) {
			finish();
		} else if (_selectedAccount != null) {
			// The current month is taken in the server's time zone, not the device's, so that it
			// matches the months the server reports.
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone(getApplicationContext().getResources().getString(
					R.string.webservice_ServerTimeZone)));
			_tMonth = c.get(Calendar.MONTH);
			_tYear = c.get(Calendar.YEAR);
			_startMonth = _tMonth;
			_startYear = _tYear;
			SetupView();
		} else {
			// With no cached account nothing can be shown, so any tasks are stopped before the
			// activity finishes.
			killRunningTasks();
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// SetupView starts a new load, so any list or check-image task still running is cancelled
		// first to stop two results from arriving.
		killRunningTasks();
		// Records the scroll position so that onTransactionListComplete can restore it once the
		// list is bound again.
		yScroll = getListView().getLastVisiblePosition();
		SetupView();
	}

	/**
	 * Looks up every view again and reloads the current month, with pending mode taken from
	 * _showPending. It is called both from onCreate and after a configuration change. A reload
	 * usually hits the cache, because each completed load was stored there.
	 */
	protected void SetupView()
	{
		llTransactionViewer = (LinearLayout) findViewById(R.id.llTransactionViewer);
		txtTransactionTitle = (TextView) findViewById(R.id.txtTransactionTitle);
		btnCloseTransactionView = (ImageView) findViewById(R.id.btnCloseTransactionView);
		txtTransactionDescription = (TextView) findViewById(R.id.txtTransactionDescription);
		imgTransactionIcon = (ImageView) findViewById(R.id.imgTransactionIcon);
		txtTransactionAmount = (TextView) findViewById(R.id.txtTransactionAmount);
		txtTransactionHeader = (TextView) findViewById(R.id.txtTransactionHeader);
        imgTransactionTwitter = (ImageView) findViewById(R.id.imgTransactionTwitter);
        imgTransactionFacebook = (ImageView) findViewById(R.id.imgTransactionFacebook);
		AccountTitle = (TextView) findViewById(R.id.transactionTitleText);
		
		AccountTitle.setText(_selectedAccount.getDisplayName());
		TransactionTitleBar = (RelativeLayout) findViewById(R.id.TransactionTitleBar);
		btnNextTransactions = (ImageButton) findViewById(R.id.btnNextTransactions);
		btnPreviousTransactions = (ImageButton) findViewById(R.id.btnPreviousTransactions);
		txtTransactionRangeDisplay = (TextView) findViewById(R.id.txtTransactionRangeDisplay);

		btnPreviousTransactions.setOnClickListener(this);
		btnNextTransactions.setOnClickListener(this);
		btnCloseTransactionView.setOnClickListener(this);
		
		// After a configuration change the options menu may already exist, so its items are looked
		// up again here.
		if (mnuTransactions != null)
		{
			mnuPendingTransactions = mnuTransactions.findItem(R.id.mnuPendingTransactions);
			mnuPrint = mnuTransactions.findItem(R.id.mnuPrint);
        }
		
		if (!HasSessionTimedOut()) {
			TransactionListAccountData data = new TransactionListAccountData(_selectedAccount);
			data.setGetPendingTransactions(_showPending);
			data.setTransactionMonth(_tMonth);
			data.setTransactionYear(_tYear);
			ShowTransactions(data);
		} else {
			onSessionTimeout();
		}
	}

	@Override
	public void onTransactionListComplete(TransactionListAccountData data) {
		ActiveTaskName = "";
		_tMonth = data.getTransactionMonth();
		_tYear = data.getTransactionYear();
		if (!data.getPendingTransactions()) {
			// Once the start month is reached, next is disabled, so the user can page back in time
			// but never past the month when the screen was opened.
			if (_tMonth == _startMonth && _tYear == _startYear) {
				btnNextTransactions.setEnabled(false);
			} else {
				btnNextTransactions.setEnabled(true);
			}
			btnPreviousTransactions.setEnabled(true);
			if (mnuPendingTransactions != null)
				mnuPendingTransactions.setTitle(getResources().getString(R.string.ui_PendingTransactionsMenuTitle));

			String input = TransactionUtility.SerializeTransactionListAccountData(data);
			// The key joins the prefix, account id, zero-based month and four-digit year with
			// underscores between them: account id 7 in December (month 11) gives
			// "ACCOUNTTRANSACTIONS_7_11_" followed by the year. Entries read back from the cache are stored again here, which
			// renews their lifetime to the login timeout.
			DataCache.set(
					"ACCOUNTTRANSACTIONS_" + _selectedAccount.getId() + "_" + String.valueOf(_tMonth) + "_" + String.valueOf(_tYear),
					input, LoginUtility.GetTimeOut());
			TransactionListItemAdapter adapter = new TransactionListItemAdapter(this, R.layout.transactionsviewitem,
					_selectedAccount, data.getTransactions());
			adapter.setJustificationType("Right");
			adapter.setMoreIcon(R.drawable.listitemselect);
			setListAdapter(adapter);
			// The month name is formed through a Calendar. DAY_OF_MONTH is set to 1 before any
			// get, so a current day such as the 31st cannot roll a short month like February over
			// into March.
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone(getApplicationContext().getResources().getString(
					R.string.webservice_ServerTimeZone)));
			c.set(Calendar.MONTH, data.getTransactionMonth());
			c.set(Calendar.YEAR, data.getTransactionYear());
			c.set(Calendar.DAY_OF_MONTH, 1);
			txtTransactionRangeDisplay.setText(months[c.get(Calendar.MONTH)] + " " + String.valueOf(c.get(Calendar.YEAR)));
			if (data != null && data.getTransactions().size() < 1) {
				DialogUtility.ShowNoReturnDialog(this, getResources().getString(R.string.ui_NoTransactionsAvailable));
			}
		} else {
			// The pending list is always labelled with the start month, and both navigation
			// buttons are disabled because pending items are not paged by month.
			txtTransactionRangeDisplay.setText(months[_startMonth] + " " + String.valueOf(_startYear));
			btnNextTransactions.setEnabled(false);
			btnPreviousTransactions.setEnabled(false);
			if (mnuPendingTransactions != null)
				mnuPendingTransactions.setTitle(getResources().getString(R.string.ui_RegularTransactionsMenuTitle));

			String input = TransactionUtility.SerializeTransactionListAccountData(data);
			// Pending results are keyed by the start month and year, which is the same key
			// ShowTransactions and print read back.
			DataCache.set(
					"PENDINGTRANSACTIONS_" + _selectedAccount.getId() + "_" + String.valueOf(_startMonth) + "_" + String.valueOf(_startYear),
					input, LoginUtility.GetTimeOut());
			TransactionListItemAdapter adapter = new TransactionListItemAdapter(this, R.layout.transactionsviewitem,
					_selectedAccount, data.getTransactions(), true);
			adapter.setJustificationType("Right");
			adapter.setMoreIcon(R.drawable.listitemselect);
			setListAdapter(adapter);
			if (data != null && data.getTransactions().size() < 1) {
				DialogUtility.ShowNoReturnDialog(this,
						getResources().getString(R.string.ui_NoPendingTransactionsAvailable));
			}
		}
		TransactionTitleBar.setVisibility(View.VISIBLE);
		// A negative position, such as when nothing was visible, is clamped to the top of the
		// list.
		getListView().setSelection(yScroll >= 0 ? yScroll : 0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnPreviousTransactions) {
			// Steps back one month, wrapping January to December of the year before. For example,
			// month 0 of year Y becomes month 11 of year Y-1.
			int tempMonth = _tMonth - 1;
			int tempYear = _tYear;
			if (tempMonth < 0) {
				tempYear -= 1;
				tempMonth = 11;
			}
			String temp = (String)DataCache.get("ACCOUNTTRANSACTIONS_" + _selectedAccount.getId() + "_" + String.valueOf(tempMonth)
					+ "_" + String.valueOf(tempYear));
			// On a cache hit the result is shown at once, without a task. On a miss,
			// ShowTransactions checks the session and starts the list task.
			if (temp != null) {
				onTransactionListComplete(TransactionUtility.DeserializeTransactionListAccountData(temp));
			} else {
				TransactionListAccountData data = new TransactionListAccountData(_selectedAccount);
				data.setTransactionMonth(tempMonth);
				data.setTransactionYear(tempYear);
				ShowTransactions(data);
			}
			// Paging to another month hides the detail panel, because the row it describes is no
			// longer in the list.
			if (btnCloseTransactionView != null) {
				llTransactionViewer.setVisibility(View.GONE);
			}
		} else if (v.getId() == R.id.btnNextTransactions) {
			// Steps forward one month, wrapping December to January of the next year. For example,
			// month 11 of year Y becomes month 0 of year Y+1.
			int tempMonth = _tMonth + 1;
			int tempYear = _tYear;
			if (tempMonth > 11) {
				tempYear += 1;
				tempMonth = 0;
			}
			String temp = (String)DataCache.get("ACCOUNTTRANSACTIONS_" + _selectedAccount.getId() + "_" + String.valueOf(tempMonth)
					+ "_" + String.valueOf(tempYear));
			if (temp != null) {
				onTransactionListComplete(TransactionUtility.DeserializeTransactionListAccountData(temp));
			} else {
				TransactionListAccountData data = new TransactionListAccountData(_selectedAccount);
				data.setTransactionMonth(tempMonth);
				data.setTransactionYear(tempYear);
				ShowTransactions(data);
			}
			if (btnCloseTransactionView != null) {
				llTransactionViewer.setVisibility(View.GONE);
			}
		} else if (v.getId() == R.id.btnCloseTransactionView) {
			if (btnCloseTransactionView != null) {
				llTransactionViewer.setVisibility(View.GONE);
			}
		} else if (v.getId() == R.id.imgTransactionIcon) {
			// Opens the check image screen with this activity's own intent extras. They hold the
			// serialized transaction that onListItemClick put under the check-image key.
			Intent intent = new Intent(this, KeysAndCodes.ActivityClasses.get("CheckImageView"));
			intent.putExtras(getIntent());
			startActivityForResult(intent, 0);
		} else if (v.getId() == R.id.imgTransactionTwitter)
        {
            try {
                // The message and URL are the tags set on this button in onListItemClick. A
                // missing tag throws here, and the generic catch below turns that into the
                // unavailable toast.
                String twitterMerchantMessage = v.getTag(R.integer.TransactionTwitterMessageId).toString();
                String twitterMerchantUrl = v.getTag(R.integer.TransactionTwitterId).toString();
                AccessToken accessToken = TwitterUtility.GetAccessToken(TransactionListView.this);
                // With no saved access token, the user must first sign in. A request token is
                // obtained and the login screen is started with request code 14, which
                // onActivityResult handles.
                if(accessToken == null) {

                    RequestToken requestToken = TwitterUtility.GetRequestToken(TransactionListView.this, getApplicationContext().getResources().getString(R.string.appdata_TwitterCallbackUrl));

                    Intent loginTwitterIntent = new Intent(TransactionListView.this, TwitterLoginView.class);
                    loginTwitterIntent.putExtra("org.bravovan.ibranch.TwitterMerchantUrl", twitterMerchantUrl);
                    loginTwitterIntent.putExtra("org.bravovan.ibranch.TwitterMerchantMessage", twitterMerchantMessage);
                    loginTwitterIntent.putExtra("org.bravovan.ibranch.TwitterOAuthUrl", Uri.parse(requestToken.getAuthenticationURL()).toString());
                    loginTwitterIntent.putExtra("org.bravovan.ibranch.TwitterRequestToken", requestToken);
                    startActivityForResult(loginTwitterIntent, 14);

                } else{
                    // With a token, the message is posted at once. A non-empty URL is appended
                    // after one space, so the message "Hi" with URL "u" posts "Hi u". An empty
                    // message posts nothing and shows the unavailable toast instead.
                    if(twitterMerchantMessage != null && !twitterMerchantMessage.equalsIgnoreCase("")) {
                        if(twitterMerchantUrl != null && !twitterMerchantUrl.equalsIgnoreCase("")) {
                            TwitterUtility.UpdateMessage(TransactionListView.this, accessToken, twitterMerchantMessage + " " + twitterMerchantUrl);
                        }
                        else {
                            TwitterUtility.UpdateMessage(TransactionListView.this, accessToken, twitterMerchantMessage);
                        }
                        Toast.makeText(TransactionListView.this, getResources().getString(R.string.ui_TwitterMessagePosted) + " " + twitterMerchantMessage, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Toast.makeText(TransactionListView.this, getResources().getString(R.string.ui_TwitterUnavailable), Toast.LENGTH_LONG).show();
                    }
                }

            }catch(TwitterException e)
            {
                Toast.makeText(TransactionListView.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            catch(Exception e){
                Toast.makeText(TransactionListView.this, getResources().getString(R.string.ui_TwitterUnavailable), Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.imgTransactionFacebook)
        {
            // Passes the merchant message and URL to the Facebook screen. Any exception, including
            // a missing tag, is caught here and nothing is shown.
            try {
                String facebookMerchantMessage = v.getTag(R.integer.TransactionFacebookMessageId).toString();
                String facebookMerchantUrl = v.getTag(R.integer.TransactionFacebookId).toString();

                Intent loginFacebookIntent = new Intent(TransactionListView.this, FacebookView.class);
                loginFacebookIntent.putExtra("org.bravovan.ibranch.FacebookMerchantMessage", facebookMerchantMessage);
                loginFacebookIntent.putExtra("org.bravovan.ibranch.FacebookMerchantUrl", facebookMerchantUrl);
                startActivity(loginFacebookIntent);
            }catch(Exception ex)
            {

            }
        }
	}

	private void ShowTransactions(TransactionListAccountData data) {
		// Return data from the cache while it is still available.  Otherwise, get the data from the server.

        String pending;
        // Regular lists are keyed by the requested month. Pending lists are keyed by the start
        // month, whatever month the request carries.
        if(!data.getPendingTransactions()) {
            pending = (String)DataCache.get("ACCOUNTTRANSACTIONS_" + _selectedAccount.getId() + "_" +
                    String.valueOf(data.getTransactionMonth()) + "_" + String.valueOf(data.getTransactionYear()));
        } else {
            pending = (String)DataCache.get("PENDINGTRANSACTIONS_" + _selectedAccount.getId() + "_" +
                    String.valueOf(_startMonth) + "_" + String.valueOf(_startYear));
        }

        // The session is checked before any cached data is shown, so an expired session never
        // shows stale transactions.
        if (HasSessionTimedOut()) {
            onSessionTimeout();
		} else if (pending != null) {
			TransactionListAccountData data2 = new TransactionListAccountData();
			data2 = TransactionUtility.DeserializeTransactionListAccountData(pending);
			onTransactionListComplete(data2);
		} else {
			if (HasSessionTimedOut()) {
				onSessionTimeout();
			} else {
				// A new task object is made for each load, because an AsyncTask can be executed
				// only once. Its result arrives through onTransactionListComplete.
				_listTask = new TransactionListTask(this);
				_listTask.execute(data);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Removes the selected account from the cache. The next launch therefore needs the caller
		// to store an account again under this key, or onCreate finishes at once.
		DataCache.clear("ALVSELECTEDACCOUNT");
		killRunningTasks();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode)
		{
		// Result of the Twitter login started with code 14. The returned extras are passed on to
		// the screen that posts the message. When the login returns no data, nothing happens.
		case 14:
			if(data != null) {
				Intent postMessageIntent = new Intent(this, TwitterView.class);
				postMessageIntent.putExtras(data);
				startActivity(postMessageIntent);
			}
		break;
		}

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Clicks are handled when the detail panel is hidden, or when the row's top is at or above
		// the panel's top minus its height plus the title bar height. For example, with panel top
		// 600, height 300 and title bar 50, the limit is 350. While the panel is shown, a row
		// whose top is 400 is ignored.
		if (llTransactionViewer.getVisibility() != View.VISIBLE
				|| v.getTop() <= llTransactionViewer.getTop() - llTransactionViewer.getHeight()
						+ TransactionTitleBar.getHeight()) {
			try {
				TransactionInfo item = (TransactionInfo) l.getItemAtPosition(position);
				// The detail panel copies its texts, logo and amount color straight from the row's
				// view holder rather than formatting the transaction again.
				TransactionListItemAdapter.ViewHolder tag = (TransactionListItemAdapter.ViewHolder) v.getTag();

				String type = tag.TransactionType.getText().toString().trim();

				if (txtTransactionTitle != null) {
					// Pending items get a title that depends on whether their type appears in the
					// resource string of electronic pending types. Other items use the row's type
					// text, or the row header when the type is blank.
					if (item.IsPending()) {
						if (getResources().getString(R.string.ElectronicPendingTransactionTypes).contains(item.getType().trim())) {
							txtTransactionTitle.setText(getResources().getString(
									R.string.ui_PendingElectronicTransactionDetailsScreenTitle));
						} else {
							txtTransactionTitle.setText(getResources().getString(R.string.ui_PendingTransactionDetailsScreenTitle));
						}
					} else if (!type.equalsIgnoreCase("")) {
						txtTransactionTitle.setText(type);
					} else {
						txtTransactionTitle.setText(tag.Header.getText());
					}
				}
				if (txtTransactionHeader != null) {
					txtTransactionHeader.setText(tag.Header.getText());
				}
				if (llTransactionViewer != null) {
					llTransactionViewer.setVisibility(View.VISIBLE);
					txtTransactionDescription.setText(tag.Description.getText());
				}
				if (tag.ItemLogo != null) {
					if (tag.ItemLogo.getVisibility() == View.VISIBLE) {
						imgTransactionIcon.setVisibility(View.VISIBLE);
						imgTransactionIcon.setImageDrawable(tag.ItemLogo.getDrawable());
						// Only a check-image logo makes the icon clickable. The serialized
						// transaction is stored in this activity's intent so that the icon's click
						// handler can pass it on.
						if (tag.logoIsCheckImage) {
							imgTransactionIcon.setClickable(true);
							imgTransactionIcon.setOnClickListener(this);
							getIntent().putExtra("org.bravovan.ibranch.CHECKIMAGE",
									TransactionUtility.SerializeTransactionInfo(item));
						} else {
							imgTransactionIcon.setClickable(false);
						}
					} else {
						imgTransactionIcon.setVisibility(View.INVISIBLE);
					}
				} else {
					imgTransactionIcon.setVisibility(View.INVISIBLE);
				}
				if (txtTransactionAmount != null) {
					txtTransactionAmount.setText(tag.Amount.getText());
					txtTransactionAmount.setTextColor(tag.selectedAmountColor);
				}
                // Each social button appears only when the merchant message is non-empty and its
                // own configuration flag is on. The URL and message are stored as view tags for
                // onClick. When merchant logos are off, both buttons are GONE, not just INVISIBLE.
                if (getResources().getBoolean(R.bool.appdata_EnableMerchantLogos)) {

                    if (!item.getTwitterMessage().equalsIgnoreCase("") && getResources().getBoolean(R.bool.appdata_ShowTwitterForTransactions)) {
                        imgTransactionTwitter.setClickable(true);
                        imgTransactionTwitter.setOnClickListener(this);
                        imgTransactionTwitter.setTag(R.integer.TransactionTwitterId, item.getTwitterUrl());
                        imgTransactionTwitter.setTag(R.integer.TransactionTwitterMessageId, item.getTwitterMessage());
                        imgTransactionTwitter.setVisibility(View.VISIBLE);
                    } else {
                        imgTransactionTwitter.setVisibility(View.INVISIBLE);
                    }

                    if (!item.getFacebookMessage().equalsIgnoreCase("") && getResources().getBoolean(R.bool.appdata_ShawnFacebookForTransactions)) {
                        imgTransactionFacebook.setClickable(true);
                        imgTransactionFacebook.setOnClickListener(this);
                        imgTransactionFacebook.setTag(R.integer.TransactionFacebookId, item.getFacebookUrl());
                        imgTransactionFacebook.setTag(R.integer.TransactionFacebookMessageId, item.getFacebookMessage());
                        imgTransactionFacebook.setVisibility(View.VISIBLE);
                    } else {
                        imgTransactionFacebook.setVisibility(View.INVISIBLE);
                    }
                }
                else{
                    imgTransactionTwitter.setVisibility(View.GONE);
                    imgTransactionFacebook.setVisibility(View.GONE);
                }
				// Pending items also open the pending-details screen, after the panel has been
				// filled.
				if (item.IsPending()) {
					Intent detailIntent = new Intent(this, KeysAndCodes.ActivityClasses.get("PendingTransactionDetailsView"));
					detailIntent.putExtra("org.bravovan.ibranch.PENDINGDETAIL",
							TransactionUtility.SerializePendingDetail(new PendingDetail(_selectedAccount, item)));
					startActivityForResult(detailIntent, 0);
				}
			} catch (Exception e) {
				// Any failure while filling the panel shows the standard error dialog with the
				// "FINISH" option.
				DialogUtility.ShowNoReturnDialog(this, getResources().getString(R.string.ui_StandardErrorMessage),"FINISH");
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean result = super.onCreateOptionsMenu(menu);
		
		// Keep references to the menu items for later use
		mnuTransactions = menu;
		mnuPendingTransactions = menu.findItem(R.id.mnuPendingTransactions);
		mnuPrint = menu.findItem(R.id.mnuPrint);
		mnuPrint.setVisible(true);
		mnuPrint.setEnabled(true);
		menu.findItem(R.id.mnuMainBlank2).setVisible(true);
		mnuPendingTransactions.setVisible(true);
		// The pending item starts disabled and is enabled below only when the account reports
		// pending transactions.
		mnuPendingTransactions.setEnabled(false);
		
		mnuPendingTransactions.setOnMenuItemClickListener(this);
		mnuPrint.setOnMenuItemClickListener(this);
		
		if(_selectedAccount != null)
		{
			if(!_selectedAccount.hasPendingTransactions())
			{
				mnuPendingTransactions.setEnabled(false);
			}
			else
			{
				mnuPendingTransactions.setEnabled(true);
			}
		}
		
		else
		{
			// When the field is still null, the same cache entry is read as a list of accounts,
			// and the first one, if there is any, becomes the selected account.
			String temp = (String)DataCache.get("ALVSELECTEDACCOUNT");
			ArrayList<AccountInfo> tempAccounts = new ArrayList<AccountInfo>();
			tempAccounts = AccountInfoUtility.DeserializeAccountInfoList(temp);
			if(tempAccounts != null && tempAccounts.size() > 0) {
				_selectedAccount = tempAccounts.get(0);
			}

			if(_selectedAccount != null)
			{
				if(!_selectedAccount.hasPendingTransactions())
				{
					mnuPendingTransactions.setEnabled(false);
				}
				else
				{
					mnuPendingTransactions.setEnabled(true);
				}
			}
		}
		
		// The pending item's title names the mode it switches to: the regular-list title while
		// pending is shown, and the pending title otherwise.
		if (_showPending) {
			mnuPendingTransactions.setTitle(getResources().getString(R.string.ui_RegularTransactionsMenuTitle));
		} else {
			mnuPendingTransactions.setTitle(getResources().getString(R.string.ui_PendingTransactionsMenuTitle));
		}
		return result;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		if (item.getItemId() == R.id.mnuPendingTransactions) {
			// Switching modes needs the network, a non-empty stored user token and a live session.
			// Without the network the mode is left as it was.
			if (!NetworkUtility.isNetworkAvailable(getApplicationContext())) {
				DialogUtility.ShowNoReturnDialog(this, "No network available.");
				return false;
			}
			if (llTransactionViewer != null) {
				llTransactionViewer.setVisibility(View.GONE);
			}
			String userToken = PreferenceUtility.GetUserToken(getApplicationContext());
			if (userToken != null && !userToken.equals("") && !HasSessionTimedOut()) {
				if (!_showPending) {
					_showPending = true;
				} else {
					_showPending = false;
				}
				try {
					// The pending list is always requested for the start month. The regular list
					// is requested for the month last shown.
					if (_showPending) {
						TransactionListAccountData data = new TransactionListAccountData(_selectedAccount);
						data.setTransactionMonth(_startMonth);
						data.setTransactionYear(_startYear);
						data.setGetPendingTransactions(true);
						ShowTransactions(data);
					} else if (!_showPending) {
						TransactionListAccountData data = new TransactionListAccountData(_selectedAccount);
						data.setTransactionMonth(_tMonth);
						data.setTransactionYear(_tYear);
						ShowTransactions(data);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				onSessionTimeout();
			}
		}if(item.getItemId() == R.id.mnuPrint)
		{
			_printTask = new PrintTransactionListTask(this);
			TransactionListAccountData data;
			if(!_showPending) {
				data = TransactionUtility.DeserializeTransactionListAccountData((String)DataCache.get("ACCOUNTTRANSACTIONS_" + _selectedAccount.getId() + "_" +
																			  String.valueOf(_tMonth) + "_" + String.valueOf(_tYear)));
			}
			else {
				data = TransactionUtility.DeserializeTransactionListAccountData((String)DataCache.get("PENDINGTRANSACTIONS_" + _selectedAccount.getId() + "_" +
																			 String.valueOf(_startMonth) + "_" + String.valueOf(_startYear)));
			}
			// Printing starts only when the cached list could be read back.
			if(data != null)
				_printTask.execute(data);
		}

		// Returns false whichever item was clicked.
		return false;
	}

	@Override
	public void onPrintTransactionListComplete(TransactionListAccountData data, String printOutput)
	{
		try{
            File printFile = new File(printOutput);

            Intent htmlIntent = new Intent("android.intent.action.VIEW");
            htmlIntent.setDataAndType(Uri.fromFile(printFile), "text/html");
            startActivity(htmlIntent);

        }
		catch(Exception e){

				DialogUtility.ShowNoReturnDialog(this, getResources().getString(R.string.ui_TransactionPrintUnavailableMessage));
		}
	}

	@Override
	public void onMFACodeCheckComplete(boolean codeWasValid, String theUserToken) {
		super.onMFACodeCheckComplete(codeWasValid, theUserToken);
		
		if (HasSessionTimedOut()) {
			onSessionTimeout();
		} else {
			if (codeWasValid) {
				// The check image task needs the transaction held in ActiveTransactionInfo.
				// Without one, the no-images dialog is shown instead.
				if (ActiveTaskName == LoadCheckImageTask.class.getName()) {
					if (ActiveTransactionInfo != null) {
						_checkImageTask = new LoadCheckImageTask(_selectedAccount, ActiveTransactionInfo, this);
				         _checkImageTask.execute();
					} else {
						DialogUtility.ShowNoReturnDialog(this, getResources().getString(R.string.ui_NoCheckImagesAvailable));
					}
				} else {
					// Any other operation resumes by reloading the current month in the current
					// mode.
					TransactionListAccountData data = new TransactionListAccountData(_selectedAccount);
					data.setGetPendingTransactions(_showPending);
					data.setTransactionMonth(_tMonth);
					data.setTransactionYear(_tYear);
					ShowTransactions(data);
				}
			}
		}
	}

	/**
	 * Cancels, with interruption, only those list or check-image tasks whose status is RUNNING.
	 * Tasks still waiting to start, and the print task, are left alone.
	 */
	private void killRunningTasks() {
		if (_listTask != null && _listTask.getStatus() == AsyncTask.Status.RUNNING) {
				_listTask.cancel(true);
		}
		if (_checkImageTask != null && _checkImageTask.getStatus() == AsyncTask.Status.RUNNING) {
				_checkImageTask.cancel(true);
		}
	}
}
