package mvp;

import com.syvotec.woreply.R;
import com.syvotec.woreply.ui.main.forwarder.ForwarderFragment;
import com.syvotec.woreply.ui.main.logs.SMSInFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.home.HomeFragment;
import ui.sub.SubFragment;

/**
 * Maps the bottom bar's item ids to the main screen's tabs. Each tab is created on first use and
 * then reused, so switching back shows the same fragment.
 */
public class FragmentRouter {
    /**
     * In the bottom bar's order: forwarding, the auto-reply home, the inbox and logs.
     */
    private final List<Integer> itemIds = new ArrayList<Integer>();
    private final Map<Integer, SubFragment> fragments = new HashMap<Integer, SubFragment>();

    public FragmentRouter() {
        itemIds.add(R.id.tab_forwarder);
        itemIds.add(R.id.tab_home);
        itemIds.add(R.id.tab_logs);
    }

    public List getItemIds() {
        return itemIds;
    }

    /**
     * Returns null for an id that is not one of the tabs.
     */
    public SubFragment getFragment(int itemId) {
        SubFragment fragment = fragments.get(itemId);
        if (fragment != null) {
            return fragment;
        }
        if (itemId == R.id.tab_home) {
            fragment = HomeFragment.newInstance();
        } else if (itemId == R.id.tab_forwarder) {
            fragment = new ForwarderFragment();
        } else if (itemId == R.id.tab_logs) {
            fragment = SMSInFragment.newInstance();
        }
        if (fragment != null) {
            fragments.put(itemId, fragment);
        }
        return fragment;
    }
}
