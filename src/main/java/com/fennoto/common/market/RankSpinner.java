/*
 * Shows three spinners (market code, group and sort order) and, on OK, opens RankList with the
 * chosen code and group as chars and the sort position as an int. The code list comes from two
 * parallel string arrays that initCodeSpinner may shorten by feature flags. Picking a code calls
 * setGroupSpiner, which parses that code's key and loads the matching group key and value arrays
 * into the group spinner. The three selected positions live in static fields, so a later instance
 * of the screen reopens on the last confirmed choices.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.service.GlobalUtil;

public class RankSpinner extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so these selections outlive the activity instance: onClick stores them, and
     * initCodeSpinner, initSortSpinner and onResume read them back to preset the spinners.
     */
    static int codeIndex = 0;
    static int groupIndex = 0;
    private static int sortIndex = 0;
    private Spinner codeSpinner, groupSpinner, sortSpinner;
    private ArrayAdapter codeAdapter, groupAdapter, sortAdapter;
    private Resources res;
    private String[] codeKeys = null;
    /**
     * Parallel to the current group spinner entries and swapped by setGroupSpiner together with
     * the adapter; onClick takes the first character of the selected entry.
     */
    private CharSequence[] groupKeys = null;
    boolean isItemSelected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        res = getResources();
        GlobalUtil.setLocale(res);
        this.setTitle(GlobalUtil.getResourcesID(res, "reinquiry_title", "string"));

        setContentView(GlobalUtil.getResourcesID(res, "market_rank_spinner", "layout"));
        Button button = (Button) findViewById(GlobalUtil.getResourcesID(res, "ButtonOk", "id"));

        button.setOnClickListener(this);

        button = (Button) findViewById(GlobalUtil.getResourcesID(res, "ButtonCancel", "id"));

        button.setOnClickListener(this);
        // codeKeys must be loaded before initCodeSpinner, which filters it along with the value
        // array and then indexes it to build the group spinner.
        codeKeys = res.getStringArray(GlobalUtil.getResourcesID(res, "market_code_keys", "array"));
        initCodeSpinner();

        initSortSpinner();

        super.drawTradeTel(this);
    }

    private void initCodeSpinner() {
        codeSpinner = (Spinner) findViewById(GlobalUtil.getResourcesID(res, "Code_Spinner", "id"));

        int rid = GlobalUtil.getResourcesID(res, "market_code_values", "array");
        String[] codeValues = res.getStringArray(rid);

        // Keys and values always get the same removal call, because a spinner position is later
        // used directly as an index into codeKeys.
        if (!GlobalUtil.ISSHOWUSSTOCKMARKET) {
        	codeKeys = NumberUtil.removeStringArrayIndex(codeKeys, "4");
        	codeValues = NumberUtil.removeStringArrayIndex(codeValues, "4");
        }
		if (!GlobalUtil.ISSHOWOTHERMARKET) {
			codeKeys = NumberUtil.removeStringArrayIndex(codeKeys, "3,2,1");
			codeValues = NumberUtil.removeStringArrayIndex(codeValues,
					"3,2,1");
		}

        	codeAdapter = new ArrayAdapter<String>(this,
        			android.R.layout.simple_spinner_item, codeValues);
        	codeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        codeSpinner.setAdapter(codeAdapter);
        codeSpinner.setSelection(codeIndex);
        setGroupSpiner(codeIndex, groupIndex);
        codeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView parent, View v,
                    int position, long id) {
                // The first callback comes from the initial selection, and skipping it keeps the
                // group spinner on the saved groupIndex just set up. Later, picking a different
                // market resets the group list to its first entry, while going back to the saved
                // market restores the saved group.
                if(isItemSelected == false) {
                    isItemSelected = true;
                } else {
                    if(position != codeIndex) {
                        setGroupSpiner(position, 0);
                    } else {
                        setGroupSpiner(position, groupIndex);
                    }
                    
                }
            }

            public void onNothingSelected(AdapterView parent) {
            }
        });

    }

    /**
     * Builds a new group adapter from the given value array on each call, so the caller must load
     * the matching groupKeys first; selectedItem is the position shown initially.
     */
    private void initGroupSpinner(int resKey, int selectedItem) {
        groupSpinner = (Spinner) findViewById(GlobalUtil.getResourcesID(res, "Group_Spinner", "id"));
        groupAdapter = ArrayAdapter.createFromResource(this, resKey, android.R.layout.simple_spinner_item);
        groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        groupSpinner.setAdapter(groupAdapter);
        groupSpinner.setSelection(selectedItem);
    }
    
    private void initSortSpinner() {
    	sortSpinner = (Spinner) findViewById(GlobalUtil.getResourcesID(res, "Sort_Spinner", "id"));
    	sortAdapter = ArrayAdapter.createFromResource(this, GlobalUtil.getResourcesID(res, "sort_type_values", "array"), android.R.layout.simple_spinner_item);
    	sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	
    	sortSpinner.setAdapter(sortAdapter);
    	sortSpinner.setSelection(sortIndex);
    }
    
    /**
     * Reapplies the static indices on each resume, including the first, so the spinners show the
     * last confirmed choices.
     */
    public void onResume() {
        super.onResume();
        codeSpinner.setSelection(codeIndex);
        groupSpinner.setSelection(groupIndex);
        sortSpinner.setSelection(sortIndex);
    }

    /**
     * The parameters shadow the static fields of the same name. The key at codeIndex is read as a
     * base-10 integer and compared with char constants, so a key of "65" hits the 'A' case and
     * loads the group1 arrays. A code matching no case leaves groupKeys and the group spinner
     * unchanged.
     */
    final void setGroupSpiner(int codeIndex, int groupIndex) {
        String key = codeKeys[codeIndex];
        int code = NumberUtil.getInt(key, 0, 10);
        System.out.println("~~~~~~~~~~~~~~~~~~~~~~~　marketCode:" + code);
        // Market codes are character values; each market has its own group list
        switch (code) {
            // -1 shares the group1 list.
            case -1:
            case 'A':
            case 'B':
            	groupKeys = res.getTextArray(GlobalUtil.getResourcesID(res, "group1_type_keys", "array"));
                initGroupSpinner(GlobalUtil.getResourcesID(res, "group1_type_values", "array"), groupIndex);
                break;
            case 'E':
                groupKeys = res.getTextArray(GlobalUtil.getResourcesID(res, "group_type_keys", "array"));
                initGroupSpinner(GlobalUtil.getResourcesID(res, "group_type_values", "array"), groupIndex);
                break;
            case 'N':
                groupKeys = res.getTextArray(GlobalUtil.getResourcesID(res, "group2_type_keys", "array"));
                initGroupSpinner(GlobalUtil.getResourcesID(res, "group2_type_values", "array"), groupIndex);
                break;
            default:
                break;
        }
    }

    /**
     * For OK, each selected position is range-checked before indexing, so a spinner with no
     * selection (position -1) falls back to code 'E' or group 'A'. The positions are saved to the
     * static fields for the next visit.
     */
    public void onClick(View v) {
        if (v.getId() == GlobalUtil.getResourcesID(res, "ButtonOk", "id")) {
            char key = 'E';
            codeIndex = codeSpinner.getSelectedItemPosition();
            if (codeIndex >= 0 && codeIndex < codeKeys.length) {
                String str = codeKeys[codeIndex];
                // Parsed as a number and cast to char, the same encoding setGroupSpiner compares
                // against.
                key = (char) NumberUtil.getInt(str.toString(), 0, 10);
            }

            char group = 'A';
            groupIndex = groupSpinner.getSelectedItemPosition();

            if (groupIndex >= 0 && groupIndex < groupKeys.length) {
                group = groupKeys[groupIndex].charAt(0);
            }
            
            sortIndex = sortSpinner.getSelectedItemPosition();

            Intent intent = new Intent();
            intent.setClass(this, RankList.class);

            Bundle bundle = new Bundle();
            bundle.putChar("code", key);
            bundle.putChar("group", group);
            bundle.putInt("sort", sortIndex);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            close();
            startActivity(intent);
        } else {
            // Cancel reports result code 0, the platform value of RESULT_CANCELED, and leaves the
            // saved selections untouched.
            setResult(0, getIntent());
            backToPrevActivity(false);
        }
    }

    protected void onPause() {
        super.onPause();
    }
}
