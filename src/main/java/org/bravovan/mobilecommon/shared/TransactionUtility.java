/*
 * Converts transaction, pending-detail and transaction-list data to and from JSON with Gson,
 * builds a display label from a transaction's source and action codes, and writes an account's
 * transactions to an HTML table file. Each of the three serializers returns an empty string when
 * Gson throws, and each of the three deserializers returns null, so callers must check for those
 * values because no exception reaches them. CreateHtmlTransactionList first has the private
 * CreateHtmlDocument build the page in memory. It writes a file only when that page is non-empty.
 */
package org.bravovan.mobilecommon.shared;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.AccountInfo;
import org.bravovan.mobilecommon.data.Enums;
import org.bravovan.mobilecommon.data.PendingDetail;
import org.bravovan.mobilecommon.data.TransactionInfo;
import org.bravovan.mobilecommon.tasks.TransactionListAccountData;

public class TransactionUtility {
	
	public static String SerializeTransactionListAccountData(TransactionListAccountData transactionListAccountData){
		Gson gson = new Gson();
		String ret = "";
		try{
			ret = gson.toJson(transactionListAccountData);
		}
		catch(Exception ex){
			
		}
		return ret;
	}
	
	/**
	 * Gson throws on malformed JSON. That exception is caught here and null is returned, so a null
	 * result means the text could not be read.
	 */
	public static TransactionListAccountData DeserializeTransactionListAccountData(String serializedData){
		Gson gson = new Gson();
		TransactionListAccountData ret = null;
		try{
			ret = gson.fromJson(serializedData, TransactionListAccountData.class);
		}
		catch(Exception ex){
			
		}
		return ret;
	}
	
	public static String SerializeTransactionInfo(TransactionInfo transactionInfo){
		Gson gson = new Gson();
		String ret = "";
		try{
			ret = gson.toJson(transactionInfo);
		}
		catch(Exception ex){
			
		}
		return ret;
	}
	
	public static TransactionInfo DeserializeTransactionInfo(String serializedData){
		Gson gson = new Gson();
		TransactionInfo ret = null;
		try{
			ret = gson.fromJson(serializedData, TransactionInfo.class);
		}
		catch(Exception ex){
			
		}
		return ret;
	}
	
	/**
	 * Joins the trimmed source and action descriptions as "source: action" when both are present.
	 * Otherwise it returns whichever one is non-empty, or "" when both are empty. For example,
	 * source "Branch" with action "Deposit" gives "Branch: Deposit", and an empty source gives
	 * just "Deposit". Because the descriptions are trimmed first, one made only of spaces counts
	 * as empty.
	 */
	public static String ActionSourceDisplayText(TransactionInfo info){
		String actionCodeDesc = Enums.ActionCode.GetActionCodeDescription(info.getActionCode()).trim();
		String sourceCodeDesc = Enums.SourceCode.GetSourceCodeDescription(info.getSourceCode()).trim();
		
		String ret = "";
		if(!sourceCodeDesc.equalsIgnoreCase("") && !actionCodeDesc.equalsIgnoreCase(""))
			ret = sourceCodeDesc + ": " + actionCodeDesc;
		else if(sourceCodeDesc.equalsIgnoreCase("") && !actionCodeDesc.equalsIgnoreCase(""))
			ret = ret + actionCodeDesc;
		else if(!sourceCodeDesc.equalsIgnoreCase(""))
			ret = ret + sourceCodeDesc;
		
		return ret;
	}
	
	public static String SerializePendingDetail(PendingDetail pendingDetail){
		Gson gson = new Gson();
		String ret = "";
		try{
			ret = gson.toJson(pendingDetail);
		}
		catch(Exception ex){
			
		}
		return ret;
	}
	
	public static PendingDetail DeserializePendingDetail(String serializedData){
		Gson gson = new Gson();
		PendingDetail ret = null;
		try{
			ret = gson.fromJson(serializedData, PendingDetail.class);
		}
		catch(Exception ex){
			
		}
		return ret;
	}
	
