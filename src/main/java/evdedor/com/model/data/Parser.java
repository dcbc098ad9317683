/*
 * Converts JSON exchanged with the appointment server into model objects, and builds JSON request
 * bodies back from those objects, using static methods and no instance state. The inbound list
 * methods loop over a JSONArray and pass each element to a single-object method, so a missing key
 * or a badly formatted date in any element aborts the whole list with JSONException or
 * ParseException. Some methods fill an existing object in place, and the outbound builders read
 * fields that only those fill-in methods set, such as the attention date. Notification lists are
 * positional: the builders pick phone and email by list index, so the order a parse method uses
 * decides which builder fits it. Every date passes through the shared SimpleDateFormat instances
 * in IParserConstants, and most builders add the current user's name from
 * GlobalObjects.getUserSession().
 */
package evdedor.com.model.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evdedor.com.R;
import evdedor.com.model.GlobalObjects;
import evdedor.com.model.Utils;
import evdedor.com.model.models.Affiliate;
import evdedor.com.model.models.AmbulatoryAppoinment;
import evdedor.com.model.models.AppointmentDate;
import evdedor.com.model.models.CancelationReason;
import evdedor.com.model.models.Doctor;
import evdedor.com.model.models.FirstLevelAppointment;
import evdedor.com.model.models.IPS;
import evdedor.com.model.models.IdentificationType;
import evdedor.com.model.models.Menu;
import evdedor.com.model.models.Notification;
import evdedor.com.model.models.Service;
import evdedor.com.model.models.ServiceParameter;
import evdedor.com.model.models.SubMenu;
import evdedor.com.model.models.Token;
import evdedor.com.model.models.User;

/**
 * Has only static methods and no fields of its own; the shared state it touches is the formatter
 * constants and the session read from GlobalObjects.
 */
public class Parser {
	/**
	 * Factors for turning a minute count into milliseconds, and the two slot positions inside a
	 * parameter array. For example 15 minutes becomes 15 × 60 × 1000 = 900,000 ms.
	 */
	private interface IConstants {
		// 60 seconds in 1 minute
		public static final int SECONDS_IN_A_MINUTE = 60;
		// 1000 milliseconds for 1 second
		public static final int MILLISECONDS = 1000;
		// 0 index for param name array
		public static final int PARAMETER_NAME_INDEX = 0;
		// 1 index for param data array
		public static final int PARAMETER_DATA_INDEX = 1;
	}

	/**
	 * Date patterns shared by the whole class and visible to other code. Each is one
	 * SimpleDateFormat instance built with the device's default locale and time zone, so every
	 * parse and format goes through the same mutable object, and the text of the a (AM/PM) marker
	 * follows the device language.
	 */
	public interface IParserConstants {
		/**
		 * Main server pattern, used both to read dates from responses and to write dates into
		 * request bodies; no zone offset is written or expected. DateFormat.parse(String) reads
		 * from the start of the text and ignores trailing characters, so extra text after the
		 * seconds is accepted.
		 */
		public static final SimpleDateFormat SERVER_OUT_DATE_FORMATTER = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		/**
		 * Same year-first layout as the server pattern, without the time part.
		 */
		public static final SimpleDateFormat SERVER_OUT_DATE_NO_HOUR_FORMATTER = new SimpleDateFormat(
				"yyyy-MM-dd", Locale.getDefault());
		/**
		 * Fourteen digits with no separators: year first, then a 24-hour clock.
		 */
		public static final SimpleDateFormat SERVER_IN_DATE_FORMATTER = new SimpleDateFormat(
				"yyyyMMddHHmmss", Locale.getDefault());
		/**
		 * Display pattern with the day first and a 12-hour clock, so the a marker is needed to
		 * tell morning from afternoon.
		 */
		public static final SimpleDateFormat SHOW_DATE_FORMATTER = new SimpleDateFormat(
				"dd/MM/yyyy hh:mm a", Locale.getDefault());
		public static final SimpleDateFormat SHOW_DATE_NO_HOUR_FORMATTER = new SimpleDateFormat(
				"dd/MM/yyyy", Locale.getDefault());
		/**
		 * Year-first pattern with slashes; parseSchedulingDaysFromJson reads the Dates values with
		 * it.
		 */
		public static final SimpleDateFormat SHOW_DATE_NO_HOUR_FORMATTER2 = new SimpleDateFormat(
				"yyyy/MM/dd", Locale.getDefault());
		/**
		 * Time-only 12-hour pattern. A Date parsed with it falls on the epoch day, so only its
		 * hour and minute carry meaning.
		 */
		public static final SimpleDateFormat SHOW_ONLY_HOUR_FORMATTER = new SimpleDateFormat(
				"hh:mm a", Locale.getDefault());
	}

	/**
	 * Reads the three token fields, all required. expires_in is read as a double, so both integer
	 * and decimal values are accepted.
	 */
	public static Token parseTokenFromJson(JSONObject jsonToken)
			throws JSONException {
		return new Token(jsonToken.getString("token_type"),
				jsonToken.getString("access_token"),
				jsonToken.getDouble("expires_in"));
	}

	/**
	 * Builds a User from UserId, Login, Password and ZonalId. The two boolean arguments are always
	 * passed as false and the last argument as null, so whatever they hold must be set later by
	 * the caller.
	 */
	public static User parseUserFromJson(JSONObject jsonUser)
			throws JSONException {
		return new User(jsonUser.getString("UserId"),
				jsonUser.getString("Login"), jsonUser.getString("Password"),
				false, false, jsonUser.getString("ZonalId"), null);
	}

	/**
	 * Builds the user-update body from the attached affiliate for every key except UserId.
	 * user.getAffiliate() must be non-null, or a NullPointerException is thrown before any key is
	 * written. IdentificationTypeId is filled from the affiliate's code.
	 */
	public static JSONObject parseUserToJson(User user) throws JSONException {
		JSONObject jsonUser = new JSONObject();
		jsonUser.put("IdentificationTypeId", user.getAffiliate()
				.getCode());
		jsonUser.put("IdentificationNumber", user.getAffiliate()
				.getIdentiificationNumber());
		jsonUser.put("Email", user.getAffiliate().getEmail());
		jsonUser.put("CellPhone", user.getAffiliate()
				.getCellPhone());
		jsonUser.put("UserId", user.getId());
		return jsonUser;
	}

