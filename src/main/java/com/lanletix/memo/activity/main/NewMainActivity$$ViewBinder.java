/*
 * Connects NewMainActivity to its layout. bind looks up each view by resource id, stores six of
 * them in the activity's fields, and attaches debounced click listeners to nine views, all of
 * which call the activity's onViewClick. unbind sets the same six fields back to null.
 */
package com.lanletix.memo.activity.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanletix.memo.R;

public class NewMainActivity$$ViewBinder<T extends NewMainActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with an error naming the quoted field or method when the id is not
    // found under source, so every id used here must exist in the activity's layout.
    View view;
    view = finder.findRequiredView(source, R.id.view_pager_main, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager_main, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.menu_main_bottom, "field 'mBottomMenuView'");
    target.mBottomMenuView = finder.castView(view, R.id.menu_main_bottom, "field 'mBottomMenuView'");
    // The open-menu image is both stored and clickable, so the listener goes on the same view that
    // was just cast into mOpenMenuImageView.
    view = finder.findRequiredView(source, R.id.image_main_open_menu, "field 'mOpenMenuImageView' and method 'onViewClick'");
    target.mOpenMenuImageView = finder.castView(view, R.id.image_main_open_menu, "field 'mOpenMenuImageView'");
    // DebouncingOnClickListener collapses rapid repeated taps into a single doClick, so a quick
    // double tap reaches onViewClick once rather than, for example, opening two pickers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_main_root, "field 'mMainRootContainer'");
    target.mMainRootContainer = finder.castView(view, R.id.ll_main_root, "field 'mMainRootContainer'");
    view = finder.findRequiredView(source, R.id.ll_post_tip, "field 'mPostTipView'");
    target.mPostTipView = finder.castView(view, R.id.ll_post_tip, "field 'mPostTipView'");
    view = finder.findRequiredView(source, R.id.check_box_tip, "field 'mTipCheckBox'");
    target.mTipCheckBox = finder.castView(view, R.id.check_box_tip, "field 'mTipCheckBox'");
    // From here on the views are click-only. No field stores them, and each one only forwards its
    // clicks to onViewClick, which tells them apart by view id.
    view = finder.findRequiredView(source, R.id.image_menu_item_photo, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.image_menu_item_text, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.image_menu_item_video, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.image_menu_item_audio, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.image_bottom_left, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.image_bottom_right, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.image_post_tip1, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.image_post_tip2, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mViewPager = null;
    target.mBottomMenuView = null;
    target.mOpenMenuImageView = null;
    target.mMainRootContainer = null;
    target.mPostTipView = null;
    target.mTipCheckBox = null;
  }
}
