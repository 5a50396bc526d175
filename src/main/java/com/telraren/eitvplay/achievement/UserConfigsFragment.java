/*
 * Builds the user's settings menu. onCreateView fills in the profile header, then shows or hides
 * each menu row based on the user's data, their permission and feature flags in the global
 * instance info. Each visible row is wired to one callback of UserConfigsListener. Publisher and
 * admin accounts lose the plans, TVOD and donation rows. applyInstanceStyles runs last and
 * recolors the header and each row's text and icon. The listener is cleared in onDestroy, and
 * every click checks it for null, so clicks with no listener do nothing.
 */
package com.telraren.eitvplay.achievement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.instance.TypeInfo;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.image.ImageLoader;
import com.telraren.eitvplay.image.ImageViewTarget;
import com.telraren.eitvplay.media.list.BaseFragment;
import com.telraren.eitvplay.util.CryptoUtils;
import com.telraren.eitvplay.utils.InstanceStyler;

import java.util.Locale;

public class UserConfigsFragment extends BaseFragment {

    /**
     * Needs rootView from onCreateView and looks every view up again by id instead of keeping
     * fields. Because it runs at the end of onCreateView, it styles rows whether they are shown or
     * hidden.
     */
    public void applyInstanceStyles(Instance instance) {
        InstanceStyler.styleBackground(rootView, instance);
        AppCompatTextView profileName = rootView.findViewById(R.id.profile_name);
        AppCompatTextView profileRank = rootView.findViewById(R.id.profile_rank);
        AppCompatTextView profilePoints = rootView.findViewById(R.id.profile_points);
        InstanceStyler.styleBodyText(profileName, instance);
        InstanceStyler.styleBodyText(profileRank, instance);
        // Points get the accent style, unlike the name and the rank.
        InstanceStyler.styleAccentText(profilePoints, instance);

        AppCompatTextView channelsTxt = rootView.findViewById(R.id.channels_txt);
        AppCompatImageView channelsThumb = rootView.findViewById(R.id.channels_thumb);
        InstanceStyler.styleBodyText(channelsTxt, instance);
        InstanceStyler.tintIcon(channelsThumb, instance);

        AppCompatTextView achievementsTxt = rootView.findViewById(R.id.user_achievements_txt);
        AppCompatImageView achievementsThumb = rootView.findViewById(R.id.user_achievements_thumb);
        InstanceStyler.styleBodyText(achievementsTxt, instance);
        InstanceStyler.tintIcon(achievementsThumb, instance);

        AppCompatTextView leaderboardsTxt = rootView.findViewById(R.id.user_leaderboards_txt);
        AppCompatImageView leaderboardsThumb = rootView.findViewById(R.id.user_leaderboards_thumb);
        InstanceStyler.styleBodyText(leaderboardsTxt, instance);
        InstanceStyler.tintIcon(leaderboardsThumb, instance);

        AppCompatTextView plansTxt = rootView.findViewById(R.id.plans_txt);
        AppCompatImageView plansThumb = rootView.findViewById(R.id.plans_thumb);
        InstanceStyler.styleBodyText(plansTxt, instance);
        InstanceStyler.tintIcon(plansThumb, instance);

        AppCompatTextView tvodsTxt = rootView.findViewById(R.id.tvods_txt);
        AppCompatImageView tvodsThumb = rootView.findViewById(R.id.tvods_thumb);
        InstanceStyler.styleBodyText(tvodsTxt, instance);
        InstanceStyler.tintIcon(tvodsThumb, instance);

        AppCompatTextView donationsTxt = rootView.findViewById(R.id.donations_txt);
        AppCompatImageView donationsThumb = rootView.findViewById(R.id.donations_thumb);
        InstanceStyler.styleBodyText(donationsTxt, instance);
        InstanceStyler.tintIcon(donationsThumb, instance);

        AppCompatTextView editTxt = rootView.findViewById(R.id.user_edit_txt);
        AppCompatImageView editThumb = rootView.findViewById(R.id.user_edit_thumb);
        InstanceStyler.styleBodyText(editTxt, instance);
        InstanceStyler.tintIcon(editThumb, instance);

        AppCompatTextView termsTxt = rootView.findViewById(R.id.user_terms_txt);
        AppCompatImageView termsThumb = rootView.findViewById(R.id.user_terms_thumb);
        InstanceStyler.styleBodyText(termsTxt, instance);
        InstanceStyler.tintIcon(termsThumb, instance);

        AppCompatTextView privacyTxt = rootView.findViewById(R.id.privacy_policy_txt);
        AppCompatImageView privacyThumb = rootView.findViewById(R.id.privacy_policy_thumb);
        InstanceStyler.styleBodyText(privacyTxt, instance);
        InstanceStyler.tintIcon(privacyThumb, instance);

        AppCompatTextView deleteTxt = rootView.findViewById(R.id.user_delete_txt);
        AppCompatImageView deleteThumb = rootView.findViewById(R.id.user_delete_thumb);
        InstanceStyler.styleBodyText(deleteTxt, instance);
        InstanceStyler.tintIcon(deleteThumb, instance);

        AppCompatTextView logoutTxt = rootView.findViewById(R.id.user_logout_txt);
        AppCompatImageView logoutThumb = rootView.findViewById(R.id.user_logout_thumb);
        InstanceStyler.styleBodyText(logoutTxt, instance);
        InstanceStyler.tintIcon(logoutThumb, instance);
    }

