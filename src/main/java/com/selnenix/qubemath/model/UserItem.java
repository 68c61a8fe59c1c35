/*
 * Holds one owned item, with every value kept as a String. Only the worn flag can change after
 * construction. getHaveOnYN returns true just for "Y", so "N", any other text or null reads as not
 * worn.
 */
package com.selnenix.qubemath.model;

/**
 * One item the user owns, as UserItemManager stores it: id_itemNo_type_Y/N_part_tLife_aLife.
 */
public class UserItem
{
	String id;
	String itemNo;
	String itemType;
	String haveOnYN;
	String part;
	String tLife;
	String aLife;

	public UserItem(String id, String itemNo, String itemType, String haveOnYN, String part, String tLife, String aLife)
	{
		this.id = id;
		this.itemNo = itemNo;
		this.itemType = itemType;
		this.haveOnYN = haveOnYN;
		this.part = part;
		this.tLife = tLife;
		this.aLife = aLife;
	}

	public String getId()
	{
		return id;
	}

	public String getItemNo()
	{
		return itemNo;
	}

	public String getItemType()
	{
		return itemType;
	}

	/**
	 * True while the item is worn ("Y").
	 */
	public boolean getHaveOnYN()
	{
		// The constant comes first, so a null haveOnYN gives false and no exception.
		return "Y".equals(haveOnYN);
	}

	public void setHaveOnYN(String haveOnYN)
	{
		this.haveOnYN = haveOnYN;
	}

	public String getPart()
	{
		return part;
	}

	public String gettLife()
	{
		return tLife;
	}

	public String getaLife()
	{
		return aLife;
	}
}
