/*
 * Card that fills itself once inflation finishes: it inflates its own layout, looks up the icon,
 * title and text views, and sets them to fixed resources. The order matters: onFinishInflate calls
 * initViews, which assigns the views before bindData uses them.
 */
package com.soltavex.booster.taskmanager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltavex.booster.R;

public class SuperBoosterCard extends LinearLayout {
    public ImageView iconView;
    public TextView titleView;
    public TextView textView;

    public SuperBoosterCard(Context context) {
        this(context, null);
    }

    public SuperBoosterCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void initViews() {
        // The layout is attached to this card, so the findViewById calls below search its new
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.card_guide_atf_file, this);

        iconView = (ImageView) this.findViewById(R.id.ad_icon);
        titleView = (TextView) this.findViewById(R.id.ad_title);
        textView = (TextView) this.findViewById(R.id.ad_text);

        getContext();
        bindData();
    }

    /**
     * Needs initViews to have set all three fields first, or these calls hit null views.
     */
    public final void bindData() {
        titleView.setText(R.string.guide_title);
        textView.setText(R.string.force_close);
        iconView.setImageResource(R.drawable.super_icon);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        initViews();
    }
}
