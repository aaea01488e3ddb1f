/*
 * Binds Place results to place_row views and, on a tap, starts PlacesDetails with the place's id,
 * name, rating and coordinates and the hosting screen's showAds flag. The list is used as given,
 * not copied, so whoever changes it must notify the adapter.
 */
package lanrirel.teccreations;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * One row per nearby place; a tap opens its details.
 */
public class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.PlaceHolder> {
	private final ArrayList<Place> places;
	private final PlacesCategoryList activity;

	public PlacesAdapter(ArrayList<Place> places, PlacesCategoryList activity) {
		this.places = places;
		this.activity = activity;
	}

	public class PlaceHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public TextView nameText, addressText, ratingText;

		public PlaceHolder(View itemView) {
			super(itemView);
			nameText = itemView.findViewById(R.id.placename);
			addressText = itemView.findViewById(R.id.placeaddress);
			ratingText = itemView.findViewById(R.id.placerating);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Position is read at tap time, so the place matches the tapped row even after
			// rebinding.
			Place place = places.get(getAdapterPosition());
			Intent intent = new Intent(activity, PlacesDetails.class);
			intent.putExtra("placeid", place.placeId);
			intent.putExtra("title", place.name);
			intent.putExtra("rating", place.rating);
			// Coordinates travel as strings, matching the String latitude and longitude that
			// ActivityHelper's lookups take.
			intent.putExtra("latitude", String.valueOf(place.latitude));
			intent.putExtra("longitude", String.valueOf(place.longitude));
			// Read at tap time, so the flag's value then is what the details screen gets.
			intent.putExtra("adMod", activity.showAds);
			// Started for a result with request code 1 from the hosting activity, so that
			// activity's onActivityResult receives the reply.
			activity.startActivityForResult(intent, 1);
		}
	}

	@Override
	public PlaceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new PlaceHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.place_row, parent, false));
	}

	@Override
	public void onBindViewHolder(PlaceHolder holder, int position) {
		Place place = places.get(position);
		holder.nameText.setText(place.name);
		holder.addressText.setText(place.address);
		// A missing rating shows as "Rating: NA".
		holder.ratingText.setText("Rating: " + place.rating);
	}

	@Override
	public int getItemCount() {
		return places.size();
	}
}
