/*
 * Lets the user look up a city through a web service or pick one saved in a local table, then
 * loads that city's weather and hands it to other screens through EventBus. onCreate builds the
 * HTTP client, registers for events, loads the favourites table into the favourites list, and
 * wires the search key, list taps and cancel label. A search fills the results list from a JSON
 * array. Tapping a result or a favourite stores country and location in shared preferences and the
 * singleton, fetches the city's climate, posts update events and closes the screen. The isLoading
 * and isSearching flags track which of three states the screen is in, and the cancel label reads
 * them. Favourites are added or removed when an updateFavoriteCity event arrives.
 */
package com.minotix.canalclima.activities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minotix.canalclima.R;
import com.minotix.canalclima.VO.DetailClimateVO;
import com.minotix.canalclima.VO.HomeClimate;
import com.minotix.canalclima.VO.SearchCityVO;
import com.minotix.canalclima.activities.base.BaseFlurryActivity;
import com.minotix.canalclima.adapter.ListSearchCityAdapter;
import com.minotix.canalclima.adapter.ListSearchCityDBAdapter;
import com.minotix.canalclima.db.CityDbHelper;
import com.minotix.canalclima.events.Events;
import com.minotix.canalclima.util.ServicesUrlCanalClima;
import com.minotix.canalclima.util.SharedPreferencesHelper;
import com.minotix.canalclima.util.ShowProgress;
import com.minotix.canalclima.util.Singleton;
import com.minotix.canalclima.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchCityActivity extends BaseFlurryActivity implements
		View.OnClickListener {

	private EditText mTextSearch;
	private TextView mLabCancel;
	private ListView mListCity, mListFavorite;
	private ListSearchCityAdapter mAdapterListCity;
	private ListSearchCityDBAdapter mAdapterListDB;
	private TextView.OnEditorActionListener mKeyListener;
	private ServicesUrlCanalClima mServicesUrl;
	private AsyncHttpClient mClient;
	private ProgressBar mProgressSearch;
	private ShowProgress mDialog;
	private RelativeLayout mRelativeFavorite;
    /**
     * Column and table names for the favourites table. getAllFavorite reads these columns by
     * position (1 to 6), not by name, so the table's column order has to match those indexes.
     */
    private final String CITY_NAME = "ciudad_nombre";
    private final String CITY_STATE = "ciudad_departamento";
    private final String CITY_COUNTRY = "ciudad_pais";
    private final String CITY_LATITUD = "ciudad_latitud";
    private final String CITY_LONGITUD = "ciudad_longitud";
    private final String ID_LOCATION = "id_location";
    private final String CITY_TABLE = "CIUDAD";
	private SQLiteDatabase dataBaseCity;
    private EventBus eventBus = EventBus.getDefault();
	/**
	 * isLoading is true while a search request is in flight, and isSearching is true once results
	 * have been shown. onClick uses both to choose what the cancel label does.
	 */
	private boolean isLoading = false, isSearching = false;
	Singleton datos = Singleton.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_city);
		mClient = new AsyncHttpClient();
		mServicesUrl = new ServicesUrlCanalClima(SearchCityActivity.this);
		mDialog = new ShowProgress(SearchCityActivity.this);
        // Registering here lets onEventMainThread receive favourite changes; onDestroy undoes it.
        eventBus.register(this);
		initGui();
		// Must follow initGui, because consultar and getAllFavorite use mRelativeFavorite,
		// mListFavorite and mTextSearch.
		setDataBase();
		initListener();

        mLabCancel.setOnClickListener(this);
		// mKeyListener is only built inside initListener, so this assignment has to come after
		// that call.
		mTextSearch.setOnEditorActionListener(mKeyListener);
	}

	private void initGui() {
		mTextSearch = (EditText) findViewById(R.id.txt_search);
		mLabCancel = (TextView) findViewById(R.id.lab_cancel);
		mListCity = (ListView) findViewById(R.id.list_search);
		mListFavorite = (ListView) findViewById(R.id.list_favorite);
		mProgressSearch = (ProgressBar) findViewById(R.id.progress_search);
		mRelativeFavorite = (RelativeLayout) findViewById(R.id.linear_favorite);
	}

	private void setDataBase() {
		CityDbHelper dbHelper = new CityDbHelper(getBaseContext());
		// The writable database stays open in dataBaseCity for the activity's life and serves both
		// the favourites query and the insert or delete in onEventMainThread.
		dataBaseCity = dbHelper.getWritableDatabase();
		consultar();
	}
	
	private void consultar() {
		mRelativeFavorite.setVisibility(View.VISIBLE);
		// The panel is made visible first, and getAllFavorite may hide it again when the table is
		// empty.
		mAdapterListDB = new ListSearchCityDBAdapter(SearchCityActivity.this,getAllFavorite());
		mListFavorite.setAdapter(mAdapterListDB);
    }
	
	public void initListener() {
		mKeyListener = new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				boolean isLaunchIntent = false;
				// Only the search action is handled and consumed. Any other action returns false,
				// so default handling goes on.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String search = mTextSearch.getText().toString().trim();
					// A query that is empty or only spaces makes no request. It brings back the
					// favourites panel and clears isSearching, so the next cancel tap closes the
					// screen.
					if(search.equals("")) {
						mRelativeFavorite.setVisibility(View.VISIBLE);
						mListCity.setVisibility(View.GONE);
						mProgressSearch.setVisibility(View.GONE);
						isSearching = false;
					}else {
						initSearchCity(search);
					}
					isLaunchIntent = true;
				}
				return isLaunchIntent;
			}
		};
		mListCity.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change in scroll state hides the soft keyboard.
				InputMethodManager imm = (InputMethodManager)getSystemService(
	                      Context.INPUT_METHOD_SERVICE);
	                imm.hideSoftInputFromWindow(mTextSearch.getWindowToken(), 0);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		mListCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long idPos) {
				SearchCityVO city = mAdapterListCity.getItem(position);
				SharedPreferencesHelper.setCountry(SearchCityActivity.this,
						city.getPais(), city.getCountry());
				// Spaces are replaced before the name goes into the URL, so "San Jose" becomes
				// "San%20Jose". No other character is encoded here.
				initSetNewCity(city.getIdLocation(), city.getNombre().replace(
						" ", "%20"));
				SharedPreferencesHelper.setLocation(SearchCityActivity.this,
						city.getLatitud() + "", city.getLongitud() + "");
                // The singleton gets the same country code and country as the preferences, then
                // updateDateMap is posted.
                datos.setCodigo(city.getPais());
                datos.setPais(city.getCountry());
                Events.updateDateMap event = new Events.updateDateMap();
                EventBus.getDefault().post(event);
			}
		});
		mListFavorite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long idPos) {
				// Same steps as the results handler, but the city comes from the favourites
				// adapter.
				SearchCityVO city = mAdapterListDB.getItem(position);
				SharedPreferencesHelper.setCountry(SearchCityActivity.this,
						city.getPais(), city.getCountry());
				initSetNewCity(city.getIdLocation(), city.getNombre().replace(
						" ", "%20"));
				SharedPreferencesHelper.setLocation(SearchCityActivity.this,
						city.getLatitud() + "", city.getLongitud() + "");
                datos.setCodigo(city.getPais());
                datos.setPais(city.getCountry());
                Events.updateDateMap event = new Events.updateDateMap();
                EventBus.getDefault().post(event);
				
			}
		});
	}
	
	private void initSearchCity(String city) {
		// Set before the request starts, so a cancel tap during the request reaches the cancelling
		// branch of onClick.
		isLoading = true;
		mListCity.setVisibility(View.GONE);
		mRelativeFavorite.setVisibility(View.GONE);
		mProgressSearch.setVisibility(View.VISIBLE);
		String url = mServicesUrl.getUrlSearchCity(city);
		// The request is tagged with this activity as context, which is what cancelRequests in
		// onClick matches against.
		mClient.get(SearchCityActivity.this, url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					// If result_object is missing, the exception is only printed and the list
					// keeps its earlier adapter. The progress bar is still hidden and isSearching
					// still becomes true.
					JSONArray jArray = response.getJSONArray("result_object");
					mAdapterListCity = new ListSearchCityAdapter(SearchCityActivity.this,jArray);
					mListCity.setAdapter(mAdapterListCity);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mProgressSearch.setVisibility(View.GONE);
                mListCity.setVisibility(View.VISIBLE);
				isLoading = false;
				isSearching = true;
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// isSearching is left unchanged, and the list is shown again with whatever adapter
				// it already had.
				super.onFailure(statusCode, headers, responseString, throwable);
				isLoading = false;
				mProgressSearch.setVisibility(View.GONE);
				mListCity.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void initSetNewCity(final String codeCity, final String nombre) {
		mDialog.showDialog();
		mServicesUrl = new ServicesUrlCanalClima(SearchCityActivity.this);
		String url = mServicesUrl.getUrlClimateNewCityCode(codeCity, nombre);
		mClient.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					// Expects result_object to hold a day array and the short_Current and
					// detailCurrent objects. Any missing key throws before preferences are saved
					// or events posted.
					JSONObject jObjt = response.getJSONObject("result_object");
					JSONArray jArray = jObjt.getJSONArray("day");
					HomeClimate climate = HomeClimate.setJsonParse(jObjt
							.getJSONObject("short_Current"));
					DetailClimateVO detailClimate = DetailClimateVO
							.setJsonParse(jObjt.getJSONObject("detailCurrent"));
					
					SharedPreferencesHelper.setHomeInfo(SearchCityActivity.this,
							climate);
					SharedPreferencesHelper.setClimateInfo(SearchCityActivity.this,
							detailClimate);
					
					Events.updateDateHome home = new Events.updateDateHome();
					Events.updateListDaysWeather days = new Events.updateListDaysWeather();
					days.jArray = jArray;
					home.climate = climate;
					home.from = 1;
					home.codeCity = codeCity;
					home.nombre = nombre;
					EventBus.getDefault().post(home);
					EventBus.getDefault().post(days);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				mDialog.hideDialog();
				// Reached even when parsing failed, so the screen closes without having updated
				// anything. On a request failure the screen stays open and shows the toast.
				finish();
			}

			@Override
			public void onFailure(int statusCode,
					org.apache.http.Header[] headers, String responseString,
					Throwable throwable) {
				mDialog.hideDialog();
				Util.toast(SearchCityActivity.this, "Error de datos");
			}

		});
	}

	@Override
	public void onClick(View item) {
		// The cancel label has three roles. While loading, it cancels this context's pending
		// requests and returns to favourites. With results shown, it clears the query and returns
		// to favourites. Otherwise it closes the screen.
		if(isLoading) {
			mClient.cancelRequests(SearchCityActivity.this, true);
			isLoading = false;
			mProgressSearch.setVisibility(View.GONE);
			mRelativeFavorite.setVisibility(View.VISIBLE);
		}else {
			if(!isSearching) {
				finish();
			}else {
				mTextSearch.setText("");
				mRelativeFavorite.setVisibility(View.VISIBLE);
				mListCity.setVisibility(View.GONE);
				mProgressSearch.setVisibility(View.GONE);
				isSearching = false;
			}
		}
	}
	
	/**
	 * When event.from is true, the row with that location id is deleted. Otherwise the city is
	 * inserted unless a row with its id already exists, and in that case a toast is shown. Both
	 * paths end by refreshing the results adapter.
	 */
	public void onEventMainThread(Events.updateFavoriteCity event) {
		SearchCityVO city = event.city;
		if(event.from)
			dataBaseCity.execSQL("DELETE FROM " + CITY_TABLE + " WHERE " + ID_LOCATION + "=?", new Object[] { city.getIdLocation() });
		else {
			city.setFavorite(event.favorite);
			ContentValues values = new ContentValues();
			values.put(CITY_NAME, city.getNombre());
			values.put(CITY_STATE, city.getDepartamento());
			values.put(CITY_COUNTRY, city.getPais());
			values.put(CITY_LATITUD, city.getLatitud());
			values.put(CITY_LONGITUD, city.getLongitud());
			values.put(ID_LOCATION, city.getIdLocation());

			// Looking up by id_location before inserting keeps any city from being saved twice.
			if(dataBaseCity != null) {
				String selectQuery = "SELECT * FROM " + CITY_TABLE + " WHERE " + ID_LOCATION + "=?";
				Cursor cursor = dataBaseCity.rawQuery(selectQuery, new String[] { String.valueOf(city.getIdLocation()) });
				if(cursor.getCount() == 0) {
					dataBaseCity.insert(CITY_TABLE, null, values);
				}else {
					Toast.makeText(SearchCityActivity.this, getResources().getString(R.string.lab_ready_favorite), Toast.LENGTH_SHORT).show();
				}
			}
		}
		mAdapterListCity.notifyDataSetChanged();
	}
	
	/**
	 * Builds one SearchCityVO per row, skipping column 0. As a side effect, a non-empty list hides
	 * the keyboard. An empty list hides the favourites panel, focuses the search field and asks
	 * for the keyboard to show.
	 */
	public List<SearchCityVO>getAllFavorite() {
		List<SearchCityVO> cityList = new ArrayList<SearchCityVO>();
		String selectQuery = "SELECT * FROM " + CITY_TABLE;
		Cursor cursor = dataBaseCity.rawQuery(selectQuery, null);
		if(cursor.moveToFirst()) {
			do {
				SearchCityVO city = new SearchCityVO();
				city.setNombre(cursor.getString(1));
				city.setDepartamento(cursor.getString(2));
				city.setPais(cursor.getString(3));
				city.setLatitud(cursor.getString(4));
				city.setLongitud(cursor.getString(5));
				city.setIdLocation(cursor.getString(6));
				cityList.add(city);
			}while (cursor.moveToNext());
		}
		if(cityList.size() > 0) {
			InputMethodManager imm = (InputMethodManager)getSystemService(
                 Context.INPUT_METHOD_SERVICE);
              imm.hideSoftInputFromWindow(mTextSearch.getWindowToken(), 0);
		}else {
			mRelativeFavorite.setVisibility(View.GONE);
			mTextSearch.requestFocus();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
		return cityList;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        eventBus.unregister(this);
    }
}
