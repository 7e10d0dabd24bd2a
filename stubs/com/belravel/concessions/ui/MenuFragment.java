// Small working replacement for the maker's concessions SDK (not available here): its base URIs, the screen
// they open (a fragment the app hosts), the pushes it owns, and the settings the app hands it.
// The SDK's menu screen: who is ordering, and a button to start an order.
package com.belravel.concessions.ui;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belravel.concessions.ConcessionsSDK;
import com.belravel.concessions.analytics.Action;
import com.belravel.concessions.analytics.AnalyticsCallbacks;
import com.belravel.concessions.analytics.Page;

public class MenuFragment extends Fragment {

    private long createdAt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createdAt = SystemClock.elapsedRealtime();
        ConcessionsSDK sdk = ConcessionsSDK.getInstance();
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(sdk.getPrimaryColor());

        TextView title = new TextView(getContext());
        title.setText("Concessions");
        title.setTextColor(sdk.getPrimaryTextColor());
        layout.addView(title);

        TextView account = new TextView(getContext());
        account.setText(sdk.getBelraVelSSOTicket() != null ? "Ordering with your account" : "Ordering as a guest");
        account.setTextColor(sdk.getPrimaryTextColor());
        layout.addView(account);

        Button order = new Button(getContext());
        order.setText("Start order");
        order.setOnClickListener(v -> {
            AnalyticsCallbacks callbacks = sdk.getAnalyticsCallbacks();
            if (callbacks != null) {
                callbacks.onActionPerform(new Action(Action.ActionType.TAP, "start_order"), new Page(Page.PageType.ORDER, "order"));
            }
        });
        layout.addView(order);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsCallbacks callbacks = ConcessionsSDK.getInstance().getAnalyticsCallbacks();
        if (callbacks != null) {
            callbacks.onPageView(new Page(Page.PageType.MENU, "menu"), SystemClock.elapsedRealtime() - createdAt);
        }
    }
}
