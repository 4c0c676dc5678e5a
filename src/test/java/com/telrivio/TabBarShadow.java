/*
 * Lets the default TabHost shadow add each tab, then reparents that tab's indicator into
 * getTabWidget(). It re-selects the host's current tab on the widget after each addTab and in
 * setCurrentTab, so the widget's selection matches the host's.
 */
package com.telrivio;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTabHost;

/** Robolectric's TabHost puts each tab's indicator on top of the tab host; this moves it into the tab bar. */
@Implements(TabHost.class)
public class TabBarShadow extends ShadowTabHost {
    @Override
    @Implementation
    protected void addTab(TabHost.TabSpec spec) {
        super.addTab(spec);
        View indicator = shadowOf(spec).getIndicatorAsView();
        if (indicator != null) {
            ((ViewGroup) indicator.getParent()).removeView(indicator);
            // Width 0 with weight 1 shares the bar equally: four tabs get a quarter of its width
            // each.
            indicator.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            getTabWidget().addView(indicator);
            getTabWidget().setCurrentTab(getCurrentTab());
        }
    }

    @Override
    @Implementation
    protected void setCurrentTab(int index) {
        super.setCurrentTab(index);
        getTabWidget().setCurrentTab(index);
    }
}
