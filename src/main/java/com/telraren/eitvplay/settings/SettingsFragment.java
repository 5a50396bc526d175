/*
 * Builds the settings screen from a single layout. The background and both text lines take the
 * instance's styling. The version line is filled from HttpRequester.APP_VERSION, and the language
 * line from the default locale's display name.
 */
package com.telraren.eitvplay.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.media.list.BaseFragment;
import com.telraren.eitvplay.utils.InstanceStyler;

import java.util.Locale;

/**
 * The app's settings as they stand: its version and the language it shows (the instance's,
 * applied by BaseActivity.setLanguage).
 */
public class SettingsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.settings_layout, container, false);
        InstanceStyler.styleBackground(rootView, getInstance());
        TextView version = rootView.findViewById(R.id.settings_version);
        TextView language = rootView.findViewById(R.id.settings_language);
        version.setText(getString(R.string.settings_version, HttpRequester.APP_VERSION));
        // Reads the default locale when the view is created, so it names whatever language is in
        // force then; for example, a French locale shows "français".
        language.setText(getString(R.string.settings_language, Locale.getDefault().getDisplayLanguage()));
        InstanceStyler.styleBodyText(version, getInstance());
        InstanceStyler.styleBodyText(language, getInstance());
        return rootView;
    }
}
