/*
 * Fills a list row holder's name, member-count and check-flag fields from a row view, and clears
 * them again. Each id is fetched as a required view and cast to its widget type. The quoted field
 * name appears in the error if the view is absent or of the wrong type.
 */
package com.lanletix.memo.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanletix.memo.R;

public class SettingHalfOpenStateActivity$ViewHolder$$ViewBinder<T extends SettingHalfOpenStateActivity.ViewHolder> implements ButterKnife.ViewBinder<T> {
    public SettingHalfOpenStateActivity$ViewHolder$$ViewBinder() {
    }

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view = (View)finder.findRequiredView(source, R.id.text_circle_name, "field \'name\'");
        target.name = (TextView)finder.castView(view, R.id.text_circle_name, "field \'name\'");
        view = (View)finder.findRequiredView(source, R.id.text_circle_quantity, "field \'quantity\'");
        target.quantity = (TextView)finder.castView(view, R.id.text_circle_quantity, "field \'quantity\'");
        view = (View)finder.findRequiredView(source, R.id.image_circle_check_flag, "field \'checkFlagImageView\'");
        target.checkFlagImageView = (ImageView)finder.castView(view, R.id.image_circle_check_flag, "field \'checkFlagImageView\'");
    }

    @Override
    public void unbind(T target) {
        // Releases the row views; this must mirror the three assignments in bind.
        target.name = null;
        target.quantity = null;
        target.checkFlagImageView = null;
    }
}
