/*
 * Finishes the ResultList screen when the attached view is clicked.
 */
package com.fennoto.css.trade;

import android.view.View;

final class ResultListCloseListener implements View.OnClickListener {
    final ResultList list;

    ResultListCloseListener(ResultList list) {
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        this.list.finish();
    }
}
