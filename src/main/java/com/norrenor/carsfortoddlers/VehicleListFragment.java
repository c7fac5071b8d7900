package com.norrenor.carsfortoddlers;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Lists the vehicles whose name and thumbnail ids come in the arguments, in that order. A tap on
 * a row tells the activity which position was chosen.
 */
public class VehicleListFragment extends ListFragment {

    public interface VehicleSelectionListener {
        void showVehicleDetails(int position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final int[] nameIds = getArguments().getIntArray("vehicleNameIDs");
        final int[] thumbIds = getArguments().getIntArray("vehicleImageThumbIDs");
        Integer[] rows = new Integer[nameIds.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = nameIds[i];
        }

        // Each row is the platform's one-line row, with the thumbnail drawn before the name
        setListAdapter(new ArrayAdapter<Integer>(getActivity(), android.R.layout.simple_list_item_1, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(nameIds[position]);
                row.setCompoundDrawablesWithIntrinsicBounds(thumbIds[position], 0, 0, 0);
                return row;
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ((VehicleSelectionListener) getActivity()).showVehicleDetails(position);
    }
}
