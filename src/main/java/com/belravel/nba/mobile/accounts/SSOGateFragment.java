/*
 * newInstance keeps the gate id and both URLs in the fragment arguments, so they survive
 * recreation. Once the view exists, a user who is already signed in is sent on at once. Otherwise,
 * Sign in opens the account landing page for this gate with allowUrl as the next stop, and Cancel
 * resolves denyUrl. Leaving pops the parent fragment manager's back stack, so the gate must be the
 * top back-stack entry for close to remove it.
 */
package com.belravel.nba.mobile.accounts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nfl.giants.R;

/**
 * A sign-in gate over the current screen. A signed-in user goes straight on to allowUrl; any
 * other user may sign in and then go on, or turn back to denyUrl.
 */
public class SSOGateFragment extends Fragment {

    private static final String ARG_GATE_ID = "gate id";
    private static final String ARG_ALLOW_URL = "allow url";
    private static final String ARG_DENY_URL = "deny url";
    private static final String ARG_ALLOW_ON_FAILURE = "allow on failure";

    public static SSOGateFragment newInstance(String gateId, String allowUrl, String denyUrl, boolean allowOnFailure) {
        Bundle args = new Bundle();
        args.putString(ARG_GATE_ID, gateId);
        args.putString(ARG_ALLOW_URL, allowUrl);
        args.putString(ARG_DENY_URL, denyUrl);
        args.putBoolean(ARG_ALLOW_ON_FAILURE, allowOnFailure);
        SSOGateFragment fragment = new SSOGateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sso_gate_fragment, container, false);
        view.findViewById(R.id.sso_gate_sign_in).setOnClickListener(v -> {
            // alwaysLaunchForm is false. The gate closes right after starting the landing page, so
            // coming back from sign-in shows the screen below it, not the gate.
            startActivity(BelravelAccountManager.initLandingPage(requireContext(), requireArguments().getString(ARG_GATE_ID),
                    new YCUrl(requireArguments().getString(ARG_ALLOW_URL)), false));
            close();
        });
        view.findViewById(R.id.sso_gate_cancel).setOnClickListener(v -> leaveTo(requireArguments().getString(ARG_DENY_URL)));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (BelravelAccountManager.isUserAuthenticated()) {
            leaveTo(requireArguments().getString(ARG_ALLOW_URL));
        }
    }

    private void leaveTo(String url) {
        // The gate closes first and the URL is resolved second. An empty or null URL only closes
        // the gate, as a null denyUrl does for Cancel.
        close();
        if (!TextUtils.isEmpty(url)) {
            YCUrlResolver.get().resolveUrl(new YCUrl(url), requireActivity());
        }
    }

    private void close() {
        getParentFragmentManager().popBackStack();
    }
}
