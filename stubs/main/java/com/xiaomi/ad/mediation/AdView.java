// Stand-in for the Xiaomi ad mediation SDK, which is not served: the view that a shown ad puts
// into its container, reporting a click on it.
package com.xiaomi.ad.mediation;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView {
    public static void show(ViewGroup container, View.OnClickListener onClick) {
        TextView view = new TextView(container.getContext());
        view.setText("AD");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
        view.setOnClickListener(onClick);
        container.removeAllViews();
        container.addView(view);
    }
}
