/*
 * Shows a country picker as an expandable list built from CountryData.loadData(), with every group
 * opened when the screen starts. The "key_show_cc" intent extra is passed straight to the adapter.
 * The back button closes the screen. Group clicks, child clicks and the search box's text and
 * editor-action events go to listener objects that each receive this activity.
 */
package com.transsion.xuanniao.lib.login.view;

import app.login.ui.ChildClickListener;
import app.login.ui.CountryListAdapter;
import app.login.ui.GroupClickListener;
import app.login.ui.SearchEditorListener;
import app.login.ui.SearchTextWatcher;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.model.data.CountryData;

import java.util.ArrayList;

public class CountrySelectActivity extends BaseActivity {
    public ExpandableListView countryList;
    public CountryListAdapter adapter;
    public ArrayList<CountryData> countries;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_country_select);

        countries = CountryData.loadData();
        // Defaults to true when the caller sets no "key_show_cc" extra.
        boolean showCc = getIntent().getBooleanExtra("key_show_cc", true);

        adapter = new CountryListAdapter(this, countries, showCc);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        countryList = findViewById(R.id.countryListView);
        countryList.setAdapter(adapter);

        // Dropping the group indicator removes the expand arrow, since groups are opened up front
        // rather than by the user.
        countryList.setGroupIndicator(null);
        // This is read before any group is expanded, when the list's item count equals the number
        // of groups, so the loop opens each group once.
        int groupCount = countryList.getCount();
        for (int i = 0; i < groupCount; i++) {
            countryList.expandGroup(i);
        }

        // Each listener gets the activity, so it can reach the list, adapter and country data
        // through these public fields.
        countryList.setOnGroupClickListener(new GroupClickListener(this));
        countryList.setOnChildClickListener(new ChildClickListener(this));
        EditText editText = findViewById(R.id.search_view);
        editText.addTextChangedListener(new SearchTextWatcher(this));
        editText.setOnEditorActionListener(new SearchEditorListener(this));
    }
}
