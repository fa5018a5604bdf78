/*
 * Facebook native template view that differs from its base only in layoutIds, which returns the
 * single facebook_ad_common_more layout.
 */
package com.soltavex.booster.ad;

import android.content.Context;

import com.soltavex.booster.R;
import com.library.ad.strategy.view.FacebookNativeTemplateView;

public class FacebookNativeViewMore extends FacebookNativeTemplateView
{
	public FacebookNativeViewMore(Context context)
	{
		super(context);
	}

	@Override
	public int[] layoutIds()
	{
		return new int[] { R.layout.facebook_ad_common_more };
	}
}
