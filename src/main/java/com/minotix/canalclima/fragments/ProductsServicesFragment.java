/*
 * Shows a list of products that is fetched once, when the view is created. onCreateView builds the
 * URL helper, progress dialog and HTTP client, finds the list view and then starts the request.
 * The JSON callback fills the list from the response through ListProductsAdapter. It hides the
 * dialog on success, on a parse error and on a network failure.
 */
package com.minotix.canalclima.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.minotix.canalclima.R;
import com.minotix.canalclima.adapter.ListProductsAdapter;
import com.minotix.canalclima.fragments.base.BaseFragment;
import com.minotix.canalclima.util.ServicesUrl;
import com.minotix.canalclima.util.ShowProgress;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsServicesFragment extends BaseFragment {
	private ListView mListProducts;
	private ServicesUrl mServices;
	private ShowProgress mDialog;
	private AsyncHttpClient mClient;
	private ListProductsAdapter mAdapter;

	public static ProductsServicesFragment newInstance() {
		ProductsServicesFragment f = new ProductsServicesFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_products_services, container, false);
		mServices = new ServicesUrl(getActivity());
		mDialog = new ShowProgress(getActivity());
		mClient = new AsyncHttpClient();
		// This must run before initRequest, because the response callback sets the adapter on
		// mListProducts.
		initGui(view);
		initRequest();
		return view;
	}

	private void initGui(View view) {
		mListProducts = (ListView)view.findViewById(R.id.list_products);
	}
	
	private void initRequest() {
		// The dialog stays up until one of the callbacks below hides it.
		mDialog.showDialog();
		mClient.get(mServices.getUrlProducts(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					// The top-level "result_object" must be an array. Any other shape throws
					// JSONException, and the list is then left without an adapter.
					JSONArray jArray = response.getJSONArray("result_object");
					mAdapter = new ListProductsAdapter(getActivity(), jArray);
					mListProducts.setAdapter(mAdapter);
					mDialog.hideDialog();
				} catch (JSONException e) {
					e.printStackTrace();
					mDialog.hideDialog();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				mDialog.hideDialog();
			}
		});
	}
}