	/**
	 * Builds the menu tree. For each parent, its PermisosPadre array becomes the permission list,
	 * and each entry of Hijos becomes a SubMenu through parseSubMenuFromJson. Permissions are
	 * required while children are optional: a parent with no Hijos key, or a JSON null there, gets
	 * an empty sub-menu list instead of failing.
	 */
	public static ArrayList<Menu> parseListMenuFromJson(JSONArray jsonMenuList)
			throws JSONException {
		ArrayList<Menu> menuList = new ArrayList<Menu>();
		for (int i = 0; i < jsonMenuList.length(); i++) {
			JSONObject jsonMenu = jsonMenuList.getJSONObject(i);
			ArrayList<SubMenu> subMenuList = new ArrayList<SubMenu>();
			ArrayList<String> permissions = new ArrayList<String>();
			// getJSONArray throws JSONException when PermisosPadre is absent, which aborts the
			// whole menu list, not just this entry.
			for (int k = 0; k < jsonMenu.getJSONArray("PermisosPadre")
					.length(); k++) {
				permissions.add(jsonMenu.getJSONArray("PermisosPadre")
						.getString(k));
			}
			// Both checks are needed, because has alone is true for an explicit null and
			// getJSONArray on a null value throws.
			if (jsonMenu.has("Hijos") && !jsonMenu.isNull("Hijos")) {
				for (int j = 0; j < jsonMenu.getJSONArray("Hijos").length(); j++) {
					subMenuList.add(parseSubMenuFromJson(jsonMenu.getJSONArray(
							"Hijos").getJSONObject(j)));
				}
			}
			// Entries are appended in the order the server sent them.
			Menu currentMenu = new Menu(jsonMenu.getString("MenuId"),
					jsonMenu.getString("NombrePadre"));
			currentMenu.setPermissions(permissions);
			currentMenu.setSubMenus(subMenuList);
			menuList.add(currentMenu);
		}
		return menuList;
	}

	/**
	 * Child entries use their own key names (MenuIdHijo, NombreHijo, PermisosHijo). PermisosHijo
	 * is required, so one child without it fails the whole menu parse.
	 */
	public static SubMenu parseSubMenuFromJson(JSONObject jsonSubMenu)
			throws JSONException {
		SubMenu subMenu = new SubMenu(jsonSubMenu.getString("MenuIdHijo"),
				jsonSubMenu.getString("NombreHijo"));
		ArrayList<String> permissions = new ArrayList<String>();
		for (int i = 0; i < jsonSubMenu.getJSONArray("PermisosHijo").length(); i++) {
			permissions.add(jsonSubMenu.getJSONArray("PermisosHijo")
					.getString(i));
		}
		subMenu.setPermissions(permissions);
		return subMenu;
	}

	/**
	 * Email and SedeDe are optional and become null when absent; all other keys are required.
	 * IdentificationNumber is read with getInt, so a value that cannot be read as a number throws
	 * JSONException.
	 */
	public static IPS parseIPSFromJson(JSONObject jsonIPS)
			throws JSONException {
		return new IPS(jsonIPS.getString("rownum"),
				jsonIPS.getString("Address"), jsonIPS.getString("City"),
				jsonIPS.getString("Department"),
				jsonIPS.getInt("IdentificationNumber"),
				jsonIPS.getString("IpsId"), jsonIPS.getString("TradeName"),

				jsonIPS.has("Email") ? jsonIPS.getString("Email") : null,
				jsonIPS.has("SedeDe") ? jsonIPS.getString("SedeDe") : null);
	}

	/**
	 * All twelve keys are required and read as strings, in the order the Affiliate constructor
	 * takes them; any missing key throws JSONException.
	 */
	public static Affiliate parseAffiliateFromJson(JSONObject jsonAffiliate)
			throws JSONException {
		return new Affiliate(jsonAffiliate.getString("rownum"),
				jsonAffiliate.getString("AffiliateId"),
				jsonAffiliate.getString("Code"),
				jsonAffiliate.getString("IdentificationNumber"),
				jsonAffiliate.getString("FatherLastName"),
				jsonAffiliate.getString("FirstName"),
				jsonAffiliate.getString("City"),
				jsonAffiliate.getString("Department"),
				jsonAffiliate.getString("IpsId"),
				jsonAffiliate.getString("Regime"),
				jsonAffiliate.getString("Email"),
				jsonAffiliate.getString("CellPhone"));
	}

	/**
	 * Builds the list-level view of an ambulatory appointment; FechaCita must match the server
	 * pattern or ParseException is thrown. Detail fields such as the attention date, doctor and
	 * notification contacts stay unset until parseIntoAmbulatoryAppointmentFromJson or
	 * parseIntoDetailAmbulatoryAppointmentFromJson fills them.
	 */
	public static AmbulatoryAppoinment parseAmbulatoryAppointmentFromJson(
			JSONObject jsonAppointment) throws JSONException, ParseException {
		return new AmbulatoryAppoinment(jsonAppointment
				.getString("MedicalDateId"), jsonAppointment
				.getString("rownum"), jsonAppointment
				.getString("AffiliateName"),
				jsonAppointment.getString("IPSPrestadora"),
				jsonAppointment.getString("Solicitud"),
				jsonAppointment.getString("CUP"),
				jsonAppointment.getString("Servicio"),
				jsonAppointment.getString("State"),
				IParserConstants.SERVER_OUT_DATE_FORMATTER
						.parse(jsonAppointment.getString("FechaCita")));
	}

	/**
	 * Fills an existing appointment in place from a second response instead of creating a new
	 * object, so the identity and list fields from parseAmbulatoryAppointmentFromJson are kept.
	 * Both dates are parsed first. A failure on AttentionDate throws with the preference date
	 * already changed and none of the string fields touched.
	 */
	public static void parseIntoAmbulatoryAppointmentFromJson(
			JSONObject jsonAppointment,
			AmbulatoryAppoinment currentAmbulatoryAppointment)
			throws JSONException, ParseException {
		currentAmbulatoryAppointment
				.setPreferenceDate(IParserConstants.SERVER_OUT_DATE_FORMATTER
						.parse(jsonAppointment
								.getString("AffiliatePreferenceDate")));
		currentAmbulatoryAppointment
				.setAttentionDate(IParserConstants.SERVER_OUT_DATE_FORMATTER
						.parse(jsonAppointment.getString("AttentionDate")));
		currentAmbulatoryAppointment.setDoctor(jsonAppointment
				.getString("Doctor"));
		currentAmbulatoryAppointment.setIpsAddress(jsonAppointment
				.getString("IpsAddress"));
		// The two flags are read with getBoolean, which also accepts the strings true and false
		// and throws for anything else.
		currentAmbulatoryAppointment.setNotifiedByEmail(jsonAppointment
				.getBoolean("IsNotifiedByEMail"));
		currentAmbulatoryAppointment.setNotifiedByPhone(jsonAppointment
				.getBoolean("IsNotifiedByCellPhoneMessage"));
		currentAmbulatoryAppointment.setNotificationEmail(jsonAppointment
				.getString("AffiliateEmail"));
		currentAmbulatoryAppointment.setNotificationPhone(jsonAppointment
				.getString("AffiliatePhone"));
		// This service code is what parseAmbulatoryAppointmentToJsonByCancel and
		// parseAmbulatoryAppointmentToJsonByAssignment send back under Code.
		currentAmbulatoryAppointment.setServiceCode(jsonAppointment
				.getString("Code"));
	}

	/**
	 * Returns the reasons in server order; an empty array gives an empty list, never null.
	 */
	public static ArrayList<CancelationReason> parseCancelationReasonsFromJson(
			JSONArray jsonCancelationReasons) throws JSONException {
		ArrayList<CancelationReason> cancelationReasons = new ArrayList<CancelationReason>();
		for (int i = 0; i < jsonCancelationReasons.length(); i++) {
			cancelationReasons.add(parseCancelationReasonFromJson(jsonCancelationReasons
					.getJSONObject(i)));
		}
		return cancelationReasons;
	}

