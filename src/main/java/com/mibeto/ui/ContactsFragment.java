package com.mibeto.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.provider.Contacts;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.mibeto.R;
import com.mibeto.contact.FragmentDbContacts;
import com.mibeto.contact.FragmentPhoneContacts;
import com.mibeto.contact.FragmentPhoneForSmallDevices;
import com.mibeto.mainui.MainActivity;

import java.util.List;

/**
 * This is the contacts tab. Two buttons switch between phone contacts and contacts stored by the
 * app, each in a child fragment. A shared search box filters whichever list is visible.
 */
public class ContactsFragment extends SherlockFragment implements View.OnClickListener {
    TextView tcContacts;
    public static EditText inputSearch;
    /**
     * The tag for position n is "C_Fragment_n", for example "C_Fragment_1" for position 1. Other
     * methods build the same tags by concatenation, so the two forms must stay identical.
     */
    private final String FRAGMENT_TAG_FORMAT = "C_Fragment_%s";
    View view;
    Button addContact, deleteContact;
    Button phoneContact;
    public static Button dbContact;
    ImageButton btnAddContacts;
    public static MenuItem mn_addContact, mn_search;
    LinearLayout rowLayout;
    TextWatcher searchWatcher;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The static fields assigned below are overwritten each time this view is created, so
        // other classes always see the widgets of the latest view.
        view = inflater.inflate(R.layout.contacts_fragment, container, false);
        rowLayout=(LinearLayout)view.findViewById(R.id.LinearLayout1);
        tcContacts = (TextView) view.findViewById(R.id.tvContacts);
        inputSearch = (EditText) view.findViewById(R.id.etSearchContacts);
        // Honeycomb and later get white search text. Older versions get holo blue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            inputSearch.setTextColor(getResources().getColor(R.color.white));
        } else {
            inputSearch.setTextColor(getResources().getColor(R.color.holo_blue));
        }
        dbContact = (Button) view.findViewById(R.id.DBContacts_btn);
        dbContact.setOnClickListener(this);
        phoneContact = (Button) view.findViewById(R.id.phone_contact_btn);
        phoneContact.setOnClickListener(this);
        btnAddContacts = (ImageButton) view.findViewById(R.id.add_new_contacts);
        btnAddContacts.setOnClickListener(this);
        /* set selected to phonebook contact */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            phoneContact.setBackgroundDrawable(getResources().getDrawable(R.xml.contact_phone_btn));
            // Honeycomb and later use position 0 for phone contacts. Older versions use position
            // 2, and the menu and search code look up the matching tag for each case.
            addFragment(0);
        } else {
            phoneContact.setBackgroundDrawable(getResources().getDrawable(R.xml.contact_phone_btn_smaill_device));
            addFragment(2);
        }
        /* hide the tab widget while the keyboard is open */
        view.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    view.getWindowVisibleDisplayFrame(r);
                    int screenHeight = view.getRootView()
                                           .getHeight();
                    // r.bottom is the position above soft keypad or device button.
                    // if keypad is shown, the r.bottom is smaller than that before.
                    int keypadHeight = screenHeight - r.bottom;
                    // The keyboard counts as open only when it covers more than 15% of the root
                    // view. On a 1920 px tall root view, the visible frame's bottom must sit more
                    // than 288 px above the bottom edge.
                    if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                        // keyboard is opened
                        if (MainActivity.tabWidget != null) {
                            MainActivity.tabWidget.setVisibility(View.GONE);
                        }
                    } else {
                        // keyboard is closed
                        if (MainActivity.tabWidget != null) {
                            MainActivity.tabWidget.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* set has menu on action bar */
        setHasOptionsMenu(true);
    }

    /**
     * Called when creating the menu.
     */
    @Override
    public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.contact_fragment_menu, menu);
        mn_search = menu.findItem(R.id.action_search);
        mn_addContact = menu.findItem(R.id.action_add_contacts);
        /* show menu search on action bar once the phone contact adapter exists;
         * the add contact item is hidden while the phone contact fragment is visible */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (FragmentPhoneContacts.phn_adapter != null) {
                mn_search.setVisible(true);
            }
            // Tag 0 matches the Honeycomb-and-later phone fragment added in onCreateView and
            // onClick. The add item is shown only when that fragment is not visible, that is, when
            // the database list is showing.
            Fragment f = getChildFragmentManager().findFragmentByTag("C_Fragment_" + 0);
            if (f != null && f.isVisible()) {
                mn_addContact.setVisible(false);
                if (MainActivity.actionBarTitle != null) {
                    MainActivity.actionBarTitle.setVisibility(View.VISIBLE);
                }
            } else {
                mn_addContact.setVisible(true);
                if (MainActivity.actionBarTitle != null) {
                    MainActivity.actionBarTitle.setVisibility(View.GONE);
                }
            }

        } else {
            if (FragmentPhoneForSmallDevices.phn_adapter != null) {
                mn_search.setVisible(true);
            }
            // Pre-Honeycomb devices hold the phone list under tag 2, so that tag decides whether
            // the add item is shown.
            Fragment f = getChildFragmentManager().findFragmentByTag("C_Fragment_" + 2);
            if (f != null && f.isVisible()) {
                mn_addContact.setVisible(false);
            } else {
                mn_addContact.setVisible(true);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bln_result;
        switch (item.getItemId()) {
            /* request focus and open keyboard when menu item
             * search  is selected
             */
            case R.id.action_search:
                inputSearch.requestFocus();
                // Focus is requested first so the input method has a target view when it opens.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                             Context.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT asks for the keyboard without forcing it. It can still be closed
                // by the HIDE_NOT_ALWAYS call in hideKeyboard.
                imm.showSoftInput(inputSearch, InputMethodManager.SHOW_IMPLICIT);
                bln_result = true;
                break;
            /* open dialog to add new contact  when menu  item
             * add new contact is selected
             */
            case R.id.action_add_contacts:
                // The static camera file is cleared before the dialog opens, so no value from an
                // earlier dialog carries over.
                FragmentDbContacts.fileCamera = null;
                new FragmentDbContacts().dlgAddContacts(getActivity());
                bln_result = true;
                break;
            default:
                bln_result = false;
                break;
        }
        return bln_result;
    }


    /**
     * called when showing this fragment
     */
    @Override
    public void onStart() {
        /* event when input search  text change; the one from an earlier start goes first */
        inputSearch.removeTextChangedListener(searchWatcher);
        inputSearch.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Fragment f;
                /* filter the list of whichever contact fragment is visible */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    f = getChildFragmentManager().findFragmentByTag("C_Fragment_" + 0);
                } else {
                    f = getChildFragmentManager().findFragmentByTag("C_Fragment_" + 2);
                }
                // Text typed in the search box filters the phone adapter while the phone fragment
                // for this API level is visible. Otherwise it filters the database adapter.
                if (f != null && f.isVisible()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        FragmentPhoneContacts.phn_adapter.getFilter().filter(s);
                    } else {
                        FragmentPhoneForSmallDevices.phn_adapter.getFilter().filter(s);
                    }
                } else {
                    FragmentDbContacts.db_adapter.getFilter().filter(s);
                }
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        super.onStart();
    }


    /**
     * called when the fragment is shown or hidden; closes the keyboard
     * with hideKeyboard()
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // The keyboard is closed both when the fragment is hidden and when it is shown again.
        hideKeyboard();
        super.onHiddenChanged(hidden);
    }


    /**
     * close keyboard
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                                              Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves a keyboard open if the user explicitly forced it open.
        inputManager.hideSoftInputFromWindow(getView().getWindowToken(),
                                             InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * Shows the child fragment for a position and hides every other child. Fragments are only
     * hidden and never removed, so each list keeps its state between switches.
     */
    private void addFragment(int position) {
        String tag = String.format(FRAGMENT_TAG_FORMAT, position);
        /* get fragment manager*/
        FragmentManager manager = getChildFragmentManager();
        /* initialize transaction */
        FragmentTransaction transaction = manager.beginTransaction();
        /* findout all fragments on the list */
        List<Fragment> fragments = manager.getFragments();
        /* set hidden fragment from fragments list to transaction */
        if (fragments != null) {
            for (Fragment f : fragments) {
                // This also hides the target fragment if it already exists. The show() later in
                // the same transaction makes it visible again.
                transaction.hide(f);
            }
        }
        /* get the fragment base on the tag */
        Fragment fragment = manager.findFragmentByTag(tag);
        /* if the fragment doesn't exist on list, add
         * the fragment to transaction
         */
        if (fragment == null) {
            // A tag not yet present means this position has never been opened, so the fragment is
            // created and added under that tag. Later calls find it by tag and only show it.
            fragment = createFragment(position);
            transaction.add(R.id.contacts_container, fragment, tag);
        } else {

            transaction.show(fragment);
        }
        /* commit transaction */
        transaction.commit();
    }


    /**
     * create fragment base on position
     * @param position  position of the fragment selected
     * @return the fragment object
     */
    private Fragment createFragment(int position) {
        Fragment fragment = null;
        // Valid positions are 0 (phone contacts), 1 (database contacts) and 2 (phone contacts on
        // pre-Honeycomb devices). Any other value leaves the result null.
        switch (position) {
            /* return phone fragment */
            case 0:
                fragment = new FragmentPhoneContacts();
                break;
            /* return db contact fragment */
            case 1:
                fragment = new FragmentDbContacts();
                break;
            case 2:
                fragment = new FragmentPhoneForSmallDevices();
                break;
        }
        return fragment;
    }


    @Override
    public void onClick(View v) {
        /* handle click event base on id  */
        switch (v.getId()) {
            /* show fragment for phonebook contact */
            case R.id.phone_contact_btn:
            	dbContact.setBackgroundColor(Color.TRANSPARENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    phoneContact.setBackgroundDrawable(getResources().getDrawable(R.xml.contact_phone_btn));
                } else {
                    phoneContact.setBackgroundDrawable(getResources().getDrawable(R.xml.contact_phone_btn_smaill_device));
                }
                // The add item is hidden for phone contacts and shown for database contacts,
                // matching what onCreateOptionsMenu decides from fragment visibility.
                mn_addContact.setVisible(false);

                // The text is cleared before the fragment switch. The resulting onTextChanged
                // therefore resets the filter of the list that is still visible, and the newly
                // shown list opens with the search box empty.
                if (inputSearch.getVisibility() == View.VISIBLE) {
                    inputSearch.setText("");
                }
                /* open fragment for phone contact */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    addFragment(0);
                } else {
                    addFragment(2);
                }
                break;
            /* show db contact fragment */
            case R.id.DBContacts_btn:
            	phoneContact.setBackgroundColor(Color.TRANSPARENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    dbContact.setBackgroundDrawable(getResources().getDrawable(R.xml.contact_app_btn));
                } else {
                    dbContact.setBackgroundDrawable(getResources().getDrawable(R.xml.contact_app_btn_smaill_device));
                }
                mn_addContact.setVisible(true);

                if (inputSearch.getVisibility() == View.VISIBLE) {
                    inputSearch.setText("");
                }
                /* open fragment for db contact */
                addFragment(1);
                break;
            case R.id.add_new_contacts:
                /*
                 * Create a new Intent object to tell the contacts app
                 * to show its "create new contact" form.
                 */
                Intent intentInsert = new Intent(Intent.ACTION_INSERT);
                // Sets the data URI to the people table of the contacts provider
                intentInsert.setData(Contacts.People.CONTENT_URI);
                // The insert intent targets the people table of the Contacts provider, so the
                // device's contacts app shows its new-contact form.
                startActivity(intentInsert);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results are always passed to the database contacts fragment under tag
        // "C_Fragment_1", whatever the request code.
        final String tag = String.format(FRAGMENT_TAG_FORMAT, 1);
        final Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}
