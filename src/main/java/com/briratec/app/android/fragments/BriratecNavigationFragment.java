/*
 * Builds the slide-out navigation list and passes taps on to the host BriratecMainActivity. Each
 * row maps to one of the activity's fragment types. onActivityCreated creates a MenuAdapter, fills
 * it through refresh() and checks row 0, which is always the home entry because refresh() adds it
 * first. onListItemClick finds the tapped row's MenuItem and asks the activity to switch
 * fragments. setSelected keeps the checked row in step when the screen changes some other way.
 * Which rows exist depends on build flavor, feature flags and debug mode, so rows are found by
 * position in the adapter, never by a fixed index.
 */
package com.briratec.app.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briratec.app.android.BuildConfig;
import com.briratec.app.android.R;
import com.briratec.app.android.BriratecApplication;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.model.User;
import com.briratec.app.util.EnabledFeaturesUtil;

public class BriratecNavigationFragment
        extends ListFragment
{

    public static final String FRAGMENT_TAG = "Briratec_Navigation_Fragment";


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        return inflater.inflate( R.layout.nav_list, container, false );
    }


    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );
        // The adapter is filled here rather than in onCreateView because MenuItem constructors
        // resolve strings through getResources() and the debug rows read getArguments(), both of
        // which need the fragment attached.
        MenuAdapter adapter = new MenuAdapter( getActivity() );
        adapter.refresh();
        setListAdapter( adapter );


        // default to the home screen entry
        getListView().setItemChecked( 0, true );

    }


    @Override
    public void onListItemClick( ListView lv, View v, int position, long id )
    {
        // getActivity() is null once the fragment is detached; that case falls through to the log
        // line below.
        if( getActivity() != null )
        {
            BriratecMainActivity.FragmentType fragmentType = getFragmentTypeFromIndex( position );
            Bundle nextArguments = new Bundle();
            // Every switch started from this menu carries this flag set to true; what it does is
            // decided by the activity.
            nextArguments.putBoolean( "bundle_clear_stack", true );

            switch( fragmentType )
            {
            // The device row is stored as PAIRING but opens one of two screens: pairing when the
            // current user has no Pebble id, device settings otherwise.
            case PAIRING:
                User currentUser = ( (BriratecMainActivity) getActivity() ).getCurrentUser();
                if( !currentUser.hasPebbleId() )
                {
                    ( (BriratecMainActivity) getActivity() ).switchToFragment( BriratecMainActivity.FragmentType.PAIRING,
                                                                             nextArguments );
                    break;

                }
                else
                {
                    ( (BriratecMainActivity) getActivity() ).switchToFragment( BriratecMainActivity.FragmentType.DEVICE_SETTINGS,
                                                                             nextArguments );
                    break;
                }
            // Recomputes the same type as fragmentType above, so every other row opens exactly the
            // fragment type it was built with.
            default:
                ( (BriratecMainActivity) getActivity() ).switchToFragment( getFragmentTypeFromIndex( position ),
                                                                         nextArguments );
                break;
            }

            // Returning here means the error log only runs when there was no activity to call.
            return;

        }

        Log.e( "FRAGMENT", "Shit, No activity to call back to" );
    }


    /**
     * Position maps to a fragment type through the adapter's item at that position, because the
     * row order changes with flavor and enabled features.
     */
    private BriratecMainActivity.FragmentType getFragmentTypeFromIndex( int index )
    {
        //ok so we have a list view from which a user could have selected... which item in menu adapter list does that correspond too?
        MenuItem item = (MenuItem) getListView().getAdapter().getItem( index );
        return item.getFragmentType();

    }


    /**
     * Clears and rebuilds the rows. This must only be called after onActivityCreated has installed
     * the MenuAdapter, since the cast assumes it.
     */
    public void refreshMenu()
    {
        ( (MenuAdapter) getListAdapter() ).refresh();
    }


    /**
     * DEVICE_SETTINGS is folded into PAIRING because the device row stores PAIRING. For example,
     * when the activity shows device settings, the device row gets checked.
     */
    public void setSelected( BriratecMainActivity.FragmentType fragmentType )
    {
        int fragmentTypeOrdinal;
        if( fragmentType == BriratecMainActivity.FragmentType.DEVICE_SETTINGS )
        {
            fragmentTypeOrdinal = BriratecMainActivity.FragmentType.PAIRING.ordinal();

        }
        else
        {
            fragmentTypeOrdinal = fragmentType.ordinal();
        }

        // No list or no adapter yet means there are no rows to mark, so the call does nothing.
        if( getListView() == null )
        {
            return;
        }
        else if( getListView().getAdapter() == null )
        {
            return;
        }
        else
        {
            //check for potential ordinal index match
            for( int i = 0; i < getListView().getAdapter().getCount(); ++i )
            {
                MenuItem item = (MenuItem) getListView().getAdapter().getItem( i );
                int ordinal = item.getFragmentType().ordinal();
                if( ordinal == fragmentTypeOrdinal )
                {
                    getListView().setItemChecked( i, true );
                }
                else
                {
                    getListView().setItemChecked( i, false );
                }

            }
        }
    }

    /**
     * One menu row: label text, icon drawable id, target fragment type and an accessibility
     * description. It is an inner class so it can use the fragment's getResources().
     */
    private class MenuItem
    {

        public final String tag;
        public final int iconRes;
        public final String contDesc;
        private final BriratecMainActivity.FragmentType fragmentType;


        /**
         * Here tag is a string resource id resolved at once. The String overload below takes a
         * ready-made label, which the debug user-id row needs.
         */
        public MenuItem( int tag, int iconRes, BriratecMainActivity.FragmentType fragmentType, int contDesc )
        {
            this.tag = getResources().getString( tag );
            this.iconRes = iconRes;
            this.fragmentType = fragmentType;
            this.contDesc = getResources().getString( contDesc );
        }


        public MenuItem( String tag, int iconRes, BriratecMainActivity.FragmentType fragmentType, int contDesc )
        {
            this.tag = tag;
            this.iconRes = iconRes;
            this.fragmentType = fragmentType;
            this.contDesc = getResources().getString( contDesc );
        }


        public BriratecMainActivity.FragmentType getFragmentType()
        {
            return fragmentType;
        }
    }

    /**
     * Rows appear in the order refresh() adds them. The layout argument to super is 0 because
     * getView inflates its own row layout.
     */
    public class MenuAdapter
            extends ArrayAdapter<MenuItem>

    {

        public MenuAdapter( Context context )
        {
            super( context, 0 );
        }


        @Override
        public View getView( int position, View convertView, ViewGroup parent )
        {
            // A recycled row view is reused when given. All three fields are rebound on every call
            // so a reused row never shows another item's icon or text.
            if( convertView == null )
            {
                convertView = LayoutInflater.from( getContext() ).inflate( R.layout.nav_list_item, parent, false );
            }
            ImageView icon = (ImageView) convertView.findViewById( R.id.row_icon );
            icon.setImageResource( getItem( position ).iconRes );
            TextView title = (TextView) convertView.findViewById( R.id.row_title );
            title.setText( getItem( position ).tag );
            title.setContentDescription(getItem( position ).contDesc);
            return convertView;
        }


        private void addMenuHome()
        {
            add( new MenuItem( R.string.HOMESCREEN_TITLE,
                               R.drawable.menu_dashboard_selector,
                               BriratecMainActivity.FragmentType.TILES,
                        R.string.menu_home_cont_desc) );
        }


        private void addMenuDevice()
        {
            add( new MenuItem( R.string.pair_device,
                               R.drawable.menu_device_settings_selector,
                               BriratecMainActivity.FragmentType.PAIRING,
                               R.string.menu_device_cont_desc ) );
        }


        private void addMenuFindFriends()
        {
            // The friends row appears only when the FIND_FRIENDS feature is enabled and the flavor
            // is not "acer".
            if( EnabledFeaturesUtil.Feature.FIND_FRIENDS.isEnabled()  && !BuildConfig.FLAVOR.equals("acer"))
            {
                add( new MenuItem( R.string.SLIDEOUT_FIND_FRIENDS,
                                   R.drawable.menu_app_findfriends,
                                   BriratecMainActivity.FragmentType.ADD_FRIENDS,
                                   R.string.menu_friends_cont_desc ) );
            }
        }


        private void addMenuGallery()
        {
            if( EnabledFeaturesUtil.Feature.APP_GALLERY.isEnabled())
            {
                add( new MenuItem( R.string.SLIDEOUT_APP_GALLERY,
                                   R.drawable.menu_app_gallery,
                                   BriratecMainActivity.FragmentType.APP_GALLERY,
                                   R.string.menu_app_gallery_cont_desc) );
            }
        }

        private void addMenuGoals()
        {
            add(new MenuItem(R.string.SLIDEOUT_APP_GOAL_SETTINGS,
                    R.drawable.menu_goals_selector,
                    BriratecMainActivity.FragmentType.GOAL_SETTINGS,
                    R.string.menu_goals_cont_desc ) );
        }

        private void addMenuAppSettings()
        {
            // The "acer" flavor has no app settings row.
            if (!BuildConfig.FLAVOR.equals("acer")) {
                add(new MenuItem(R.string.SLIDEOUT_APP_SETTINGS,
                        R.drawable.menu_app_settings,
                        BriratecMainActivity.FragmentType.APP_SETTINGS,
                        R.string.menu_app_settings_cont_desc));
            }
        }

        private void addMenuUserSettings()
        {
            add(new MenuItem(R.string.SLIDEOUT_USER_SETTINGS,
                    R.drawable.menu_settings_selector,
                    BriratecMainActivity.FragmentType.USER_SETTINGS,
                    R.string.menu_user_settings_cont_desc) );
        }

        private void addMenuProfile()
        {
                // The profile title string also serves as this row's content description.
                add(new MenuItem(R.string.FRIENDS_PROFILE_TITLE,
                                 R.drawable.menu_my_stats_selector,
                                 BriratecMainActivity.FragmentType.MY_PROFILE,
                                 R.string.FRIENDS_PROFILE_TITLE) );
        }

        private void addMenuFeedback()
        {
            add( new MenuItem( R.string.SLIDEOUT_FEEDBACK,
                               R.drawable.menu_app_feedback,
                               BriratecMainActivity.FragmentType.FEEDBACK,
                               R.string.menu_feedback_cont_desc) );
        }


        /**
         * Adds nothing, so no tutorial row ever appears.
         */
        private void addMenuTutorial()
        {
        }

        private void addMenuTips()
        {
            add( new MenuItem( R.string.tips_and_tricks,
                    R.drawable.menu_tips_selector,
                    BriratecMainActivity.FragmentType.TIPS,
                    R.string.menu_tips_cont_desc )      );
        }

        private void addMenuDebug()
        {
            // Debug mode adds two rows: a test screen and a row labelled with the user id.
            if( BriratecApplication.isDebugMode() )
            {
                add( new MenuItem( R.string.test,
                                   android.R.drawable.ic_menu_search,
                                   BriratecMainActivity.FragmentType.TEST,
                                   R.string.menu_test_cont_desc) );
                Bundle arguments = getArguments();
                // getLong returns 0 when the key is absent, so the label then reads
                // "BriratecUserId: 0".
                final long stiiivUserId = arguments.getLong( "briratecUserId" );
                add( new MenuItem( "BriratecUserId: " + stiiivUserId,
                                   R.drawable.menu_app_user,
                                   BriratecMainActivity.FragmentType.USER_PROFILE,
                                R.string.menu_user_cont_desc
                                    ) );
            }
        }


        public void refresh()
        {
            // Clearing first keeps repeated refreshes from duplicating rows.
            clear();
            addMenuHome();
            addMenuDevice();
            addMenuFindFriends();
            addMenuGallery();

                // The flavor check ignores case. For "sbw" the order after Home, Device and the
                // optional Friends and Gallery rows is App Settings, User Settings, Profile,
                // Goals. Other flavors get Goals, App Settings (not on "acer"), User Settings,
                // Profile. Both end with Feedback, Tips and the debug rows.
                if (BuildConfig.FLAVOR.equalsIgnoreCase("sbw"))
                {
                    addMenuAppSettings();
                    addMenuUserSettings();
                    addMenuProfile();
                    addMenuGoals();
                } else
                {

                    addMenuGoals();
                    addMenuAppSettings();
                    addMenuUserSettings();
                    addMenuProfile();
                }
                addMenuFeedback();

            addMenuTutorial();
            addMenuTips();
            addMenuDebug();
        }
    }
}
