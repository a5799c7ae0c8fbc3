/*
 * Serializable pair of latitude and longitude kept as strings, each "0" until set.
 */
package org.bravovan.mobilecommon.data;

import java.io.Serializable;

public class GeoCode implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _lat = "0";
	private String _long = "0";

	public void setLat(String lat) { this._lat = lat; }
	public String getLat() { return _lat; }
	public void setLong(String longitude) { this._long = longitude; }
	public String getLong() { return _long; }


}
