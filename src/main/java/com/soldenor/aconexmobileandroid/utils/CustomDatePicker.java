/*
 * Lets the user pick a from/to date range with a single shared DatePicker, then writes the result
 * into the button that opened the dialog. onCreate fills the From and To rows from dateString, or
 * from today's date when dateString is empty, and binds the picker to the From row. Tapping a row
 * rebinds the picker to that row's date and listener. Each listener writes only while
 * isFromSelected matches its row. Done validates both rows and sets the button text to "from,to"
 * or to empty, and Clear empties both rows.
 */
package com.soldenor.aconexmobileandroid.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.R;

import java.util.Calendar;

/**
 * This class is used to display custom date picker.
 *
 */
public class CustomDatePicker extends Dialog implements View.OnClickListener {
    /**
     * One picker serves both rows; which row it edits depends on the listener last passed to init.
     */
    private DatePicker mDatePicker;
    private Context mContext;
    private RelativeLayout rlFrom, rlTo;
    /**
     * The row texts, in dd-MM-yyyy form, are what Done reads and validates; the calendars only
     * position the picker.
     */
    private TextView tvFrom, tvTo;
    /**
     * dateString must be empty or "dd-MM-yyyy,dd-MM-yyyy", because onCreate parses it at fixed
     * character offsets; it must not be null, since onCreate calls equals on it.
     */
    private String dateString, title;
    /**
     * Receives the final text on Done: "from,to", or empty when the range is rejected or cleared.
     */
    private Button btnClicked;
    /**
     * Hold the date last loaded into each row and are used to place the picker when that row is
     * selected; the listeners do not update them.
     */
    private Calendar calendarFrom, calendarTo;
    /**
     * isFromSelected decides which row the picker edits. The two Call flags stay false, so each
     * listener writes its row's text on every callback.
     */
    private boolean isFromSelected = true, isFromDateCall = false, isToDateCall = false;

    /**
     * Only stores its arguments; views are looked up later in onCreate.
     */
    public CustomDatePicker(Context context, String dateString, Button btnClicked, String title) {
        super(context);
        this.mContext = context;
        this.dateString = dateString;
        this.btnClicked = btnClicked;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_date_picker);

        mDatePicker = (DatePicker) findViewById(R.id.custom_date_picker_dp);
        rlFrom = (RelativeLayout) findViewById(R.id.custom_date_picker_rl_from_date);
        rlTo = (RelativeLayout) findViewById(R.id.custom_date_picker_rl_to_date);
        Button btnClear = (Button) findViewById(R.id.custom_date_picker_btn_clear);
        Button btnDone = (Button) findViewById(R.id.custom_date_picker_btn_done);
        tvFrom = (TextView) findViewById(R.id.custom_date_picker_tv_from_date);
        tvTo = (TextView) findViewById(R.id.custom_date_picker_tv_to_date);
        TextView tvTitle = (TextView) findViewById(R.id.custom_date_picker_tv_title);
        tvTitle.setText(title);

        // Get From & To date from the given date string, or today if it is empty
        calendarFrom = Calendar.getInstance();
        calendarTo = Calendar.getInstance();

