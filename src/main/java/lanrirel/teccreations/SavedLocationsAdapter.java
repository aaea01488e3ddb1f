/*
 * Binds each RechargeDetails in the list it is handed, which is the activity's own list and
 * already in shown order, to a row of three texts. A tap on a row's delete icon removes that
 * entry, rebinds every row, rewrites the stored list and, once the list is empty, has the activity
 * show its empty state.
 */
package lanrirel.teccreations;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists saved locations, newest first, and deletes entries, saving the list to the default shared
 * preferences under "savedlocations" in stored (oldest-first) order.
 */
public class SavedLocationsAdapter extends RecyclerView.Adapter<SavedLocationsAdapter.SavedLocationHolder> {
	private final ArrayList<RechargeDetails> items;
	private final SavedLocations activity;
	private final SharedPreferences prefs;
	private final com.google.gson.Gson gson = new com.google.gson.Gson();

	public SavedLocationsAdapter(ArrayList<RechargeDetails> items, SavedLocations activity) {
		this.items = items;
		this.activity = activity;
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	public class SavedLocationHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public TextView nameText, addressText, coordinatesText;
		public ImageView deleteButton;

		public SavedLocationHolder(View itemView) {
			super(itemView);
			nameText = itemView.findViewById(R.id.name);
			addressText = itemView.findViewById(R.id.address);
			coordinatesText = itemView.findViewById(R.id.coordinates);
			deleteButton = itemView.findViewById(R.id.delete);
			deleteButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// getAdapterPosition() gives the row's position at tap time, which indexes items
			// directly because both are in shown order.
			items.remove(getAdapterPosition());
			notifyDataSetChanged();
			// The shown order is the reverse of the stored one.
			Collections.reverse(items);
			prefs.edit().putString("savedlocations", gson.toJson(items)).commit();
			// Reversing back keeps items in shown order for later binds and taps: shown [C, B, A]
			// is saved as [A, B, C] and then restored.
			Collections.reverse(items);
			Toast.makeText(activity, "Deleted Successfully", Toast.LENGTH_SHORT).show();
			if (items.isEmpty())
				activity.setNoSavedVisible(true);
		}
	}

	@Override
	public SavedLocationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new SavedLocationHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.savedlocationlayout, parent, false));
	}

	@Override
	public void onBindViewHolder(SavedLocationHolder holder, int position) {
		RechargeDetails location = items.get(position);
		holder.nameText.setText(location.getSerial());
		holder.addressText.setText(location.getTitle());
		// Note and code are joined with ", "; a null in either shows as the text "null".
		holder.coordinatesText.setText(location.getNote() + ", " + location.getCode());
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
