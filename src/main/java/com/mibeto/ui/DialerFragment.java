/*
 * Dial-pad screen fragment that builds a number from twelve key buttons, places SIP calls and IVR
 * calls, and shows the registration status, header and footer text and an account balance. Key
 * presses go through dialButtonPressed into updatePhonePad, which inserts at the cursor and turns
 * the three status bars green; deletes turn them back to the bar colour once the pad is empty. A
 * call reads the first stored account record for the SIP address, posts the SIP URI to
 * MainActivity's handler as message 9 and then opens CallActivity. Other components drive the
 * screen by sending message codes to the public handler, and handleMessage applies them. The
 * balance comes from a background UDP request whose reply is Base64-decoded, written to a private
 * file and parsed by BalPxml, and the label then shows zemSettings.getSBB.
 */
package com.mibeto.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.mibeto.R;
import com.mibeto.database.BalPxml;
import com.mibeto.database.Base64;
import com.mibeto.database.DatabaseHandler;
import com.mibeto.database.XmlData;
import com.mibeto.database.zemSettings;
import com.mibeto.mainui.CallActivity;
import com.mibeto.mainui.MainActivity;
import com.mibeto.utils.Connectivity;
import com.mibeto.utils.DialingFeedback;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The fragment is its own click listener for the delete, call and IVR buttons, and its own
 * Handler.Callback so that messages posted to its handler are applied on the handler's thread.
 */
public class DialerFragment extends SherlockFragment implements View.OnClickListener, Handler.Callback{
	

	private EditText phoneDialPad;
	private ImageButton deleteDialpadDigit;
	private ImageView makeCallButton;
	private TextView statusView;
	private TextView header;
	private TextView footer;
	View dialedStatus;
	View dialedStatusLeft;
	View dialedStatusRight;
	int UPDATE_REGISTRATION_STATUS = 1;
	private DialingFeedback dialFeedback;
	private TextView button_ivr;
	String CallDuration = "00:00:00";
	 /**
	  * Bound to this fragment's handleMessage; it is public so that other components can post
	  * status, header, call-log and balance messages to the screen.
	  */
	 public final Handler handler = new Handler(this);
	 private boolean isCallConfirmed = false;
	    /**
	     * Holds the last number that was called, so that pressing call with an empty pad first
	     * refills the pad with it and the next press dials it.
	     */
	    private String lastCallingNumber = null;
	 /**
	  * Read when message 7 arrives; it must be non-null then, because its length is used to place
	  * the cursor.
	  */
	 public static String phoneNumberFromCallLog = null ;  
	 public static final String filebalance = "blalance.txt" ;
	 private TextView balanceText;
	 // the balance request and its files use this, since the fragment may be detached meanwhile
	 private Context appContext;
	    
	    @Override
	    @SuppressLint("NewApi")
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		    
			View view;
			// Picks one of two dial-pad layouts by API level, with the Honeycomb layout from API
			// 11 on; both must define the same view ids looked up below.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) 
			{ 
				view = inflater.inflate(R.layout.dialpad,container,false); 
				
			}
			else
			{
				view = inflater.inflate(R.layout.dialpad_2,container,false); 
				
			}
		    View keyboard = view.findViewById(R.id.dialkeyboard);
		    
		   
		    
		    
			 phoneDialPad = (EditText) view.findViewById(R.id.phonedialpad);
			 deleteDialpadDigit = (ImageButton) view.findViewById(R.id.deletePhonepadDigit);
			 deleteDialpadDigit.setOnClickListener(this);
			 makeCallButton = (ImageView) view.findViewById(R.id.make_call_button);
			 makeCallButton.setOnClickListener(this);
		     
			 
			 dialedStatus = view.findViewById(R.id.dialing_status);
			 dialedStatusLeft = view.findViewById(R.id.dialing_left);
			 dialedStatusRight = view.findViewById(R.id.dialing_right);
		  
