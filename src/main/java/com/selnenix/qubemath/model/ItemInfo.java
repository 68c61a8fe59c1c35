package com.selnenix.qubemath.model;

/**
 * One AvataItem row, every column kept as the String the cursor gave, in ItemDB's column order.
 * img1, img2 and img3 name the big, normal and shop images.
 */
public class ItemInfo
{
	String id;
	String name;
	String itemType;
	String part;
	String grade;
	String abilityLife;
	String description;
	String price;
	String salePrice;
	String sellCnt;
	String img1;
	String img2;
	String img3;

	/**
	 * Arguments follow the field order; every one is a String, so swapping two, such as price and
	 * salePrice, still compiles.
	 */
	public ItemInfo(String id, String name, String itemType, String part, String grade, String abilityLife, String description, String price, String salePrice, String sellCnt, String img1, String img2, String img3)
	{
		this.id = id;
		this.name = name;
		this.itemType = itemType;
		this.part = part;
		this.grade = grade;
		this.abilityLife = abilityLife;
		this.description = description;
		this.price = price;
		this.salePrice = salePrice;
		this.sellCnt = sellCnt;
		this.img1 = img1;
		this.img2 = img2;
		this.img3 = img3;
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getItemType()
	{
		return itemType;
	}

	public String getPart()
	{
		return part;
	}

	public String getAbilityLife()
	{
		return abilityLife;
	}

	public String getPrice()
	{
		return price;
	}

	public String getImg1()
	{
		return img1;
	}

	public String getImg2()
	{
		return img2;
	}

	public String getImg3()
	{
		return img3;
	}
}
