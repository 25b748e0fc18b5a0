/*
 * Creates an invisible view of fixed dp height that stretches across its LinearLayout parent to
 * add vertical space.
 */
package com.garvatix.zuzuxia365.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.garvatix.zuzuxia365.util.DensityUtil;

public class SpacerView extends View 
{

	public SpacerView(Context context, double DP) 
	{
		super(context);

		// Height is the DP argument converted to pixels; these are LinearLayout params, so the
		// parent should be a LinearLayout.
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(context, DP)));
		setBackgroundResource(android.R.color.transparent);
	}
}
