/*
 * Reacts to a three-page ViewPager in the call-log activity. A change of scroll state takes one
 * tab fragment out of edit mode. Selecting a page restyles the three tab views so the chosen one
 * gets its selected background and white text, while the others get plain backgrounds and black
 * text.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.support.v4.view.ViewPager;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

final class CallLogPageListener
implements ViewPager.OnPageChangeListener
{
    final CallLogActivity activity;

    CallLogPageListener(CallLogActivity callLogActivity)
    {
        this.activity = callLogActivity;
    }

    public final void onPageScrollStateChanged(int position)
    {
        // ViewPager passes a scroll state here, not a page index: 0 idle, 1 dragging, 2 settling.
        // Each state picks the fragment whose edit mode is left.
        switch (position)
        {
        case 0:
            // firstTabFragment may be null; in that case the second tab's fragment is used
            // instead.
            if (activity.firstTabFragment != null) {
                activity.firstTabFragment.exitEditMode();
                break;
            }
            activity.secondTabFragment.exitEditMode();
            break;
        case 1:
            activity.secondTabFragment.exitEditMode();
            break;
        case 2:
            activity.thirdTabFragment.exitEditMode();
            break;
        default:
            break;
        }
    }

    /**
     * Scroll offsets are not needed.
     */
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    public final void onPageSelected(int position)
    {
        switch (position)
        {
        // Indices other than 0, 1 and 2 change nothing.
        default:
            return;
        case 0:
            activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
            activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
            activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
            activity.leftTab.setTextColor(activity.getResources().getColor(R.color.white));
            activity.middleTab.setTextColor(activity.getResources().getColor(R.color.black));
            activity.rightTab.setTextColor(activity.getResources().getColor(R.color.black));
            return;
        case 2:
            activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
            activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
            activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);
            activity.leftTab.setTextColor(activity.getResources().getColor(R.color.black));
            activity.middleTab.setTextColor(activity.getResources().getColor(R.color.black));
            activity.rightTab.setTextColor(activity.getResources().getColor(R.color.white));
            return;
        // Case 1 has no statements and leaves the switch, so the code below styles the middle tab
        // as selected; cases 0 and 2 return before reaching it.
        case 1:
        }
        activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
        activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle_selected);
        activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
        activity.leftTab.setTextColor(activity.getResources().getColor(R.color.black));
        activity.middleTab.setTextColor(activity.getResources().getColor(R.color.white));
        activity.rightTab.setTextColor(activity.getResources().getColor(R.color.black));
    }
}