	/**
	 * Each reason is a Code and Description pair, both required.
	 */
	public static CancelationReason parseCancelationReasonFromJson(
			JSONObject jsonCancelationReason) throws JSONException {
		return new CancelationReason(jsonCancelationReason.getString("Code"),
				jsonCancelationReason.getString("Description"));
	}

	/**
	 * Passes each element to parseIPSFromJson, so one element lacking a required key aborts the
	 * whole list.
	 */
	public static ArrayList<IPS> parseIPSsFromJson(JSONArray jsonIPSs)
			throws JSONException {
		ArrayList<IPS> ipsList = new ArrayList<IPS>();
		for (int i = 0; i < jsonIPSs.length(); i++) {
			ipsList.add(parseIPSFromJson(jsonIPSs.getJSONObject(i)));
		}
		return ipsList;
	}

	/**
	 * Passes each element to parseAffiliateFromJson; every element must be an object, since
	 * getJSONObject throws on any other value.
	 */
	public static ArrayList<Affiliate> parseAffiliatesFromJson(
			JSONArray jsonAfiliates) throws JSONException {
		ArrayList<Affiliate> afiliateList = new ArrayList<Affiliate>();
		for (int i = 0; i < jsonAfiliates.length(); i++) {
			afiliateList.add(parseAffiliateFromJson(jsonAfiliates
					.getJSONObject(i)));
		}
		return afiliateList;
	}

	/**
	 * Each element goes through parseAmbulatoryAppointmentFromJson, so one badly formatted
	 * FechaCita fails the whole list with ParseException.
	 */
	public static ArrayList<AmbulatoryAppoinment> parseAmbulatoryAppointmentsFromJson(
			JSONArray jsonAppointments) throws JSONException, ParseException {
		ArrayList<AmbulatoryAppoinment> appointmentsList = new ArrayList<AmbulatoryAppoinment>();
		for (int i = 0; i < jsonAppointments.length(); i++) {
			appointmentsList.add(parseAmbulatoryAppointmentFromJson(jsonAppointments
					.getJSONObject(i)));
		}
		return appointmentsList;
	}

	/**
	 * Unlike the other list methods, each element is itself a JSONArray, handed to
	 * parseParameterFromJson as a name and data pair.
	 */
	public static ArrayList<ServiceParameter> parseParametersFromJson(
			JSONArray jsonParameters) throws JSONException {
		ArrayList<ServiceParameter> serviceParamaters = new ArrayList<ServiceParameter>();
		for (int i = 0; i < jsonParameters.length(); i++) {
			serviceParamaters.add(parseParameterFromJson(jsonParameters
					.getJSONArray(i)));
		}
		return serviceParamaters;
	}

	/**
	 * Builds the cancellation body. The appointment must already have been filled by one of the
	 * parseInto methods: getAttentionDate must be non-null, because SimpleDateFormat.format throws
	 * NullPointerException on null. MedicalDateId and IPS go in unwrapped, while the other strings
	 * pass through Utils.setJsonBodyParameterString. The doctor goes under the key doc here, not
	 * Doctor as in the assignment body.
	 */
	public static JSONObject parseAmbulatoryAppointmentToJsonByCancel(
			AmbulatoryAppoinment ambulatoryAppointment) throws JSONException {
		JSONObject jsonAmbulatoryAppointment = new JSONObject();
		jsonAmbulatoryAppointment.put("MedicalDateId",
				ambulatoryAppointment.getId());
		jsonAmbulatoryAppointment.put("Consecutive",
				Utils.setJsonBodyParameterString(ambulatoryAppointment
						.getRequestNumber()));
		jsonAmbulatoryAppointment.put("date",
				IParserConstants.SERVER_OUT_DATE_FORMATTER
						.format(ambulatoryAppointment.getAttentionDate()));
		jsonAmbulatoryAppointment.put("Code",
				Utils.setJsonBodyParameterString(ambulatoryAppointment
						.getServiceCode()));
		jsonAmbulatoryAppointment.put("doc",
				Utils.setJsonBodyParameterString(ambulatoryAppointment
						.getDoctor()));
		jsonAmbulatoryAppointment.put("Address",
				Utils.setJsonBodyParameterString(ambulatoryAppointment
						.getIpsAddress()));
		jsonAmbulatoryAppointment.put("phone",
				Utils.setJsonBodyParameterString(ambulatoryAppointment
						.getNotificationPhone()));
		jsonAmbulatoryAppointment.put("email",
				Utils.setJsonBodyParameterString(ambulatoryAppointment
						.getNotificationEmail()));
		jsonAmbulatoryAppointment.put("Service",
				Utils.setJsonBodyParameterString(ambulatoryAppointment
						.getService()));
		// The cancel reason and observations must be set on the appointment before this call; they
		// are sent as motivo and obser.
		jsonAmbulatoryAppointment.put("motivo",
				Utils.setJsonBodyParameterString(ambulatoryAppointment
						.getCancelReason()));
		jsonAmbulatoryAppointment.put("obser",
				Utils.setJsonBodyParameterString(ambulatoryAppointment
						.getCancelObservations()));
		// Requires an active session; if getUserSession returns null, a NullPointerException is
		// thrown and no body is returned.
		jsonAmbulatoryAppointment.put("username", GlobalObjects
				.getUserSession().getName());
		jsonAmbulatoryAppointment.put("IPS", ambulatoryAppointment.getIps());
		return jsonAmbulatoryAppointment;
	}

	/**
	 * Builds the same body as the cancellation one, but without motivo and obser, and with the
	 * doctor under Doctor. It has the same requirements: a non-null attention date and an active
	 * session.
	 */
	public static JSONObject parseAmbulatoryAppointmentToJsonByAssignment(
			AmbulatoryAppoinment ambulatoryAppoinment) throws JSONException {
		JSONObject jsonAmbulatoryAppointment = new JSONObject();
		jsonAmbulatoryAppointment.put("MedicalDateId",
				ambulatoryAppoinment.getId());
		jsonAmbulatoryAppointment.put("Consecutive",
				Utils.setJsonBodyParameterString(ambulatoryAppoinment
						.getRequestNumber()));
		jsonAmbulatoryAppointment.put("date",
				IParserConstants.SERVER_OUT_DATE_FORMATTER
						.format(ambulatoryAppoinment.getAttentionDate()));
		jsonAmbulatoryAppointment.put("Code",
				Utils.setJsonBodyParameterString(ambulatoryAppoinment
						.getServiceCode()));
		jsonAmbulatoryAppointment.put("Doctor",
				Utils.setJsonBodyParameterString(ambulatoryAppoinment
						.getDoctor()));
		jsonAmbulatoryAppointment.put("Address",
				Utils.setJsonBodyParameterString(ambulatoryAppoinment
						.getIpsAddress()));
		jsonAmbulatoryAppointment.put("phone",
				Utils.setJsonBodyParameterString(ambulatoryAppoinment
						.getNotificationPhone()));
		jsonAmbulatoryAppointment.put("email",
				Utils.setJsonBodyParameterString(ambulatoryAppoinment
						.getNotificationEmail()));
		jsonAmbulatoryAppointment.put("Service",
				Utils.setJsonBodyParameterString(ambulatoryAppoinment
						.getService()));
		jsonAmbulatoryAppointment.put("username", GlobalObjects
				.getUserSession().getName());
		jsonAmbulatoryAppointment.put("IPS", ambulatoryAppoinment.getIps());
		return jsonAmbulatoryAppointment;
	}

