/*
 * Fills a circle row ViewHolder's name, member count and check flag fields from the row view
 * passed in by ButterKnife.bind in the holder's constructor. Every id is required, so an item
 * layout lacking one fails when the row is first inflated.
 */
package com.lanletix.memo.activity.relation;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanletix.memo.R;

public class SelectableCircleListActivity$ViewHolder$$ViewBinder<T extends SelectableCircleListActivity.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_circle_name, "field 'name'");
    target.name = finder.castView(view, R.id.text_circle_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.text_circle_quantity, "field 'quantity'");
    target.quantity = finder.castView(view, R.id.text_circle_quantity, "field 'quantity'");
    view = finder.findRequiredView(source, R.id.image_circle_check_flag, "field 'checkFlagImageView'");
    target.checkFlagImageView = finder.castView(view, R.id.image_circle_check_flag, "field 'checkFlagImageView'");
  }

  /**
   * Clears all three view references of the holder.
   */
  @Override public void unbind(T target) {
    target.name = null;
    target.quantity = null;
    target.checkFlagImageView = null;
  }
}
