package com.elbedex.cannibalturtle87;

public class SignType
{
	private final int signType;
	private final String humanRepresentation;
	
	public static final SignType BUY = new SignType(0, "BUY");
	public static final SignType SELL = new SignType(1, "SELL");
	public static final SignType DEED = new SignType(2, "DEED");
	public static final SignType CMD = new SignType(3, "CMD");
	/**
	 * Sets the lookup order for getSignTypeFromSign; format compares by identity, so only these
	 * constants take its branches.
	 */
	public static final SignType[] signTypes = {BUY, SELL, DEED, CMD};
	
	public SignType(int signType, String humanRepresentation)
	{
		this.signType = signType;
		this.humanRepresentation = humanRepresentation;
	}
	
	public String getHumanForm()
	{
		return humanRepresentation;
	}
	
	public int getSignType()
	{
		return signType;
	}
}
