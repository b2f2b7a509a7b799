/*
 * Holds one call record, keeping the call id, number, caller status, duration and date all as
 * strings, along with a name and a Bitmap image. Every field is set directly through the
 * constructors or setters, with no parsing or checks, so callers must format values such as
 * duration and date themselves.
 */
package com.mibeto.database;

import android.graphics.Bitmap;

public class StoredData {
	
	/**
	 * _id, _name and _image are set by no constructor and stay 0 or null until setID, setName or
	 * setBitmap runs.
	 */
	int _id;
	String _name;
	String _call_id;
	String _number;
	String _callerStatus;
	String _duration;
	String _date;
	Bitmap _image;
	
	// Empty constructor
	public StoredData(){
 
	}
	// constructor
	public StoredData(String callId, String number, String callerStatus, String duration, String date){
		this._call_id = callId;
		this._number = number;
		this._callerStatus = callerStatus;
		this._duration = duration;
		this._date = date;
	}
	
	/**
	 * Unlike the constructor above, this one sets no call id, so getcallId returns null until
	 * setcallId is called.
	 */
	public StoredData(String number, String callerStatus, String duration, String date){
		this._number = number;
		this._callerStatus = callerStatus;
		this._duration = duration;
		this._date = date;
	}
	
	// getting ID
	public int getID(){
		return this._id;
	}
	
	// setting id
	public void setID(int id){
		this._id = id;
	}
	
	// getting name
	public String getName(){
		return this._name;
	}
	
	// setting name
	public void setName(String name){
		this._name = name;
	}
 
	// getting phone number
	public String getnumber(){
		return this._number;
	}
	
	// setting phone number
	public void setnumber(String number){
		this._number = number;
	}
	
	public String getcallerStatus(){
		return this._callerStatus;
	}

	public void setcallerStatus(String callerStatus){
		this._callerStatus = callerStatus;
	}
	public String getduration(){
		return this._duration;
	}

	public void setduration(String duration){
		this._duration = duration;
	}

	public String getdate(){
		return this._date;
	}

	public void setdate(String date){
		this._date = date;
	}
	
	public String getcallId(){
		return this._call_id;
	}

	public void setcallId(String callid){
		this._call_id = callid;
	}
	
	public Bitmap getBitmap(){
		return this._image;
	}
	
	public void setBitmap(Bitmap btmp){
		this._image = btmp;
	}

}