    /**
     * Each click reads this at click time, so a setListener call made after the view exists still
     * takes effect.
     */
    private UserConfigsListener listener;

    public void setListener(UserConfigsListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.user_configs_frag_layout, container, false);
        Instance instance = getInstance();
        User user = getUser();
        // The user must have non-null userInfo and permission; perm.equals throws when permission
        // is null.
        String perm = user.userInfo.permission;
        // Publisher and admin accounts skip the paid sections
        boolean hasBypass = perm.equals("publisher") || perm.equals("admin");

        TextView profileName = rootView.findViewById(R.id.profile_name);
        AppCompatImageView profilePicture = rootView.findViewById(R.id.profile_picture);
        TextView profileRanking = rootView.findViewById(R.id.profile_rank);
        TextView profilePoints = rootView.findViewById(R.id.profile_points);

        profileName.setText(user.userInfo.name);
        // Loads thumb_url into the profile picture through ImageViewTarget.
        ImageLoader.load(getContext(), user.userInfo.thumb_url, new ImageViewTarget(getContext(), profilePicture, null));

        LinearLayout userChannelsLayout = rootView.findViewById(R.id.user_channels_layout);
        TextView channelsTxt = rootView.findViewById(R.id.channels_txt);

        // The channels row appears only when the user has channel ids. user.channelsIds must not
        // be null.
        if (!user.channelsIds.isEmpty()) {
            userChannelsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onChannelsClick();
                    }
                }
            });
        } else {
            userChannelsLayout.setVisibility(View.GONE);
        }

        // A row title from the instance's TypeInfo replaces the layout text only when that info
        // exists. The same pattern repeats for every feature row below.
        TypeInfo channelsTypeInfo = EitvApplication.instanceInfo.channelInfo;
        if (channelsTypeInfo != null) {
            channelsTxt.setText(channelsTypeInfo.title);
        }

        LinearLayout userAchievements = rootView.findViewById(R.id.user_achievements_layout);
        // With no instance, the achievement and leaderboard blocks are skipped entirely. Their
        // rows, the rank and the points then keep the layout's default visibility and get no click
        // handler.
        if (instance != null) {
            if (EitvApplication.instanceInfo.achievement_enabled) {
                // Rank 3 shows as "#3"; 120 points shows as "120 " followed by the points_count
                // string.
                profileRanking.setText(String.format(Locale.getDefault(), "#%d", user.achievement_rank));
                profilePoints.setText(String.format(Locale.getDefault(), "%d %s", user.achievement_points, getString(R.string.points_count)));

                userAchievements.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAchievementsClick();
                        }
                    }
                });

                TextView achievementsTxt = rootView.findViewById(R.id.user_achievements_txt);

                TypeInfo achievementInfo = EitvApplication.instanceInfo.achievementInfo;
                if (achievementInfo != null) {
                    achievementsTxt.setText(achievementInfo.title);
                }
            } else {
                // Turning achievements off hides only the points and the achievements row. The
                // rank is governed by the leaderboard flag below.
                profilePoints.setVisibility(View.GONE);
                userAchievements.setVisibility(View.GONE);
            }

            LinearLayout userLeaderboardsLayout = rootView.findViewById(R.id.user_leaderboards_layout);
            // Checked independently of achievement_enabled, so the leaderboard row can show while
            // achievements are off.
            if (EitvApplication.instanceInfo.achievement_display_leaderboard) {
                userLeaderboardsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onLeaderboardsClick();
                        }
                    }
                });

                TextView leaderboardsTxt = rootView.findViewById(R.id.user_leaderboards_txt);

                TypeInfo leaderboardInfo = EitvApplication.instanceInfo.leaderboardInfo;
                if (leaderboardInfo != null) {
                    leaderboardsTxt.setText(leaderboardInfo.title);
                }
            } else {
                profileRanking.setVisibility(View.GONE);
                userLeaderboardsLayout.setVisibility(View.GONE);
            }
        }

        LinearLayout userPlansLayout = rootView.findViewById(R.id.user_plans_layout);
        // The plans, TVOD and donation rows each need their feature flag on and no bypass; if
        // either condition fails, the row is hidden.
        if (EitvApplication.instanceInfo.subscription_enabled && !hasBypass) {
            userPlansLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPlansClick();
                    }
                }
            });

            TextView plansTxt = rootView.findViewById(R.id.plans_txt);

            TypeInfo userGroupInfo = EitvApplication.instanceInfo.userGroupInfo;
            if (userGroupInfo != null) {
                plansTxt.setText(userGroupInfo.title);
            }
        } else {
            userPlansLayout.setVisibility(View.GONE);
        }

        LinearLayout userTvodsLayout = rootView.findViewById(R.id.user_tvods_layout);
        if (EitvApplication.instanceInfo.tvod_enabled && !hasBypass) {
            userTvodsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTvodsClick();
                    }
                }
            });

            TextView tvodsTxt = rootView.findViewById(R.id.tvods_txt);
            TypeInfo tvodInfo = EitvApplication.instanceInfo.tvodInfo;

            if (tvodInfo != null) {
                tvodsTxt.setText(tvodInfo.title);
            }
        } else {
            userTvodsLayout.setVisibility(View.GONE);
        }

        // The delete row, like terms, privacy policy and logout, is never hidden here and always
        // gets a click handler, whatever the permission or flags.
        LinearLayout userDeleteLayout = rootView.findViewById(R.id.user_delete_layout);
        userDeleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick();
                }
            }
        });

        LinearLayout userDonationsLayout = rootView.findViewById(R.id.user_donations_layout);
        if (EitvApplication.instanceInfo.donation_enabled && !hasBypass) {
            userDonationsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDonationsClick();
                    }
                }
            });

            TextView donationsTxt = rootView.findViewById(R.id.donations_txt);
            TypeInfo donationInfo = EitvApplication.instanceInfo.donationInfo;
            if (donationInfo != null) {
                donationsTxt.setText(donationInfo.title);
            }
        } else {
            userDonationsLayout.setVisibility(View.GONE);
        }

        LinearLayout userEditLayout = rootView.findViewById(R.id.user_edit_layout);
        // The edit row is hidden only when the account has bypass and its id, passed through
        // CryptoUtils.decrypt, equals "1"; every other account sees it. Because || short-circuits,
        // decrypt runs only for bypass accounts.
        if (!hasBypass || !CryptoUtils.decrypt(user.userInfo.id).equals("1")) {
            userEditLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEditClick();
                    }
                }
            });
            // Visibility is set in both branches rather than left to the layout default.
            userEditLayout.setVisibility(View.VISIBLE);
        } else {
            userEditLayout.setVisibility(View.GONE);
        }

        LinearLayout userTermsConditionsLayout = rootView.findViewById(R.id.user_terms_layout);
        userTermsConditionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTermsClick();
                }
            }
        });

        LinearLayout userPrivacyPolicyLayout = rootView.findViewById(R.id.privacy_policy_layout);
        userPrivacyPolicyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPrivacyPolicyClick();
                }
            }
        });

        LinearLayout userLogoutLayout = rootView.findViewById(R.id.user_logout_layout);
        userLogoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLogoutClick();
                }
            }
        });

        // Styling comes after all texts and visibilities are set. getInstance() is called again
        // here instead of reusing the local value.
        applyInstanceStyles(getInstance());
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
    }

    /**
     * One callback per menu row. The fragment only reports clicks, and the host decides what each
     * row opens.
     */
    public interface UserConfigsListener {

        void onAchievementsClick();
        void onLeaderboardsClick();
        void onChannelsClick();
        void onPlansClick();
        void onDonationsClick();
        void onTvodsClick();
        void onEditClick();
        void onTermsClick();
        void onPrivacyPolicyClick();
        void onLogoutClick();
        void onDeleteClick();
    }

}
