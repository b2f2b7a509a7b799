/*
 * Reads and writes app settings in the private SharedPreferences file PREFS_PRIVATE. Each getter
 * reads its key fresh on every call and copies the value into a matching field. Setters only stage
 * values in one shared Editor, and nothing is written until save commits it. Callers must
 * therefore set values and then call save, and getters do not see staged values before that.
 */
package com.mibeto.database;

import android.content.Context;
import android.content.SharedPreferences;

public class zemSettings {
	
	private SharedPreferences _prefs = null;
	/**
	 * Created once in the constructor, so the changes from every setter accumulate in this editor
	 * until save.
	 */
	private SharedPreferences.Editor _editor = null;
	/**
	 * These fields only echo the last value a getter read; setters do not update them.
	 */
	private String _zemIp = "";
	private int _zemPort = 0;
	private String _zemHttpLink = "";
	private String _zemBalanceLink = "";
	private String _zemEncryptionKey = "";
	private String _ooo = "";
	private String _uuu = "";
	private String _pwd = "";
	private String _callerid = "";
	private String _sbb = "";
	private String _sss = "";
	private String _xmlip = "";
	private String _xmlport = "";
	private String _outputVol = "";
	private String _countryCode = "";

	public zemSettings(Context context) {
		_prefs = context.getSharedPreferences("PREFS_PRIVATE",Context.MODE_PRIVATE);
		_editor = _prefs.edit();
	}

	/**
	 * Returns def when the key is absent.
	 */
	public String getValue(String key, String def) {
		if (_prefs == null)
			return "1";
		return _prefs.getString(key, def);
	}

	/**
	 * Like the named setters, this only stages the value until save.
	 */
	public void setValue(String key, String val) {
		if (_editor != null)
			_editor.putString(key, val);
	}
	
	public String getOOO() {
		if (_prefs == null)
			return "";
		return _ooo  = _prefs.getString("ooo", "");
	}
	
	public String getUUU() {
		if (_prefs == null)
			return "";
		return _uuu  = _prefs.getString("uuu", "");
	}
	
	public String getPWD() {
		if (_prefs == null)
			return "";
		return _pwd  = _prefs.getString("pwd", "");
	}
	public String getCallerId() {
		if (_prefs == null)
			return "";
		return _callerid  = _prefs.getString("callerid", "");
	}
	
	public String getZemIp() {
		if (_prefs == null)
			return "";
		return _zemIp  = _prefs.getString("zemIp", "");
	}
	
	/**
	 * Read with getInt, so the port must be written by setZemPort; a string stored under zemPort
	 * through setValue makes this getter throw ClassCastException.
	 */
	public int getZemPort() {
		if (_prefs == null)
			return 0;
		return _zemPort  = _prefs.getInt("zemPort", 0);
	}
	
	public String getZemHttpLink() {
		if (_prefs == null)
			return "";
		return _zemHttpLink  = _prefs.getString("ZemHttpLink", "");
	}
	
	public String getZemBalanceLink() {
		if (_prefs == null)
			return "";
		return _zemBalanceLink  = _prefs.getString("ZemBalanceLink", "");
	}
	
	public String getEncryptionKey() {
		if (_prefs == null)
			return "";
		// Keys are case-sensitive: ZemEncryptionKey, ZemHttpLink and ZemBalanceLink start with a
		// capital Z while zemIp and zemPort do not, so each getter must spell its key the same way
		// as its setter.
		return _zemEncryptionKey  = _prefs.getString("ZemEncryptionKey", "");
	}
	
	public String getSSS() {
		if (_prefs == null)
			return "";
		return _sss  = _prefs.getString("sss", "");
	}
	
	public String getOutputVol() {
		if (_prefs == null)
			return "";
		return _outputVol  = _prefs.getString("outputVol", "");
	}
	
	public String getSBB() {
		if (_prefs == null)
			return "";
		return _sbb  = _prefs.getString("sbb", "");
	}
	
	public String getXmlip() {
		if (_prefs == null)
			return "";
		return _xmlip  = _prefs.getString("xmlip", "");
	}
	
	public String getXmlport() {
		if (_prefs == null)
			return "";
		return _xmlport  = _prefs.getString("xmlport", "");
	}

	public String getCountryCode() {
		if (_countryCode == null)
			return "";
		return _countryCode  = _prefs.getString("countryCode", "");
	}
	
	public void setOutputVol(String o) {
		if (_editor != null)
			_editor.putString("outputVol", o);
	}
	
	public void setOOO(String o) {
		if (_editor != null)
			_editor.putString("ooo", o);
	}
	
	/**
	 * Takes a Boolean object, so passing null throws NullPointerException when it is unboxed for
	 * putBoolean.
	 */
	public void setRME(Boolean me) {
		if (_editor != null)
			_editor.putBoolean("rme", me);
	}
	
	public void setUUU(String u) {
		if (_editor != null)
			_editor.putString("uuu", u);
	}
	
	public void setPWD(String wd) {
		if (_editor != null)
			_editor.putString("pwd", wd);
	}
	
	public void setSBB(String ssb) {
		if (_editor != null)
			_editor.putString("sbb", ssb);
	}
	
	public void setXmlip(String xmlip) {
		if (_editor != null)
			_editor.putString("xmlip", xmlip);
	}
	
	public void setXmlPort(String xmlport) {
		if (_editor != null)
			_editor.putString("xmlport", xmlport);
	}
	
	public void setSSS(String sss) {
		if (_editor != null)
			_editor.putString("sss", sss);
	}
	
	public void setCountryCode(String code) {
		if (_editor != null)
			_editor.putString("countryCode", code);
	}

	public void setCallerId(String wd) {
		if (_editor != null)
			_editor.putString("callerid", wd);
	}
	
	public void setZemIP(String wd) {
		if (_editor != null)
			_editor.putString("zemIp", wd);
	}
	
	public void setZemPort(int wd) {
		if (_editor != null)
			_editor.putInt("zemPort", wd);
	}
	
	public void setZemHttpLink(String wd) {
		if (_editor != null)
			_editor.putString("ZemHttpLink", wd);
	}
	
	public void setZemBalanceLink(String wd) {
		if (_editor != null)
			_editor.putString("ZemBalanceLink", wd);
	}
	
	public void setZemEncryptionKey(String wd) {
		if (_editor != null)
			_editor.putString("ZemEncryptionKey", wd);
	}
	
	/**
	 * commit writes synchronously and returns whether it succeeded; that result is dropped here.
	 */
	public void save() {
		if (_editor != null)
			_editor.commit();
	}
}
