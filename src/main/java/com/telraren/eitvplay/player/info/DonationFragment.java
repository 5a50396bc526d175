/*
 * Shows a donation message in the shared player info layout, with a button that opens the item's
 * payment page in the host activity's web view. The page address is built from the HTTPS server
 * address, the item's collection and its id.
 */
package com.telraren.eitvplay.player.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.media.list.BaseFragment;

/**
 * Offers a donation for the item being played: the button opens the item's payment page.
 */
public class DonationFragment extends BaseFragment {

    private GeneralMediaInfo mediaInfo;

    /**
     * Must be set before the button is tapped, because the click reads the item's collection and
     * id.
     */
    public void setMediaInfo(GeneralMediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.player_info_fragment, container, false);
        ((TextView) rootView.findViewById(R.id.player_info_title)).setText(R.string.player_donation_message);
        Button donate = rootView.findViewById(R.id.player_info_button);
        donate.setText(R.string.player_donate);
        donate.setVisibility(View.VISIBLE);
        // The address is the server base, then the collection, a slash, the id and /payment;
        // collection c and id 7 end in c/7/payment.
        donate.setOnClickListener(v -> getHostActivity().openWebView(
                HttpRequester.SERVER_ADDR_HTTPS + mediaInfo.collection + "/" + mediaInfo.id + "/payment", getInstance()));
        return rootView;
    }
}
