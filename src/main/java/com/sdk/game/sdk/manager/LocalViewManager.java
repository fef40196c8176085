package com.sdk.game.sdk.manager;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the account screen: each entry of its stack is a ViewPair of one or more views.
 */
public class LocalViewManager {

    public static class ViewItem {
        private final View mView;
        private final int mType;

        public ViewItem(View view, int type) {
            mView = view;
            mType = type;
        }
    }

    public static class ViewPair {
        private final List<ViewItem> mItems = new ArrayList<>();
        private int mLastVisibilityIndex = 0;

        public void addViewItem(ViewItem item) {
            mItems.add(item);
        }

        public View getView(int index) {
            return mItems.get(index).mView;
        }

        public void setViewsVisibility(int visibility) {
            for (int i = 0; i < mItems.size(); i++) {
                setViewVisibility(i, visibility);
            }
        }

        public void setViewVisibility(int index, int visibility) {
            mItems.get(index).mView.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                mLastVisibilityIndex = index;
            }
        }

        /**
         * The index of the item made visible last.
         */
        public int getLastVisibilityIndex() {
            return mLastVisibilityIndex;
        }
    }
}
