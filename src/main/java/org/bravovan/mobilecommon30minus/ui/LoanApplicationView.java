/*
 * Collects a loan application across several child screens and submits it through
 * LoanApplicationTask. On creation it reads cached loan reference info, or fetches it with
 * LoanReferenceInfoTask and caches the result. Each table row opens a child activity with request
 * code 0; the results come back to onActivityResult, which uses the IntentType extra to tell them
 * apart and updates the shared loanApp and loanReference. Submitting runs checkValues first.
 * ActiveTaskName records which task ran last, so a successful MFA check can rerun that same task.
 */
package org.bravovan.mobilecommon30minus.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import org.bravovan.mobilecommon.data.ApplicantInfo;
import org.bravovan.mobilecommon.data.LoanApplication;
import org.bravovan.mobilecommon.data.LoanReferenceInfo;
import org.bravovan.mobilecommon.shared.DataCache;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.LoanInfoUtility;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.tasks.LoanApplicationTask;
import org.bravovan.mobilecommon.tasks.LoanReferenceInfoTask;
import org.bravovan.mobilecommon.ui.LoanEmployerView;
import org.bravovan.mobilecommon.ui.LoanReferenceView;
import org.bravovan.mobilecommon.ui.LoanTermSelectView;
import org.bravovan.mobilecommon.ui.LoanTypeSelectView;
import org.bravovan.mobilecommon30minus.R;
import org.bravovan.mobilecommon30minus.shared.KeysAndCodes;

public class LoanApplicationView extends BaseView implements LoanReferenceInfoTask.OnLoanReferenceInfoTaskCompleteListener, LoanApplicationTask.OnLoanApplicationTaskCompleteListener, View.OnClickListener{

  /**
   * Working copy of the application, filled in by the child screens and sent on submit;
   * onActivityResult can replace it whole.
   */
  private LoanApplication loanApp;
  /**
   * Applicant data from the server or the cache; submit copies its applicant into loanApp, so it
   * must be loaded before submit.
   */
  private LoanReferenceInfo loanReference;  
  
  private TableRow rowLoanEmployer;
  private TableRow rowLoanReference;
  private TableRow rowLoanReview;
  private TableRow rowLoanTerm;
  private TableRow rowLoanType;
  private Button btnSubmit;  
  private TextView txtLoanTerm;
  private TextView txtLoanType;
  private EditText txtAmount;
  
