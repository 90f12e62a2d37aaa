package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

// Stands in for Google Maps' GoogleMap: the map a MapFragment shows. A plain stand-in of the map
// renderer: it keeps what the app hands it (markers, info-window adapter and click listener)
// and draws no tiles. Test hooks reach the markers and open or click an info window.
public class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final Context mContext;
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final UiSettings mUiSettings = new UiSettings();
    private int mNextMarkerId;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnInfoWindowClickListener mInfoWindowClickListener;

    GoogleMap(Context context) {
        mContext = context;
    }

    public void clear() {
        mMarkers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + mNextMarkerId++, options);
        mMarkers.add(marker);
        return marker;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /** No tiles are drawn: the camera has nothing to move. */
    public void animateCamera(CameraUpdate update) {
    }

    /** Test hook: the markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(mMarkers);
    }

    /**
     * Test hook: the info window shown when the marker is tapped. The adapter's getInfoWindow is
     * tried first; if it gives null, getInfoContents goes in a plain frame; if that is null too,
     * the frame shows the marker's title and snippet.
     */
    public View showInfoWindow(Marker marker) {
        View window = mInfoWindowAdapter == null ? null : mInfoWindowAdapter.getInfoWindow(marker);
        if (window != null) {
            return window;
        }
        View contents = mInfoWindowAdapter == null ? null : mInfoWindowAdapter.getInfoContents(marker);
        if (contents == null) {
            TextView text = new TextView(mContext);
            text.setText(marker.getTitle() == null ? marker.getSnippet()
                    : marker.getTitle() + "\n" + marker.getSnippet());
            contents = text;
        }
        FrameLayout frame = new FrameLayout(mContext);
        frame.setBackgroundColor(Color.WHITE);
        frame.addView(contents);
        return frame;
    }

    /** Test hook: a tap on the marker's info window. */
    public void clickInfoWindow(Marker marker) {
        if (mInfoWindowClickListener != null) {
            mInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}
