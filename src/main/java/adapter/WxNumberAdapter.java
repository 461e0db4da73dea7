package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.domain.WxNumber;
import com.syvotec.woreply.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the WeChat forward targets saved under "DB_WX_NUMBERS" as checkable rows.
 */
public class WxNumberAdapter extends BaseAdapter {
    private Activity activity;
    private final LayoutInflater inflater;
    private final List<WxNumber> wxNumbers = new ArrayList<>();
    private boolean singleSelectionMode;

    public WxNumberAdapter(Activity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadWxNumbers(activity);
    }

    /**
     * Every saved target starts unchecked.
     */
    private void loadWxNumbers(Context context) {
        wxNumbers.clear();
        String json = KeyValueStore.getInstance(context).getValue("DB_WX_NUMBERS");
        if (StringUtils.isNotBlank(json)) {
            List list = JsonUtils.parseStringList(json);
            if (list != null) {
                for (Object o : list) {
                    wxNumbers.add(new WxNumber(String.valueOf(o), false));
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * When true, checking a box first clears all others.
     */
    public void setSingleSelectionMode(boolean singleSelectionMode) {
        this.singleSelectionMode = singleSelectionMode;
    }

    public void clearSelections() {
        for (WxNumber n : wxNumbers) {
            n.setChecked(false);
        }
        notifyDataSetChanged();
    }

    /**
     * The checked targets, in list order; empty when none is checked.
     */
    public ArrayList<String> getSelectedWxNumbers() {
        ArrayList<String> selected = new ArrayList<>();
        for (WxNumber n : wxNumbers) {
            if (n.isChecked()) {
                selected.add(n.getNumber());
            }
        }
        return selected;
    }

    @Override
    public int getCount() {
        return wxNumbers.size();
    }

    @Override
    public Object getItem(int position) {
        return wxNumbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.list_rule_groups, null);
        TextView textView = (TextView) view.findViewById(R.id.textViewItemRuleGroup);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBoxItemRuleGroup);
        view.setTag(new ViewHolder(textView, checkBox));

        final WxNumber wxNumber = wxNumbers.get(position);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();
                if (singleSelectionMode) {
                    clearSelections();
                }
                wxNumber.setChecked(checked);
                notifyDataSetChanged();
            }
        });
        checkBox.setChecked(wxNumber.isChecked());
        textView.setText(wxNumber.getNumber());
        return view;
    }
}
