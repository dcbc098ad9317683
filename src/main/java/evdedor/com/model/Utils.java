package evdedor.com.model;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;

import evdedor.com.model.data.Parser;
import evdedor.com.model.models.AppointmentDate;
import evdedor.com.view.SVCalendarAdapter;

public class Utils {
	
	/*
	 * ----------------------------------
	 * --Converters and Sentence methods
	 * ----------------------------------
	 * */

	public static String convertStreamToString(InputStream is) {
		
		String line = IGlobalConstants.EMPTY_CHAR;
		StringBuilder total = new StringBuilder(IGlobalConstants.EMPTY_CHAR);
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		try {
			// readLine drops line endings, and each line gets "\n" back, so non-empty output ends
			// in a newline. An IOException mid-read returns what was read so far, and the stream
			// is always closed.
			while ((line = rd.readLine()) != null) {
				total.append(line + IGlobalConstants.ENTER_CHAR);
			}
		} catch (IOException ioe) {
		} finally {
			try {
				is.close();
			} catch (IOException ioe) {
				// nothing
			}
		}
		return total.toString();
	}
	
	/**
	 * Replaces the arguments of a specific URL or Soap sentence with the
	 * corresponding values added on the parameter
	 * @param sentence The sentence to make the changes
	 * @param values The values to complete the specific URL or Soap sentence
	 * @return The modified sentence
	 */
	public static String setSentenceArguments(String sentence, String... values){
		
		for(String value : values){
			
			if(value == null || value.isEmpty()){
				
				value=IGlobalConstants.NULL_STRING;
			}
			
			// The value is quoted, so '$' or '\' in it go in as written. Values fill "~~"
			// placeholders left to right. Surplus values change nothing, and a null or empty value
			// becomes the text "null".
			sentence=sentence.replaceFirst(IGlobalConstants.ARGUMENT_CHARSET, Matcher.quoteReplacement(value.trim()));
		}
		
		return sentence;
	}
	
	public static String setURLParamters(String url, String... parameters){
		for(String parameter : parameters){
			if(parameter == null || parameter.isEmpty()){
				parameter = IGlobalConstants.NULL_STRING;
			}
			// Strips trailing dots, spaces and slashes one by one, e.g. "abc./ " becomes "abc". A
			// parameter made only of these characters ends up as "null" once it is down to one
			// character.
			while(parameter.endsWith(IGlobalConstants.DOT_CHAR) || parameter.endsWith(IGlobalConstants.BLANK_CHAR) || parameter.endsWith(IGlobalConstants.SLASH_CHAR)){
				if(parameter.length() == 1){
					parameter = IGlobalConstants.NULL_STRING;
				}else{
					parameter = parameter.substring(0, parameter.length()-1);
				}
			}
			url=url.replaceFirst(IGlobalConstants.ARGUMENT_CHARSET, Matcher.quoteReplacement(parameter.trim()));
		}
		return url;
	}
	
	public static String setJsonBodyParameterString(String parameter){
		// Maps null, blank text and the literal "null" to null.
		if(parameter == null || parameter.trim().isEmpty() || parameter.equals(IGlobalConstants.NULL_STRING)){
			parameter = null;
		}
		return parameter;
	}
	
	/**
	 * Remove all the exceeding chars from certain text field and adds the corresponding suspensions points
	 * @param textField The text field to format
	 */
	public static void formatFields(TextView textField){
		// Only text of exactly 50 characters is shortened: the first 47 plus "..." keeps it at 50.
		if(textField != null && textField.length() == IGlobalConstants.MAX_FIELDS_LENGHT){
			textField.setText(textField.getText().toString().substring(0, IGlobalConstants.MAX_TEXT_LENGHT).concat(IGlobalConstants.SUSPENSIONS_POINTS));
		}
	}
	
	/**
	 * The server's two placeholder dates count as no date. The match is exact to the millisecond
	 * after parsing with the shared formatter.
	 */
	public static boolean isAValidDate(Date validationDate) throws ParseException{
		return validationDate != null &&
				!validationDate.equals(Parser.IParserConstants.SERVER_OUT_DATE_FORMATTER.parseObject(IConstants.SERVER_NULL_DATE1)) &&
				!validationDate.equals(Parser.IParserConstants.SERVER_OUT_DATE_FORMATTER.parseObject(IConstants.SERVER_NULL_DATE2));
	}

