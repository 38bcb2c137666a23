/*
 * A string adapter for spinners that inflates a new row for every position in both the closed and
 * the drop-down view. convertView is not reused. Each row's height and text size are computed
 * through MainActivity.setTS, using MainActivity.layoutInflater.
 */
package brivirio.materials_calc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

public class FragmentSpinAdapter extends ArrayAdapter<String> {
    private  Context context;
    private LayoutInflater inflater;
    private ArrayList<String> arrayList;
    private int layoutId,textViewId;

    public FragmentSpinAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
        super(context, resource, textViewResourceId, objects);
        this.context=context;
        this.layoutId=resource;
        // The array is copied into an ArrayList that getView reads by position.
        this.arrayList=new ArrayList<>(Arrays.asList(objects));
        this.textViewId =textViewResourceId;
    }

    public FragmentSpinAdapter(Context context, int resource, int textViewResourceId, ArrayList<String> objects) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;
        this.layoutId = resource;
        // The caller's list is kept by reference, so changes to it show up in rows drawn later.
        this.arrayList = objects;
        this.textViewId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = MainActivity.layoutInflater.inflate(layoutId, parent, false);
        TextView tView =row.findViewById(textViewId);
        // Height is 2.5 times what setTS returns at the 0.5 factor; e.g. a return of 20 gives a 50
        // px row. Text is then resized at 0.4, so the row keeps the taller height.
        tView.getLayoutParams().height =(int)(MainActivity.setTS(tView,C.kTextSize5F)*2.5);
        MainActivity.setTS(tView,C.kTextSize4F);
        tView.setText(arrayList.get(position));
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = MainActivity.layoutInflater.inflate(layoutId, parent, false);
        TextView tView =row.findViewById(textViewId);
        tView.getLayoutParams().height =(int)(MainActivity.setTS(tView,C.kTextSize5F)*2.5);
        // Same sizing as getView. Text is set before resizing, which does not change the result.
        tView.setText(arrayList.get(position));
        MainActivity.setTS(tView,C.kTextSize4F);
        return row;
    }

    private class spinVHolder {
        TextView textView;
    }
}
