/*
 * Builds a left slide-out menu for an activity and swaps the main content between fragments when a
 * menu row is picked or an event arrives. menu() must run first: it creates the Drawer, registers
 * this object with the default EventBus, wires the list and looks up the two content frames.
 * initGuiCustom must then receive the toolbar view before any selection, because setFragment
 * toggles those views. selectItem maps a row position to a fragment and an analytics label.
 * setFragment then commits that fragment, adjusts the toolbar, logs the label to Flurry, closes
 * the side and records currentPosition.
 */
package com.minotix.canalclima.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.minotix.canalclima.R;
import com.minotix.canalclima.adapter.MenuLeftAdapter;
import com.minotix.canalclima.events.Events;
import com.minotix.canalclima.fragments.AlertsFragment;
import com.minotix.canalclima.fragments.HelpFragment;
import com.minotix.canalclima.fragments.HomeFragment;
import com.minotix.canalclima.fragments.LastAlertsFragment;
import com.minotix.canalclima.fragments.MapAlertsFragment;
import com.minotix.canalclima.fragments.SettingsFragment;
import com.minotix.canalclima.fragments.TermsUseFragment;
import com.minotix.canalclima.fragments.UsePolicyFragment;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class menuizq implements View.OnClickListener {
    private FragmentManager fragmentManager;
    /**
     * Holds the fragment built by the latest selectItem call, and setFragment commits whatever is
     * held here, so the two methods share it.
     */
    private Fragment fragment = null;
    private String menu="";
    private Drawer slide_me;
    /**
     * Row position of the page on screen; menu() sets it to -1 so that no row matches and the
     * first click always selects.
     */
    public int currentPosition;
    /**
     * Passed to LastAlertsFragment for row 4; drawer clicks reset it to 1, while an updateSeeMap
     * event with from 2 sets it from the event.
     */
    public int alertaPosition=1;//alertas
    /**
     * True once a fragment has been committed into content_map; only position 12 reads or sets it.
     */
    private boolean mPage;
    private FrameLayout frameContent, frameMap;
    private TextView labList, mLabTitle;
    private ImageView mImgSearch, mImgLocation, mImgSetting;
    private LinearLayout mLinearHome, mLinearMenuMap;
    private EventBus eventBus;
    private GPSTracker gps;
    Singleton datos = Singleton.getInstance();
    private Map<String, String> paramsEvent;
    private Activity activity;

    public menuizq(Activity context) {
        this.activity = context;
    }

    public Drawer menu() {
       slide_me = new Drawer(activity);
        slide_me.setLeftBehindContentView(R.layout.menuizq);
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        gps = new GPSTracker(activity);
        currentPosition = -1;
        ListView mListDrawer = (ListView) slide_me.findViewById(R.id.list_menu_custom);
        MenuLeftAdapter menuAdapter = new MenuLeftAdapter(activity);
        // The header is added before setAdapter, which older Android versions require; it takes
        // row 0, so menu rows start at 1, matching the cases in selectItem.
        customHeaderList(activity, mListDrawer);
        mListDrawer.setDivider(null);
        mListDrawer.setOnItemClickListener(new DrawerItemClickListener());
        mListDrawer.setAdapter(menuAdapter);
        fragmentManager = activity.getFragmentManager();
       paramsEvent = new HashMap<>();
        mPage = false;
        frameContent = (FrameLayout) activity.findViewById(R.id.content_frame);
        frameMap = (FrameLayout) activity.findViewById(R.id.content_map);

        return slide_me;
    }

    public static void customHeaderList(Activity activity, ListView mListDrawer) {

        View header = LayoutInflater.from(activity)
                .inflate(R.layout.item_header_list, null, false);
        // Passing false for isSelectable keeps the header row from being chosen.
        mListDrawer.addHeaderView(header, null, false);

    }

    public void initGuiCustom(View v) {

        mImgSearch = (ImageView) v.findViewById(R.id.img_search);
        mImgLocation = (ImageView) v.findViewById(R.id.img_location);
        mLinearHome = (LinearLayout) v.findViewById(R.id.linear_home);
        mLinearMenuMap = (LinearLayout) v.findViewById(R.id.linear_map);
        mImgSetting = (ImageView) v.findViewById(R.id.img_settings);
        mLabTitle = (TextView) v.findViewById(R.id.lab_title);
        labList = (TextView) v.findViewById(R.id.lab_list);

        // All three toolbar groups start hidden, and setFragment reveals the one each page needs.
        mLinearMenuMap.setVisibility(View.GONE);
        mImgSetting.setVisibility(View.GONE);
        mLinearHome.setVisibility(View.GONE);

        labList.setOnClickListener(this);
        mImgSearch.setOnClickListener(this);
        mImgSetting.setOnClickListener(this);
        mImgLocation.setOnClickListener(this);
    }
    /**
     * Only positions 1 to 8 choose a new fragment and label; any other position leaves both fields
     * as they were before setFragment runs.
     */
    public void selectItem(int position) {

        switch (position) {
            case 1:
                fragment = HomeFragment.newInstance();
                menu="menu_inicio";
                break;
            case 2:
                fragment = MapAlertsFragment.newInstance();
                menu="menu_mapa_alertas";
                break;
            case 3:
                fragment = AlertsFragment.newInstance();
                menu="menu_mis_alertas";
                break;
            case 4:
                fragment = LastAlertsFragment.newInstance(alertaPosition);
                menu="menu_ultimas_alertas";
                break;
            case 5:
                fragment = HelpFragment.newInstance();
                menu="menu_ayuda";
                break;
            case 6:
                fragment = TermsUseFragment.newInstance();
                menu="menu_terminos_uso";
                break;
            case 7:
                fragment = UsePolicyFragment.newInstance();
                menu="menu_politicas_privacidad";
                break;
            case 8:
                fragment = SettingsFragment.newInstance();
                menu="menu_terminos_uso";
                break;
        }
        setFragment(position);
    }
    public void setFragment(int position) {
        // For position 12 the map fragment is committed only the first time, and later calls just
        // switch visibility between the frames; every other position replaces content_frame on
        // each call.
        if (position == 12) {
            if (!mPage) {
                fragmentManager.beginTransaction().replace(R.id.content_map, fragment).commit();
                mPage = true;
            }
            frameContent.setVisibility(View.GONE);
            frameMap.setVisibility(View.VISIBLE);
            mLinearMenuMap.setVisibility(View.VISIBLE);

        } else {
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            frameContent.setVisibility(View.VISIBLE);
            frameMap.setVisibility(View.GONE);
            mLinearMenuMap.setVisibility(View.GONE);

        }

        // Example: position 3 shows only the settings icon, while positions 4 to 8 hide all three
        // groups; positions outside 1 to 8 skip this chain.
        if (position == 1) {
            mLinearMenuMap.setVisibility(View.GONE);
            mImgSetting.setVisibility(View.GONE);
            mLinearHome.setVisibility(View.VISIBLE);

        } else if (position == 2) {
            mLinearMenuMap.setVisibility(View.VISIBLE);
            mImgSetting.setVisibility(View.GONE);
            mLinearHome.setVisibility(View.GONE);

        } else if (position == 3) {
            mLinearMenuMap.setVisibility(View.GONE);
            mImgSetting.setVisibility(View.VISIBLE);
            mLinearHome.setVisibility(View.GONE);

        } else if (position > 3 && position < 9) {
            mLinearMenuMap.setVisibility(View.GONE);
            mImgSetting.setVisibility(View.GONE);
            mLinearHome.setVisibility(View.GONE);
        }
        // The title index is position minus one, so row 1 reads titleArray[0], and position 12
        // needs an array of at least 12 entries.
        mLabTitle.setText(getPageTitle(position - 1, activity));
        // The same map is reused, and each call overwrites both keys before logging.
        paramsEvent.put("menu", menu);
        paramsEvent.put("UID", Util.getUid(activity));
        FlurryAgent.logEvent("MENU_PRINCIPAL", paramsEvent);
        slide_me.closeLeftSide();
        // Recorded last so that a later click on the same row only closes the side, with no
        // recommit.
        currentPosition = position;
    }

    public CharSequence getPageTitle(int position, Activity activity) {
        // The array is read from resources on every call; an index outside it throws
        // ArrayIndexOutOfBoundsException.
        String[] title = activity.getResources().getStringArray(R.array.titleArray);
        return title[position];
    }

    @Override
    public void onClick(View item) {
        switch (item.getId()) {
            case R.id.img_settings: {
                IntentHelper.goToModifyProfileActivity(activity);

                break;
            }
            case R.id.img_location: {

                setLocationCurrent();
                break;
            }
            case R.id.img_search: {

                IntentHelper.goToSearchCityActivity(activity);
                break;
            }
            case R.id.lab_list: {

                // The list screen opens only while the Singleton flag is true; otherwise the click
                // does nothing.
                if (datos.getLista()) {
                    IntentHelper.goToListMapAlertActivity(activity);

                }
                break;
            }
        }
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A click on the row already shown only closes the side; any other row resets
            // alertaPosition to 1, so Last alerts opens with its default.
            if (currentPosition == position) {
                slide_me.closeLeftSide();
            } else {
                alertaPosition=1;
                selectItem(position);
            }
        }
    }
    /**
     * When a location is available, latitude and longitude are turned into strings by
     * concatenation with "" and stored, then a ChangeUnity event with unity 1 is posted; otherwise
     * the settings alert is shown.
     */
    private void setLocationCurrent() {
        if (gps.canGetLocation()) {
            SharedPreferencesHelper.setLocation(activity,gps.getLatitude() + "", gps.getLongitude() + "");
            Events.ChangeUnity changeHome = new Events.ChangeUnity();
            changeHome.unity = 1;
            EventBus.getDefault().post(changeHome);
        } else {
            Util.showSettingsAlert(activity);
        }
    }
    /**
     * EventBus calls this on the main thread because menu() registered the object. from 1 opens
     * row 2 and from 2 opens row 4 with the event's positionAlert; other values are ignored, and
     * currentPosition is not checked, so the page is rebuilt even if it is already shown.
     */
    public void onEventMainThread(Events.updateSeeMap event) {
        switch (event.from) {
            case 1: {
                selectItem(2);
                break;
            }
            case 2: {
                alertaPosition = event.positionAlert;
                menuizq.this.selectItem(4);
                break;
            }
        }
    }
}
