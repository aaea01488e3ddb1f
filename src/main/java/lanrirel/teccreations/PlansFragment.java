/*
 * Displays one category of recharge plans as a vertical list with dividers, inside a RechargePlans
 * activity. On a fresh creation, onCreateView reads circle, plan type and category from its
 * arguments and asks the activity for that category's plans. After recreation it rebuilds the list
 * from the JSON that onSaveInstanceState stored under "planscatS". An adapter is attached only
 * when plans is non-empty.
 */
package lanrirel.teccreations;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PlansFragment extends Fragment {
    protected RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    public RechargePlansAdapter adapter;
    ArrayList<RechargePlan> plans;
    Gson gson;
    String circle;
    String planType;
    boolean show = false;

    @Override
    public void onSaveInstanceState(Bundle outBundle) {
        super.onSaveInstanceState(outBundle);
        // serialize the plans as a string
        if (outBundle == null || (plans == null) || plans.size() <= 0 || gson == null)
            return;

        String s = gson.toJson(plans);
        outBundle.putString("planscatS", s);
        outBundle.putString("circle", circle);
        outBundle.putBoolean("show", show);
        outBundle.putString("plantype", planType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    void loadPlansForCategory(String category) {
        // With getActivity() or category null, plans is left unchanged.
        if (getActivity() == null || category == null)
            return;

        plans = ((RechargePlans) getActivity()).getPlansByCategory(category);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View rootView = inflater.inflate(R.layout.plansview, container, false);

        rootView.setTag("RecyclerViewFragment");
        // gson is created here, so onSaveInstanceState can serialize only after the view has been
        // created.
        gson = new Gson();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecor = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(itemDecor);



        Bundle args = getArguments();

        // The arguments must hold "circle", "plantype" and "category"; calling toString() on a
        // missing key throws. getActivity() must be a RechargePlans, since it is cast.
        if (args != null && !args.isEmpty() && savedState == null) {
            circle = args.get("circle").toString();
            planType = args.get("plantype").toString();
            show = ((RechargePlans)getActivity()).isShowing();
            loadPlansForCategory(args.get("category").toString());

        } else if (savedState != null && savedState.get("planscatS") != null) {
            String plansS = savedState.getString("planscatS");
            circle = savedState.get("circle").toString();
            planType = savedState.get("plantype").toString();
            show = savedState.getBoolean("show");
            if (plansS != null && plansS.length() > 0) {

                Type groupsType = new TypeToken<ArrayList<RechargePlan>>() {
                }.getType();
                plans = gson.fromJson(plansS, groupsType);
            }
        }

        // A missing or empty list leaves the RecyclerView without an adapter.
        if (plans != null && plans.size() > 0) {
            adapter = new RechargePlansAdapter(show, planType, circle, plans, (RechargePlans)getActivity());
            recyclerView.setAdapter(adapter);
        }


        return rootView;
    }


}
