/*
 * Three chained NumberPickers share one parsed area tree. The province wheel's value picks the
 * city list, and the city wheel's value picks the district list. Changing a province refills both
 * lower wheels at their first entries, and changing a city refills only the district wheel.
 * Because cities() and districts() read the wheels' current values, every refill must run from the
 * top level down.
 */
package com.dalvevio.user.dialog;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.dalvevio.library.dialog.BottomDialog;
import com.dalvevio.user.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bottom sheet with province, city and district wheels read from res/raw/media_area.json
 * (a tree of {name, code, children}). 确定 reports the city's name and the district's code: the
 * code names the whole area, so the server can tell "province|city|district" from it.
 */
public class SelectAreaDialog extends BottomDialog
{
    public interface onAreaListener
    {
        void onSelectArea(String city, String cityCode);
    }

    /**
     * Parsed once in the constructor and read-only afterwards.
     */
    private final JSONArray provinces;
    private final NumberPicker npProvince;
    private final NumberPicker npCity;
    private final NumberPicker npDistrict;
    private onAreaListener onAreaListener;

    public SelectAreaDialog(Context context)
    {
        super(context, R.layout.dialog_select_area);

        // Must run before any fill, since every wheel is built from this array.
        provinces = readAreas(context);
        npProvince = findViewById(R.id.np_province);
        npCity = findViewById(R.id.np_city);
        npDistrict = findViewById(R.id.np_district);
        for (NumberPicker picker : new NumberPicker[]{npProvince, npCity, npDistrict}) {
            // Stops scrolling from wrapping past the ends, and FOCUS_BLOCK_DESCENDANTS keeps each
            // picker's inner text field from taking focus and opening the keyboard.
            picker.setWrapSelectorWheel(false);
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
        fill(npProvince, provinces, 0);
        // Null names match nothing, so the first city and its first district are shown.
        showCities(null, null);
        npProvince.setOnValueChangedListener((picker, oldVal, newVal) -> showCities(null, null));
        // A new city resets the district wheel to its first entry.
        npCity.setOnValueChangedListener((picker, oldVal, newVal) -> fill(npDistrict, districts(), 0));

        findViewById(R.id.tv_dialog_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_dialog_confirm).setOnClickListener(v -> {
            dismiss();
            if (onAreaListener != null) {
                // Reads the lists for the wheels' current values at tap time, so it reflects any
                // setData or scrolling since construction.
                JSONObject city = cities().optJSONObject(npCity.getValue());
                JSONObject district = districts().optJSONObject(npDistrict.getValue());
                // optInt gives 0 for a missing or non-numeric code, so the listener would then
                // receive "0".
                onAreaListener.onSelectArea(city.optString("name"), String.valueOf(district.optInt("code")));
            }
        });
    }

    /**
     * Presets the wheels by name; a name not in the list selects the first entry of its level.
     */
    public void setData(String province, String city, String district)
    {
        // The province must be set before showCities, because cities() reads this wheel's value.
        npProvince.setValue(indexOf(provinces, province));
        showCities(city, district);
    }

    public void setOnAreaListener(onAreaListener onAreaListener)
    {
        this.onAreaListener = onAreaListener;
    }

    /**
     * Fills the city wheel before the districts are read, because districts() depends on the city
     * wheel's new value.
     */
    private void showCities(String city, String district)
    {
        fill(npCity, cities(), indexOf(cities(), city));
        fill(npDistrict, districts(), indexOf(districts(), district));
    }

    private JSONArray cities()
    {
        // Each entry here needs a "children" array of cities.
        return provinces.optJSONObject(npProvince.getValue()).optJSONArray("children");
    }

    private JSONArray districts()
    {
        // Each city entry needs a "children" array of districts.
        return cities().optJSONObject(npCity.getValue()).optJSONArray("children");
    }

    /**
     * Rebuilds a wheel for a new list. For example, switching from 12 cities to 3 clears the old
     * labels, sets the range to 0..2, and then applies the 3 names. The list must not be empty,
     * because NumberPicker rejects a max value of -1.
     */
    private static void fill(NumberPicker picker, JSONArray items, int index)
    {
        String[] names = new String[items.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.optJSONObject(i).optString("name");
        }
        // Cleared first because NumberPicker checks the displayed labels against the range.
        // Changing the range while 12 old labels are still set could fail.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        // The index must lie within 0..names.length-1. Callers pass indexOf, which always does for
        // a non-empty list.
        picker.setValue(index);
    }

    /**
     * Exact name match, first hit wins. A null or unknown name gives 0, the first entry.
     */
    private static int indexOf(JSONArray items, String name)
    {
        for (int i = 0; i < items.length(); i++) {
            if (items.optJSONObject(i).optString("name").equals(name)) {
                return i;
            }
        }
        return 0;
    }

    private static JSONArray readAreas(Context context)
    {
        // try-with-resources closes the raw stream on success and on failure.
        try (InputStream in = context.getResources().openRawResource(R.raw.media_area)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the stream in 4 KB chunks until read returns -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decodes only after every byte is collected, so a multi-byte character split across
            // two chunks still decodes correctly.
            return new JSONArray(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            // An unreadable or invalid file becomes an unchecked exception, so the dialog cannot
            // be constructed without its data.
            throw new IllegalStateException("area list unreadable", e);
        }
    }
}
