/*
 * Click listener that closes the held fragment's page, through closeWebFragment, whenever the view
 * it is attached to is tapped.
 */
package com.jalvirex.account.v4.android.ui;

import android.view.View;

class CloseWebFragmentClickListener implements View.OnClickListener {

    final OpenWebFragment fragment;

    CloseWebFragmentClickListener(OpenWebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.closeWebFragment();
    }
}
