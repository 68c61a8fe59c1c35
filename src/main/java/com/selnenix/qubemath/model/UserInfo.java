/*
 * Holds one player's stored row, with every value kept as a String. Only the name can be changed
 * after construction. The empty constructor leaves every field null; the tests use it with setName
 * to build a new player before storing it through Dealer.
 */
package com.selnenix.qubemath.model;

/**
 * One UserMember row. udid holds the player's accumulated points, hasCoin the coins.
 */
public class UserInfo
{
	String idx;
	String udid;
	String name;
	String pwd;
	String avataNo;
	String hasCoin;

	public UserInfo() {}

	public UserInfo(String idx, String udid, String name, String pwd, String avataNo, String hasCoin)
	{
		this.idx = idx;
		this.udid = udid;
		this.name = name;
		this.pwd = pwd;
		this.avataNo = avataNo;
		this.hasCoin = hasCoin;
	}

	public String getUdid()
	{
		return udid;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getPwd()
	{
		return pwd;
	}

	public String getAvataNo()
	{
		return avataNo;
	}

	public String getHasCoin()
	{
		return hasCoin;
	}
}
