/*
 * Holds one GPS fix (row index, timestamp, MAC address text, latitude, longitude, angle and speed)
 * as a mutable value that DBContactHelper writes to and reads from the GPS table. Constructors
 * that take no Date stamp the current time, and fields they omit start at 0 or an empty string.
 */
package com.fenrinia.rtspplayer3;

import java.util.Date;

public class GPSInfo
{
	/**
	 * Stays 0 until set from a stored row; addGPSInfo does not write it, and the database assigns
	 * the real value on insert.
	 */
	private int		idx;
	/**
	 * Kept by reference: the getter returns and the setter stores the same Date object, so
	 * changing it elsewhere changes this record.
	 */
	private Date	dateTime;
	private String	macAddress;
	private float	latitude;
	private float	longitude;
	private float	angle;
	private float	speed;

    /**
     * The DB readers start from this form and fill its fields; getGPSInfo returns it unchanged
     * when no row matches.
     */
    public GPSInfo()
    {
    	idx = 0;
    	dateTime = new Date();
    	macAddress = "";
    	latitude = 0;
    	longitude = 0;
    	angle = 0;
    	speed = 0;
    }
    
    public GPSInfo( int idx, Date dateTime, String macAddress, float latitude, float longitude, float angle, float speed )
    {
    	this.idx = idx;
    	this.dateTime = dateTime;
    	this.macAddress = macAddress;
    	this.latitude = latitude;
    	this.longitude = longitude;
    	this.angle = angle;
    	this.speed = speed;    	
    }
    
    public GPSInfo( Date dateTime, String macAddress, float latitude, float longitude, float angle, float speed )
    {
    	this.idx = 0;
    	this.dateTime = dateTime;
    	this.macAddress = macAddress;
    	this.latitude = latitude;
    	this.longitude = longitude;
    	this.angle = angle;
    	this.speed = speed;
    }
    
    public GPSInfo( int idx, Date dateTime, String macAddress, float latitude, float longitude )
    {
    	this.idx = idx;
    	this.dateTime = dateTime;
    	this.macAddress = macAddress;
    	this.latitude = latitude;
    	this.longitude = longitude;
    	this.angle = 0;
    	this.speed = 0;
    }

    public GPSInfo( int idx, String macAddress, float latitude, float longitude )
    {
    	this.idx = idx;
    	this.dateTime = new Date();
    	this.macAddress = macAddress;
    	this.latitude = latitude;
    	this.longitude = longitude;
    	this.angle = 0;
    	this.speed = 0;
    }
    
    public GPSInfo( float latitude, float longitude )
    {
    	this.idx = 0;
    	this.dateTime = new Date();
    	this.macAddress = "";
    	this.latitude = latitude;
    	this.longitude = longitude;
    	this.angle = 0;
    	this.speed = 0;
    }
    
	public int getIdx()
	{
		return idx;
	}

	
	public Date getDateTime()
	{
		return dateTime;
	}

	
	public String getMacAddress()
	{
		return macAddress;
	}

	
	public float getLatitude()
	{
		return latitude;
	}

	
	public float getLongitude()
	{
		return longitude;
	}

	
	public float getAngle()
	{
		return angle;
	}

	
	public float getSpeed()
	{
		return speed;
	}

	
	public void setIdx( int idx )
	{
		this.idx = idx;
	}

	
	public void setDateTime( Date dateTime )
	{
		this.dateTime = dateTime;
	}

	
	public void setMacAddress( String macAddress )
	{
		this.macAddress = macAddress;
	}

	
	public void setLatitude( float latitude )
	{
		this.latitude = latitude;
	}

	
	public void setLongitude( float longitude )
	{
		this.longitude = longitude;
	}

	
	public void setAngle( float angle )
	{
		this.angle = angle;
	}

	
	public void setSpeed( float speed )
	{
		this.speed = speed;
	}
}
