/*
 * Login screen that runs LoginView's setup again after onCreate and makes itself the click handler
 * for the submit and cancel buttons.
 */
package org.bravovan.mobilecommon30minus.ui;

import android.os.Bundle;

import org.bravovan.mobilecommon.ui.LoginView;

public class LoginViewDialog extends LoginView
{
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    super.SetupView();    
    btnSubmit.setOnClickListener(this);
    btnCancel.setOnClickListener(this);
  }
}
