/*
 * Groups three integers, combo, points and coin, into one mutable holder with a getter and setter
 * for each.
 */
package com.selnenix.qubemath.model;

public class ComboItem {
	private int combo;
	private int points;
	private int coin;
	
	public int getCoin()
	{
		return coin;
	}
	public void setCoin(int coin)
	{
		this.coin = coin;
	}
	public int getCombo()
	{
		return combo;
	}
	public void setCombo(int combo)
	{
		this.combo = combo;
	}
	public int getPoints()
	{
		return points;
	}
	public void setPoints(int points)
	{
		this.points = points;
	}
	/**
	 * There is no no-argument constructor, so all three values must be supplied when the object is
	 * created.
	 */
	public ComboItem(int combo, int points, int coin)
	{
		super();
		this.combo = combo;
		this.points = points;
		this.coin = coin;
	}


}
