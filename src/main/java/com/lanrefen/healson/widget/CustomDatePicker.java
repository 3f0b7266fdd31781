/*
 * Shows a dialog of NumberPickers for year, month and day, plus hour and minute when enabled,
 * limited by the start and end times parsed in the constructor. Only the year range follows those
 * limits, and changing the year or month shrinks the day maximum to that month's length. On OK the
 * picked fields are built into a Calendar, clamped to the limits, formatted and passed to
 * ResultHandler. show loads a text time into the pickers, clamped the same way, before opening the
 * dialog.
 */
package com.lanrefen.healson.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.talbeza.housekeeping.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间选择框：年、月、日（showSpecificTime(true) 时再加时、分），
 * 可选范围为构造时给出的起止时间（格式 yyyy-MM-dd HH:mm）。
 * 确定后按 yyyy-MM-dd HH:mm（只选日期时为 yyyy-MM-dd）回调 ResultHandler。
 */
public class CustomDatePicker {

	private static final String FORMAT_DATE = "yyyy-MM-dd";
	private static final String FORMAT_TIME = "yyyy-MM-dd HH:mm";

	private final ResultHandler handler;
	private final Calendar startCalendar = Calendar.getInstance();
	private final Calendar endCalendar = Calendar.getInstance();
	private final Dialog dialog;
	private final NumberPicker yearPicker;
	private final NumberPicker monthPicker;
	private final NumberPicker dayPicker;
	private final NumberPicker hourPicker;
	private final NumberPicker minutePicker;
	/**
	 * Decides both whether hour and minute are read and which format is written and parsed.
	 */
	private boolean specificTime;

	public CustomDatePicker(Context context, ResultHandler resultHandler, String startDate, String endDate) {
		this.handler = resultHandler;
		// A start that can't be parsed falls back to new Date(0), so there is no lower limit in
		// practice.
		startCalendar.setTime(parse(startDate, FORMAT_TIME, new Date(0)));
		// An end that can't be parsed falls back to the current time.
		endCalendar.setTime(parse(endDate, FORMAT_TIME, new Date()));

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.widget_dialog_two_buttons);
		((TextView) dialog.findViewById(R.id.widget_dlg_title)).setText("选择时间");

		LinearLayout pickers = new LinearLayout(context);
		pickers.setOrientation(LinearLayout.HORIZONTAL);
		// Months and days outside the limits can still be picked and are clamped on OK.
		yearPicker = addPicker(pickers, startCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.YEAR));
		monthPicker = addPicker(pickers, 1, 12);
		dayPicker = addPicker(pickers, 1, 31);
		hourPicker = addPicker(pickers, 0, 23);
		minutePicker = addPicker(pickers, 0, 59);
		NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDayRange();
			}
		};
		yearPicker.setOnValueChangedListener(dayRange);
		monthPicker.setOnValueChangedListener(dayRange);
		((FrameLayout) dialog.findViewById(R.id.widget_dlg_content)).addView(pickers);
		// Starts date-only, with hour and minute hidden.
		showSpecificTime(false);

		dialog.findViewById(R.id.widget_dlg_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.widget_dlg_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar selected = Calendar.getInstance();
				// clear() zeroes seconds and milliseconds so that a pick equal to a limit compares
				// equal in clamp.
				selected.clear();
				// The pickers show months 1-12, while Calendar counts them 0-11.
				selected.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue(),
						specificTime ? hourPicker.getValue() : 0, specificTime ? minutePicker.getValue() : 0);
				// E.g. picking 2019-05-31 with a start of 2020-01-01 00:00 gives 2020-01-01.
				clamp(selected);
				handler.handle(new SimpleDateFormat(specificTime ? FORMAT_TIME : FORMAT_DATE, Locale.CHINA)
						.format(selected.getTime()));
				dialog.dismiss();
			}
		});
	}

	private NumberPicker addPicker(LinearLayout parent, int min, int max) {
		NumberPicker picker = new NumberPicker(parent.getContext());
		picker.setMinValue(min);
		picker.setMaxValue(max);
		// Keeps focus off the picker's text field, so values change only by scrolling and the
		// keyboard doesn't open.
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// Zero width with weight 1 splits the row evenly among the visible pickers, and hidden
		// pickers take no share.
		parent.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	private void updateDayRange() {
		Calendar month = Calendar.getInstance();
		month.clear();
		month.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
		// E.g. year 2024, month 2 gives 29, and 2023, month 2 gives 28; a selected day above the
		// new maximum is pulled down to it.
		dayPicker.setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	private void clamp(Calendar calendar) {
		// The limits keep the minutes parsed from yyyy-MM-dd HH:mm, so the end limit can cut a
		// picked time on the same day.
		if (calendar.before(startCalendar)) calendar.setTime(startCalendar.getTime());
		if (calendar.after(endCalendar)) calendar.setTime(endCalendar.getTime());
	}

	private static Date parse(String text, String format, Date def) {
		try {
			return new SimpleDateFormat(format, Locale.CHINA).parse(text);
		} catch (ParseException e) {
			return def;
		}
	}

	/**
	 * 是否显示时和分
	 */
	public void showSpecificTime(boolean show) {
		specificTime = show;
		hourPicker.setVisibility(show ? View.VISIBLE : View.GONE);
		minutePicker.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * 是否允许循环滚动
	 */
	public void setIsLoop(boolean isLoop) {
		// With wrapping, scrolling past the maximum returns to the minimum, e.g. month 12 to 1
		// without changing the year.
		yearPicker.setWrapSelectorWheel(isLoop);
		monthPicker.setWrapSelectorWheel(isLoop);
		dayPicker.setWrapSelectorWheel(isLoop);
		hourPicker.setWrapSelectorWheel(isLoop);
		minutePicker.setWrapSelectorWheel(isLoop);
	}

	/**
	 * 以 time 为初始值显示；time 无法解析时取当前时间，超出范围时取最近的边界。
	 */
	public void show(String time) {
		Calendar calendar = Calendar.getInstance();
		// The format follows the current mode, so a date-only string in time mode fails to parse
		// and falls back to now.
		calendar.setTime(parse(time, specificTime ? FORMAT_TIME : FORMAT_DATE, new Date()));
		clamp(calendar);
		yearPicker.setValue(calendar.get(Calendar.YEAR));
		monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
		// setValue fires no change listener, so the day maximum is updated here before the day is
		// set; otherwise a maximum of 28 left by an earlier February would cut day 31 to 28.
		updateDayRange();
		dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
		// Hour and minute are set even while hidden, so switching to time mode later starts from
		// them.
		hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
		minutePicker.setValue(calendar.get(Calendar.MINUTE));
		dialog.show();
	}

	public interface ResultHandler {
		void handle(String time);
	}
}
