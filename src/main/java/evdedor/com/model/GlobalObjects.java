package evdedor.com.model;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

import evdedor.com.model.data.Parser;
import evdedor.com.model.models.Setting;
import evdedor.com.model.models.Token;
import evdedor.com.model.models.User;

/**
 * All state is static. The private constructor runs once, when instance is built at class load, so
 * every getter except getHolidaysList starts out non-null.
 */
public final class GlobalObjects {

	private static Token token;
	private static long[] holidaysList;
	private static User userSession;
	private static ArrayList<Setting> settings;
	private static JSONArray menuList;
	private static long serverSysdate;
	private static long serverSysdatePhoneDate;
	private static final GlobalObjects instance=new GlobalObjects();
	
	/*
	 * ----------------------
	 * --Static methods
	 * ----------------------
	 * */
	
	/**
	 * @return the instance of the global objects class
	 */
	public static GlobalObjects getInstance(){return instance;}
	
	/*
	 * ----------------------
	 * --Constructor
	 * ----------------------
	 * */
	
	private GlobalObjects(){
		menuList=new JSONArray();
		userSession=new User(null, null, null, false, false, null, null);
		settings=new ArrayList<Setting>();
		token=new Token(null, null, 0.0);
		serverSysdate=0;
		serverSysdatePhoneDate=0;
	}
	
	/*
	 * ----------------------
	 * --Getters and Setters
	 * ----------------------
	 * */
	
	/**
	 * @return the request token
	 */
	public static Token getToken(){return token;}

	/**
	 * @param token the request token to set
	 */
	public static void setToken(Token token){GlobalObjects.token = token;}

	/**
	 * @return the holidays list
	 */
	public static long[] getHolidaysList(){return holidaysList;}

	/**
	 * @param jsonHolidays the holidays dates to set
	 * @throws java.text.ParseException 
	 * @throws org.json.JSONException 
	 */
	public static void setHolidaysList(JSONArray jsonHolidays)
			throws JSONException, ParseException{
		
		holidaysList=new long[jsonHolidays.length()];
		for(int i=0; i < jsonHolidays.length(); i++) {
			// Each entry must match SERVER_OUT_DATE_FORMATTER. If one fails to parse, holidaysList
			// is already the new array, with zeros from that index on.
			holidaysList[i]=Parser.IParserConstants.SERVER_OUT_DATE_FORMATTER.parse(jsonHolidays.getString(i)).getTime();
		}
		
	}

	/**
	 * @return the user
	 */
	public static User getUserSession(){return userSession;}

	/**
	 * @param user the user to set
	 */
	public static void setUserSession(User user){userSession=user;}

	static public ArrayList<Setting> getSettings(){return settings;}

	static public void setSettings(ArrayList<Setting> settings){GlobalObjects.settings = settings;}
	
	/**
	 * Updates every setting with a matching id. An unknown id changes nothing.
	 */
	static public void setSetting(int settingId, String newValue) {
		for (Setting currentSettingTemp : settings) {
			if (settingId == currentSettingTemp.getId()) {
				currentSettingTemp.setValue(newValue);
			}
		}
	}

	/**
	 * @return The server's system date
	 */
	static public long getServerSysdate(){return serverSysdate;}

	/**
	 * @param sysdate The server's system date to set
	 */
	static public void setServerSysdate(long sysdate){
		serverSysdate=sysdate;
		
		// Stores the phone's clock at the moment the server date arrives. Utils.getSysdate adds
		// the phone time elapsed since then to serverSysdate.
		serverSysdatePhoneDate=Calendar.getInstance().getTime().getTime();
	}

	/**
	 * @return The phone's date at the moment the server's system date was set
	 */
	static public long getServerSysdatePhoneDate(){return serverSysdatePhoneDate;}

	/**
	 * @return The menu list user has
	 */
	static public JSONArray getMenuList(){return menuList;}

	/**
	 * @param menuList The menu list to set
	 */
	static public void setMenuList(JSONArray menuList){GlobalObjects.menuList = menuList;}

}