	/**
	 * Reads position 0 as the name and position 1 as the data; an array shorter than two elements
	 * throws JSONException.
	 */
	public static ServiceParameter parseParameterFromJson(
			JSONArray jsonParameter) throws JSONException {
		return new ServiceParameter(
				jsonParameter.getString(IConstants.PARAMETER_NAME_INDEX),
				jsonParameter.getString(IConstants.PARAMETER_DATA_INDEX));
	}

	/**
	 * Fills the full detail view in place. It overwrites the doctor, address, notification flags,
	 * contacts and attention date that parseIntoAmbulatoryAppointmentFromJson may already have
	 * set, so whichever of the two runs last decides those values. AuthorizationDate is parsed
	 * first, so a bad value there throws before the object is changed.
	 */
	public static void parseIntoDetailAmbulatoryAppointmentFromJson(
			JSONObject jsonAmbulatoryAppointment,
			AmbulatoryAppoinment currentAmbulatoryAppointment)
			throws ParseException, JSONException {
		currentAmbulatoryAppointment
				.setAuthorizationDate(IParserConstants.SERVER_OUT_DATE_FORMATTER
						.parse(jsonAmbulatoryAppointment
								.getString("AuthorizationDate")));
		currentAmbulatoryAppointment.setAffiliate(jsonAmbulatoryAppointment
				.getString("AffiliateName"));
		currentAmbulatoryAppointment.setCup(jsonAmbulatoryAppointment
				.getString("CUP"));
		currentAmbulatoryAppointment.setService(jsonAmbulatoryAppointment
				.getString("Service"));
		currentAmbulatoryAppointment.setIps(jsonAmbulatoryAppointment
				.getString("IPS"));
		currentAmbulatoryAppointment.setDoctor(jsonAmbulatoryAppointment
				.getString("Doctor"));
		currentAmbulatoryAppointment.setIpsAddress(jsonAmbulatoryAppointment
				.getString("IpsAddress"));
		currentAmbulatoryAppointment.setNotifiedByEmail(jsonAmbulatoryAppointment
				.getBoolean("IsNotifiedByEMail"));
		currentAmbulatoryAppointment
				.setNotifiedByPhone(jsonAmbulatoryAppointment
						.getBoolean("IsNotifiedByCellPhoneMessage"));
		currentAmbulatoryAppointment
				.setNotificationEmail(jsonAmbulatoryAppointment
						.getString("AffiliateEmail"));
		currentAmbulatoryAppointment
				.setNotificationPhone(jsonAmbulatoryAppointment
						.getString("AffiliatePhone"));
		currentAmbulatoryAppointment
				.setAttentionDate(IParserConstants.SERVER_OUT_DATE_FORMATTER
						.parse(jsonAmbulatoryAppointment
								.getString("AttentionDate")));
		// A missing CancelationObservation key makes getString throw. A value that reads as the
		// text null is replaced by an empty string, so the stored observation is never that text.
		// CancelationReason is copied as it is, without that replacement.
		currentAmbulatoryAppointment
				.setCancelObservations(jsonAmbulatoryAppointment
						.getString("CancelationObservation") != null
						&& !jsonAmbulatoryAppointment
								.getString("CancelationObservation")
								.equals("null") ? jsonAmbulatoryAppointment
						.getString("CancelationObservation") : "");
		currentAmbulatoryAppointment
				.setCancelReason(jsonAmbulatoryAppointment
						.getString("CancelationReason"));
	}

	/**
	 * Doctors from this response carry DoctorName, Service and ServiceId. Compare
	 * parseSchedulingDoctorsFromJson, whose elements use different keys.
	 */
	public static ArrayList<Doctor> parseDoctorsFromJson(JSONArray jsonDoctors)
			throws JSONException {
		ArrayList<Doctor> doctors = new ArrayList<Doctor>();
		for (int i = 0; i < jsonDoctors.length(); i++) {
			doctors.add(parseDoctorFromJson(jsonDoctors.getJSONObject(i)));
		}
		return doctors;
	}

	/**
	 * All four keys are required and are passed in the order ProfessionalId, DoctorName, Service,
	 * ServiceId.
	 */
	public static Doctor parseDoctorFromJson(JSONObject jsonDoctor)
			throws JSONException {
		return new Doctor(jsonDoctor.getString("ProfessionalId"), jsonDoctor
				.getString("DoctorName"), jsonDoctor.getString("Service"),
				jsonDoctor.getString("ServiceId"));
	}

	/**
	 * Builds the schedule-query body. The id strings pass through
	 * Utils.setJsonBodyParameterString, both dates use the server pattern, and interval goes in as
	 * a JSON number. Both dates must be non-null, and the session must be active for username.
	 */
	public static JSONObject parseSchedulingInfoToJson(String ipsID,
			String doctorId, Date sinceDate, Date toDate, int interval,
			String serviceId) throws JSONException {
		JSONObject jsonScheduling = new JSONObject();
		jsonScheduling
				.put("IpsId", Utils.setJsonBodyParameterString(ipsID));
		jsonScheduling.put("DoctorId",
				Utils.setJsonBodyParameterString(doctorId));
		jsonScheduling.put("DateFrom",
				IParserConstants.SERVER_OUT_DATE_FORMATTER.format(sinceDate));
		jsonScheduling.put("DateTo",
				IParserConstants.SERVER_OUT_DATE_FORMATTER.format(toDate));
		jsonScheduling.put("Interval", interval);
		jsonScheduling.put("username", GlobalObjects.getUserSession()
				.getName());
		jsonScheduling.put("ServiceId",
				Utils.setJsonBodyParameterString(serviceId));
		return jsonScheduling;
	}

	/**
	 * Each element becomes a Service from its Code, ServiceId and Name, all required.
	 */
	public static ArrayList<Service> parseServicesFromJson(JSONArray jsonServices)
			throws JSONException {
		ArrayList<Service> services = new ArrayList<Service>();
		for (int i = 0; i < jsonServices.length(); i++) {
			services.add(parseServiceFromJson(jsonServices.getJSONObject(i)));
		}
		return services;
	}

	public static Service parseServiceFromJson(JSONObject jsonService)
			throws JSONException {
		return new Service(jsonService.getString("Code"),
				jsonService.getString("ServiceId"), jsonService
						.getString("Name"));
	}

	/**
	 * Passes each element to parseIdentificationTypeFromJson, keeping server order.
	 */
	public static ArrayList<IdentificationType> parseIdenticationTypesFromJson(
			JSONArray jsonIdentificationTypes) throws JSONException {
		ArrayList<IdentificationType> identificationTypes = new ArrayList<IdentificationType>();
		for (int i = 0; i < jsonIdentificationTypes.length(); i++) {
			identificationTypes
					.add(parseIdentificationTypeFromJson(jsonIdentificationTypes
							.getJSONObject(i)));
		}
		return identificationTypes;
	}

