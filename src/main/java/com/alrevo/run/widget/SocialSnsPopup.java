/*
 * Small popup with two text buttons, like and comment. Clicking either one dismisses the popup
 * and, if an item listener is set, reports the matching entry from the items list. The constructor
 * inflates the layout, sizes the window at 100 by 30 dp, and adds the two default items that the
 * click handler reads by index.
 */
package com.alrevo.run.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alrevo.run.R;

import java.util.ArrayList;

public class SocialSnsPopup extends PopupWindow implements View.OnClickListener {

	TextView digButton;
	TextView commentButton;
	
	public SocialSnsPopup(Context context) {
		super();
		// Inflated with no parent, so the window size is set explicitly just below.
		View popupView = LayoutInflater.from(context).inflate(R.layout.social_sns_popupwindow, null);
		digButton = (TextView)popupView.findViewById(R.id.digBtn);
		commentButton = (TextView)popupView.findViewById(R.id.commentBtn);
		digButton.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		setContentView(popupView);
		setWidth(dpToPx(context, 100));
		setHeight(dpToPx(context, 30));
		// Focusable plus outside-touchable lets a touch outside the popup dismiss it. The
		// transparent background drawable keeps the layout's own look.
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		setAnimationStyle(R.style.social_pop_anim);
		addDefaultItems();
	}

	public interface OnItemClickListener {
		public void onItemClick(PopupItem item, int position);
	}

	public class PopupItem {

		/** Icon for this item */
		public Drawable icon = null;
		/** Caption for this item */
		public CharSequence label;

		public PopupItem(CharSequence caption) {
			label = caption;
		}

	}

	private ArrayList<PopupItem> items = new ArrayList<PopupItem>();
	private OnItemClickListener itemListener;

	private void addDefaultItems() {
		addItem(new PopupItem("赞"));
		addItem(new PopupItem("评论"));
	}

	@Override
	public void onClick(View v) {
		// Dismisses first, even when no listener is set.
		dismiss();
		if (itemListener == null) {
			return;
		}
		int viewId = v.getId();
		switch(viewId) {
			case R.id.digBtn:
				// Index 0 and 1 are the default items added in the constructor; addItem only
				// appends, so they keep these positions.
				itemListener.onItemClick(items.get(0), 0);
				break;
			case R.id.commentBtn:
				itemListener.onItemClick(items.get(1), 1);
				break;
		}
	}

	/**
	 * Null items are ignored.
	 */
	public void addItem(PopupItem item) {
		if (item != null) {
			items.add(item);
		}
	}

	/**
	 * 把dip值转换成px.
	 * 
	 * @param context
	 *            Context to use.
	 * @param dipValue
	 *            DIP value.
	 * @return Pixels equivalent of the DIP value.
	 */
	public static int dpToPx(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel, for example 30 dp at density
		// 2.625 gives 78.75 + 0.5, which truncates to 79.
		return (int) (dipValue * scale + 0.5f);
	}

	private Rect tempRect = new Rect();
	private final int[] location = new int[2];

}
