/*
 * Lets the user search for other users by text and add them as friends, showing the results in a
 * list. Search starts from the keyboard's search action or the search button; runSearch sends the
 * text through APIAccessUtil, and a 200 reply is parsed straight into the searchResults list that
 * the adapter also holds, after which the adapter is told to redraw. The adapter calls addFriend
 * for a chosen user, which sends the request and then reruns the current search. The fragment
 * listens to the shared profile photo library from onCreate to onDestroy and redraws the list when
 * photos change.
 */
package com.briratec.app.android.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.rest.BaseRestService;
import com.briratec.app.android.R;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.android.adapters.AddFriendsArrayAdapter;
import com.briratec.app.android.dialogs.BriratecProgressDialog;
import com.briratec.app.android.receivers.ExtendedResultReceiver;
import com.briratec.app.api.APIAccessUtil;
import com.briratec.app.api.APIResponseParser;
import com.briratec.app.manager.ProfilePhotoLibrary;
import com.briratec.app.model.User;

import java.util.ArrayList;

import org.json.JSONException;

public class AddFriendsFragment extends ListFragment implements AddFriendsArrayAdapter.AddFriendsCallback, ProfilePhotoLibrary.ProfilePhotoLibraryListener {
    public static final String FRAGMENT_TAG = "fragment_ADD_FRIENDS";

    /**
     * Shared singleton; the listener added in onCreate is removed in onDestroy, so the two calls
     * must stay paired.
     */
    private ProfilePhotoLibrary photoLibrary;

    private View view;
    private AddFriendsArrayAdapter arrayAdapter;
    /**
     * Same list object the adapter was built with; results are written into it in place, which is
     * why notifyDataSetChanged alone updates the screen.
     */
    private ArrayList<User> searchResults;
    /**
     * One progress dialog reused for both searching and adding, with its message swapped before
     * each show.
     */
    private BriratecProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        photoLibrary = ProfilePhotoLibrary.getInstance();
        photoLibrary.addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.add_friends_view, container, false);
        dialog = new BriratecProgressDialog(getActivity());

        Typeface fontOpenSansBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-CondBold.ttf");
        // Cast to EditText but held as a TextView, which is all the typeface and listener calls
        // need.
        final TextView textField = (EditText) view.findViewById(R.id.searchBox);
        textField.setTypeface(fontOpenSansBold);
        textField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action is consumed; returning false for other actions lets the
                // system handle them as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    runSearch();
                    handled = true;
                }
                return handled;
            }
        });

        View searchButton = view.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               runSearch();
           }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created here rather than in onCreate, so onPhotosUpdated, whose listener is registered
        // earlier, can run while the adapter is still null and must check for that.
        searchResults = new ArrayList<User>();
        arrayAdapter = new AddFriendsArrayAdapter(getActivity(),searchResults);
        arrayAdapter.setCallBack(this);
        setListAdapter(arrayAdapter);
    }

    @Override
    public void onDestroy() {
        photoLibrary.removeListener(this);
        super.onDestroy();
    }

    private void handleSearchResults(Bundle responseBundle){
        // The receiver in runSearch has already dismissed the dialog before calling this; here it
        // is dismissed again only while the fragment is resumed.
        if(this.isResumed()){
            dialog.dismiss();
        }

        try {
            String responseBody = BaseRestService.getResponseStringFromBundle(responseBundle);

            // The parser fills searchResults from the reply body; on a JSONException the exception
            // is reported to Crashlytics and the adapter is not refreshed.
            APIResponseParser.handleSearchFriendsResult(getActivity(), responseBody, searchResults, photoLibrary);
            arrayAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            Crashlytics.getInstance().core.logException(e);
        }
    }

    private void runSearch() {
        // Skips the search when the fragment is detached, since the keyboard service, the current
        // user and the receiver's context all come from the activity.
        if ((isAdded()) && (getActivity() != null)) {
            EditText searchBox = (EditText) view.findViewById(R.id.searchBox);
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard so it does not cover the results list.
            inputManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
            Log.i("SEARCH", "sending " + searchBox.getText().toString());

            dialog.setMessage(R.string.searching);
            dialog.show();
            // Leading and trailing spaces are trimmed from what is sent, although the log line
            // above shows the raw text.
            APIAccessUtil.searchForFriends(getActivity(), ((BriratecMainActivity) getActivity()).getCurrentUser(), searchBox.getText().toString().trim(), new ExtendedResultReceiver(new Handler(), getActivity()) {
                @Override
                public void onReceiveValidResult(int resultCode, Bundle resultData) {
                    dialog.dismiss();

                    // Only 200 leads to parsing; any other code is just logged, and the list keeps
                    // its previous contents.
                    switch (resultCode) {
                        case 200:
                            handleSearchResults(resultData);
                            break;
                        default:
                            Log.e(FRAGMENT_TAG, "run search resultCode: " + resultCode);
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void addFriend(final long userID) {
        final Context context = getActivity();

        if (context != null){
            dialog.setMessage(R.string.adding_friend);
            dialog.show();
            ExtendedResultReceiver resultReceiver = new ExtendedResultReceiver(new Handler(), context) {
                @Override
                public void onReceiveValidResult(int resultCode, Bundle resultData) {
                    dialog.dismiss();
                    // Reruns the search whatever the result code, using the text now in the search
                    // box, so the list shows the server's state after the add attempt.
                    runSearch();

                    switch (resultCode) {
                        case 200:
                            break;
                        default:
                            Log.e(FRAGMENT_TAG, "failure to add friend, http code:" + resultCode);
                            break;
                    }
                }
            };
            APIAccessUtil.addFriend(context, ((BriratecMainActivity) getActivity()).getCurrentUser(), userID, resultReceiver);
        }
    }

    // ProfilePhotoLibrary.ProfilePhotoLibraryListener
    @Override public void onPhotosUpdated() {
        // Null until onActivityCreated, although the listener is already registered from onCreate.
        if (arrayAdapter != null) {
            arrayAdapter.notifyDataSetChanged();
        }
    }
}