        // An empty dateString makes both rows show today's date.
        if (dateString.equals("") || dateString.length() <= 0) {
            // Calendar.MONTH is zero-based, so 1 is added for display; March is 2 and is shown as
            // "03".
            int month = calendarFrom.get(Calendar.MONTH) + 1;
            int day = calendarFrom.get(Calendar.DAY_OF_MONTH);
            int monthTo = calendarTo.get(Calendar.MONTH) + 1;
            int dayTo = calendarTo.get(Calendar.DAY_OF_MONTH);

            String textDateMonth = String.valueOf(month);
            String textDay = String.valueOf(day);

            String textDateMonthTo = String.valueOf(monthTo);
            String textDayTo = String.valueOf(dayTo);

            // Padding to two digits keeps dd-MM-yyyy at a fixed width, which the substring parsing
            // and the split on "-" elsewhere rely on; for example, day 5 becomes "05".
            if (textDateMonth.length() < 2) {
                textDateMonth = "0" + month;
            }
            if (textDay.length() < 2) {
                textDay = "0" + day;
            }
            if (textDateMonthTo.length() < 2) {
                textDateMonthTo = "0" + monthTo;
            }
            if (textDayTo.length() < 2) {
                textDayTo = "0" + dayTo;
            }

            tvFrom.setText(textDay + "-" + textDateMonth + "-" + calendarFrom.get(Calendar.YEAR));
            tvTo.setText(textDayTo + "-" + textDateMonthTo + "-" + calendarTo.get(Calendar.YEAR));
        } else {
            // Splitting on the comma gives the from part at [0] and the to part at [1]; a string
            // with no comma makes dateArray[1] throw ArrayIndexOutOfBoundsException.
            String[] dateArray = dateString.split(",");
            Log.v("String Date", dateArray[0] + "-----" + dateArray[1]);

            // Fixed offsets of dd-MM-yyyy: the day is at 0-2, the month at 3-5 and the year at
            // 6-10; "07-03-…" gives day 7 and month 3.
            int yearFrom = Integer.valueOf(dateArray[0].substring(6, 10));
            int monthFrom = Integer.valueOf(dateArray[0].substring(3, 5));
            int dayFrom = Integer.valueOf(dateArray[0].substring(0, 2));

            int yearTo = Integer.valueOf(dateArray[1].substring(6, 10));
            int monthTo = Integer.valueOf(dateArray[1].substring(3, 5));
            int dayTo = Integer.valueOf(dateArray[1].substring(0, 2));

            // One is subtracted because Calendar months are zero-based; this overload of set
            // leaves the time of day unchanged.
            calendarFrom.set(yearFrom, monthFrom - 1, dayFrom);
            calendarTo.set(yearTo, monthTo - 1, dayTo);

            // The day and month are read back from the calendar, not from the parsed ints, so a
            // value the lenient Calendar normalised is shown as normalised; day 32 of January
            // becomes 1 February.
            String textDayString = String.valueOf(calendarFrom.get(Calendar.DAY_OF_MONTH));
            String textDateMonthString = String.valueOf(calendarFrom.get(Calendar.MONTH) + 1);

            String textDayToString = String.valueOf(calendarTo.get(Calendar.DAY_OF_MONTH));
            String textDateMonthToString = String.valueOf(calendarTo.get(Calendar.MONTH) + 1);

            if (textDayString.length() < 2) {
                textDayString = "0" + calendarFrom.get(Calendar.DAY_OF_MONTH);
            }
            if (textDateMonthString.length() < 2) {
                textDateMonthString = "0" + (calendarFrom.get(Calendar.MONTH) + 1);
            }
            if (textDayToString.length() < 2) {
                textDayToString = "0" + calendarTo.get(Calendar.DAY_OF_MONTH);
            }
            if (textDateMonthToString.length() < 2) {
                textDateMonthToString = "0" + (calendarTo.get(Calendar.MONTH) + 1);
            }
            tvFrom.setText(textDayString + "-" + textDateMonthString + "-" + calendarFrom.get(Calendar.YEAR));
            tvTo.setText(textDayToString + "-" + textDateMonthToString + "-" + calendarTo.get(Calendar.YEAR));
        }

        // isFromSelected starts as true, so on first display the picker opens on the From row.
        if (isFromSelected) {
            // init both moves the picker and replaces its listener, which decides which TextView
            // follows the picker.
            mDatePicker.init(calendarFrom.get(Calendar.YEAR), calendarFrom.get(Calendar.MONTH), calendarFrom.get(Calendar.DAY_OF_MONTH), dateChangedListenerFromDate);
        } else {
            mDatePicker.init(calendarTo.get(Calendar.YEAR), calendarTo.get(Calendar.MONTH), calendarTo.get(Calendar.DAY_OF_MONTH), dateChangedListenerTodate);
        }