	/**
	 * Reads IdentificationTypeId, Name and Code, all required.
	 */
	public static IdentificationType parseIdentificationTypeFromJson(
			JSONObject jsonIdentification) throws JSONException {
		return new IdentificationType(jsonIdentification
				.getString("IdentificationTypeId"), jsonIdentification
				.getString("Name"), jsonIdentification.getString("Code"));
	}

	/**
	 * Scheduling doctors carry only ProfessionalId and Doctor; the two service fields of each
	 * Doctor stay null.
	 */
	public static ArrayList<Doctor> parseSchedulingDoctorsFromJson(
			JSONArray jsonDoctors) throws JSONException {
		ArrayList<Doctor> doctors = new ArrayList<Doctor>();
		for (int i = 0; i < jsonDoctors.length(); i++) {
			doctors.add(parseSchedulingDoctorFromJson(jsonDoctors
					.getJSONObject(i)));
		}
		return doctors;
	}

	public static Doctor parseSchedulingDoctorFromJson(JSONObject jsonDoctor)
			throws JSONException {
		return new Doctor(jsonDoctor.getString("ProfessionalId"), jsonDoctor
				.getString("Doctor"), null, null);
	}

	/**
	 * Each element becomes a FirstLevelAppointment that holds only a start and an end time; every
	 * other constructor argument is null.
	 */
	public static ArrayList<FirstLevelAppointment> parseSchedulingAppointmentsFromJson(
			JSONArray jsonAppointments) throws JSONException, ParseException {
		ArrayList<FirstLevelAppointment> appointments = new ArrayList<FirstLevelAppointment>();
		for (int i = 0; i < jsonAppointments.length(); i++) {
			appointments
					.add(parseSchedulingAppointmentFromJson(jsonAppointments
							.getJSONObject(i)));
		}
		return appointments;
	}

	/**
	 * The start is a time of day read with the 12-hour time-only pattern, so its hour text and
	 * AM/PM marker must match that pattern under the device locale.
	 */
	public static FirstLevelAppointment parseSchedulingAppointmentFromJson(
			JSONObject jsonAppointment) throws JSONException, ParseException {
		Date startDate = IParserConstants.SHOW_ONLY_HOUR_FORMATTER
				.parse(jsonAppointment.getString("System"));
		// The end adds a minute count converted to milliseconds: a count of 20 gives 20 × 60 ×
		// 1000 = 1,200,000 ms after the start. The product is computed in int before it is added
		// to the long time, so it stays exact only up to 35,791 minutes.
		return new FirstLevelAppointment(null, startDate, new Date(startDate
				.getTime()
				+ Integer.parseInt(jsonAppointment.getString("System"))
				* IConstants.SECONDS_IN_A_MINUTE * IConstants.MILLISECONDS),
				null, null, null, null, null);
	}

	/**
	 * Each Dates value must match the year-first slashed pattern. The other two fields of each
	 * AppointmentDate are set to 0 and an empty string.
	 */
	public static ArrayList<AppointmentDate> parseSchedulingDaysFromJson(
			JSONArray jsonDays) throws JSONException, ParseException {
		ArrayList<AppointmentDate> days = new ArrayList<AppointmentDate>();
		for (int i = 0; i < jsonDays.length(); i++) {
			days.add(new AppointmentDate(
					IParserConstants.SHOW_DATE_NO_HOUR_FORMATTER2
							.parse(jsonDays.getJSONObject(i).getString(
									"Dates")), 0, ""));
		}
		return days;
	}

	/**
	 * The only list parser here that accepts a null array: it then returns null rather than an
	 * empty list, so callers must check for null. The elements are plain strings in the server
	 * pattern, not objects.
	 */
	public static ArrayList<AppointmentDate> parseDaysListFromJson(
			JSONArray jsonDays) throws JSONException, ParseException {
		ArrayList<AppointmentDate> days;
		if (jsonDays == null) {
			days = null;
		} else {
			days = new ArrayList<AppointmentDate>();
			for (int i = 0; i < jsonDays.length(); i++) {
				days.add(new AppointmentDate(
						IParserConstants.SERVER_OUT_DATE_FORMATTER
								.parse(jsonDays.getString(i)), 0, ""));
			}
		}
		return days;
	}

	/**
	 * Each element gives one slot: DateHour in the server pattern, Range as an int, and
	 * LoadMedicalDateDetailId, the same key name the booking and cancel bodies send.
	 */
	public static ArrayList<AppointmentDate> parseSchedulingHoursFromJson(
			JSONArray jsonHours) throws JSONException, ParseException {
		ArrayList<AppointmentDate> hours = new ArrayList<AppointmentDate>();
		for (int i = 0; i < jsonHours.length(); i++) {
			hours.add(new AppointmentDate(
					IParserConstants.SERVER_OUT_DATE_FORMATTER
							.parse(jsonHours.getJSONObject(i).getString(
									"DateHour")), jsonHours.getJSONObject(i)
							.getInt("Range"),
					jsonHours.getJSONObject(i)
							.getString("LoadMedicalDateDetailId")));
		}
		return hours;
	}

	/**
	 * Builds the booking body for the three-entry layout. Phone, email and IPS email are read from
	 * indexes 0, 1 and 2, where parseFirstLevelAppointmentsFromJson and parseNotificationsFromJson
	 * put them. The list needs at least three entries, and ips, affiliate, service and doctor must
	 * all be non-null, or the call throws before returning.
	 */
	public static JSONObject parseFirstLevelAppointmentToJson(
			FirstLevelAppointment firstLevelAppointment) throws JSONException {
		JSONObject jsonAppointment = new JSONObject();
		jsonAppointment
				.put("LoadMedicalDateDetailId",
						Utils.setJsonBodyParameterString(firstLevelAppointment
								.getDateId()));
		jsonAppointment.put("Phone", Utils
				.setJsonBodyParameterString(firstLevelAppointment
						.getNotifications().get(0).getData()));
		jsonAppointment.put("Email", Utils
				.setJsonBodyParameterString(firstLevelAppointment
						.getNotifications().get(1).getData()));
		jsonAppointment
				.put("EmailIps",
						Utils.setJsonBodyParameterString(firstLevelAppointment
								.getNotifications().get(2).getData()));
		jsonAppointment.put("Ips", Utils
				.setJsonBodyParameterString(firstLevelAppointment.getIps()
						.getName()));
		jsonAppointment.put("UserName", Utils
				.setJsonBodyParameterString(GlobalObjects.getUserSession()
						.getName()));
		jsonAppointment.put("AffiliateId", Utils
				.setJsonBodyParameterString(firstLevelAppointment.getAffliate()
						.getAffiliareId()));
		// Joins the first name and the father's last name with one space; with the + operator, a
		// null part appears as the text null instead of throwing.
		jsonAppointment.put("AffiliateName", Utils
				.setJsonBodyParameterString(firstLevelAppointment.getAffliate()
						.getFirtsName()
						+ " "
						+ firstLevelAppointment.getAffliate()
								.getFatherLastName()));
		jsonAppointment
				.put("Service",
						Utils.setJsonBodyParameterString(firstLevelAppointment
								.getService().getName()));
		// The slot's start date is sent in the server pattern; its end date is not sent.
		jsonAppointment
				.put("Date",
						IParserConstants.SERVER_OUT_DATE_FORMATTER
								.format(firstLevelAppointment.getStartDate()));
		jsonAppointment.put("Code",
				Utils.setJsonBodyParameterString(firstLevelAppointment
						.getService().getCode()));
		jsonAppointment.put("Doctor", Utils
				.setJsonBodyParameterString(firstLevelAppointment.getDoctor()
						.getName()));
		jsonAppointment.put("Address", Utils
				.setJsonBodyParameterString(firstLevelAppointment.getIps()
						.getAddress()));
		return jsonAppointment;
	}

