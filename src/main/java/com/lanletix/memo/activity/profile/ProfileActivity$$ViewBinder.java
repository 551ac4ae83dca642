/*
 * Fills the annotated view fields of ProfileActivity from its inflated layout and connects four
 * clickable views to its single onViewClick handler. ButterKnife.bind finds this class by name and
 * calls bind, and unbind later clears the fields. Each lookup goes through the Finder, which
 * resolves the id against the source. castView then converts the view to the type the field
 * declares. The relationship-status frame gets a click listener but no field.
 */
package com.lanletix.memo.activity.profile;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanletix.common.widget.CircleImageView;
import com.lanletix.memo.R;

public class ProfileActivity$$ViewBinder<T extends ProfileActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.text_profile_user, "field 'mQueryUserNameTextView'");
        target.mQueryUserNameTextView = finder.castView(view, R.id.text_profile_user, "field 'mQueryUserNameTextView'");
        view = finder.findRequiredView(source, R.id.image_profile_avatar, "field 'mQueryUserAvatarImageView' and method 'onViewClick'");
        target.mQueryUserAvatarImageView = finder.castView(view, R.id.image_profile_avatar, "field 'mQueryUserAvatarImageView'");
        // The avatar, expand arrow, chat row and relationship frame all call the same target
        // method, and onViewClick tells them apart by view id. A new clickable view therefore
        // needs both a listener here and a branch there. DebouncingOnClickListener drops further
        // clicks until the previous one has been handled, so a fast double tap does not run the
        // handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.fl_profile_fragment_container, "field 'mFragmentContainerLayout'");
        target.mFragmentContainerLayout = finder.castView(view, R.id.fl_profile_fragment_container, "field 'mFragmentContainerLayout'");
        view = finder.findRequiredView(source, R.id.text_profile_relationship_status, "field 'mRelationshipStatusTextView'");
        target.mRelationshipStatusTextView = finder.castView(view, R.id.text_profile_relationship_status, "field 'mRelationshipStatusTextView'");
        view = finder.findRequiredView(source, R.id.image_menu_gender, "field 'mGenderImageView'");
        target.mGenderImageView = finder.castView(view, R.id.image_menu_gender, "field 'mGenderImageView'");
        view = finder.findRequiredView(source, R.id.text_profile_signature, "field 'mProfileSignatureTextView'");
        target.mProfileSignatureTextView = finder.castView(view, R.id.text_profile_signature, "field 'mProfileSignatureTextView'");
        view = finder.findRequiredView(source, R.id.image_expand, "field 'mExpandArrow' and method 'onViewClick'");
        target.mExpandArrow = finder.castView(view, R.id.image_expand, "field 'mExpandArrow'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.text_profile_follower, "field 'mTextFollowers'");
        target.mTextFollowers = finder.castView(view, R.id.text_profile_follower, "field 'mTextFollowers'");
        view = finder.findRequiredView(source, R.id.ll_profile_chat, "field 'mProfileChatImageButton' and method 'onViewClick'");
        target.mProfileChatImageButton = finder.castView(view, R.id.ll_profile_chat, "field 'mProfileChatImageButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.image_user_profile_down_tip, "field 'mDownTipImageView'");
        target.mDownTipImageView = finder.castView(view, R.id.image_user_profile_down_tip, "field 'mDownTipImageView'");
        view = finder.findRequiredView(source, R.id.fl_profile_relationship_status, "method 'onViewClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.mQueryUserNameTextView = null;
        target.mQueryUserAvatarImageView = null;
        target.mFragmentContainerLayout = null;
        target.mRelationshipStatusTextView = null;
        target.mGenderImageView = null;
        target.mProfileSignatureTextView = null;
        target.mExpandArrow = null;
        target.mTextFollowers = null;
        target.mProfileChatImageButton = null;
        target.mDownTipImageView = null;
    }
}
