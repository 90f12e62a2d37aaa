/*
 * Left sliding menu: a ListView with a header that cannot be selected, sitting over the
 * MenuLeftAdapter entries. Each tap goes to selectItem, which maps the row position to a
 * destination, starts it, and then finishes the hosting activity with a slide-out animation.
 * getPageTitle reads screen titles from a string array by position. onClick sends the settings,
 * search and list views to their activities.
 */
package com.minotix.canalclima.fragments;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.minotix.canalclima.R;
import com.minotix.canalclima.activities.HomeActivity;
import com.minotix.canalclima.adapter.MenuLeftAdapter;
import com.minotix.canalclima.util.IntentHelper;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class MenuLeftSlidingFragment extends Fragment implements View.OnClickListener {
	private android.app.Fragment fragment = null;
	private ListView mListDrawer;
	private LinearLayout mLinearMenuMap;
	private TextView labList, labMap;
	private ImageView mImgSetting, mImgSearch;
	private FrameLayout frameContent, frameMap;
	private Activity activity;
	/**
	 * Key of the last chosen entry; fragment holds the instance created for entries 2 to 7.
	 */
	private String menu = "";
	private int type;
	private boolean mPage;
	private TextView mLabTitle;
	private FragmentManager fragmentManager;
	private EventBus eventBus;
	private Map<String, String> paramsEvent;

	public MenuLeftSlidingFragment() {
	}

	public MenuLeftSlidingFragment(int type) {
		this.type = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.menuizq, null, false);
		activity = getActivity();
		eventBus = EventBus.getDefault();
		
		mListDrawer = (ListView) view.findViewById(R.id.list_menu_custom);
		MenuLeftAdapter menuAdapter = new MenuLeftAdapter(getActivity());
		customHeaderList(getActivity(), mListDrawer);
		mListDrawer.setDivider(null);
		mListDrawer.setAdapter(menuAdapter);
		mListDrawer.setOnItemClickListener(new DrawerItemClickListener());
		return view;
	}

	public void customHeaderList(Activity activity, ListView mListDrawer) {
		View view = LayoutInflater.from(activity).inflate(
				R.layout.item_header_list, null, false);
		// Passing false makes the header unselectable and shifts adapter rows down by one, so the
		// first menu entry is position 1 and the header's position 0 matches no case.
		mListDrawer.addHeaderView(view, null, false);
	}

	private class DrawerItemClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectItem(position);
		}
	}

	/**
	 * Positions 1 to 8 match the menu entries after the header. Entries 2 to 7 open HomeActivity
	 * at that position, whose own menu shows the entry's screen. The transition and finish below
	 * run for every position, including unmatched ones.
	 */
	public void selectItem(int position) {
		switch (position) {
		
		case 1:
			// Positions 1 and 8 open their activities directly; the block below skips them.
			IntentHelper.goToHomeActivity(activity);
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
			fragment = LastAlertsFragment.newInstance(0);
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
			IntentHelper.goToConfiguracionesActivity(activity);
			menu="menu_terminos_uso";
			break;
		}
		// For example, tapping position 3 launches HomeActivity with menu_position=3.
		if (position > 1 && position < 8) {
			Bundle extras = new Bundle();
			extras.putInt("menu_position", position);
			IntentHelper.launchIntent(activity, HomeActivity.class, -1, extras);
		}
		// The transition applies to the activity start and finish that run just before and just
		// after it.
		activity.overridePendingTransition(R.anim.pull_in_from_left,R.anim.pull_out_to_left);
		activity.finish();
	}
	public static CharSequence getPageTitle(int position , Activity activity) {
		String[] title = activity.getResources().getStringArray(R.array.titleArray);
		// position must be within the bounds of titleArray, or this throws
		// ArrayIndexOutOfBoundsException.
		return title[position];
	}

	@Override
	public void onClick(View item) {
		switch (item.getId()) {
		case R.id.img_settings:
			IntentHelper.goToModifyProfileActivity(activity);
			break;
		case R.id.img_search:
			IntentHelper.goToSearchCityActivity(activity);
			break;
		case R.id.lab_list:
			IntentHelper.goToListMapAlertActivity(getActivity());
			break;
		}
	}
}