	/**
	 * Booking body for the four-entry layout, where index 0 is the header entry, so phone and
	 * email come from indexes 1 and 2.
	 */
	public static JSONObject parseAffFirstLevelAppointmentToJson(
			FirstLevelAppointment firstLevelAppointment) throws JSONException {
		JSONObject jsonAppointment = new JSONObject();
		jsonAppointment
				.put("LoadMedicalDateDetailId",
						Utils.setJsonBodyParameterString(firstLevelAppointment
								.getDateId()));
		jsonAppointment.put("Phone", Utils
				.setJsonBodyParameterString(firstLevelAppointment
						.getNotifications().get(1).getData()));
		jsonAppointment.put("Email", Utils
				.setJsonBodyParameterString(firstLevelAppointment
						.getNotifications().get(2).getData()));
		// EmailIps is sent only when a fourth entry exists; with exactly three entries the key is
		// left out of the body.
		if (firstLevelAppointment.getNotifications().size() > 3)
			jsonAppointment
					.put("EmailIps",
							Utils.setJsonBodyParameterString(firstLevelAppointment
									.getNotifications().get(3).getData()));
		jsonAppointment.put("Ips", Utils
				.setJsonBodyParameterString(firstLevelAppointment.getIps()
						.getName()));
		jsonAppointment.put("UserName", Utils
				.setJsonBodyParameterString(GlobalObjects.getUserSession()
						.getName()));
		jsonAppointment.put("AffiliateId", Utils
				.setJsonBodyParameterString(firstLevelAppointment.getAffliate()
						.getAffiliareId()));
		jsonAppointment.put("AffiliateName", Utils
				.setJsonBodyParameterString(firstLevelAppointment.getAffliate()
						.getFirtsName()
						+ " "
						+ firstLevelAppointment.getAffliate()
								.getFatherLastName()));
		jsonAppointment
				.put("Service",
						Utils.setJsonBodyParameterString(firstLevelAppointment
								.getService().getName()));
		jsonAppointment
				.put("Date",
						IParserConstants.SERVER_OUT_DATE_FORMATTER
								.format(firstLevelAppointment.getStartDate()));
		jsonAppointment.put("Code",
				Utils.setJsonBodyParameterString(firstLevelAppointment
						.getService().getCode()));
		jsonAppointment.put("Doctor", Utils
				.setJsonBodyParameterString(firstLevelAppointment.getDoctor()
						.getName()));
		jsonAppointment.put("Address", Utils
				.setJsonBodyParameterString(firstLevelAppointment.getIps()
						.getAddress()));
		return jsonAppointment;
	}

	/**
	 * Builds one appointment from an Assigned element. When ips is given, that same IPS object is
	 * updated and used, so every appointment from one list call shares one instance, and its id
	 * and name end up holding the last element's values. When ips is null, each call creates its
	 * own IPS. The affiliate is shared the same way. The service code is left null, the third
	 * constructor argument is the current time, and the notification list starts empty for the
	 * caller to replace.
	 */
	public static FirstLevelAppointment parseFirstLevelAppointmentFromJson(
			JSONObject jsonAppointment, Affiliate affiliate, IPS ips)
			throws JSONException, ParseException {
		ArrayList<Notification> notifications = new ArrayList<Notification>();
		if (ips == null) {
			ips = new IPS();
		}
		ips.setIpsID(jsonAppointment.getString("IpsId"));
		ips.setName(jsonAppointment.getString("IpsName"));
		Service service = new Service(null, jsonAppointment
				.getString("ServiceId"), jsonAppointment
				.getString("ServiceName"));
		Doctor doctor = new Doctor(jsonAppointment.getString("ProfessionalId"),
				jsonAppointment.getString("DoctorName"), null, null);
		return new FirstLevelAppointment(jsonAppointment
				.getString("LoadMedicalDateDetailId"),
				IParserConstants.SERVER_OUT_DATE_FORMATTER
						.parse(jsonAppointment.getString("DateHour")),
				new Date(), affiliate, ips, service, doctor, notifications);

	}

	/**
	 * Parses the Assigned array and gives each appointment the three-entry notification layout
	 * built from the Affiliate object, with every entry unchecked. Affiliate is read only inside
	 * the loop: an empty Assigned array returns an empty list even when Affiliate is missing,
	 * while a non-empty one needs CellPhone, Email and EmailIps there.
	 */
	public static ArrayList<FirstLevelAppointment> parseFirstLevelAppointmentsFromJson(
			JSONObject jsonAppointments, Affiliate affiliate, IPS ips)
			throws JSONException, ParseException {
		ArrayList<FirstLevelAppointment> appointments = new ArrayList<FirstLevelAppointment>();
		JSONArray assigned = jsonAppointments.getJSONArray("Assigned");
		for (int i = 0; i < assigned.length(); i++) {
			FirstLevelAppointment firstLevelAppointment = parseFirstLevelAppointmentFromJson(
					assigned.getJSONObject(i), affiliate, ips);
			// Each appointment gets its own list and Notification objects, so changing one
			// appointment's entries leaves the others as they are. The order SMS, Email, EmailIps
			// puts the phone at index 0, the layout read by parseFirstLevelAppointmentToJson.
			ArrayList<Notification> notifications = new ArrayList<Notification>();
			notifications.add(new Notification("SMS", jsonAppointments
					.getJSONObject("Affiliate").getString("CellPhone"), false,
					R.drawable.ic_phone));
			notifications.add(new Notification("Email", jsonAppointments
					.getJSONObject("Affiliate").getString("Email"), false,
					R.drawable.ic_mail));
			notifications.add(new Notification("EmailIps", jsonAppointments
					.getJSONObject("Affiliate").getString("EmailIps"), false,
					R.drawable.ic_mail));
			firstLevelAppointment.setNotifications(notifications);
			appointments.add(firstLevelAppointment);
		}
		return appointments;
	}

