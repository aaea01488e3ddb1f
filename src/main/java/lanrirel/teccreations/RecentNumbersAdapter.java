/*
 * Shows a list of saved numbers in a RecyclerView and lets the user delete one. Each row binds a
 * RecentNumber's number, operator and circle. The delete button removes that entry from the shared
 * list and writes the whole list back to default SharedPreferences as Gson JSON under
 * recentsearch. It then tells the owning RecentNumberSearch to refresh, and to show its empty
 * state when nothing is left.
 */
package lanrirel.teccreations;

import android.content.Context;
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
import java.util.Iterator;

public class RecentNumbersAdapter extends RecyclerView.Adapter<RecentNumbersAdapter.RecentNumberHolder> {
	private ArrayList<RecentNumber> items;
	SharedPreferences prefs;
	private Context context;
	private com.google.gson.Gson gson;
	private RecentNumberSearch activity;

	/**
	 * Listens on both the row and its delete button, but only clicks whose view id is the delete
	 * button do anything.
	 */
	public class RecentNumberHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public TextView numberText;
		public TextView operatorText;
		public TextView circleText;
		public ImageView deleteButton;

		public RecentNumberHolder(View itemView) {
			super(itemView);
			numberText = itemView.findViewById(R.id.number);
			operatorText = itemView.findViewById(R.id.operator);
			circleText = itemView.findViewById(R.id.circle);

			deleteButton = itemView.findViewById(R.id.delete);
			deleteButton.setOnClickListener(this);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.delete) {
				// Walks the list with an iterator, counting positions until it reaches the
				// holder's current adapter position; if that position no longer matches any index,
				// nothing is removed.
				Iterator<RecentNumber> iterator = items.iterator();
				int i = 0;
				while (iterator.hasNext()) {
					iterator.next();
					if (i == getAdapterPosition()) {
						iterator.remove();
						if (activity != null && activity.adapter != null)
							activity.adapter.notifyDataSetChanged();
						// The list is reversed before serializing and reversed back afterwards, so
						// the stored JSON keeps the opposite order from the screen. For example,
						// shown [C, B, A] is saved as [A, B, C], while the list in memory is left
						// as it was.
						Collections.reverse(items);
						String s = gson.toJson(items);
						// commit writes synchronously, so the saved list already matches by the
						// time the toast appears.
						prefs.edit().putString("recentsearch", s).commit();
						Collections.reverse(items);
						Toast.makeText(activity, "Deleted Successfully", Toast.LENGTH_SHORT).show();

						if (items != null && items.size() == 0)
							activity.setNoRecentVisible(true);
						// Returning here ends the walk right after the one removal.
						return;
					}
					i++;
				}
			}
		}
	}

	public RecentNumbersAdapter(ArrayList<RecentNumber> items, RecentNumberSearch activity) {
		this.items = items;
		this.activity = activity;
		gson = new com.google.gson.Gson();
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	@Override
	public void onBindViewHolder(RecentNumberHolder vh, int position) {
		RecentNumber p = items.get(position);
		vh.numberText.setText(p.getNumber());
		vh.operatorText.setText(p.getOperator());
		vh.circleText.setText(p.getCircle());
	}

	@Override
	public RecentNumberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The row layout is inflated from the parent's context, which is also kept in the context
		// field.
		context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		View contactView = inflater.inflate(R.layout.recentsearchlayout, parent, false);
		return new RecentNumberHolder(contactView);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
