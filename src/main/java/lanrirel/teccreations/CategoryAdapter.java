/*
 * Binds a list of category names to category_row views and, on a tap, starts PlacesCategoryList
 * with the hosting screen's coordinates and the category turned into a Places type key. The
 * activity's latitude and longitude fields are read at tap time, so the values current then are
 * sent. The list is used as given, not copied, so whoever changes it must notify the adapter.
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
 * One row per place category; a tap lists the places of that type near the screen's point.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {
	private final ArrayList<String> categories;
	private final PlacesCategory activity;

	public CategoryAdapter(ArrayList<String> categories, PlacesCategory activity) {
		this.categories = categories;
		this.activity = activity;
	}

	public class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public TextView nameText;

		public CategoryHolder(View itemView) {
			super(itemView);
			nameText = itemView.findViewById(R.id.categoryname);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Position is read at tap time rather than captured at bind, so the tapped row maps to
			// the right name after rebinding.
			String name = categories.get(getAdapterPosition());
			Intent intent = new Intent(activity, PlacesCategoryList.class);
			intent.putExtra("latitude", activity.latitude);
			intent.putExtra("longitude", activity.longitude);
			// The Places type of a category: "Art Gallery" is "art_gallery".
			intent.putExtra("placescatkey", name.toLowerCase().replace(" ", "_"));
			activity.startActivity(intent);
		}
	}

	@Override
	public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new CategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.category_row, parent, false));
	}

	@Override
	public void onBindViewHolder(CategoryHolder holder, int position) {
		// The row text is the category name as given; the type key is derived only on a tap.
		holder.nameText.setText(categories.get(position));
	}

	@Override
	public int getItemCount() {
		return categories.size();
	}
}