  /**
   * Class name of the task started last, compared in onMFACodeCheckComplete to decide which task
   * to restart.
   */
  private String ActiveTaskName;
  private LoanReferenceInfoTask _loanReferenceTask;
  private LoanApplicationTask _loanApplicationTask;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Starts a blank application whose reference applicant has an empty SSN, so later screens have
    // an ApplicantInfo to read and fill.
    if(loanApp == null)
    {
      loanApp = new LoanApplication();
      loanApp.setReferenceInfo(new ApplicantInfo());
      loanApp.getReferenceInfo().setSSN("");
    }
    SetupView();
  }

  public void SetupView()
  {
    setContentView(R.layout.loanapplicationview);

    rowLoanEmployer = (TableRow)findViewById(R.id.EmployerRow);
    rowLoanReference = (TableRow)findViewById(R.id.ReferenceRow);
    rowLoanReview = (TableRow)findViewById(R.id.ReviewRow);
    rowLoanTerm = (TableRow)findViewById(R.id.LoanTermRow);
    rowLoanType = (TableRow)findViewById(R.id.LoanTypeRow);
    btnSubmit = (Button)findViewById(R.id.btnSubmitLoan);
    txtLoanTerm = (TextView)findViewById(R.id.txtLoanTerm);
    txtLoanType = (TextView)findViewById(R.id.txtLoanType);
    txtAmount = (EditText)findViewById(R.id.txtAmount);

    rowLoanEmployer.setOnClickListener(this);
    rowLoanReference.setOnClickListener(this);
    rowLoanReview.setOnClickListener(this);
    rowLoanTerm.setOnClickListener(this);
    rowLoanType.setOnClickListener(this);
    btnSubmit.setOnClickListener(this);

    // A cache hit skips the network task; otherwise onLoanReferenceInfoComplete fills
    // loanReference and the cache later.
    loanReference = LoanInfoUtility.DeserializeLoanReferenceInfo((String) DataCache.get("mobilecommonLoanReferenceInfo"));
    if (loanReference == null) {
      ActiveTaskName = LoanReferenceInfoTask.class.getName();
      _loanReferenceTask = new LoanReferenceInfoTask(LoanApplicationView.this);
      _loanReferenceTask.execute();
    }
  }
  
  /**
   * After a valid MFA code it stores the code and reruns the last recorded task. The two names
   * differ, so at most one branch runs, and the inner reassignment keeps the same value.
   */
  @Override
  public void onMFACodeCheckComplete(boolean isValid, String code)
  {
    super.onMFACodeCheckComplete(isValid, code);
    if(isValid)
    {
      PreferenceUtility.SetStoredMFACode(getApplicationContext(), code);
      if(ActiveTaskName.equalsIgnoreCase(LoanReferenceInfoTask.class.getName()))
      {
        ActiveTaskName = LoanReferenceInfoTask.class.getName();
        _loanReferenceTask = new LoanReferenceInfoTask(LoanApplicationView.this);
        _loanReferenceTask.execute();
      }
      if(ActiveTaskName.equalsIgnoreCase(LoanApplicationTask.class.getName()))
      {
        ActiveTaskName = LoanApplicationTask.class.getName();
        _loanApplicationTask = new LoanApplicationTask(LoanApplicationView.this);
        // The retry resubmits the current loanApp, including any changes made since the first
        // attempt.
        _loanApplicationTask.execute(loanApp);
      }      
    }
  }
  
  @Override
  public void onLoanReferenceInfoComplete(String status, String data, LoanReferenceInfo loanReference) {
    // On success the info is serialized into the shared cache so later screens reuse it; on null
    // the user sees an error and the screen closes.
    if(loanReference!=null) {
      DataCache.set("mobilecommonLoanReferenceInfo", LoanInfoUtility.SerializeLoanReferenceInfo(loanReference), 0);
      this.loanReference = loanReference;
    } else {
      DialogUtility.ShowDialog(LoanApplicationView.this, getResources().getString(R.string.ui_LoanErrorGettingLoanInfo), -1);
      finish();
    }
  }

  /**
   * Every child screen starts with request code 0, and what it returns is told apart in
   * onActivityResult only by its IntentType extra.
   */
  @Override
  public void onClick(View v) {
    if(v.getId() == R.id.LoanTermRow)
    {
      // The term picker opens only after a loan type is chosen, because it needs the serialized
      // type; tapping the row earlier does nothing.
      if (loanApp.getLoanType() != null)
      {
        final Intent intent = new Intent(LoanApplicationView.this, LoanTermSelectView.class);
        intent.putExtra("org.bravovan.ibranch.LoanTypeItem", LoanInfoUtility.SerializeLoanType(loanApp.getLoanType()));
        startActivityForResult(intent, 0);
      }
    }
    else if(v.getId() == R.id.LoanTypeRow)
    {
      final Intent intent = new Intent(LoanApplicationView.this, LoanTypeSelectView.class);
      startActivityForResult(intent, 0);
    }
    else if(v.getId() == R.id.ReviewRow)
    {
      // The applicant screen class is looked up by name in KeysAndCodes.ActivityClasses and not
      // referenced directly.
      final Intent intent = new Intent(LoanApplicationView.this, KeysAndCodes.ActivityClasses.get("LoanApplicantView"));
      intent.putExtra("org.bravovan.ibranch.LoanReferenceInfo", LoanInfoUtility.SerializeLoanReferenceInfo(loanReference));
      startActivityForResult(intent, 0);
    }
    else if(v.getId() == R.id.EmployerRow)
    {
      final Intent intent = new Intent(LoanApplicationView.this, LoanEmployerView.class);
      intent.putExtra("mobilecommonLoanApplication", LoanInfoUtility.SerializeLoanApplication(loanApp));
      startActivityForResult(intent, 0);
    }
    else if(v.getId() == R.id.ReferenceRow)
    {
      final Intent intent = new Intent(LoanApplicationView.this, LoanReferenceView.class);
      intent.putExtra("mobilecommonLoanApplicantReference", LoanInfoUtility.SerializeApplicantInfo(loanApp.getReferenceInfo()));
      startActivityForResult(intent, 0);
    }
    else if(v.getId() == R.id.btnSubmitLoan)
    {
      // checkValues returns -1 when the data passes and otherwise a string resource ID; resource
      // IDs are non-negative, so >= 0 means a failure message.
      final int errMessageID = this.checkValues();
      if(errMessageID >= 0)
      {
        DialogUtility.ShowNoReturnDialog(LoanApplicationView.this, getResources().getString(errMessageID));
      }
      else
      {
        // The amount is parsed again here; checkValues has already parsed it without error.
        loanApp.setAmount(Float.parseFloat(txtAmount.getText().toString()));
        ActiveTaskName = LoanApplicationTask.class.getName();

        //Set remote loan application applicant.
        loanApp.setApplicant(loanReference.getApplicantInfo());        
        _loanApplicationTask = new LoanApplicationTask(LoanApplicationView.this);
        _loanApplicationTask.execute(loanApp);
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
    case 0:
      if (resultCode == Activity.RESULT_OK) {
        if (data != null) {
          final String intentType = data.getStringExtra("org.bravovan.ibranch.IntentType");
          if (intentType != null) {
            // Choosing a new loan type clears the term and its label, because the old term may not
            // belong to the new type and checkValues would catch a missing term.
            if (intentType.equalsIgnoreCase("org.bravovan.ibranch.LoanTypeItem")) {
              loanApp.setLoanType(LoanInfoUtility.DeserializeLoanType(data.getExtras().getString("org.bravovan.ibranch.LoanTypeItem")));
              txtLoanType.setText(loanApp.getLoanType().getName());
              txtLoanTerm.setText("");
              loanApp.setLoanTerm(null);
            } else if (intentType.equalsIgnoreCase("org.bravovan.ibranch.LoanTermItem")) {
              loanApp.setLoanTerm(LoanInfoUtility.DeserializeRateTerminfo(data.getExtras().getString("org.bravovan.ibranch.LoanTermItem")));
              txtLoanTerm.setText(loanApp.getLoanTerm().getBodyText());
            } else if (intentType.equalsIgnoreCase("mobilecommonLoanApplicantReference")) {
              loanApp.setReferenceInfo(LoanInfoUtility.DeserializeApplicantInfo(data.getExtras().getString("mobilecommonLoanApplicantReference")));
            } else if (intentType.equalsIgnoreCase("mobilecommonLoanApplication")) {
              // The employer screen returns a full application, which replaces loanApp along with
              // any type, term or reference set before.
              loanApp = LoanInfoUtility.DeserializeLoanApplication(data.getExtras().getString("mobilecommonLoanApplication"));

            } else if (intentType.equalsIgnoreCase("mobilecommonLoanApplicant")) {
              // The edited applicant is written to loanReference, then the cache entry is cleared
              // and rewritten so other screens see the edit, and the applicant is also set on
              // loanApp.
              loanReference.setApplicantInfo(LoanInfoUtility.DeserializeApplicantInfo(data.getStringExtra("mobilecommonLoanApplicant")));
              DataCache.clear("mobilecommonLoanReferenceInfo");
              DataCache.set("mobilecommonLoanReferenceInfo", LoanInfoUtility.SerializeLoanReferenceInfo(loanReference), 0);
              loanApp.setApplicant(LoanInfoUtility.DeserializeApplicantInfo(data.getStringExtra("mobilecommonLoanApplicant")));
            }
          }
        }
      }
      break;
    }

  }

  @Override
  public void onLoanAppComplete(String status) {
    //ignore
  }
  /**
   * A status of "SUCCESS", in any case, is treated as success. The data is split on "_": "123_AB"
   * shows ID 123 and code AB, and any other shape shows only the success text. After success the
   * screen closes; on failure it stays open with the server message.
   */
  @Override
  public void onLoanAppComplete(String status, String message, String data) {
    if(status.equalsIgnoreCase("SUCCESS")) {
      String refAccount = data;
      String[] refArr = refAccount.split("_");
      if(refArr.length==2) {
        DialogUtility.ShowNoReturnDialog(LoanApplicationView.this, getResources().getString(R.string.ui_LoanAppSubmitSuccess) + "\n" + getResources().getString(R.string.ui_LoanAppId) + ": " 
            + refArr[0] + "\n" + getResources().getString(R.string.ui_LoanAppCode) + refArr[1]);
      } else {
        DialogUtility.ShowNoReturnDialog(LoanApplicationView.this, getResources().getString(R.string.ui_LoanAppSubmitSuccess));
      }
      finish();
    } else {
      DialogUtility.ShowNoReturnDialog(LoanApplicationView.this, message);
    }
  }

  /**
   * Checks the fields in this order: type, term, amount, applicant first name, employer. It
   * returns the message for the first failure, or -1 when all pass. The initial value is
   * overwritten on every path.
   */
  private int checkValues()
  {
    int result = R.string.ui_LoanAppInvalidAmount;
    if((loanApp.getLoanType()!=null) && (!(loanApp.getLoanType().getBodyText().equalsIgnoreCase(""))))
    {
      if((loanApp.getLoanTerm() != null) && (!(loanApp.getLoanTerm().getBodyText().equalsIgnoreCase(""))))
      {
        boolean invalidAmount;
        try {
          // The amount must be non-empty and lie between the term's min and max, inclusive. With
          // min 500 and max 5000, "6000" fails, "500" passes, and "abc" fails through the
          // NumberFormatException catch.
          invalidAmount = (txtAmount.getText().toString().equalsIgnoreCase(""))||(Float.parseFloat(txtAmount.getText().toString())>loanApp.getLoanTerm().getMaxAmount())||(Float.parseFloat(txtAmount.getText().toString())<loanApp.getLoanTerm().getMinAmount());
        } catch (NumberFormatException e) {
          invalidAmount = true;
        }
        if(invalidAmount)
          result = R.string.ui_LoanAppInvalidAmount;
        else if((loanReference.getApplicantInfo() != null)&&(!(loanReference.getApplicantInfo().getFirstName().equalsIgnoreCase(""))))
        {
          if((loanApp.getCurrentEmployerName() != null)&&(!(loanApp.getCurrentEmployerName().equalsIgnoreCase(""))))
          {
            result = -1;
          }
          else
          {
            result = R.string.ui_LoanAppInvalidEmployer;
          }
        }
        else
          result = R.string.ui_LoanAppInvalidApplicantInfo;
      }
      else
        result = R.string.ui_LoanAppInvalidLoanTerm;
    }
    else
      result = R.string.ui_LoanAppInvalidLoanType;
    
    return result;
  }
}