	/**
	 * Returns the absolute path of the written file, or "" when the page is empty, building it
	 * throws, or writing fails. The file name is "transactions_" + account id + fileType + ".htm",
	 * so account 42 with fileType "1" gives transactions_421.htm in the given folder. FileWriter
	 * replaces any existing file of that name.
	 */
	public static String CreateHtmlTransactionList(Context ctx, File folder, AccountInfo info, ArrayList<TransactionInfo> transactions, String fileType){
		
		String htmlData = "";
		
		try{
			htmlData = CreateHtmlDocument(ctx, info, transactions);
			
			if(htmlData.equalsIgnoreCase(""))
				return "";

		}
		catch(Exception ex){
			return "";
		}
		
		String ret = "";
		
		try{
			if(fileType.equalsIgnoreCase("0"))
				fileType = "0";
		
			String folderName = folder.getAbsolutePath();
			
			File file = new File(folderName, "transactions_" + info.getId() + fileType + ".htm");
			
			FileWriter fw = new FileWriter(file);
			
			fw.append(htmlData);
			
			fw.flush();
			fw.close();
			
			// Set only after the write and close succeed, so any exception above leaves ret as "".
			ret = file.getAbsolutePath();
		}
		catch(Exception ex){
		}
		return ret;
	}
	
	/**
	 * Builds the page as one string: the account name as a heading, a header row from string
	 * resources, then one row per transaction with its formatted date, description and amount.
	 * Returns "" when info or transactions is null. An empty list still yields a table with only
	 * the header row.
	 */
	private static String CreateHtmlDocument(Context ctx, AccountInfo info, ArrayList<TransactionInfo> transactions){
		String html = "";
		try{
			if(info == null || transactions == null)
				return "";
			// String.valueOf turns a null name into the text "null", and htmlEncode keeps
			// characters such as < or & from breaking the markup.
			String accountName = TextUtils.htmlEncode(String.valueOf(info.getDisplayName()));
			
			Resources resources = ctx.getResources();
			String dateHeaderText = resources.getString(R.string.tu_PrintTransactionDateHeader);
			String descriptionHeaderText = resources.getString(R.string.tu_PrintTransactionDescripitonHeader);
			String amountHeaderText = resources.getString(R.string.tu_PrintTransactionAmountHeader);
			String cellSpacing = resources.getString(R.string.tu_PrintTransactionCellSpacing);
			String cellPadding = resources.getString(R.string.tu_PrintTransactionCellPadding);
			
			html = "<html><head>" + accountName + "</head><body>";
			html += "<center><b>" + accountName + "</b></center><br/><br/>";
			html += "<table width=\"100%\" cellspacing=\"" + cellSpacing + "\" cellpadding=\"" + cellPadding + "\">";
			html += "<tr><td align=\"center\"><b>" + dateHeaderText + "</b></td><td align=\"center\"><b>" + descriptionHeaderText + "</b></td><td align=\"center\"><b>" + amountHeaderText + "</b></td></tr>";
			
			for(TransactionInfo t : transactions){
				html += "<tr>";
				html += "<td>" + Formatters.FormatDate(t.getDate()) + "</td>";
				html += "<td>" + TextUtils.htmlEncode(String.valueOf(t.getDescription())) + "</td>";
				// Negative amounts are shown in red inside parentheses using the absolute value,
				// so -12.50 is formatted as 12.50 and then wrapped in brackets.
				if(t.getAmount() < 0)
					html += "<td style=\"color:red;\" align=\"right\">(" + Formatters.FormatCurrency(Math.abs(t.getAmount())) + ")</td>";
				else
					html += "<td align=\"right\">" + Formatters.FormatCurrency(t.getAmount()) + "</td>";
				html += "</tr>";
			}
			
			html += "</table>";
			html += "</body></html>";
			
		}
		catch(Exception ex){
			
		}
		return html;
	}
}