	/*
	 * ----------------------------------
	 * --Date methods
	 * ----------------------------------
	 * */
	
	/**
	 * Gets the system date of the server based on the system's date of the phone added for accuracy
	 * @return The server's system date
	 */
	public static Date getSysdate(){
		// Until setServerSysdate is called, both stored values are 0 and this returns plain phone
		// time. Example: server date 1,000,000 stored when the phone read 500,000; the phone now
		// reads 560,000, so the result is 1,060,000.
		return new Date(GlobalObjects.getInstance().getServerSysdate()+(Calendar.getInstance().getTime().getTime()
				-GlobalObjects.getInstance().getServerSysdatePhoneDate()));
	}
	
	public static long getGapSysdate(){
		// MINUTES_GAP is 20*60*1000 = 1,200,000 ms, so this is server time plus 20 minutes.
		return getSysdate().getTime()+IConstants.MINUTES_GAP;
	} 
	
	/**
	 * Verifies if a given date is bellow 6 months since the system's date
	 * @param validateDate The given date
	 * @return is bellow 6 months
	 */
	public static boolean validateDateRangeUp(Date validateDate) {
		
		Calendar c=Calendar.getInstance();
		
		c.setTime(getSysdate());
		// Six months is taken as 180 days.
		c.add(Calendar.DATE, (30*6));
		Date pivotDate=c.getTime();
		return validateDate.before(pivotDate);
	}
	
	/**
	 * Verifies if the given date is above the actual date
	 * @param validateDate The given date
	 * @return is above the actual date
	 */
	public static boolean validateDateRangeDown(Date validateDate){
		
		return validateDate.after(getSysdate());
	}
	
	/**
	 * Adds/substract a certain number of days to the system date and returns the new date in long value
	 * @param days The number of days to add or substract
	 * @return The new modificated date in long format
	 */
	public static long addDaysToSysdate(int days){
		
		Calendar c=Calendar.getInstance();
		
		c.setTime(getSysdate());
		c.add(Calendar.DATE, days);
		return c.getTime().getTime();
	}
	
	/**
	 * Adds/substract a certain number of days to a given date and returns the new date in long value
	 * @param _date The date to make changes
	 * @param days The number of days to add or substract
	 * @return The new modificated date in long format
	 */
	public static long addDaysToDate(Date _date, int days){
		
		Calendar c=Calendar.getInstance();
		
		c.setTime(_date);
		c.add(Calendar.DATE, days);
		return c.getTime().getTime();
	}
	
	/**
	 * Adds a certain number of hours to the system date and returns the new date in long value
	 * @param hours The number of hours to add
	 * @return The new modificated date in long format
	 */
	public static long addHoursToSysdate(int hours) {
		
		Calendar c=Calendar.getInstance();
		
		c.setTime(getSysdate());
		c.add(Calendar.HOUR, hours);
		return c.getTime().getTime();
	}
	
	/**
	 * Verifies if a given string can be parsed into a valid date
	 * @param dateString The date to validate
	 * @return Is a valid string format
	 */
	public static boolean isAStringAValidDate(String dateString){
		
		boolean isValid=false;
		
		try{
			Parser.IParserConstants.SERVER_OUT_DATE_FORMATTER.parse(dateString);
			isValid=true;
		}
		catch(ParseException pe){
		}
		return isValid;
	}
	
	/**
	 * Verifies if a given string can be used to get a valid number
	 * @param numberString The number to validate
	 * @return Is a valid string format
	 */
	public static boolean isAStringAValidNumber(String numberString){
		
		boolean isValid=false;
		
		try{
			Integer.parseInt(numberString);
			isValid=true;
		}
		catch(NumberFormatException pe){
		}
		return isValid;
	}

