/*
 * Carries one set of dialer settings as strings, such as header, footer, proxy, balance link,
 * encryption key and padding values, next to an int id and a name. xmlParser fills it through the
 * constructor that takes no id and hands it to DatabaseHandler.addXmlData. Getters and setters
 * only read and write the fields, with no parsing or validation.
 */
package com.mibeto.database;

public class XmlData {
	
	/**
	 * Stays 0 unless it is set through the id-taking constructor or setID.
	 */
	int _id;
	String _name;
	String _header;
	String _footer;
	String _sipip;
	String _proxy;
	String _balancelink;
	String _encryptionkey;
	/**
	 * Stored as raw text, so callers must parse ptime, the padding values and keepalive
	 * themselves.
	 */
	String _ptime;
	String _dialerpadding;
	String _proxypadding;
	String _cdr;
	String _ivr;
	String _keepalive;
	String _transport;
	
  
	// Empty constructor
	public XmlData(){
	}
	
	/**
	 * Both constructors take fourteen strings of a single type, so the compiler cannot catch
	 * swapped arguments. This one also sets the id, while the other, which xmlParser calls, leaves
	 * it at 0 and expects the same order, with name first and transport last.
	 */
	public XmlData(int id, String name,String header,String footer,String sipip,String proxy,String balancelink,String encryptionkey,
				String ptime,String dialerpadding,String proxypadding,String cdr,String ivr,String keepalive,String transport){
		this._id = id;
		this._name = name;
		this._header = header;
		this._footer = footer;
		this._sipip = sipip;
		this._proxy = proxy;
		this._balancelink = balancelink;
		this._encryptionkey = encryptionkey;
		this._ptime = ptime;
		this._dialerpadding = dialerpadding;
		this._proxypadding = proxypadding;
		this._cdr = cdr;
		this._ivr = ivr;
		this._keepalive = keepalive;
		this._transport = transport;
	}
	
	// constructor
	public XmlData(String name, String header,String footer,String sipip,String proxy,String balancelink, String encryptionkey, 
			 String ptime,String dialerpadding,String proxypadding,String cdr,String ivr,String keepalive,String transport){
		this._name = name;
		this._header = header;
		this._footer = footer;
		this._sipip = sipip;
		this._proxy = proxy;
		this._balancelink = balancelink;
		this._encryptionkey = encryptionkey;
		this._ptime = ptime;
		this._dialerpadding = dialerpadding;
		this._proxypadding = proxypadding;
		this._cdr = cdr;
		this._ivr = ivr;
		this._keepalive = keepalive;
		this._transport = transport;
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
 
	public String getHeader(){
		return this._header;
	}
	
	public void setHeader(String header){
		this._header = header;
	}
	
	
	public String getFooter(){
		return this._footer;
	}
	
	public void setFooter(String footer){
		this._footer = footer;
	}
	public String getSipIp(){
		return this._sipip;
	}
	
	public void setSipIp(String sipip){
		this._sipip = sipip;
	}
	public String getProxy(){
		return this._proxy;
	}
	
	public void setProxy(String proxy){
		this._proxy = proxy;
	}
	public String getBalanceLink(){
		return this._balancelink;
	}
	
	public void setBalanceLink(String balancelink){
		this._balancelink = balancelink;
	}
	public String getEncryptionKey(){
		return this._encryptionkey;
	}
	
	public void setEncryptionKey(String encryptionkey){
		this._encryptionkey = encryptionkey;
	}
	public String getPtime(){
		return this._ptime;
	}
	
	public void setPtime(String ptime){
		this._ptime = ptime;
	}
	
	public String getDialerPadding(){
		return this._dialerpadding;
	}
	
	public void setDialerPadding(String dialerpadding){
		this._dialerpadding = dialerpadding;
	}
	public String getProxyPadding(){
		return this._proxypadding;
	}
	
	public void setProxyPadding(String proxypadding){
		this._proxypadding = proxypadding;
	}
	
	public String getCDR(){
		return this._cdr;
	}
	
	public void setCDR(String cdr){
		this._cdr = cdr;
	}
	
	public String getIVR(){
		return this._ivr;
	}
	
	public void setIVR(String ivr){
		this._ivr = ivr;
	}
	
	public String getKeepAlive(){
		return this._keepalive;
	}
	
	public void setKeepAlive(String keepalive){
		this._keepalive = keepalive;
	}
	
	public String getTransport(){
		return this._transport;
	}
	
	public void setTransport(String transport){
		this._transport = transport;
	}


}
