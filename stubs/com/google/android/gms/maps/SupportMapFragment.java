/* Stand-in for the Google Maps renderer of the Play services app (not rebuilt here): a plain view that
 * keeps the markers, polylines and camera it is given; a touch at (x, y) is reported as the LatLng under it
 * by a plain projection around the camera target. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap(inflater.getContext());
        return map.view;
    }

    /** The map is handed over once the fragment's view exists, on the main thread. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            // An unattached map made here is replaced by onCreateView; the library hands over the
            // one shown.
            if (map == null) map = new GoogleMap(requireContext());
            callback.onMapReady(map);
        });
    }
}