	/**
	 * Verifies if 2 dates belongs to the same day
	 * @param firstDate The first date to compare
	 * @param secondDate The second date to compare
	 * @return If both dates are the same day
	 */
	public static boolean isTheSameDay(Date firstDate, Date secondDate){
		
		Calendar cal1=Calendar.getInstance();
	    Calendar cal2=Calendar.getInstance();
	    cal1.setTime(firstDate);
	    cal2.setTime(secondDate);
	    return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
	    		cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
	    		cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Verifies if the first date is before the second date, after setting
	 * the hours and minutes of both dates to zero.
	 * @param firstDate The first date to compare
	 * @param secondDate The second date to compare
	 * @return If the first date is before the second date
	 */
	public static boolean isBeforeDay(Date firstDate, Date secondDate){
		
		Date auxFirstDate=new Date(firstDate.getTime());
		Date auxSecondDate=new Date(secondDate.getTime());
		
		auxFirstDate.setHours(0);
		auxFirstDate.setMinutes(0);
		
		auxSecondDate.setHours(0);
		auxSecondDate.setMinutes(0);
		
        return auxFirstDate.before(auxSecondDate) && !isTheSameDay(auxFirstDate, auxSecondDate);
    }
	
	/**
	 * Adds a certain number of minutes to a given date
	 * @param date The date to make changes
	 * @param minutes The number of minutes to add
	 * @return The new date
	 */
	public static Date addMinutesToDate(Date date, int minutes){
		Calendar calendar = Calendar.getInstance();
		
		calendar.setTime(date);
		calendar.add(Calendar.MINUTE, minutes);
		
		return calendar.getTime();
	}
	
	/**
	 * Sets the holidays list parsed as AppointmentDate elements
	 * @return The holidays list parsed as AppointmentDate elements
	 */
	static public ArrayList<AppointmentDate> getHolidaysInScheduling(long[] holidaysList){
		
		ArrayList<AppointmentDate> holidaysAppointmentsDays=new ArrayList<AppointmentDate>();
		
		for(int i=0; i < holidaysList.length; i++) {
			holidaysAppointmentsDays.add(new AppointmentDate(new Date(holidaysList[i]), 0, IGlobalConstants.EMPTY_CHAR));
		}
		
		return holidaysAppointmentsDays;
	}
	
	/**
	 * Returns the month difference between two dates
	 * 
	 * @param date1 The date with lesser value
	 * @param date2 The date with greater value
	 * @return The month difference
	 */
	@SuppressWarnings("deprecation")
	public static final int getMonthsDifference(Date date1, Date date2){
		//get the month count of each date based on its year and month
		int m1 = ((date1.getYear()-100) * 12) + date1.getMonth();
		// getYear counts from 1900, and the -100 offset cancels in the difference. The count is
		// inclusive: January to March of one year gives 3, and the same month gives 1.
		int m2 = ((date2.getYear()-100) * 12) + date2.getMonth();
		
		//return the difference between the dates
		return (m2 - m1) + 1;
	}
	
	/**
	 * Returns Month name based on its number
	 * @param month Month number 
	 * @return Month name
	 */
	public static String getMonthAsString(int month) {
		return SVCalendarAdapter.ISVCalendarAdapterConstants.months[month];
	}
	
	/**
	 * Returns the number of days of a month based on its number and year.
	 * Years parameter is used here to verify if February have 28 or 29 days.
	 * @param month Month number
	 * @param year Year number
	 * @return Days of a month
	 */
	public static int getNumberOfDaysOfMonth(int month,int year){
		// month is 0-based, as in Calendar, so only month 1 (February) gets an extra day in a leap
		// year.
		int daysOfMonth=SVCalendarAdapter.ISVCalendarAdapterConstants.daysOfMonth[month];
		GregorianCalendar cal=new GregorianCalendar(year, month, 1);
		
		if(cal.isLeapYear(cal.get(Calendar.YEAR)))
			if(month==Calendar.FEBRUARY)
				++daysOfMonth;
		return daysOfMonth;
	}
	
	/**
	 * Returns Month days as a String array
	 * @param month Month number
	 * @param year Year number
	 * @return Days of a month as String array
	 */
	public static String []getDaysOfMonth(int month,int year){
		String [] daysOfMonth=new String[getNumberOfDaysOfMonth(month, year)];
		int i;
		for(i=0;i<daysOfMonth.length;++i){
			daysOfMonth[i]=String.valueOf(i+1);
		}
		
		return daysOfMonth;
	}
	
	/**
	 * Returns all dates between 2 dates
	 * 
	 * @param minDate Initial date
	 * @param maxDate End date
	 * @return All dates between 2 dates
	 */
	public static ArrayList<AppointmentDate> getDatesBetween(Date minDate, Date maxDate){
		
		ArrayList<AppointmentDate> appointments = new ArrayList<AppointmentDate>();
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		
		calendar.setTime(new Date(minDate.getTime()));
		
		// Steps one day at a time, keeping minDate's time of day, while still on an earlier day
		// than maxDate. maxDate itself is added only if the walk lands on its day. Example: Jan 1
		// 10:00:00 to Jan 3 08:00:00 gives Jan 1 10:00, Jan 2 10:00 and then maxDate. If minDate
		// falls on a later day than maxDate, the list is empty.
		while(Utils.isBeforeDay(calendar.getTime(), maxDate)){
			
			appointments.add(new AppointmentDate(calendar.getTime(), 0, null));
			calendar.add(Calendar.DATE, 1);
		}
		
		if(Utils.isTheSameDay(calendar.getTime(), maxDate)){
			appointments.add(new AppointmentDate(maxDate, 0, null));
		}
		
		return appointments;
	}
	
	/* 
	 * ----------------------------------
	 * --Other methods
	 * ----------------------------------
	 * */
	
	/**
	 * Hide appointment details rows when the values of
	 * their content are null or empty
	 * 
	 * @param tabRow
	 */
	public static void standardizeDetailsFields(TableRow... tabRow){
		
		for(int i = 0; i < tabRow.length; i++){
			// The value sits in child 1 of each row.
			TextView tvDetailData = (TextView) tabRow[i].getChildAt(1);
        	// Rows whose value is missing, empty or the text "null" are hidden. Nothing here makes
        	// a row visible again.
        	if(tvDetailData == null || tvDetailData.getText().toString().isEmpty() || tvDetailData.getText().toString().equals("null")){
        		tabRow[i].setVisibility(View.GONE);
        	}
		}
	}
	
	/*
	 * Capitalize the first letter of every word of a string
	 * @param string The string to capitalize
	 * @return The new string
	 */
	public static String capitalizeString(String string) {
		
		// Lowercases everything, then uppercases the first letter after a space, '.', '-' or
		// apostrophe. Example: "o'NEIL-smith" becomes "O'Neil-Smith".
		char[] chars = string.toLowerCase(Locale.getDefault()).toCharArray();
		boolean found = false;
		
		for (int i = 0; i < chars.length; i++) {
			
			if (!found && Character.isLetter(chars[i])) {
				
				chars[i] = Character.toUpperCase(chars[i]);
				found = true;
				
			} else if (Character.isWhitespace(chars[i]) || chars[i]=='.' || chars[i] == '-' || chars[i] == '\'') { 
				found = false;
			}
		}
		
		return String.valueOf(chars); // Init Cap
	}
	
	private interface IConstants{
		
		static final long MINUTES_GAP=20*IGlobalConstants.ONE_MINUTE_IN_MILLIS;
		static final String SERVER_NULL_DATE1="0001-01-01T00:00:00", SERVER_NULL_DATE2="1900-01-01T00:00:00";
	}
	
	public interface IGlobalConstants{
		
		public static final int FALSE=0, TRUE=1, BASE_YEAR=1900;
		
		public static final long ONE_DAY_IN_MILLIS=24*60*(60*1000), ONE_MINUTE_IN_MILLIS=60*1000;
		
		public static final String EMPTY_CHAR="", ARGUMENT_CHARSET="~~", ERROR_RESPONSE="Error", OK_RESPONSE="Ok",
				SERVER_OUT_DATE_FORMAT="yyyy-MM-dd'T'HH:mm:ss", SERVER_OUT_DATE_NO_HOUR_FORMAT="yyyy-MM-dd",
				SERVER_IN_DATE_FORMAT="yyyyMMddHHmmss", SHOW_DATE_FORMAT="dd/MM/yyyy hh:mm a",
				SHOW_DATE_NO_HOUR_FORMAT="dd/MM/yyyy", SHOW_DATE_NO_HOUR_FORMAT2="yyyy/MM/dd", ENTER_CHAR="\n", SHOW_ONLY_HOUR_FORMAT="hh:mm a",
				NUMERAL_CHAR="#", ARROBA_CHAR="@", BLANK_CHAR=" ", DOT_CHAR=".", QUOTE="\"", SEPARATOR_CHAR="-",
				SCAPE_CHAR="\\", NULL_STRING="null", NUMERAL_ASCII="%23", ARROBA_ASCII="%40", BLANK_ASCII="%20",
				SUSPENSIONS_POINTS = "...", SLASH_CHAR = "/";
		
		/**
		 * Keeps three characters free for SUSPENSIONS_POINTS.
		 */
		public static final int MAX_FIELDS_LENGHT = 50, MAX_TEXT_LENGHT = MAX_FIELDS_LENGHT - 3;
	}
}
