/*
 * Builds and shows AlertDialogs for an Activity, or for a plain Context in one variant, and the
 * variants differ only in what the positive button does. It can simply close the dialog, finish
 * the activity, set a result code and finish, or ask to confirm a logout with Yes/No. For the
 * overloads that take strReturnType, the string picks the behaviour: "finish", "logout" (both
 * matched ignoring case), or anything else for a plain OK. Both logout branches end with the
 * stored user token and full name blanked through PreferenceUtility and the activity finished with
 * result 2.
 */
package org.bravovan.mobilecommon.shared;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.tasks.LogoutTask;
import org.bravovan.mobilecommon.webservice.methods.LoginMethods;

public class DialogUtility {
	
	
	/**
	 * The OK button sets iResultCode and then finishes the activity. setResult has to come before
	 * finish so that the code reaches the activity that started this one.
	 */
	public static void ShowDialog(final Activity callingActivity, String strDialogText, final int iResultCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(callingActivity);
		
		builder.setMessage(strDialogText);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callingActivity.setResult(iResultCode);
				callingActivity.finish();
			}
		});

		builder.show();
	}
	
	/**
	 * Both the button label and its listener come from the caller; this method adds only the
	 * message.
	 */
	public static void ShowDialog(final Activity callingActivity, String strButtonText, String strDialogText, final DialogInterface.OnClickListener onClickEvent) {
		AlertDialog.Builder builder = new AlertDialog.Builder(callingActivity);
		
		builder.setMessage(strDialogText);
		builder.setPositiveButton(strButtonText, onClickEvent);

		builder.show();
	}

	public static void ShowNoReturnDialog(final Activity callingActivity, String strDialogText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(callingActivity);
		builder.setMessage(strDialogText);
		// A null listener means the button just closes the dialog, and nothing else happens.
		builder.setPositiveButton("OK", null);
		builder.show();
	}
	
	public static void ShowNoReturnDialog(final Context callingContext, String strDialogText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(callingContext);
		builder.setMessage(strDialogText);
		builder.setPositiveButton("OK", null);
		builder.show();
	}

	
	public static void ShowNoReturnDialog(final Activity callingActivity, String strDialogText, String strReturnType) {
		AlertDialog.Builder builder = new AlertDialog.Builder(callingActivity);
		builder.setMessage(strDialogText);
		
		// strReturnType must not be null, since equalsIgnoreCase is called on it directly.
		if (strReturnType.equalsIgnoreCase("finish")) {
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					callingActivity.finish();
				}
			});
		} else if (strReturnType.equalsIgnoreCase("logout")) {
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						
						// When there is no network, a notice dialog is shown, but the logout task
						// below is still started.
						if (!NetworkUtility.isNetworkAvailable(callingActivity.getApplicationContext())) {
							DialogUtility.ShowNoReturnDialog(callingActivity, callingActivity.getResources().getString(R.string.ui_NoNetworkAvailable));
						}
						new LogoutTask(callingActivity).execute((Void) null);
					} catch (Exception uex) {
						try {
							PreferenceUtility.SetUserFullName(callingActivity.getApplicationContext(), "");
							PreferenceUtility.SetUserToken(callingActivity.getApplicationContext(), "");
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						
						LoginUtility.SetTimeOutLength(0);
						callingActivity.setResult(2);
						callingActivity.finish();						
					}
					
				}
			});

			builder.setNegativeButton("No", null);
		} else {
			builder.setPositiveButton("OK", null);
		}
		
		builder.show();
	}


	/**
	 * strMessageTitle[0] is the message and [1] is the title, and a null or empty entry falls back
	 * to a resource string. For example, {"", "Title"} shows the standard error message under
	 * "Title". An array shorter than two, or a null array, throws inside the try. The text not yet
	 * assigned then stays "".
	 */
	public static void ShowNoReturnDialog(final Activity callingActivity, String [] strMessageTitle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(callingActivity);
		String strDialogText = new String("");
		String strTitleText = new String("");
		
		try {
			if ((strMessageTitle[0] != null) && (strMessageTitle[0].length() > 0)) {
				strDialogText = strMessageTitle[0];
			} else {
				strDialogText = new String(callingActivity.getResources().getString(R.string.ui_StandardErrorMessage));
			}
			
			if ((strMessageTitle[1] != null) && (strMessageTitle[1].length() > 0)) {
				strTitleText = strMessageTitle[1];
			} else {
				strTitleText = new String(callingActivity.getResources().getString(R.string.ui_ErrorDialogTitle));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		builder.setMessage(strDialogText);
		builder.setTitle(strTitleText);

		
		builder.setPositiveButton("OK", null);	
		builder.show();
	}

	
	public static void ShowNoReturnDialog(final Activity callingActivity, String [] strMessageTitle, String strReturnType) {
		AlertDialog.Builder builder = new AlertDialog.Builder(callingActivity);
		String strDialogText = new String("");
		String strTitleText = new String("");
		
		try {
			if ((strMessageTitle[0] != null) && (strMessageTitle[0].length() > 0)) {
				strDialogText = strMessageTitle[0];
			} else {
				strDialogText = new String(callingActivity.getResources().getString(R.string.ui_StandardErrorMessage));
			}
			
			if ((strMessageTitle[1] != null) && (strMessageTitle[1].length() > 0)) {
				strTitleText = strMessageTitle[1];
			} else {
				strTitleText = new String(callingActivity.getResources().getString(R.string.ui_ErrorDialogTitle));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		builder.setMessage(strDialogText);
		builder.setTitle(strTitleText);
		
		if (strReturnType.equalsIgnoreCase("finish")) {
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					callingActivity.finish();
				}
			});
		} else if (strReturnType.equalsIgnoreCase("logout")) {
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						
						// The cache gets the application context before clearAll is called. This
						// means cached data is cleared as soon as Yes is pressed, even before the
						// logout call.
						DataCache.setContext(callingActivity.getApplicationContext());
						DataCache.clearAll();
						
						if (!NetworkUtility.isNetworkAvailable(callingActivity.getApplicationContext())) {
							DialogUtility.ShowNoReturnDialog(callingActivity, callingActivity.getResources().getString(R.string.ui_NoNetworkAvailable));
						}
						
						// The progress dialog is indeterminate and can't be cancelled, so it stays
						// up until the thread below dismisses it.
						final ProgressDialog progDialog = ProgressDialog.show(callingActivity, 
									callingActivity.getResources().getString(R.string.ui_ProgressTitle), 
									callingActivity.getResources().getString(R.string.ui_LogoutText), true, false);
						
						Thread thdLogout = new Thread() {
							@Override
							public void run() {
								try {
									// The token is read before it is blanked below, so Logout
									// receives the real token.
									String strToken = PreferenceUtility.GetUserToken(callingActivity.getApplicationContext());				
									
									LoginMethods lnMethods = new LoginMethods(callingActivity.getApplicationContext(), strToken);
									lnMethods.Logout();
									
									PreferenceUtility.SetUserToken(callingActivity.getApplicationContext(), "");
									PreferenceUtility.SetUserFullName(callingActivity.getApplicationContext(), "");
									progDialog.dismiss();
									callingActivity.setResult(2);
									callingActivity.finish();
							
								} catch (Exception ex) {
									try {
										PreferenceUtility.SetUserFullName(callingActivity.getApplicationContext(), "");
										PreferenceUtility.SetUserToken(callingActivity.getApplicationContext(), "");
									} catch (Exception e) {
										e.printStackTrace();
									}  
									
									progDialog.dismiss();
									callingActivity.setResult(2);
									callingActivity.finish();
								}
							}
						};
						
						thdLogout.start();
						
					} catch (Exception uex) {
						try {
							PreferenceUtility.SetUserFullName(callingActivity.getApplicationContext(), "");
							PreferenceUtility.SetUserToken(callingActivity.getApplicationContext(), "");
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						callingActivity.setResult(2);
						callingActivity.finish();
					}
					
				}
			});

			builder.setNegativeButton("No", null);
		} else {
			builder.setPositiveButton("OK", null);	
		}
		
		
		builder.show();
	}

	
	
}
