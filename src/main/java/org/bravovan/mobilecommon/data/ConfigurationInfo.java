package org.bravovan.mobilecommon.data;

/**
 * Feature switches and settings. Every flag starts false and every string starts empty, so a new
 * instance has all features off until the setters run.
 */
public class ConfigurationInfo implements IData {
	private boolean _isATMInfoEnabled = false;
	private boolean _isAccountListEnabled = false;
	private boolean _isAdminEnabled = false;
	private boolean _isConfigEnabled = false;
	private boolean _isLockUnlockEnabled = false;
	private boolean _isLoginEnabled = false;
	private boolean _isLogonNotificationEnabled = false;
	private boolean _isMFAEnabled = false;
	private boolean _isPFMEnabled = false;
	private boolean _isStatementInformationEnabled = false;
	private boolean _isStaticEnabled = false;
	private boolean _isTransactionHistoryEnabled = false;
	private boolean _isTransactionInformationEnabled = false;
	private boolean _isTransferEnabled = false;

	private boolean _isPFMRegistered = false;
	private boolean _isPaymentEULAAccepted = false;

	/**
	 * Payment eligibility uses setPaymentEligible and isPaymentEligible, not the setIs and Is
	 * prefix the other flags use.
	 */
	private boolean _isPaymentEligible = false;
	private boolean _isRemoteDepositEnabled = false;
	/**
	 * The email, display name and URL are stored as given, and empty means not set.
	 */
	private String _logonNotificationEmail = "";
	private String _pfmDisplayName = "";
	private String _pfmUrl = "";

	/**
	 * @return the _isATMInfoEnabled
	 */
	public boolean IsATMInfoEnabled() {
		return _isATMInfoEnabled;
	}

	/**
	 * @param atmInfoEnabled
	 *            the _isATMInfoEnabled to set
	 */
	public void setIsATMInfoEnabled(boolean atmInfoEnabled) {
		this._isATMInfoEnabled = atmInfoEnabled;
	}

	/**
	 * @return the _isAdminEnabled
	 */
	public boolean IsAdminEnabled() {
		return _isAdminEnabled;
	}

	/**
	 * @param adminEnabled
	 *            the _isAdminEnabled to set
	 */
	public void setIsAdminEnabled(boolean adminEnabled) {
		this._isAdminEnabled = adminEnabled;
	}

	/**
	 * @return the _isLockUnlockEnabled
	 */
	public boolean IsLockUnlockEnabled() {
		return _isLockUnlockEnabled;
	}

	/**
	 * @param lockUnlockEnabled
	 *            the _isLockUnlockEnabled to set
	 */
	public void setIsLockUnlockEnabled(boolean lockUnlockEnabled) {
		this._isLockUnlockEnabled = lockUnlockEnabled;
	}

	/**
	 * @return the _isAccountListEnabled
	 */
	public boolean IsAccountListEnabled() {
		return _isAccountListEnabled;
	}

	/**
	 * @param accountListEnabled
	 *            the _isAccountListEnabled to set
	 */
	public void setIsAccountListEnabled(boolean accountListEnabled) {
		this._isAccountListEnabled = accountListEnabled;
	}

	/**
	 * @return the _isConfigEnabled
	 */
	public boolean IsConfigEnabled() {
		return _isConfigEnabled;
	}

	/**
	 * @param configEnabled
	 *            the _isConfigEnabled to set
	 */
	public void setIsConfigEnabled(boolean configEnabled) {
		this._isConfigEnabled = configEnabled;
	}

	/**
	 * @return the _isLoginEnabled
	 */
	public boolean IsLoginEnabled() {
		return _isLoginEnabled;
	}

	/**
	 * @param loginEnabled
	 *            the _isLoginEnabled to set
	 */
	public void setIsLoginEnabled(boolean loginEnabled) {
		this._isLoginEnabled = loginEnabled;
	}

	/**
	 * @return the _isLogonNotificationEnabled
	 */
	public boolean IsLogonNotificationEnabled() {
		return _isLogonNotificationEnabled;
	}

	/**
	 * @param logonNotificationEnabled
	 *            the _isLogonNotificationEnabled to set
	 */
	public void setIsLogonNotificationEnabled(boolean logonNotificationEnabled) {
		this._isLogonNotificationEnabled = logonNotificationEnabled;
	}

	/**
	 * @return the _isMFAEnabled
	 */
	public boolean IsMFAEnabled() {
		return _isMFAEnabled;
	}

	/**
	 * @param mFAEnabled
	 *            the _isMFAEnabled to set
	 */
	public void setIsMFAEnabled(boolean mFAEnabled) {
		this._isMFAEnabled = mFAEnabled;
	}

	/**
	 * @return the _isPFMEnabled
	 */
	public boolean IsPFMEnabled() {
		return _isPFMEnabled;
	}

	/**
	 * @param pFMEnabled
	 *            the _isPFMEnabled to set
	 */
	public void setIsPFMEnabled(boolean pFMEnabled) {
		this._isPFMEnabled = pFMEnabled;
	}

