/*
 * Holds one CONTACTS row as built by getContactData in SpCallContantProvider2, with a decoded
 * Bitmap beside the stored image path; fields change only through plain setters with no checks.
 */
package com.mibeto.database;

import android.graphics.Bitmap;

public class StoreContact {
	/**
	 * Neither constructor sets _id, _imagePath or _bitmap, so they stay 0 or null until their
	 * setters run.
	 */
	int _id;
	String _name;
	String _number;
	String _email;
	String _imagePath;
	Bitmap _bitmap;
	// Empty constructor
	
	public StoreContact(){
 
	}
	// constructor
	public StoreContact(String name, String number, String email){
		
		this._name = name;
		this._number = number;
		this._email = email;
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
	
	public String getEmail(){
		return this._email;
	}

	public void setEmail(String email){
		this._email = email;
	}
	public void setImgPath(String imagePath){
		this._imagePath = imagePath;
	}
	
	public String getImgPath(){
		return this._imagePath;
	}
	
	public void setBitmap(Bitmap image){
		this._bitmap = image;
	}
	
	public Bitmap getBitmap(){
		return this._bitmap;
	}

}
