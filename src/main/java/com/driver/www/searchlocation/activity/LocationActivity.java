/*
 * One location fix, asked for once at start, and the search text feed showItems, which rebuilds
 * the list from scratch whenever either changes. items and labels are filled side by side so that
 * a tapped row's position finds its PositionItem; the chosen item goes back to the caller and the
 * Activity closes. A failed fix leaves only typed coordinates usable.
 */
package com.driver.www.searchlocation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.driver.www.R;
import com.driver.www.base.BaseActivity;
import com.driver.www.searchlocation.bean.PositionItem;
import com.driver.www.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a place and answers RESULT_OK with it as the Parcelable extra "SURE_POSITION". A place
 * search needs the map provider's server, so the list holds what can be computed here: the
 * device's own fix (my location), and the text typed in the search box, which is a place at those
 * coordinates when it reads "latitude,longitude", otherwise an address in the fix's province and
 * city, at the fix.
 */
public class LocationActivity extends BaseActivity implements AMapLocationListener {
    private AMapLocationClient client;
    /**
     * Stays null when the fix fails.
     */
    private AMapLocation fix;
    private EditText searchEdit;
    private final List<PositionItem> items = new ArrayList<>();
    /**
     * Always the same length as items, index for index; the adapter shows labels and the click
     * reads items.
     */
    private final List<String> labels = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        StatusBarUtil.StatusBarDarkMode(this);
        setTopBarLeftBackBtn();
        setTopBarTitle("选择位置");
        setStatusView(R.color.top_bar_blue);

        searchEdit = findViewById(R.id.location_search_edit);
        ListView listView = findViewById(R.id.location_lv);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra("SURE_POSITION", items.get(position)));
            finish();
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change rebuilds the whole list, so the typed item follows every keystroke.
                showItems();
            }
        });

        client = new AMapLocationClient(getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // One fix only, with an address, so province, city and address are available to showItems.
        option.setOnceLocation(true);
        option.setNeedAddress(true);
        client.setLocationOption(option);
        client.setLocationListener(this);
        client.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            fix = location;
            showItems();
        } else {
            // Nothing is listed for the fix; typed coordinates still work without one.
            showToast("定位失败，请输入经纬度");
        }
    }

    private void showItems() {
        items.clear();
        labels.clear();
        String input = searchEdit.getText().toString().trim();
        if (fix != null) {
            // An empty address falls back to province, city and district joined without
            // separators.
            String address = TextUtils.isEmpty(fix.getAddress())
                    ? fix.getProvince() + fix.getCity() + fix.getDistrict() : fix.getAddress();
            add(new PositionItem(new LatLonPoint(fix.getLatitude(), fix.getLongitude()), true,
                    fix.getProvince(), fix.getCity(), address), "我的位置：" + address);
        }
        if (!input.isEmpty()) {
            // Splits on an ASCII or a full-width comma; "31.2，121.5", for example, gives latitude
            // 31.2 and longitude 121.5 and an item with empty province and city whose label is the
            // text as typed.
            String[] parts = input.split("[,，]");
            try {
                double lat = Double.parseDouble(parts[0].trim());
                double lng = Double.parseDouble(parts[1].trim());
                // Out-of-range values such as "95,10" add nothing and do not fall back to an
                // address.
                if (parts.length == 2 && Math.abs(lat) <= 90 && Math.abs(lng) <= 180) {
                    add(new PositionItem(new LatLonPoint(lat, lng), false, "", "", input), input);
                }
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException notCoordinates) {
                // A single number has no second part, and text that is not a number fails to
                // parse; either way the text becomes an address at the fix, labeled with the fix's
                // province and city in front, or nothing when there is no fix.
                if (fix != null) {
                    add(new PositionItem(new LatLonPoint(fix.getLatitude(), fix.getLongitude()), false,
                            fix.getProvince(), fix.getCity(), input), fix.getProvince() + fix.getCity() + input);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void add(PositionItem item, String label) {
        items.add(item);
        labels.add(label);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client is stopped and released with the Activity.
        client.stopLocation();
        client.onDestroy();
    }
}
