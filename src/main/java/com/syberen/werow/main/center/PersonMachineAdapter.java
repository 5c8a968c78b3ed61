/*
 * Shows each PersonMachineData as a row with its name and a status text, and turns a tap on a row
 * into a connect-by-name request on the shared C2Manager. The adapter keeps the same list object
 * it is given, so later changes to that list appear after notifyDataSetChanged. update swaps in a
 * different list and refreshes the rows.
 */
package com.syberen.werow.main.center;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syberen.werow.R;
import com.syberen.werow.bean.center.PersonMachineData;
import com.syberen.werow.c2sdk.manager.C2Manager;
import com.syberen.werow.tools.GeneralUtils;

import java.util.ArrayList;

public class PersonMachineAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<PersonMachineData> machines;
    C2Manager manager = C2Manager.getInstance();
    public PersonMachineAdapter(Context context, ArrayList<PersonMachineData> machines) {
        inflater = LayoutInflater.from(context);
        this.setMachines(machines);
        this.context = context;
    }

    /**
     * A null list becomes an empty one, so getCount returns 0 instead of failing.
     */
    public void setMachines(ArrayList<PersonMachineData> machines) {
        if (machines != null) {
            this.machines = machines;
        } else {
            this.machines = new ArrayList<>();
        }
    }

    public void update(ArrayList<PersonMachineData> machines) {
        this.setMachines(machines);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return machines.size();
    }

    @Override
    public Object getItem(int position) {
        return machines.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The row position serves as the id, so ids follow positions whenever the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once and reused: the holder stored in the view's tag saves the
        // findViewById lookups on recycled rows.
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.person_machine_item, null);

            holder.tvName = (TextView) convertView.findViewById(R.id.machine_item_name_tv);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.machine_item_status_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PersonMachineData data = machines.get(position);
        if(GeneralUtils.isNotNullOrZeroLenght(data.getName())){
            holder.tvName.setText(data.getName());
        }

        String status = data.getStatus();
        // "0" is the only status that selects machine_status_in; "1", null or empty all select
        // machine_status_out.
        if(GeneralUtils.isNotNullOrZeroLenght(status) && "0".equals(status)){
            holder.tvStatus.setText(context.getResources().getString(R.string.machine_status_in));
        }else {
            holder.tvStatus.setText(context.getResources().getString(R.string.machine_status_out));
        }



        // A new listener is set on every bind, so a recycled row connects to the device it now
        // shows, not the one it was first made for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = data.getName();
                manager.connectNameDevice(name);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private TextView tvName;
        private TextView tvStatus;
    }
}
