/*
 * Shows one achievement in detail: its name, points and description, plus an optional HTML
 * description and an optional HTML certificate. Each HTML part is hosted in a WebViewFragment
 * placed as a child fragment. setAchievement and setUser must be called before onCreateView, which
 * dereferences both fields directly. setHtmlCallback and setDownloadListener should also be called
 * first, because the child fragments receive the callback during creation. The certificate view
 * and its download button appear only for an unlocked achievement when certificates are enabled
 * for the instance. The button passes a PDF URL to the download listener.
 */
package com.telraren.eitvplay.achievement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentTransaction;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.Achievement;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.media.list.BaseFragment;
import com.telraren.eitvplay.utils.InstanceStyler;
import com.telraren.eitvplay.userinterface.html.HtmlNavigationListener;
import com.telraren.eitvplay.userinterface.html.WebViewFragment;
import com.telraren.eitvplay.userinterface.widgets.FixedAspectRatioFrameLayout;

import java.util.Locale;

public class AchievementDetailFragment extends BaseFragment {
    private Achievement achievement;
    private User user;
    private CertificateDownloadListener downloadListener;
    /**
     * This field is assigned only here, so the styling and the child fragments all use the
     * instance that was current when this fragment was constructed.
     */
    private Instance instance = EitvApplication.getInstance().getCurrentInstance();
    private HtmlNavigationListener htmlCallback;

    @Override
    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public void onInstanceChanged(Instance instance) {

    }

    /**
     * Finds its views through rootView, so it must run only after onCreateView has inflated the
     * layout.
     */
    public void applyInstance(Instance instance) {
        AppCompatTextView name = rootView.findViewById(R.id.achievement_detail_name);
        AppCompatTextView points = rootView.findViewById(R.id.achievement_detail_points);
        AppCompatTextView downloadCertificate = rootView.findViewById(R.id.achievement_detail_download);
        AppCompatTextView description = rootView.findViewById(R.id.achievement_detail_desc);

        InstanceStyler.styleBodyText(name, instance);
        InstanceStyler.styleBodyText(points, instance);
        InstanceStyler.styleBodyText(description, instance);
        InstanceStyler.styleButton(downloadCertificate, instance);
    }

    public void setAchievement(Achievement achievement) {
        this.achievement = achievement;
    }

    public void setDownloadListener(CertificateDownloadListener listener) {
        this.downloadListener = listener;
    }

    public void setHtmlCallback(HtmlNavigationListener callback) {
        htmlCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in the shared rootView field so that applyInstance can look up the same views
        // later.
        rootView = inflater.inflate(R.layout.user_achievement_detail, container, false);
        AppCompatTextView name = rootView.findViewById(R.id.achievement_detail_name);
        AppCompatTextView points = rootView.findViewById(R.id.achievement_detail_points);
        AppCompatTextView downloadCertificate = rootView.findViewById(R.id.achievement_detail_download);
        AppCompatTextView description = rootView.findViewById(R.id.achievement_detail_desc);
        LinearLayout htmlDescription = rootView.findViewById(R.id.achievement_detail_htm_desc);
        FixedAspectRatioFrameLayout htmlCertificate = rootView.findViewById(R.id.achievement_detail_web_certificate);

        name.setText(achievement.name);

        // Only a locked achievement shows the blocked label on its points line. The certificate
        // area appears for an unlocked one when the instance enables certificates and it has one.
        if (!achievement.blocked) {
            // Both the instance-wide certificate flag and the achievement's own certificate flag
            // must be true.
            if (EitvApplication.instanceInfo.achievement_certificate && achievement.certificate) {
                WebViewFragment htmlCertFragment = new WebViewFragment();
                htmlCertFragment.setInstance(instance);
                htmlCertFragment.setListener(htmlCallback);
                // For a user id of 7 and an achievement id of 42, the path after the server
                // address is "users/7/achievements/42/play".
                String url = HttpRequester.SERVER_ADDR_HTTPS + "users/" + user.userInfo.id + "/achievements/" + achievement.id + "/play";
                htmlCertFragment.setUrl(url);
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                // replace() leaves this single certificate fragment in the container, which is
                // targeted by its view id.
                fragmentTransaction.replace(htmlCertificate.getId(), htmlCertFragment);
                // commit() only schedules the transaction, so the web fragment attaches after this
                // method has returned.
                fragmentTransaction.commit();
                htmlCertificate.setVisibility(View.VISIBLE);

                // The handler reads user and achievement when it is clicked; it builds the URL
                // only if a download listener is set.
                downloadCertificate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (downloadListener != null) {
                            // Same path as the certificate view URL, but ending in ".pdf" instead
                            // of "/play".
                            String url = HttpRequester.SERVER_ADDR_HTTPS + "users/" + user.userInfo.id + "/achievements/" + achievement.id + ".pdf";
                            // Arguments follow CertificateDownloadListener's order: the display
                            // title, the "cert_" file prefix, the achievement id, then the URL.
                            downloadListener.onDownloadRequested(getString(R.string.downloading_certificate), "cert_", achievement.id, url);
                        }
                    }
                });
                downloadCertificate.setVisibility(View.VISIBLE);
            }
            else {
                downloadCertificate.setVisibility(View.GONE);
            }
            // For example, 30 points are shown as "+30".
            points.setText(String.format(Locale.getDefault(), "+%d", achievement.points));
            points.setEnabled(true);
        }
        else {
            htmlCertificate.setVisibility(View.GONE);
            downloadCertificate.setVisibility(View.GONE);
            // Appends the localized blocked label after the points, for example "+30 " followed by
            // that label.
            points.setText(String.format(Locale.getDefault(), "+%d %s", achievement.points, getString(R.string.achievement_blocked)));
            points.setEnabled(true);
            points.setEnabled(false);
        }
        description.setText(achievement.description);

        // A null or empty HTML description hides the container and creates no web fragment.
        if (achievement.html_description != null && !achievement.html_description.isEmpty()) {
            WebViewFragment htmlDescFragment = new WebViewFragment();
            htmlDescFragment.setInstance(instance);
            htmlDescFragment.setListener(htmlCallback);
            htmlDescFragment.setHtmlContent(achievement.html_description);
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(htmlDescription.getId(), htmlDescFragment);
            fragmentTransaction.commit();
            htmlDescription.setVisibility(View.VISIBLE);
        }
        else {
            htmlDescription.setVisibility(View.GONE);
        }

        // Styling runs last, after every view has been found and filled.
        applyInstance(instance);

        return rootView;
    }
}
