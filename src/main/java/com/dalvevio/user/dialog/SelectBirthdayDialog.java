package com.dalvevio.user.dialog;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.DatePicker;

import com.dalvevio.library.dialog.BottomDialog;
import com.dalvevio.user.R;

import java.util.Locale;

/**
 * Bottom sheet with a date picker and a "公开生日" box; 确定 reports the date as "yyyy-MM-dd" and
 * whether the birthday is public.
 */
public class SelectBirthdayDialog extends BottomDialog
{
    public interface onBirthdayListener
    {
        void onBirthday(String date, boolean isPassed);
    }

    private final DatePicker datePicker;
    private final CheckBox cbShowBirthday;
    private onBirthdayListener onBirthdayListener;

    public SelectBirthdayDialog(Context context)
    {
        super(context, R.layout.dialog_select_birthday);

        datePicker = findViewById(R.id.dp_birthday);
        datePicker.setMaxDate(System.currentTimeMillis());
        datePicker.updateDate(2000, 0, 1);
        cbShowBirthday = findViewById(R.id.cb_show_birthday);
        findViewById(R.id.tv_dialog_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_dialog_confirm).setOnClickListener(v -> {
            dismiss();
            if (onBirthdayListener != null) {
                String date = String.format(Locale.US, "%04d-%02d-%02d", datePicker.getYear(),
                        datePicker.getMonth() + 1, datePicker.getDayOfMonth());
                onBirthdayListener.onBirthday(date, cbShowBirthday.isChecked());
            }
        });
    }

    /**
     * Presets the picker; month is 1-based as in "yyyy-MM-dd". A part that is not a number leaves
     * the date as it was.
     */
    public void setData(String year, String month, String day, boolean showBirthday)
    {
        try {
            datePicker.updateDate(Integer.parseInt(year.trim()), Integer.parseInt(month.trim()) - 1,
                    Integer.parseInt(day.trim()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        cbShowBirthday.setChecked(showBirthday);
    }

    public void setOnBirthdayListener(onBirthdayListener onBirthdayListener)
    {
        this.onBirthdayListener = onBirthdayListener;
    }
}
