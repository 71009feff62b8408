package com.zaltatia.android.tripeaksdatepicker2;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.cydero.unity.CyderoUnityActivity;

import java.util.Calendar;

/**
 * Single shared instance; each SpawnDatePicker call replaces the stored callbacks, so only the
 * latest caller receives results.
 */
public class TPDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener,
        DialogInterface.OnCancelListener {

    public static final String LOGTAG = "TPatePicker";

    // Singleton pattern
    private static final TPDatePicker ourInstance = new TPDatePicker();
    public static TPDatePicker getInstance(){
        return ourInstance;
    }

    /**
     * Callback for date picker
     */
    TPDatePickerCallback callback     = null;

    TPDatePickerCancelCallback cancelCallback = null;

    TPDatePickerErrorCallback errorCallback  = null;

    /**
     * Whether debug logging is enabled
     */
    boolean            debugMode      = false;

    private TPDatePicker() {
        super();
    }

    /**
     * Spawn a date picker using the provided activity & parameters.
     * Months are passed 1-based.
     * @param pTPDatePickerCallback Callback to call when date has been selected.
     * @param pCancelCallback       Callback to call when the picker is cancelled.
     * @param pErrorCallback        Callback to call when the picker could not be shown.
     * @param pDateInitialYear      Initial year to display in date picker.
     * @param pDateMinYear          The min year for the date picker.
     * @param pDateMaxYear          The max year for the date picker.
     * @param pDebugMode            Enables debug logging.
     */
    public void SpawnDatePicker(CyderoUnityActivity nativeInterface,
                                TPDatePickerCallback  pTPDatePickerCallback,
                                TPDatePickerCancelCallback pCancelCallback,
                                TPDatePickerErrorCallback  pErrorCallback,
                                int                        pDateInitialYear,
                                int                        pDateInitialMonth,
                                int                        pDateInitialDay,
                                int                        pDateMinYear,
                                int                        pDateMinMonth,
                                int                        pDateMinDay,
                                int                        pDateMaxYear,
                                int                        pDateMaxMonth,
                                int                        pDateMaxDay,
                                boolean                    pDebugMode) {
        callback                                                  = pTPDatePickerCallback;
        cancelCallback                                            = pCancelCallback;
        errorCallback                                             = pErrorCallback;
        debugMode                                                 = pDebugMode;

        try {

            if (debugMode == true) {
                Log.i(LOGTAG, "SpawnDatePicker called");
            }// End of debug log code

            // DatePickerDialog takes 0-based months, so the 1-based input is shifted down, e.g.
            // month 3 becomes 2 for March.
            DatePickerDialog pickerDialog = new DatePickerDialog(nativeInterface, android.R.style.Theme_Holo_Dialog_MinWidth, this, pDateInitialYear, pDateInitialMonth - 1, pDateInitialDay);

            // Cancellation is routed through Cancel so the stored cancelCallback fires, not the
            // fragment's own onCancel.
            pickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Cancel();
                }
            });

            // One Calendar is reused for both bounds; min is read into millis before the same
            // object is overwritten with the max date. The time of day stays at the current clock
            // time.
            Calendar lBoundDate = Calendar.getInstance();

            lBoundDate.set(pDateMinYear, pDateMinMonth - 1, pDateMinDay);
            pickerDialog.getDatePicker().setMinDate(lBoundDate.getTimeInMillis());

            // Max bound also uses a 1-based month shifted to 0-based, e.g. 12 becomes 11 for
            // December.
            lBoundDate.set(pDateMaxYear, pDateMaxMonth - 1, pDateMaxDay);
            pickerDialog.getDatePicker().setMaxDate(lBoundDate.getTimeInMillis());

            pickerDialog.show();
            // Window flags are applied after show so that the decor view already exists; this
            // hides the navigation and status bars over the dialog.
            Window dialogWin = pickerDialog.getWindow();
            View decorView = dialogWin.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

            if (debugMode == true) {
                Log.i(LOGTAG, "DatePicker shown");
            }// End of debug log code

        } catch (Exception ex) {
            // On any failure the error callback fires first, then the date callback receives the
            // initial date unchanged, still 1-based, so the caller always gets some date.
            Log.e(LOGTAG, "Exception in SpawnDatePicker: " + ex.getMessage());

            if (pErrorCallback != null) {
                errorCallback.error(ex.getMessage());

                if (debugMode == true) {
                    Log.i(LOGTAG, "error callback fired");
                }// End of debug log code
            }

            if (pTPDatePickerCallback != null) {
                pTPDatePickerCallback.onDateSet(pDateInitialYear, pDateInitialMonth, pDateInitialDay);
                Log.e(LOGTAG, "callback fired with default date");
            } else {
                Log.e(LOGTAG, "Error: Callback not fired as it is null");
            }
        }

    }

    /**
     * Runs when the dialog is cancelled; logs an error instead of throwing when no cancel callback
     * is set.
     */
    public void Cancel() {
        if (cancelCallback != null) {
            cancelCallback.cancel();

            if (debugMode == true) {
                Log.i(LOGTAG, "callback cancel fired");
            }// End of debug log code

        } else {
            Log.e(LOGTAG, "Error: Callback not fired, it is null");
        }
    }

    /**
     * Called by the dialog with a 0-based month; the callback receives it 1-based, e.g. 0 becomes
     * 1 for January.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        if (debugMode == true) {
            Log.i(LOGTAG, "result: year" + year + ", month:" + monthOfYear + ", day:" + dayOfMonth);
        }// End of debug log code

        if (callback != null) {
            callback.onDateSet(year, monthOfYear + 1, dayOfMonth);

            if (debugMode == true) {
                Log.i(LOGTAG, "callback fired");
            }// End of debug log code

        } else {
            Log.e(LOGTAG, "Error: Callback not fired, it is null");
        }
    }

    /**
     * Define the callback.
     */
    public interface TPDatePickerCallback {
        public void onDateSet(int pYear, int pMonthOfYear, int pDayOfMonth);
    }

    public interface TPDatePickerCancelCallback {
        public void cancel();
    }

    public interface TPDatePickerErrorCallback {
        public void error(String pError);
    }
}
