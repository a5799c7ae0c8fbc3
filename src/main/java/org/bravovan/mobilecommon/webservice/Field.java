/*
 * Holds one named string value with an optional namespace prefix, an optional list of nested Field
 * objects and two flags, canBeNull and isEmptyField, which the class only stores and returns.
 */
package org.bravovan.mobilecommon.webservice;

import java.util.ArrayList;

public class Field {
	private String _fieldName = "";
	private String _fieldValue = "";
	private String _prefix = "";
	/**
	 * Stays null until InitializeSubFields runs, so getSubFields returns null for a field without
	 * children.
	 */
	private ArrayList<Field> _subFields = null;
	private boolean _canBeNull = false;
	private boolean _isEmptyField = false;

	public Field(String fieldName, String fieldValue) {
		_fieldName = fieldName;
		_fieldValue = fieldValue;
	}

    public Field(String fieldName, String fieldValue, boolean canBeNull) {
        _fieldName = fieldName;
        _fieldValue = fieldValue;
        _canBeNull = canBeNull;
    }

    public Field(String fieldName, String fieldValue, boolean canBeNull, boolean isEmptyField) {
        _fieldName = fieldName;
        _fieldValue = fieldValue;
        _canBeNull = canBeNull;
		_isEmptyField = isEmptyField;
    }

	public String getFieldName() {
		return _fieldName;
	}

	public String getFieldValue() {
		return _fieldValue;
	}

    public void setFieldValue(String value)
    {
        _fieldValue = value;
    }
	
	public ArrayList<Field> getSubFields() {
		return _subFields;
	}

    public boolean getCanBeNull()
    {
        return _canBeNull;
    }

	public boolean getIsEmptyField() {
		return _isEmptyField;
	}

    public void setCanBeNull(boolean canBeNull)
    {
        _canBeNull = canBeNull;
    }

	public void setIsEmptyField(boolean isEmptyField) {
		_isEmptyField = isEmptyField;
	}

    public void setPrefix(String prefix)
    {
        _prefix = prefix;
    }

    public String getPrefix() {
        // An empty prefix falls back to the MobileMessage prefix, and in both cases a colon is
        // appended: setPrefix("c") gives "c:", while the default "" gives "b:". The prefix must
        // not be null, since equalsIgnoreCase is called on it.
        return !_prefix.equalsIgnoreCase("") ? _prefix + ":" : Prefixes.MobileMessage + ":";
    }

    /**
     * Replaces any existing list with a new empty one, so sub-fields added earlier are dropped.
     */
    public void InitializeSubFields() {
        _subFields = new ArrayList<Field>();
    }

    /**
     * Single-letter prefix strings for setPrefix; getPrefix adds the colon.
     */
    public static class Prefixes
    {
        public static final String A = "a";
        public static final String MobileMessage = "b";
        public static final String BillPay = "c";
        public static final String ProductPayment = "d";
        public static final String ProductCommon = "e";
        public static final String MFASecurity = "f";
        public static final String PayPalPayment = "g";
    }
}
