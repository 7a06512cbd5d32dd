/*
 * When a broker is picked, records the index on the login activity and its adapter, persists the
 * broker code in trade_brokers_selection, then passes the broker name to the activity's
 * switchToActivity. The table is used as a single-row store: if any row exists it is updated,
 * otherwise one row is inserted holding both the code and the index.
 */
package com.fennoto.css.trade;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.fennoto.common.market.service.DBProvider;

final class BrokerSelectionListener implements AdapterView.OnItemSelectedListener {
    final LoginActivity owner;
    private final Context context;
    private final Resources resources;
    private final DBProvider dbProvider;

    BrokerSelectionListener(LoginActivity activity,
                                   DBProvider dbProvider, Context context, Resources resources) {
        owner = activity;
        this.dbProvider = dbProvider;
        this.context = context;
        this.resources = resources;
    }

    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        // The index is stored on the activity before the adapter is told, so both agree on the
        // selection by the time switchToActivity runs.
        owner.brokerIndex = position;
        owner.brokerAdapter.setSelectedIndex(owner.brokerIndex);
        // This probe only decides update versus insert; a null cursor is handled the same as an
        // empty table and leads to an insert.
        Cursor cursor = dbProvider.query("select brokercode from trade_brokers_selection limit 1", null);
        if ((cursor != null) && (cursor.getCount() > 0)) {
            Object[] params =  {String.valueOf(owner.brokerNames[position])};
            // The update rewrites only the code, so the stored index keeps the value from the
            // first insert.
            dbProvider.execSQL("update trade_brokers_selection set brokercode=?", params);
        } else {
            Object[] params =  {String.valueOf(owner.brokerNames[position]), position};
            dbProvider.execSQL("insert into trade_brokers_selection(brokercode, borkerindex) values(?, ?)", params);
        }
        // Closed after either branch, so the cursor is released on both paths.
        if (cursor != null) {
            cursor.close();
        }
        owner.switchToActivity(owner.brokerNames[position].toString(), context, resources);
    }

    public final void onNothingSelected(AdapterView parent) {
    }
}