        rlFrom.setOnClickListener(this);
        rlTo.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        btnDone.setOnClickListener(this);
    }


    /**
     * DatePicker listener when user click "From date" layout.
     */
    DatePicker.OnDateChangedListener dateChangedListenerFromDate = new DatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(DatePicker datePickerFrom, int year, int month, int day) {
            // Guards against a late callback overwriting the From row after the user has switched
            // to To.
            if (isFromSelected) {
                if (!isFromDateCall) {
                    // The month argument is zero-based, so 1 is added before padding.
                    String textDateMonth = String.valueOf(month + 1);
                    String textDay = String.valueOf(day);
                    if (textDateMonth.length() < 2) {
                        textDateMonth = "0" + textDateMonth;
                    }
                    if (textDay.length() < 2) {
                        textDay = "0" + textDay;
                    }
                    tvFrom.setText(textDay + "-" + textDateMonth + "-" + year);
                }

                // The flag stays false while From is selected, so every callback changes tvFrom.
                isFromDateCall = false;
            }
        }
    };

    /**
     * DatePicker listener when user click "To date" layout.
     */
    DatePicker.OnDateChangedListener dateChangedListenerTodate = new DatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
            // Mirror of the From listener: it writes only while the To row is the one selected.
            if (!isFromSelected) {
                if (!isToDateCall) {
                    String textDateMonth = String.valueOf(month + 1);
                    String textDay = String.valueOf(day);
                    if (textDateMonth.length() < 2) {
                        textDateMonth = "0" + textDateMonth;
                    }
                    if (textDay.length() < 2) {
                        textDay = "0" + textDay;
                    }
                    tvTo.setText(textDay + "-" + textDateMonth + "-" + year);
                }

                // The same rule applies to the To row while it is selected.
                isToDateCall = false;
            }
        }
    };

    /**
     * Checks whether the entered date range is valid.
     *
     * @return true if the from date is not after the to date
     */
    private boolean checkValidDate() {
        // Each text splits into [day, month, year]; an empty text would make parseInt throw, so
        // onClick calls this only when both rows are filled.
        String[] fromDate = tvFrom.getText().toString().split("-");
        String[] toDate = tvTo.getText().toString().split("-");

        Calendar calendarFromDate = Calendar.getInstance();
        Calendar calendarToDate = Calendar.getInstance();

        calendarFromDate.set(Integer.parseInt(fromDate[2]), Integer.parseInt(fromDate[1]) - 1, Integer.parseInt(fromDate[0]), 0, 0, 0);
        calendarToDate.set(Integer.parseInt(toDate[2]), Integer.parseInt(toDate[1]) - 1, Integer.parseInt(toDate[0]), 0, 0, 0);

        // Equal dates count as valid; From 10-05 with To 09-05 in the same year returns false.
        return !calendarFromDate.after(calendarToDate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_date_picker_rl_from_date:
                // Padding is set after the backgrounds because a new background drawable can
                // replace the view's padding with its own.
                rlFrom.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tbl_row_bg_selected));
                rlTo.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tbl_row_bg));
                rlTo.setPadding(10, 10, 10, 10);
                rlFrom.setPadding(10, 10, 10, 10);

                isFromSelected = true;
                // A filled row repositions the picker on its shown date; an empty row, as left by
                // Clear, falls back to today.
                if (tvFrom.getText().toString().length() > 0)// From date date picker init
                {
                    String[] date = tvFrom.getText().toString().split("-");
                    // Reloading calendarFrom from the shown text makes the picker reopen on the
                    // date the user last chose, since the listener changed only the text.
                    calendarFrom.set(Integer.valueOf(date[2]), Integer.valueOf(date[1]) - 1, Integer.valueOf(date[0]));
                } else {
                    calendarFrom = Calendar.getInstance();
                }
                mDatePicker.init(calendarFrom.get(Calendar.YEAR), calendarFrom.get(Calendar.MONTH), calendarFrom.get(Calendar.DAY_OF_MONTH), dateChangedListenerFromDate);

                break;
            case R.id.custom_date_picker_rl_to_date:
                rlFrom.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tbl_row_bg));
                rlTo.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tbl_row_bg_selected));

                rlTo.setPadding(10, 10, 10, 10);
                rlFrom.setPadding(10, 10, 10, 10);

                // From now on the From listener ignores callbacks and the To listener writes to
                // tvTo.
                isFromSelected = false;

                if (tvTo.getText().toString().length() > 0)// To date date picker init
                {
                    String[] date = tvTo.getText().toString().split("-");
                    calendarTo.set(Integer.valueOf(date[2]), Integer.valueOf(date[1]) - 1, Integer.valueOf(date[0]));
                } else {
                    calendarTo = Calendar.getInstance();
                }
                mDatePicker.init(calendarTo.get(Calendar.YEAR), calendarTo.get(Calendar.MONTH), calendarTo.get(Calendar.DAY_OF_MONTH), dateChangedListenerTodate);

                break;

            case R.id.custom_date_picker_btn_done:
                // Resets the selection so the dialog starts on the From row the next time it is
                // shown.
                isFromSelected = true;
                isFromDateCall = false;
                isToDateCall = false;

                if (tvFrom.getText().toString().length() > 0 && tvTo.getText().toString().length() > 0)   //All field set
                {
                    // The dialog closes before validation; an invalid range clears the button and
                    // shows an alert instead.
                    dismiss();
                    if (checkValidDate())  //if valid date is selected
                    {
                        btnClicked.setText(tvFrom.getText() + "," + tvTo.getText());
                    } else  //set default values
                    {
                        btnClicked.setText("");
                        Utils.displayDialog(mContext.getString(R.string.app_name), mContext.getString(R.string.alert_valid_date), mContext);
                    }
                } else  //Display alerts for the same
                {
                    // When exactly one row is empty, the dialog stays open with an alert so the
                    // user can fill the missing row; the button is cleared meanwhile.
                    if (tvFrom.getText().toString().length() == 0 && tvTo.getText().toString().length() > 0) {
                        Utils.displayDialog(mContext.getString(R.string.app_name), mContext.getString(R.string.alert_valid_from_date), mContext);
                        btnClicked.setText("");
                    } else if (tvTo.getText().toString().length() == 0 && tvFrom.getText().toString().length() > 0) {
                        Utils.displayDialog(mContext.getString(R.string.app_name), mContext.getString(R.string.alert_valid_to_date), mContext);
                        btnClicked.setText("");
                    } else {
                        // With both rows empty the range counts as cleared: the dialog closes and
                        // the button text is emptied.
                        dismiss();
                        btnClicked.setText("");
                    }
                }
                break;

            case R.id.custom_date_picker_btn_clear:
                // Clear returns the highlight and the selection to the From row.
                rlFrom.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tbl_row_bg_selected));
                rlTo.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tbl_row_bg));
                rlTo.setPadding(10, 10, 10, 10);
                rlFrom.setPadding(10, 10, 10, 10);

                isFromSelected = true;
                isFromDateCall = false;
                isToDateCall = false;
                // With isFromSelected just set to true, the picker is rebound to the From listener
                // at calendarFrom's date.
                if (isFromSelected) {
                    mDatePicker.init(calendarFrom.get(Calendar.YEAR), calendarFrom.get(Calendar.MONTH), calendarFrom.get(Calendar.DAY_OF_MONTH), dateChangedListenerFromDate);
                } else {
                    mDatePicker.init(calendarTo.get(Calendar.YEAR), calendarTo.get(Calendar.MONTH), calendarTo.get(Calendar.DAY_OF_MONTH), dateChangedListenerTodate);
                }

                // Only the texts are emptied; the calendars keep their values, so the picker still
                // shows the last date, and Done with both rows empty clears the button.
                tvFrom.setText("");
                tvTo.setText("");
                break;

            default:
                break;
        }
    }
}
