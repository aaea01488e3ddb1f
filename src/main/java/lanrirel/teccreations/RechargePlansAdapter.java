/*
 * Binds RechargePlan entries to plan_row views showing amount, validity, talktime and description,
 * and on a tap starts SelectedPlanInfo for a result with every field of the chosen plan. The
 * hosting activity both starts the details screen and supplies the currency string shown before
 * each amount. The plan list is used as given, not copied, so whoever changes it must notify the
 * adapter.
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
 * One row per plan of a category; a tap opens the plan's details.
 */
public class RechargePlansAdapter extends RecyclerView.Adapter<RechargePlansAdapter.PlanHolder> {
	private final ArrayList<RechargePlan> plans;
	private final RechargePlans activity;

	public RechargePlansAdapter(boolean show, String planType, String circle, ArrayList<RechargePlan> plans,
								RechargePlans activity) {
		this.plans = plans;
		this.activity = activity;
	}

	public class PlanHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public TextView amountText, validityText, talktimeText, descriptionText;

		public PlanHolder(View itemView) {
			super(itemView);
			amountText = itemView.findViewById(R.id.amount);
			validityText = itemView.findViewById(R.id.validity);
			talktimeText = itemView.findViewById(R.id.talktime);
			descriptionText = itemView.findViewById(R.id.description);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Position is read at tap time, so the plan matches the tapped row even after
			// rebinding.
			RechargePlan plan = plans.get(getAdapterPosition());
			Intent intent = new Intent(activity, SelectedPlanInfo.class);
			intent.putExtra("operator", plan.operator);
			intent.putExtra("circle", plan.circle);
			intent.putExtra("amount", plan.amount);
			// Extra names differ from field names: planType goes as "type" and description as
			// "benefits".
			intent.putExtra("type", plan.planType);
			intent.putExtra("talktime", plan.talktime);
			intent.putExtra("validity", plan.validity);
			intent.putExtra("benefits", plan.description);
			// Request code 1 sends the reply to the hosting RechargePlans activity's
			// onActivityResult.
			activity.startActivityForResult(intent, 1);
		}
	}

	@Override
	public PlanHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new PlanHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.plan_row, parent, false));
	}

	@Override
	public void onBindViewHolder(PlanHolder holder, int position) {
		RechargePlan plan = plans.get(position);
		// The currency symbol comes from the string resource Rs, followed by a space and the
		// amount.
		holder.amountText.setText(activity.getString(R.string.Rs) + " " + plan.amount);
		holder.validityText.setText("Validity: " + plan.validity);
		holder.talktimeText.setText("Talktime: " + plan.talktime);
		holder.descriptionText.setText(plan.description);
	}

	@Override
	public int getItemCount() {
		return plans.size();
	}
}
