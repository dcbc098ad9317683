/*
 * Turns a TextView and a Button, which sit in a LinearLayout, into a date field that opens the
 * controller's date picker when the user taps the text, the button or their parent row. Each tap
 * sends the current range, the held date, and the time and holiday flags. The picked value does
 * not come back through this class: callers store it with setDate or setDateWithoutHour, which
 * parse and display it, or with setJustDate, which only stores it. getJustText treats shown text
 * equal to the hint as no value, and setHint, cleanField and disabling the field all put the hint
 * back in grey.
 */
package evdedor.com.view;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import evdedor.com.R;
import evdedor.com.controller.StandarActivityController;

public class SVDateTextView{
    
    private TextView tvDate;
    private Button btDate;
    /**
     * Stays null until setDate, setDateWithoutHour or setJustDate stores a date; while it is null,
     * onDateClick sends 0L to the picker in place of a time.
     */
    private Date date = null;
    private long minDate;
    private long maxDate;
    /**
     * getJustText compares the shown text with this value, and setHint, cleanField and
     * setEnabled(false) write it back into the text view.
     */
    private String hint = "";
    private boolean showTime;
    private boolean hideHolidays;
    private int icoEnabled;
    private int icoDisabled;
    
    public interface ISVDateTextViewConstants {
        
        public static final int NO_INTERVAL_DEFINE = 0;
        public static final int INTERVAL_10 = 10;
        public static final int INTERVAL_15 = 15;
        public static final int INTERVAL_20 = 20;
        public static final int INTERVAL_30 = 30;
    }
    
    /**
     * The text view's parent is cast to LinearLayout, so it must be one. All three views get the
     * same handler, so a tap anywhere in the row opens the picker. Time stays shown and holidays
     * stay visible until hideTime or hideHolidays is called.
     */
    public SVDateTextView(final StandarActivityController context, final String title, TextView baseEditText, Button btDate, long minDate, long maxDate, final int requestCode, final int icoEnabled, final int icoDisabled) {
        this.tvDate = baseEditText;
        this.btDate = btDate;
        this.minDate = minDate;
        this.maxDate = maxDate;
        this.icoEnabled = icoEnabled;
        this.icoDisabled = icoDisabled;
        this.showTime = true;
        this.hideHolidays = false;
        
        this.btDate.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onDateClick(context, title, requestCode);
            }
        });
        
        this.tvDate.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onDateClick(context, title, requestCode);
            }
        });
        
        ((LinearLayout) this.tvDate.getParent()).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onDateClick(context, title, requestCode);
            }
        });
    }
    
    private void onDateClick(StandarActivityController context, String title, int requestCode) {
        // The range and flags are read when the tap happens, so calls to setMinDate, setMaxDate,
        // hideTime or hideHolidays after construction still apply to the next picker opened.
        context.navigateToSVDatePickerActivity(context, title, this.minDate, this.maxDate, this.date != null ? date.getTime() : 0L, requestCode, this.showTime, this.hideHolidays);
    }
    
    public long getMinDate() {
        return minDate;
    }
    
    public void setMinDate(long minDate) {
        this.minDate = minDate;
    }
    
    public long getMaxDate() {
        return maxDate;
    }
    
    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
    }
    
    public void hideHolidays() {
        this.hideHolidays = true;
    }
    
    public TextView getDateTextView() {
        return this.tvDate;
    }
    
    public Date getDate() {
        return this.date;
    }
    
    public void setJustDate(Date newDate) {
        // Only the field changes and the text keeps what it showed, so getDate and getJustText can
        // disagree until the text is set as well.
        this.date = newDate;
    }
    
    public String getJustText() {
        if(this.tvDate.getText().toString().equals(this.hint)){
            return null;
        }
        
        return this.tvDate.getText().toString();
    }
    
    @SuppressLint ("SimpleDateFormat")
    public void setDate(String date) throws ParseException {
        // A string that does not match the pattern throws ParseException before the date or the
        // text changes. The time part is kept in date, but only day/month/year is displayed.
        this.date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(date);
        this.tvDate.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(this.date));
        this.tvDate.setTextColor(this.tvDate.getResources().getColor(R.color.dark_gray));
    }
    
    @SuppressLint ("SimpleDateFormat")
    public void setDateWithoutHour(String date) throws ParseException {
        this.date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date);
        this.tvDate.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(this.date));
        this.tvDate.setTextColor(this.tvDate.getResources().getColor(R.color.dark_gray));
    }
    
    /**
     * enabled is unboxed, so a null argument throws. Disabling writes the hint over the shown text
     * but leaves date set, so getDate still returns the old value.
     */
    public void setEnabled(Boolean enabled) {
        int setIcon;
        
        if(enabled){
            ((LinearLayout) this.tvDate.getParent()).setBackgroundDrawable(this.tvDate.getResources().getDrawable(R.drawable.fields_border));
            setIcon = this.icoEnabled;
        } else{
            setHint(this.hint);
            ((LinearLayout) this.tvDate.getParent()).setBackgroundDrawable(this.tvDate.getResources().getDrawable(R.drawable.fields_border_disable));
            setIcon = this.icoDisabled;
        }
        
        this.btDate.setBackgroundDrawable(this.btDate.getResources().getDrawable(setIcon));
        this.btDate.setEnabled(enabled);
        this.tvDate.setEnabled(enabled);
        ((LinearLayout) this.tvDate.getParent()).setEnabled(enabled);
    }
    
    public void setHint(String hint) {
        this.hint = hint;
        this.tvDate.setText(hint);
        this.tvDate.setTextColor(this.tvDate.getResources().getColor(R.color.bg_gray));
    }
    
    public void hideTime() {
        this.showTime = false;
    }
    
    public void cleanField() {
        this.tvDate.setText("");
        setHint(this.hint);
    }
}
