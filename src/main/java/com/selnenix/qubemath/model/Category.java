package com.selnenix.qubemath.model;

/**
 * One UserCategory row: a quiz category and whether its questions are asked ("Y").
 */
public class Category
{
	String idx;
	String name;
	String code;
	String useYN;

	public Category(String idx, String name, String code, String useYN)
	{
		this.idx = idx;
		this.name = name;
		this.code = code;
		this.useYN = useYN;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Only "Y" counts as on; null or any other value is off.
	 */
	public boolean getUseYN()
	{
		return "Y".equals(useYN);
	}

	public void setUseYN(String useYN)
	{
		this.useYN = useYN;
	}
}
