/*
 * Builds a vertical list of tappable text rows inside a PopupWindow and drops it below an anchor
 * view. Each addActionItem call appends one TextView. Its click handler reports the row's position
 * and the item's action id to whatever listener is set at tap time, then dismisses the window.
 * Because the listener is read only at tap time, it can be set before or after items are added.
 */
package vn.welvorio.lvtd.test.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Popup list of action titles shown under an anchor view. A tap on a title calls the listener
 * with its position and action id, then closes the popup.
 */
public class QuickAction
{
    /**
     * Listener for a tap on an action item.
     */
    public interface OnActionItemClickListener
    {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private final Context mContext;
    private final LinearLayout mTrack;
    private final PopupWindow mWindow;
    private OnActionItemClickListener mListener;

    public QuickAction(Context context)
    {
        mContext = context;
        mTrack = new LinearLayout(context);
        mTrack.setOrientation(LinearLayout.VERTICAL);
        // The window is focusable (the last argument). Together with the background drawable and
        // the outside-touchable flag set next, this lets touches outside the popup dismiss it.
        mWindow = new PopupWindow(mTrack, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mWindow.setOutsideTouchable(true);
    }

    public void addActionItem(final ActionItem action)
    {
        // The position is the child count before this row is added, so rows are numbered 0, 1, 2
        // in the order they are added. It is captured once here for the click handler.
        final int pos = mTrack.getChildCount();
        TextView item = new TextView(mContext);
        item.setText(action.getTitle());
        item.setTextColor(Color.BLACK);
        item.setTextSize(18);
        item.setPadding(24, 16, 24, 16);
        item.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A tap still closes the popup when no listener has been set.
                if (mListener != null)
                {
                    mListener.onItemClick(QuickAction.this, pos, action.getActionId());
                }
                mWindow.dismiss();
            }
        });
        mTrack.addView(item);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener)
    {
        mListener = listener;
    }

    public void show(View anchor)
    {
        mWindow.showAsDropDown(anchor);
    }
}
