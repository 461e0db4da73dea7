// Stand-in for Material's com.google.android.material.navigation.NavigationView, because Material
// components cannot be built here. A vertical list of the header layout ("headerLayout" attribute)
// and then the items of the menu ("menu" attribute), each item a clickable row whose id is the
// item's id; a tap passes the item to the listener.
package com.google.android.material.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NavigationView extends LinearLayout {

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final Menu menu;
    private final List<View> headers = new ArrayList<>();
    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        menu = new PopupMenu(context, this).getMenu();
        int menuRes = 0;
        int headerRes = 0;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("menu".equals(attrs.getAttributeName(i))) {
                menuRes = attrs.getAttributeResourceValue(i, 0);
            } else if ("headerLayout".equals(attrs.getAttributeName(i))) {
                headerRes = attrs.getAttributeResourceValue(i, 0);
            }
        }
        if (headerRes != 0) {
            View header = LayoutInflater.from(context).inflate(headerRes, this, false);
            headers.add(header);
            addView(header);
        }
        if (menuRes != 0) {
            new MenuInflater(context).inflate(menuRes, menu);
            addItemRows(menu);
        }
    }

    /** A sub-menu shows as its title and then its own items. */
    private void addItemRows(Menu items) {
        for (int i = 0; i < items.size(); i++) {
            final MenuItem item = items.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            TextView row = new TextView(getContext());
            row.setText(item.getTitle());
            addView(row);
            if (item.hasSubMenu()) {
                addItemRows(item.getSubMenu());
                continue;
            }
            row.setId(item.getItemId());
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNavigationItemSelected(item);
                    }
                }
            });
        }
    }

    public View getHeaderView(int index) {
        return headers.get(index);
    }

    public Menu getMenu() {
        return menu;
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }
}