			 statusView = (TextView) view.findViewById(R.id.status_text);
			 header = (TextView) view.findViewById(R.id.header);
			 footer = (TextView) view.findViewById(R.id.footer);
			 // Runs only after header and footer are bound, because it writes into them;
			 // getActivity is already valid during onCreateView.
			 UpdateHeaderFooter();
			 balanceText = (TextView) view.findViewById(R.id.balance_text);  
		        
			button_ivr= (TextView)view.findViewById(R.id.ivr_button);
			button_ivr.setOnClickListener(this);
			
			
			// Filled in a fixed order by setButtonView: index 0 is the zero key, 1 to 9 are the
			// digits, 10 is star and 11 is pound.
			ImageButton[] btns = new ImageButton[12];
			setButtonView(btns,keyboard);
			 
        		 
			for (ImageButton btn : btns) {
				btn.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) {
						dialButtonPressed(v);
					}
				});
				
			}
			
		   
		    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
		    	 // On API 11 and up the field stays selectable, so the user can move the cursor
		    	 // and insert digits mid-number without the text being editable by a keyboard.
		    	 phoneDialPad.setTextIsSelectable(true);
		    	 
		    } else {
		    	 // no input type, so no soft keyboard pops up
		    	 phoneDialPad.setRawInputType(InputType.TYPE_NULL);
		    	 phoneDialPad.setFocusable(true);
		    }
		   
		    // Long-pressing the zero key inserts "+" at the cursor instead of a digit.
		    btns[0].setOnLongClickListener(new View.OnLongClickListener() 
		    {
    
						@Override
						public boolean onLongClick(View v) 
							{
							dialFeedback.hapticFeedback();
							updatePhonePad("+");
					  		return true;
							}
			
		    });
		
		    // A long press on delete clears the whole number, while a short press goes through
		    // onClick and removes one character.
		    deleteDialpadDigit.setOnLongClickListener(new View.OnLongClickListener() 
	        {
         
            @Override
            public boolean onLongClick(View v) 
            	{
    		  	 dialFeedback.hapticFeedback();
    		  	deleteAllCharacterInDialpad();
		  		return true;
		  	 	}
		    });	 
        
				
		return view;
	}
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  setHasOptionsMenu(true);
	}
	@Override
	public void onAttach(Activity activity) 
	{
		
		 super.onAttach(activity);
		 // The application context outlives this attachment; the balance task and its file methods
		 // use it because they may finish after the fragment has detached.
		 appContext = activity.getApplicationContext();
		 // The feedback object is created once, on the first attach, and then resumed on every
		 // attach and paused in onDetach, so the two calls stay paired.
		 if ( dialFeedback == null){
			 dialFeedback = new DialingFeedback(getActivity(),   false );
			 
		 }
		   dialFeedback.resume();
	}
	 @Override
		public void onDetach() {

		    
		    dialFeedback.pause();
		   
		    super.onDetach();
		}
	 @Override
		public void onStart() {
			super.onStart();
			
			// The balance is refreshed each time the fragment starts and the device is connected;
			// onAttach has already set appContext, which the new task's zemSettings needs.
			if ( Connectivity.isConnected(getActivity())){
				new backgroundBalance().execute(null,null,null );
				
			}
			
		}
	 
	 private void setButtonView(ImageButton[] btns,View keyboard)
	 {
		 btns[0] = (ImageButton) keyboard.findViewById(R.id.button0);
		    btns[1] = (ImageButton) keyboard.findViewById(R.id.button1);
		    btns[2] = (ImageButton) keyboard.findViewById(R.id.button2);
		    btns[3] = (ImageButton) keyboard.findViewById(R.id.button3);
		    btns[4] = (ImageButton) keyboard.findViewById(R.id.button4);
		    btns[5] = (ImageButton) keyboard.findViewById(R.id.button5);
		    btns[6] = (ImageButton) keyboard.findViewById(R.id.button6);
		    btns[7] = (ImageButton) keyboard.findViewById(R.id.button7);
		    btns[8] = (ImageButton) keyboard.findViewById(R.id.button8);
		    btns[9] = (ImageButton) keyboard.findViewById(R.id.button9);
		    btns[10] = (ImageButton) keyboard.findViewById(R.id.buttonstar);
		    btns[11] = (ImageButton) keyboard.findViewById(R.id.buttonpound);
	 }
	 

	 private void updatePhonePad(String pressedkeyVal)
	 {
		 // Inserts at the start of the selection, so a digit typed with the cursor in the middle
		 // of "1234" after "12" gives "12x34".
		 int pos = phoneDialPad.getSelectionStart();
			 phoneDialPad.getText().insert(pos,pressedkeyVal);
			 // changing the colour of the phone pad to green
			 if (phoneDialPad.getText().length() != 0){
						dialedStatus.setBackgroundColor(getResources().getColor(R.color.green));
						dialedStatusLeft.setBackgroundColor(getResources().getColor(R.color.green));
						dialedStatusRight.setBackgroundColor(getResources().getColor(R.color.green));
			 }
	 	}
	 private void dialButtonPressed( View v)
	 {
		 String pressedKey = "";
			// Maps the pressed view id to its key character; only the twelve keypad ids are wired
			// to this method.
			switch (v.getId())
			{
				case R.id.button1:
				{
					
					pressedKey = "1";
					
					break;
			
				}
					
				case R.id.button2:
				{
					
					pressedKey = "2";
					
					break;
					
				}
				case R.id.button3:
				{
					
					pressedKey = "3";
					
					break;
					
				}
			
				case R.id.button4:
				{
										
					pressedKey = "4";
					
					break;
					
				}
				case R.id.button5:
				{
					
					pressedKey = "5";
					
					break;				
					
				}
					
				case R.id.button6:
				{
					
					pressedKey = "6";
					
					break;			
						
				}
				
				case R.id.button7:
				{
					
					pressedKey = "7";
					
					break;			
						
				}
				
				case R.id.button8:
				{
					
					pressedKey = "8";										
							break;			
							
				}
				
				case R.id.button9:
				{
					
					pressedKey = "9";										
							break;			
							
				}
				
				case R.id.buttonstar:
				{
					
					pressedKey = "*";										
							break;			
							
				}
				
				case R.id.button0:
				{
					
					pressedKey = "0";										
							break;			
							
				}
				
				case R.id.buttonpound:
				{
					pressedKey = "#";										
					break;		
				}
			
				
		}
			
			   //show the pressed key in phone keypad
				 System.out.println("pressed key" + pressedKey);
			
				 updatePhonePad(pressedKey);	
				
		   	
				    // key feedback: star and pound have their own tone codes
				    
					if ( pressedKey == "*" ){
				      	 dialFeedback.giveFeedback(11);
				      }
					 
				 
				 else if ( pressedKey == "#" ){
				         dialFeedback.giveFeedback(10);
				      }
				 else
				 {
				   // Digit keys pass their own value as the tone code, so "7" becomes 7, while
				   // star and pound use 11 and 10 above.
				   dialFeedback.giveFeedback(Integer.valueOf(pressedKey));
				 }
	 }
				 private void deleteAllCharacterInDialpad()
				 {
					 // Setting empty text and cursor 0 leaves the pad ready for the next insert at
					 // the start.
					 phoneDialPad.setText("");
	    			 phoneDialPad.setSelection( 0);
					 // resetting the colour of the phone pad
	    			
    						dialedStatus.setBackgroundColor(getResources().getColor(R.color.bar_color));
    						dialedStatusLeft.setBackgroundColor(getResources().getColor(R.color.bar_color));
    						dialedStatusRight.setBackgroundColor(getResources().getColor(R.color.bar_color));
				 }
				 private void deleteCharacterInDialpad()
				 {
					 // Deletes the character just before the end of the selection, so with "1234"
					 // and the cursor at 4, index 3 goes, leaving "123" with the cursor at 3; at
					 // position 0 nothing is removed.
					 int pos = phoneDialPad.getSelectionEnd();
					 StringBuilder  sb =  new StringBuilder( phoneDialPad.getText().toString() );
					
					 if(pos > 0) 
					 {
					 sb.deleteCharAt(pos-1);
					 phoneDialPad.setText( sb.toString() );
					 phoneDialPad.setSelection( pos-1 );
					 }
					  // updating the color of the dial pad as back
					 if (phoneDialPad.getText().length() == 0){
							dialedStatus.setBackgroundColor(getResources().getColor(R.color.bar_color));
							dialedStatusLeft.setBackgroundColor(getResources().getColor(R.color.bar_color));
							dialedStatusRight.setBackgroundColor(getResources().getColor(R.color.bar_color));
						}
				 }

				public void onClick(View v) 
				{
					switch (v.getId())
			      	{
			      	
				      	case R.id.deletePhonepadDigit:
				      		 deleteCharacterInDialpad();
					  		 System.out.println("comes here");
					  		 break;
					  		 
					  		 
				      	case R.id.ivr_button:
				      		String ivr_number;
				    	    
				    	    
				    	    String msg;
						      	
								// Without a connection the IVR call is not tried and a short toast
								// near the top of the screen shows the network error text.
								if ( Connectivity.isConnected(getActivity()))
						        {
									DatabaseHandler dbs = new DatabaseHandler(getActivity().getApplicationContext());
						            List<XmlData> datas = dbs.getXmlDataforAccount();
						            dbs.close();
						    	  		
						    	  		// With no stored account record, no call is placed and no
						    	  		// message is shown.
						    	  		if (datas.size() != 0){
							    	  			
							    	  			XmlData dataw = datas.get(0);
							    	  			ivr_number = "sip:" + dataw.getIVR() + "@" + dataw.getSipIp();
							    	  			
							    	  			MainActivity mncs = new MainActivity();
							        			// Message code 9 carries the SIP URI as its obj to
							        			// the handler field of a MainActivity instance.
							        			Message mss= Message.obtain(mncs.handler,9,ivr_number);
							        			
							        			mncs.handler.sendMessage(mss);
							        			
							        				// The IVR number becomes the redial number, just as
							        				// a dialed number does in the call branch.
							        				lastCallingNumber = dataw.getIVR();
									    	  		phoneDialPad.setText("");
									    	  		showCallActivity();
					    	  					}
								           }
					    	  		
					    	  		else
					    	  		{
				         			 msg = getActivity().getResources().getString(R.string.netErrorMsg);
				 	         			
				 	         			
				 	         			Toast toast = Toast.makeText(getActivity(),msg, Toast.LENGTH_SHORT);
				 	         			toast.setGravity(Gravity.TOP, 0, 80);
				 						toast.show();
					    	  		}
					    	  		
					      		 
					      		 break;
					      		 
				      		 
				      	case R.id.make_call_button:
				      		 String number;
				      		  String msgs;
				      		if ( Connectivity.isConnected(getActivity()))
					        {
						      		
					      			// An empty pad acts as redial: it shows the last called number
					      			// with the cursor at its end and green bars, but does not call
					      			// until pressed again.
					      			if( phoneDialPad.getText().length() == 0 ){
										//show the last dialed number
					      				if (lastCallingNumber  != null){
					      						phoneDialPad.setText(lastCallingNumber);
						      		 			phoneDialPad.setSelection(lastCallingNumber.length());
						      		 			dialedStatus.setBackgroundColor(getResources().getColor(R.color.green));									
												dialedStatusLeft.setBackgroundColor(getResources().getColor(R.color.green));
												dialedStatusRight.setBackgroundColor(getResources().getColor(R.color.green));
					      				}
					      		 	}
						      		else
						      		{
						      			  
						      			
						      			DatabaseHandler db = new DatabaseHandler(getActivity().getApplicationContext());
						    	  		List<XmlData> data = db.getXmlDataforAccount();
						    	  	    db.close();
						    	  		
						    	  		// As in the IVR branch, the call needs the first account
						    	  		// record for its SIP IP; without one the press does
						    	  		// nothing.
						    	  		if (data.size() != 0){
						    	  			
							    	  			XmlData data1 = data.get(0);
							    	  			number = "sip:" + phoneDialPad.getText().toString() + "@" + data1.getSipIp();
							    	  			
							    	  			MainActivity mnc = new MainActivity();
							        			Message ms= Message.obtain(mnc.handler,9,number);
							        			
							        			mnc.handler.sendMessage(ms);
							        	
							        			// The number is saved before the pad is cleared, so
							        			// the next press on an empty pad can offer it again.
							        			lastCallingNumber = phoneDialPad.getText().toString();
							        			phoneDialPad.setText("");
							        		
					    	  					showCallActivity();
					    	  		
					    	  					}
						    	  		
						      		}
						      		
					        }      		      		
							   else {
				         			 msgs = getActivity().getResources().getString(R.string.netErrorMsg);
				 	         			
				 	         			
				 	         			Toast toast = Toast.makeText(getActivity(),msgs, Toast.LENGTH_SHORT);
				 	         			toast.setGravity(Gravity.TOP, 0, 80);
				 						toast.show();
								
								
							}
					      		break;
					      		
					      		
					      		  
					}
					
					
				}

				private void showCallActivity() {
					
					Intent intent = new Intent(getActivity(), CallActivity.class);
					// CLEAR_TOP reuses an existing CallActivity in the task and removes any
					// activities stacked above it, rather than stacking a second call screen.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			  		startActivity(intent);
				
				}
				public void UpdateHeaderFooter()
				{
					
					DatabaseHandler db = new DatabaseHandler(getActivity().getApplicationContext());
		    		
		    		List<XmlData> Data = db.getXmlDataforAccount();
		    		db.close();
		    		
		    		// Only the first account record is used; with none, the header and footer keep
		    		// the text they already have.
		    		if ( Data.size() > 0)
		    		{
		    			XmlData data1 = Data.get(0);
		    			
		    			        			 			                   
			                   
			                   header.setText(data1.getHeader());
			        		   footer.setText(data1.getFooter());
		    			
		    		}
					
				}

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
                inflater.inflate(R.menu.callmediamenu, menu);
                super.onCreateOptionsMenu(menu, inflater);

        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                item.getItemId();
                return false;
        }
        @Override
		public boolean handleMessage(Message msg) {
			
			// Code 3 copies the registration status and colour kept in MainActivity's static
			// fields, unless isCallConfirmed is set.
			if(msg.what == 3)
			{
				if ( !isCallConfirmed)
				{
					statusView.setText(MainActivity.lastRegStatus);
			        statusView.setTextColor(MainActivity.lastStatusColor);
				}
				
			}
			else if ( msg.what == 5)
			{
				UpdateHeaderFooter();
			}
			else if ( msg.what == 8)
			{
				
				// Code 8 replaces the header with a fixed error text, which stays until code 5
				// reloads the header from the database.
				header.setText("INCORRECT OPERATOR CODE");
			}
			else if ( msg.what == 7 )
			{
				// Code 7 fills the pad from the static call-log number and turns the bars green,
				// as a redial does.
				phoneDialPad.setText(phoneNumberFromCallLog);
	      		 			phoneDialPad.setSelection(phoneNumberFromCallLog.length());
	      		 			dialedStatus.setBackgroundColor(getResources().getColor(R.color.green));									
							dialedStatusLeft.setBackgroundColor(getResources().getColor(R.color.green));
							dialedStatusRight.setBackgroundColor(getResources().getColor(R.color.green));
				
			}
			else if ( msg.what == 6 )
			{
				   // Code 6 uses appContext rather than getActivity, so a balance refresh can be
				   // started even while the fragment is detached.
				   if ( Connectivity.isConnected(appContext)){
					   new backgroundBalance().execute(null,null,null );
					  
				   }
				
			}
			// Returning false tells the Handler that the message was not fully consumed by this
			// callback.
			return false;
		}
        public void updateStatusText(){
    		
    		// Posting code 3 instead of touching the view lets callers on any thread ask for a
    		// status refresh; the text changes on the handler's looper thread.
    		Message m = Message.obtain(handler,3);
    		handler.sendMessage(m);
    				
    	}
	    /**
	     * Runs the balance request off the UI thread and only updates the label in onPostExecute,
	     * which runs on the UI thread.
	     */
	    private class backgroundBalance  extends AsyncTask <String,String,String>{

	    	 String serverAnswer;
	    	 boolean dataNotReceived = false;
	    	 /**
	    	  * Built when the task object is created, so appContext must already be set, which
	    	  * onAttach ensures before onStart or a code 6 message.
	    	  */
	    	 zemSettings zem = new zemSettings(appContext);
				@Override
				protected String doInBackground(String... param) {
					
					DatagramSocket clientSocket = null;
					try {
						clientSocket = new DatagramSocket();
					} catch (SocketException e) {
						e.printStackTrace();
					}
					InetAddress IPAddress = null;
					try {
						IPAddress = InetAddress.getByName(zem.getZemIp());
					} catch (UnknownHostException e) {
						e.printStackTrace();
						// no address to ask: no answer
						clientSocket.close();
						// When the host name cannot be resolved, the request stops with an empty
						// answer, so the file is not touched and the label shows the last stored
						// balance.
						return "";
					}
			    	 byte[] receiveData = new byte[1024];
			        
			    	 // Joins the balance link prefix with the OOO, UUU and PWD values, each
			    	 // followed by a tilde and then a space, so "L", "a", "b", "c" give "La~b~c~
			    	 // ".
			    	 String sentence = zem.getZemBalanceLink()+ zem.getOOO()+"~"+zem.getUUU()+"~"+zem.getPWD()+"~"+" ";
			    	 
			    	 // The whole request string is passed through MainActivity.encryptDecrypt with
			    	 // the configured key before being sent as its default-charset bytes.
			    	 sentence = MainActivity.encryptDecrypt(sentence, zem.getEncryptionKey().toCharArray());
			    	 
			    	 byte[] sendData = sentence.getBytes();
				     DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, IPAddress, zem.getZemPort());
					 try {
						// receive below waits at most five seconds; a timeout is an IOException,
						// which marks the data as not received.
						clientSocket.setSoTimeout(5000);
					} catch (SocketException e1) {
						e1.printStackTrace();
						clientSocket.close();
						
						
					}
					try {
						clientSocket.send(sendPacket);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The 1024-byte buffer caps the reply; a longer datagram is cut to its first
					// 1024 bytes.
					DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
					try {
						clientSocket.receive(receivePacket);
					} catch (IOException e) {
						dataNotReceived = true;
						e.printStackTrace();
					}
					if (!dataNotReceived)
				    	  {
				    	  
							// Only the received length is turned into text, so any bytes left over
							// in the buffer are ignored.
							serverAnswer = new String(receivePacket.getData(),0,receivePacket.getLength());
					
				    	  }
				    	  else
				    	  {
				    		  serverAnswer = "";
				    	  }
					 System.out.println("FROM SERVER:" + serverAnswer);
			    	 clientSocket.close();
			    	 String out64 = null;
					// An empty answer skips the decode, file write and parse, so the previously
					// parsed balance remains in place.
					if (!serverAnswer.equals("")){
					
		   				  try
						   {
						     byte[] outbin = Base64.decode(serverAnswer);
			     
		   					// The reply is Base64 text; its decoded bytes are read as UTF-8 and
		   					// then stored and parsed as XML.
		   					out64 = new String(outbin, 0, outbin.length, "UTF-8");
		     	 
						   }	
						   catch (UnsupportedEncodingException e)
						   {
							e.printStackTrace();
						   }
					
					
						// The file must be written before parseBalance runs, since the parser
						// reads the balance only from that file.
						updateFile(out64);
			    	  	parseBalance();  
		   			  }
					return serverAnswer;
				}
				
				@Override
				protected void onProgressUpdate(String... progress) {
					
				}

				@Override
				protected void onPostExecute(String result) {
					
					// The result argument is not used; the label always shows whatever
					// zemSettings.getSBB returns after the parse, whether or not this request
					// succeeded.
					String zembalance = zem.getSBB();
					System.out.println("bal" + zembalance);
					balanceText.setText("Balance: "+zembalance);
				
				}}
    
        public void updateFile(String inputdata )
	  	   {
	  		 // Saves file to the internal memory.
		   	   FileOutputStream fos = null;
		   	   
		   	   try 
			   {
		   		// MODE_PRIVATE replaces any earlier contents, so the file holds only the latest
		   		// decoded reply; write errors are ignored and the stream is still flushed and
		   		// closed in finally.
		   		fos = appContext.openFileOutput(filebalance, Context.MODE_PRIVATE);
				fos.write(inputdata.getBytes());
				
		   	   }
		    	catch (FileNotFoundException e) 
		    	{
		    	} 
		   	   	catch (IOException e) 
		    	{
		    	}
		    	finally 
		    	{
		    		if (fos != null) 
		    		{
		    			try 
		    			{
		    				fos.flush();
		    				fos.close();
		    			}
		    			catch (IOException e) 
		    			{
		    			}
		    		}
		    	}
	  	   }
    
    public void parseBalance()
	{
		
		 
	    	FileInputStream fis = null;
	    	
	    	try 
	    	{
				// Reads back the file written by updateFile; if it does not exist yet, the
				// IOException is caught and nothing is parsed.
				fis = appContext.openFileInput(filebalance);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = null;
				try {
					sp = spf.newSAXParser();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				}
				XMLReader xr = null;
				try {
					xr = sp.getXMLReader();
				} catch (SAXException e) {
					e.printStackTrace();
				}
				// BalPxml receives the SAX events for the whole document; parse errors are printed
				// and the stream is closed in finally.
				BalPxml balanceHandler = new BalPxml(appContext);
				xr.setContentHandler(balanceHandler);
				
				InputSource is = new InputSource(fis);
				
				try 
					{
						xr.parse(is);
					} catch (IOException e) 
					{
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					}
			} 
	    	catch (IOException e1) 
	    	{
	    	} 
	    	finally 
	    	{
				if (fis != null) 
				{
					try {
						 fis.close();
					} catch (IOException e) {
					}
				}
			}
	   		
		}
    String getHttpResponse(String location)
  	  {
  		// Returns an empty string when the URL is malformed or any IO error occurs, including a
  		// connect that exceeds two seconds.
  		String result="";
  		URL url = null;
  		try 
  		{
  		url = new URL(location);
  		}
  	  	catch (MalformedURLException e1) 
  	  	{
  		}
  		
  		try
  		{
  		
  			if(url != null)
  			{
  			
  			HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
  			urlConn.setConnectTimeout(2000);
  			
  		  		  		
  			
  			BufferedReader in = new BufferedReader(
  			new InputStreamReader(urlConn.getInputStream()));
  			
  			
  			String inputLine;
  			int lineCount = 0;
  			
  			// Joins at most five lines without separators: the loop breaks right after appending
  			// the fifth, so "a","b","c","d","e","f" gives "abcde".
  			while ((inputLine = in.readLine()) != null) 
  			{
  				result += inputLine;
  				lineCount++;
  				
  				if (lineCount > 4) break;  
  			}
  			
  			in.close();
  			urlConn.disconnect();
  		}
  		}
  		catch(IOException e)
  		{
  			
  		}
  		
  		return result;
  	}
}