	/**
	 * Works like parseFirstLevelAppointmentsFromJson, but each list starts with a header entry
	 * with empty data, which moves phone, email and IPS email to indexes 1, 2 and 3.
	 * parseAffFirstLevelAppointmentToJson and the affiliate cancel and notification builders read
	 * this four-entry layout.
	 */
	public static ArrayList<FirstLevelAppointment> parseAffiliateAppointmentsFromJson(
			JSONObject jsonAppointments, Affiliate affiliate, IPS ips)
			throws JSONException, ParseException {
		ArrayList<FirstLevelAppointment> appointments = new ArrayList<FirstLevelAppointment>();
		JSONArray assigned = jsonAppointments.getJSONArray("Assigned");
		for (int i = 0; i < assigned.length(); i++) {
			FirstLevelAppointment firstLevelAppointment = parseFirstLevelAppointmentFromJson(
					assigned.getJSONObject(i), affiliate, ips);
			ArrayList<Notification> notifications = new ArrayList<Notification>();
			notifications.add(new Notification("Notificaciones", "", false,
					R.drawable.ic_notifications));
			notifications.add(new Notification("SMS", jsonAppointments
					.getJSONObject("Affiliate").getString("CellPhone"), false,
					R.drawable.ic_phone));
			notifications.add(new Notification("Email", jsonAppointments
					.getJSONObject("Affiliate").getString("Email"), false,
					R.drawable.ic_mail));
			notifications.add(new Notification("EmailIps", jsonAppointments
					.getJSONObject("Affiliate").getString("EmailIps"), false,
					R.drawable.ic_mail));
			firstLevelAppointment.setNotifications(notifications);
			appointments.add(firstLevelAppointment);
		}
		return appointments;
	}

	/**
	 * Cancellation body that reads phone and email from indexes 1 and 2, and adds EmailIps only
	 * when a fourth entry exists. LoadMedicalDateDetailId, Ips, AffiliateId and AffiliateName go
	 * in unwrapped. The name is joined with String.concat, so a null first or last name throws
	 * NullPointerException, unlike the + joining in the booking bodies.
	 */
	public static JSONObject parseFirstLevelAppointmentToJsonByCancel(
			FirstLevelAppointment firstLevelAppointment) throws JSONException {
		JSONObject jsonFirstLevelAppointment = new JSONObject();
		jsonFirstLevelAppointment.put("LoadMedicalDateDetailId",
				firstLevelAppointment.getDateId());
		jsonFirstLevelAppointment
				.put("Date",
						IParserConstants.SERVER_OUT_DATE_FORMATTER
								.format(firstLevelAppointment.getStartDate()));
		jsonFirstLevelAppointment.put("Ips", firstLevelAppointment.getIps()
				.getName());
		jsonFirstLevelAppointment.put("AffiliateId", firstLevelAppointment
				.getAffliate().getAffiliareId());
		jsonFirstLevelAppointment.put("AffiliateName", firstLevelAppointment
				.getAffliate().getFirtsName()
				.concat(" ")
				.concat(firstLevelAppointment.getAffliate().getFatherLastName()));
		jsonFirstLevelAppointment.put("Code",
				Utils.setJsonBodyParameterString(firstLevelAppointment
						.getService().getCode()));
		jsonFirstLevelAppointment.put("Doctor", Utils
				.setJsonBodyParameterString(firstLevelAppointment.getDoctor()
						.getName()));
		jsonFirstLevelAppointment.put("Address", Utils
				.setJsonBodyParameterString(firstLevelAppointment.getIps()
						.getAddress()));
		jsonFirstLevelAppointment.put("Phone", Utils
				.setJsonBodyParameterString(firstLevelAppointment
						.getNotifications().get(1).getData()));
		jsonFirstLevelAppointment.put("Email", Utils
				.setJsonBodyParameterString(firstLevelAppointment
						.getNotifications().get(2).getData()));
		if (firstLevelAppointment.getNotifications().size() > 3)
			jsonFirstLevelAppointment.put("EmailIps",
					Utils.setJsonBodyParameterString(firstLevelAppointment
							.getNotifications().get(3).getData()));
		jsonFirstLevelAppointment.put("Service", Utils
				.setJsonBodyParameterString(firstLevelAppointment.getService()
						.getName()));
		// The reason and observations must be set on the appointment beforehand; they are sent as
		// motivo and obser.
		jsonFirstLevelAppointment.put("motivo", Utils
				.setJsonBodyParameterString(firstLevelAppointment
						.getCancelReason()));
		jsonFirstLevelAppointment.put("obser", Utils
				.setJsonBodyParameterString(firstLevelAppointment
						.getCancelObservations()));
		jsonFirstLevelAppointment.put("UserName", GlobalObjects.getUserSession()
				.getName());
		return jsonFirstLevelAppointment;
	}

	/**
	 * Reads phone and email from indexes 1 and 2 and sends no EmailIps, matching the affiliate's
	 * header-first layout.
	 */
	public static JSONObject parseFirstLevelAppointmentToJsonByAffiliateCancel(
			FirstLevelAppointment firstLevelAppointment) throws JSONException {
		JSONObject jsonFirstLevelAppointment = new JSONObject();
		jsonFirstLevelAppointment.put("LoadMedicalDateDetailId",
				firstLevelAppointment.getDateId());
		jsonFirstLevelAppointment
				.put("Date",
						IParserConstants.SERVER_OUT_DATE_FORMATTER
								.format(firstLevelAppointment.getStartDate()));
		jsonFirstLevelAppointment.put("Ips", firstLevelAppointment.getIps()
				.getName());
		jsonFirstLevelAppointment.put("AffiliateId", firstLevelAppointment
				.getAffliate().getAffiliareId());
		jsonFirstLevelAppointment.put("AffiliateName", firstLevelAppointment
				.getAffliate().getFirtsName()
				.concat(" ")
				.concat(firstLevelAppointment.getAffliate().getFatherLastName()));
		jsonFirstLevelAppointment.put("Code",
				Utils.setJsonBodyParameterString(firstLevelAppointment
						.getService().getCode()));
		jsonFirstLevelAppointment.put("Doctor", Utils
				.setJsonBodyParameterString(firstLevelAppointment.getDoctor()
						.getName()));
		jsonFirstLevelAppointment.put("Address", Utils
				.setJsonBodyParameterString(firstLevelAppointment.getIps()
						.getAddress()));
		jsonFirstLevelAppointment.put("Phone", Utils
				.setJsonBodyParameterString(firstLevelAppointment
						.getNotifications().get(1).getData()));
		jsonFirstLevelAppointment.put("Email", Utils
				.setJsonBodyParameterString(firstLevelAppointment
						.getNotifications().get(2).getData()));
		jsonFirstLevelAppointment.put("Service", Utils
				.setJsonBodyParameterString(firstLevelAppointment.getService()
						.getName()));
		jsonFirstLevelAppointment.put("motivo", Utils
				.setJsonBodyParameterString(firstLevelAppointment
						.getCancelReason()));
		jsonFirstLevelAppointment.put("obser", Utils
				.setJsonBodyParameterString(firstLevelAppointment
						.getCancelObservations()));
		jsonFirstLevelAppointment.put("UserName", GlobalObjects.getUserSession()
				.getName());
		return jsonFirstLevelAppointment;
	}

