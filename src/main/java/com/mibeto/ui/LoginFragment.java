/*
 * Shows a login form whose four fields are prefilled from a zemSettings store. It checks that
 * operator code, user name and password are non-empty. On success it saves all four values, sends
 * a message to the host MainActivity's handler and switches to the fragment tagged "Fragment_2";
 * on failure it shows the collected error text in a styled dialog. A global layout listener hides
 * the activity's shared tab widget while the soft keyboard is up, and hiding this fragment also
 * dismisses the keyboard.
 */
package com.mibeto.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.mibeto.R;
import com.mibeto.database.zemSettings;
import com.mibeto.mainui.MainActivity;

import java.util.List;

public class LoginFragment extends SherlockFragment implements Handler.Callback {
EditText etOpcode,etUser,etPass,etCallerId;
Button btnCancel;
/**
 * Built with this fragment as its callback, so its messages reach handleMessage, which handles
 * none of them.
 */
public final Handler handler = new Handler(this);
ImageView showPass ;
TextView settings;
/**
 * Created in onCreateView and reused by the login click listener to read and write the stored
 * values.
 */
zemSettings zemdata;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.login_page, container,
				false);
		etOpcode = (EditText)rootView.findViewById(R.id.etOppCode);
		etUser = (EditText)rootView.findViewById(R.id.etUserName);
		etPass = (EditText)rootView.findViewById(R.id.etPassword);
		etCallerId = (EditText)rootView.findViewById(R.id.etCallerId);
		btnCancel = (Button)rootView.findViewById(R.id.cancel);
		showPass = (ImageView)rootView.findViewById(R.id.showPass);

		showPass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Toggling happens only when the password field has text; an empty field keeps its
				// current mode.
				if(!etPass.getText().toString().equals("")){
					// An input type of exactly TYPE_CLASS_TEXT means the password is shown in
					// plain text, so this branch masks it again. Any other type, such as the
					// password variation, falls to the else branch and reveals it. The
					// transformation method is set along with the input type because it is what
					// does the masking.
					if(etPass.getInputType() == InputType.TYPE_CLASS_TEXT ){
						etPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						etPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}  
					else{
						etPass.setInputType(InputType.TYPE_CLASS_TEXT);
						etPass.setTransformationMethod(null);
					}
				}
			}
		});



		settings = (TextView)rootView.findViewById(R.id.settings);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				changeFragment();
			}
		});
		Button loginBtn = (Button) rootView.findViewById(R.id.loginBtn);  

		zemdata = new zemSettings(getActivity().getApplicationContext());
		etOpcode.setText(zemdata.getOOO());
		etUser.setText(zemdata.getUUU());
		etPass.setText(zemdata.getPWD());
		etCallerId.setText(zemdata.getCallerId());
		// Puts the cursor at the end of each prefilled value so typing appends to it instead of
		// inserting at the start.
		etOpcode.setSelection(etOpcode.getText().length());
		etUser.setSelection(etUser.getText().length());
		etPass.setSelection(etPass.getText().length());
		etCallerId.setSelection(etCallerId.getText().length());

		/*
		 * Login button in fragment(LoginFragment.java)
		 */

		loginBtn.setOnClickListener(
				new View.OnClickListener() {  
					@Override  
					public void onClick(View v) {  
						String opcode = etOpcode.getText().toString();  
						String user = etUser.getText().toString();
						String pass = etPass.getText().toString();
						String callerId = etCallerId.getText().toString();
						
						// Validation reads the fields again rather than the strings captured
						// above. The caller ID is never checked, so it may be saved empty.
						String validatelogin = showMessegeLogin();
	

						if(validatelogin.length() == 0){

							// All values are stored and saved before the activity is notified, so
							// the message always follows the save.
							zemdata.setOOO(opcode); 
							zemdata.setUUU(user);
							zemdata.setPWD(pass);
							zemdata.setCallerId(callerId);
							zemdata.save();
							// notify the main activity that the login data changed
							MainActivity mainActivity = (MainActivity)  getActivity();
							// Message.obtain sets what to 11310 and obj to the boxed Integer 0;
							// the activity's handler interprets them.
							Message message = Message.obtain(mainActivity.handler, 11310, 0);
							mainActivity.handler.sendMessage(message);
							changeFragment();//switch to dialpad
						}
						else{
							showAlert(validatelogin);
						}
					}
				}
				);
		
		/*
		 * This listener is used to get layout height properties 
		 */
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			@Override
			public void onGlobalLayout() {
				// The keyboard height is the root view height minus the bottom of the visible
				// frame. With a height of 1920 and a bottom of 1100, the keyboard height is 820,
				// which exceeds the threshold of 288 (15%), so the tab widget is hidden. With a
				// bottom of 1800 the difference is 120, below the threshold, so the widget is
				// shown.
				Rect r = new Rect();
				rootView.getWindowVisibleDisplayFrame(r);
				int screenHeight = rootView.getRootView().getHeight();
                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;
                // 0.15 ratio is perhaps enough to determine keypad height.
                if (keypadHeight > screenHeight * 0.15) {
                	//  keyboard is opened
                	if(MainActivity.tabWidget != null){
                		MainActivity.tabWidget.setVisibility(View.GONE);
                	}        
                }
                else {
                    //  keyboard is closed
                	 if(MainActivity.tabWidget != null){
                		 MainActivity.tabWidget.setVisibility(View.VISIBLE);
                	 }
                }
			}});	
		return rootView;
	}
	/**
	 * This method is used to change the fragment 
	 */
	private void changeFragment(){
		// Hides every fragment the manager holds, including this one, which triggers
		// onHiddenChanged and so hideKeyboard. It then shows the fragment tagged "Fragment_2".
		// That tag must be registered and MainActivity.tabWidget must be set, since neither is
		// null-checked here.
		FragmentManager fManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fManager.beginTransaction(); 
		List<Fragment> fragments = fManager.getFragments();
		if(fragments != null){
	        for(Fragment fragment : fragments){
            fragmentTransaction.hide(fragment);
	        }
	    }
		Fragment fragment = fManager.findFragmentByTag("Fragment_2");
		fragmentTransaction.show(fragment);
		fragmentTransaction.commit();
		MainActivity.tabWidget.setCurrentTab(1);
		// mSelectedTab is set alongside setCurrentTab so the widget's own selection field also
		// reads tab 1.
		MainActivity.tabWidget.mSelectedTab = 1;
		MainActivity.actionBarTitle.setText("Dialpad");
	}
	@Override
	public boolean handleMessage(Message msg) {
		// Returning false reports every message as not handled.
		return false;
	}
	/**
	 * This method is used to hide the keyboard when we move from one fragment to another
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Runs on both hiding and showing, so the keyboard is dismissed on every visibility
		// change.
		hideKeyboard();
		super.onHiddenChanged(hidden);
	}
	public void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Needs the fragment attached and its view created, since it uses both getActivity and
		// getView. HIDE_NOT_ALWAYS leaves a keyboard open if it was shown with SHOW_FORCED.
		inputManager.hideSoftInputFromWindow(getView().getWindowToken(),
		 InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/**
	 * This method is used to show alert
	 * @param errmsg the message to show
	 */
	private void showAlert(String errmsg) {
		LayoutInflater factory = LayoutInflater.from(getActivity());
		final View alertView = factory.inflate(R.layout.alert_view, null);
		TextView msgbox = (TextView)alertView.findViewById(R.id.tvalert);
		msgbox.setText(errmsg);
		msgbox.setTextColor(getResources().getColor(R.color.holo_blue));
		ImageView error_img = (ImageView)alertView.findViewById(R.id.image);
		error_img.setImageResource(R.drawable.ic_launcher);

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),R.style.AppBaseTheme));
		alertDialog.setView(alertView);

		alertDialog.setTitle(R.string.app_name);

		// The listener is empty; an AlertDialog button dismisses the dialog by default, so Ok just
		// closes it.
		alertDialog.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		AlertDialog aDialog=alertDialog.create();
		aDialog.show();
		MainActivity.brandAlertDialog(aDialog);
		// getButton returns the button only after show(), so the recolouring must follow show.
		Button neutralButton = aDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		neutralButton.setTextColor(getResources().getColor(R.color.holo_blue));
	}
	/**
	 * This method is used for validating the edittext entered by the user while login
	 * @return the error messages, empty if all fields are filled
	 */
	private String showMessegeLogin(){
		String errmsg = "";
		// Each empty field appends its message with a trailing comma and space. For example, an
		// empty user name and password give "Empty User Name, Empty Password, ". When all three
		// fields are filled the result is "", which the login listener treats as valid.
		if(etOpcode.getText().length() == 0){
			errmsg =errmsg+ "Empty Operator Code, ";
		}
		if(etUser.getText().length() == 0){
			errmsg =errmsg+ "Empty User Name, ";
		}
		if(etPass.getText().length() == 0){
			errmsg = errmsg+ "Empty Password, ";
		}
		return errmsg;
	}
}
