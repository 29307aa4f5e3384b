/*
 * Shows a reward card with a barcode image, today's date and the stored user name, plus a button
 * that opens the reward page in whatever app handles the link; the toolbar menu icon is hidden.
 */
package com.veldatra.wan.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veldatra.wan.CONST;
import com.dorvinor.util.Preference;
import com.squareup.picasso.Picasso;
import com.dordator.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RewardFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reward, container, false);
        ImageView ivBack = view.findViewById(R.id.iv_toolbar_menu);
        ImageView ivBarcode = view.findViewById(R.id.iv_reward_barcode);
        TextView tvName = view.findViewById(R.id.tv_reward_name);
        TextView tvDate = view.findViewById(R.id.tv_reward_date);
        Button btnBackToWebsite = view.findViewById(R.id.btn_reward);
        ivBack.setVisibility(View.GONE);
        Picasso.get().load(R.drawable.wan_reward_barcode).into(ivBarcode);
        btnBackToWebsite.setOnClickListener(v -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CONST.WAN_REWARD)));
        });
        // Formats today's date in the default locale and time zone as the day without padding, the
        // full month name and a four-digit year.
        tvDate.setText("Valid on: " + new SimpleDateFormat("d MMMM yyyy").format(new Date()));
        // Reads the name under the plain key name, the same key the settings screen displays.
        Preference preference = new Preference(getContext());
        tvName.setText(preference.getString("name"));
        return view;
    }
}