	/**
	 * Notification-update body with the same fields as the affiliate cancel body, plus EmailIps.
	 * EmailIps is added only when the list has exactly four entries, so a longer list also leaves
	 * it out.
	 */
	public static JSONObject parseFirstLevelAppointmentToJsonByAffiliateNotifications(
			FirstLevelAppointment firstLevelAppointment) throws JSONException {
		JSONObject jsonFirstLevelAppointment = new JSONObject();
		jsonFirstLevelAppointment.put("LoadMedicalDateDetailId",
				firstLevelAppointment.getDateId());
		jsonFirstLevelAppointment
				.put("Date",
						IParserConstants.SERVER_OUT_DATE_FORMATTER
								.format(firstLevelAppointment.getStartDate()));
		jsonFirstLevelAppointment.put("Ips", firstLevelAppointment.getIps()
				.getName());
		jsonFirstLevelAppointment.put("AffiliateId", firstLevelAppointment
				.getAffliate().getAffiliareId());
		jsonFirstLevelAppointment.put("AffiliateName", firstLevelAppointment
				.getAffliate().getFirtsName()
				.concat(" ")
				.concat(firstLevelAppointment.getAffliate().getFatherLastName()));
		jsonFirstLevelAppointment.put("Code",
				Utils.setJsonBodyParameterString(firstLevelAppointment
						.getService().getCode()));
		jsonFirstLevelAppointment.put("Doctor", Utils
				.setJsonBodyParameterString(firstLevelAppointment.getDoctor()
						.getName()));
		jsonFirstLevelAppointment.put("Address", Utils
				.setJsonBodyParameterString(firstLevelAppointment.getIps()
						.getAddress()));
		jsonFirstLevelAppointment.put("Phone", Utils
				.setJsonBodyParameterString(firstLevelAppointment
						.getNotifications().get(1).getData()));
		jsonFirstLevelAppointment.put("Email", Utils
				.setJsonBodyParameterString(firstLevelAppointment
						.getNotifications().get(2).getData()));
		if (firstLevelAppointment.getNotifications().size() == 4)
			jsonFirstLevelAppointment
					.put("EmailIps",
							Utils.setJsonBodyParameterString(firstLevelAppointment
									.getNotifications().get(3).getData()));
		jsonFirstLevelAppointment.put("Service", Utils
				.setJsonBodyParameterString(firstLevelAppointment.getService()
						.getName()));
		jsonFirstLevelAppointment.put("motivo", Utils
				.setJsonBodyParameterString(firstLevelAppointment
						.getCancelReason()));
		jsonFirstLevelAppointment.put("obser", Utils
				.setJsonBodyParameterString(firstLevelAppointment
						.getCancelObservations()));
		jsonFirstLevelAppointment.put("UserName", GlobalObjects.getUserSession()
				.getName());
		return jsonFirstLevelAppointment;
	}

	/**
	 * Fills detail fields into the objects already attached to the appointment rather than
	 * replacing them, so getAffliate and getIps must be non-null. When the IPS came from
	 * parseFirstLevelAppointmentsFromJson with a caller-supplied ips, it is shared, and the city,
	 * address and email set here show up on every appointment that holds it.
	 */
	public static void parseIntoDetailFirstLevelAppointmentFromJson(
			JSONObject jsonFirstLevelAppointment,
			FirstLevelAppointment currentFirstLevelAppointment)
			throws ParseException, JSONException {
		currentFirstLevelAppointment.getAffliate().setRegime(
				jsonFirstLevelAppointment.getString("Regimen"));
		// Replaces the start date with the detail response's DateHour. A bad value throws after
		// the regime has already been written.
		currentFirstLevelAppointment.setStartDate(IParserConstants.SERVER_OUT_DATE_FORMATTER
				.parse(jsonFirstLevelAppointment.getString("DateHour")));
		currentFirstLevelAppointment.getAffliate().setCellPhone(
				jsonFirstLevelAppointment.getString("PhoneAffiliate"));
		currentFirstLevelAppointment.getAffliate().setEmail(
				jsonFirstLevelAppointment.getString("EmailAffiliate"));
		currentFirstLevelAppointment.getIps().setCity(
				jsonFirstLevelAppointment.getString("City"));
		currentFirstLevelAppointment.getIps().setAddress(
				jsonFirstLevelAppointment.getString("Address"));
		currentFirstLevelAppointment.getIps().setEmail(
				jsonFirstLevelAppointment.getString("EmailIPS"));
	}

	public static void parseIntoSchedulingFirstLevelAppointmentFromJson(
			JSONObject jsonFirstLevelAppoinment) throws ParseException,
			JSONException {
	}

	/**
	 * Report query body: both dates use the server pattern, and the page number is sent as a
	 * string, so page 2 becomes "2", not the number 2.
	 */
	public static JSONObject buildJsonObjectFromAmbulatoriesReportsAtributes(
			Date startDate, Date endDate, int page) throws JSONException {
		JSONObject jsonAmbulatoriesReports = new JSONObject();
		jsonAmbulatoriesReports.put("StartDate",
				IParserConstants.SERVER_OUT_DATE_FORMATTER.format(startDate));
		jsonAmbulatoriesReports.put("EndDate",
				IParserConstants.SERVER_OUT_DATE_FORMATTER.format(endDate));
		jsonAmbulatoriesReports.put("Page", String.valueOf(page));
		return jsonAmbulatoriesReports;
	}

	/**
	 * Same as the ambulatory report body plus ServiceId, which is also sent as text: a service of
	 * 7 becomes "7".
	 */
	public static JSONObject buildJsonObjectFromFirstLevelReportsAtributes(
			Date startDate, Date endDate, int service, int page)
			throws JSONException {
		JSONObject jsonFirstLevelReports = new JSONObject();
		jsonFirstLevelReports.put("StartDate",
				IParserConstants.SERVER_OUT_DATE_FORMATTER.format(startDate));
		jsonFirstLevelReports.put("EndDate",
				IParserConstants.SERVER_OUT_DATE_FORMATTER.format(endDate));
		jsonFirstLevelReports.put("ServiceId", String.valueOf(service));
		jsonFirstLevelReports.put("Page", String.valueOf(page));
		return jsonFirstLevelReports;
	}

	/**
	 * Builds the three-entry layout, with SMS, Email and EmailIps at indexes 0 to 2, all
	 * unchecked; all three keys are required. Each icon depends on the data: an empty string keeps
	 * the plain icon, and any other value, even whitespace, picks the matching _ok icon.
	 */
	public static ArrayList<Notification> parseNotificationsFromJson(
			JSONObject jsonNotifications) throws JSONException {
		ArrayList<Notification> notifications = new ArrayList<Notification>();
		notifications.add(new Notification("SMS", jsonNotifications.getString("CellPhone"), false, jsonNotifications.getString("CellPhone").equals("") ? R.drawable.ic_phone : R.drawable.ic_phone_ok));
		notifications.add(new Notification("Email", jsonNotifications.getString("Email"), false, jsonNotifications.getString("Email").equals("") ? R.drawable.ic_mail : R.drawable.ic_mail_ok));
		notifications.add(new Notification("EmailIps", jsonNotifications.getString("EmailIps"), false, jsonNotifications.getString("EmailIps").equals("") ? R.drawable.ic_mail : R.drawable.ic_mail_ok));
		return notifications;

	}
}
