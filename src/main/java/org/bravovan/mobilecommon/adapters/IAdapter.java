package org.bravovan.mobilecommon.adapters;

/**
 * An item that the list adapters can show: a header, a body with two alternative lines, an icon
 * and a body image, a group and an id.
 */
public interface IAdapter {
	public String getHeaderText();
	public String getBodyText();
	public String getBodyTextAlternative1();
	public String getBodyTextAlternative2();
	public String getGroupName();
	public String getAdapterItemId();
	public void setAdapterItemId(String adapterItemId);
	public int getIconImage();
	public void setIconImage(int iconImage);
	public int getBodyImage();
	public void setBodyImage(int bodyImage);
}
