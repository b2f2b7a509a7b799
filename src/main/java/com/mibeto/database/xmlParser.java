/*
 * Reads a settings XML document through SAX callbacks: startElement clears the buffer, characters
 * appends text to it, and endElement copies the buffer into the field named by the closing tag.
 * Any closing tag not in the list writes every collected field as one XmlData named ZEMPLUS
 * through DatabaseHandler.addXmlData and then closes the handler. For
 * <x><hhh>A</hhh><fff>B</fff></x>, header becomes A and footer B, and closing x stores them while
 * the other fields are still null.
 */
package com.mibeto.database;

import android.content.Context;
import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class xmlParser extends DefaultHandler {

	String header;
	String footer;
	String sipip;
	String proxy;
	String balancelink;
	String encryptionkey;
	String name;
	String ptime;
	String dialerpadding;
	String proxypadding;
	String cdr;
	String ivr;
	String keepalive;
	String transport;
	
	/**
	 * Created anew at every opening tag, so each field gets only the text read since the most
	 * recent start tag.
	 */
	StringBuilder sb = null;

	boolean buffering = false;
	Context _context;
	/**
	 * Created in the constructor and shared by every store that endElement triggers.
	 */
	DatabaseHandler db;
	public xmlParser(Context c){
		_context = c;
		db = new DatabaseHandler (c);
		
	}
	public void startDocument() throws SAXException {
    }
 
	public void endDocument() throws SAXException {
		
    }
 
	public void startElement(String namespaceURI, String localName, String qName,
    		Attributes atts) throws SAXException {
        
        try{
        	sb = new StringBuilder("");
        }catch(Exception e){
        	Log.d("Testplus data error", e.getStackTrace().toString());
        }
        
        
      
    }
 
	public void endElement(String namespaceURI, String localName, String qName)
    		throws SAXException {
        if (localName.equals("hhh")) {
        	header = sb.toString();
		} else if (localName.equals("fff")) {
			footer = sb.toString();
		} else if (localName.equals("rrr")) {
			sipip = sb.toString();
		}else if (localName.equals("ppp")) {
			proxy = sb.toString();
		}else if (localName.equals("bbb")) {
			balancelink = sb.toString();
		}else if (localName.equals("eee")) {
			encryptionkey = sb.toString();
		}else if (localName.equals("ttt")) {
			ptime = sb.toString();
		}else if (localName.equals("ddp")) {
			dialerpadding = sb.toString();
		}else if (localName.equals("ppd")) {
			proxypadding = sb.toString();
		}else if (localName.equals("ivv")) {
			ivr = sb.toString();
		}else if (localName.equals("tst")) {
			transport = sb.toString();
		}else if (localName.equals("ccc")) {
			cdr = sb.toString();
		}else if (localName.equals("kat")) {
			keepalive = sb.toString();
		}else {
			// any other closing element stores the collected settings
			boolean res = db.addXmlData(new XmlData("ZEMPLUS",header,footer,sipip,proxy,balancelink,encryptionkey,ptime,dialerpadding,proxypadding,cdr,ivr,keepalive,transport));
			db.close();
			if(res){
			System.out.println("its ok");
			}else{
			System.out.println("its ok");	
			}
			
		}
    }
 
	public void characters(char ch[], int start, int length) {
		String theString = new String(ch, start, length); 
		// only the length is logged: the text holds settings such as the encryption key
		Log.d("Testplus", "characters[" + length + "]");
		// The parser may split one text node over several calls, so text is appended rather than
		// assigned.
		sb.append(theString);
    }
}