	/**
	 * @return the _isStatementInformationEnabled
	 */
	public boolean IsStatementInformationEnabled() {
		return _isStatementInformationEnabled;
	}

	/**
	 * @param statementInformationEnabled
	 *            the _isStatementInformationEnabled to set
	 */
	public void setIsStatementInformationEnabled(boolean statementInformationEnabled) {
		this._isStatementInformationEnabled = statementInformationEnabled;
	}

	/**
	 * @return the _isStaticEnabled
	 */
	public boolean IsStaticEnabled() {
		return _isStaticEnabled;
	}

	/**
	 * @param staticEnabled
	 *            the _isStaticEnabled to set
	 */
	public void setIsStaticEnabled(boolean staticEnabled) {
		this._isStaticEnabled = staticEnabled;
	}

	/**
	 * @return the _isTransactionHistoryEnabled
	 */
	public boolean IsTransactionHistoryEnabled() {
		return _isTransactionHistoryEnabled;
	}

	/**
	 * @param transactionHistoryEnabled
	 *            the _isTransactionHistoryEnabled to set
	 */
	public void setIsTransactionHistoryEnabled(boolean transactionHistoryEnabled) {
		this._isTransactionHistoryEnabled = transactionHistoryEnabled;
	}

	/**
	 * @return the _isTransactionInformationEnabled
	 */
	public boolean IsTransactionInformationEnabled() {
		return _isTransactionInformationEnabled;
	}

	/**
	 * @param transactionInformationEnabled
	 *            the _isTransactionInformationEnabled to set
	 */
	public void setIsTransactionInformationEnabled(boolean transactionInformationEnabled) {
		this._isTransactionInformationEnabled = transactionInformationEnabled;
	}

	/**
	 * @return the _isTransferEnabled
	 */
	public boolean IsTransferEnabled() {
		return _isTransferEnabled;
	}

	/**
	 * @param transferEnabled
	 *            the _isTransferEnabled to set
	 */
	public void setIsTransferEnabled(boolean transferEnabled) {
		this._isTransferEnabled = transferEnabled;
	}

	/**
	 * @return the _isPFMRegistered
	 */
	public boolean IsPFMRegistered() {
		return _isPFMRegistered;
	}

	/**
	 * @param isPFMRegistered the _isPFMRegistered to set
	 */
	public void setIsPFMRegistered(boolean isPFMRegistered) {
		this._isPFMRegistered = isPFMRegistered;
	}

	/**
	 * @param isPaymentEULAAccepted the _isPaymentEULAAccepted to set
	 */
	public void setIsPaymentEULAAccepted(boolean isPaymentEULAAccepted) {
		this._isPaymentEULAAccepted = isPaymentEULAAccepted;
	}

	/**
	 * @return the _isPaymentEULAAccepted
	 */
	public boolean IsPaymentEULAAccepted() {
		return _isPaymentEULAAccepted;
	}

	/**
	 * @param _inPaymentEligible
	 *            the _isPaymentEligible to set
	 */
	public void setPaymentEligible(boolean _inPaymentEligible) {
		this._isPaymentEligible = _inPaymentEligible;
	}

	/**
	 * @return the _isPaymentEligible
	 */
	public boolean isPaymentEligible() {
		return _isPaymentEligible;
	}

	/**
	 * @return the _isRemoteDepositEnabled
	 */
	public boolean isRemoteDepositEnabled() {
		return _isRemoteDepositEnabled;
	}

	/**
	 * @param remoteDepositEnabled
	 *            the _isRemoteDepositEnabled to set
	 */
	public void setIsRemoteDepositEnabled(boolean remoteDepositEnabled) {
		_isRemoteDepositEnabled = remoteDepositEnabled;
	}

	/**
	 * @return the _logonNotificationEmail
	 */
	public String getLogonNotificationEmail() {
		return _logonNotificationEmail;
	}

	/**
	 * @param logonNotificationEmail
	 *            the _logonNotificationEmail to set
	 */
	public void setLogonNotificationEmail(String logonNotificationEmail) {
		this._logonNotificationEmail = logonNotificationEmail;
	}

	/**
	 * @return the _pfmDisplayName
	 */
	public String getPFMDisplayName() {
		return _pfmDisplayName;
	}

	/**
	 * @param pfmDisplayName
	 *            the _pfmDisplayName to set
	 */
	public void setPFMDisplayName(String pfmDisplayName) {
		this._pfmDisplayName = pfmDisplayName;
	}

	/**
	 * @return the _pfmUrl
	 */
	public String getPFMUrl() {
		return _pfmUrl;
	}

	/**
	 * @param pfmUrl
	 *            the _pfmUrl to set
	 */
	public void setPFMUrl(String pfmUrl) {
		this._pfmUrl = pfmUrl;
	}

	@Override
	public IData copy() {
		return null;
	}
}
