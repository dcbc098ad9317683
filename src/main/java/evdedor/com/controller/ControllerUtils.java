/*
 * Static helpers for form screens: they check that required text fields, text views and spinners
 * are filled in, test phone and email strings, and join address parts into one display string.
 * Each validator walks its varargs in order, returns false at the first empty field or spinner
 * still at position 0, and returns true when given no arguments. The phone and email checks take
 * their rules from the private constants interface at the end.
 */
package evdedor.com.controller;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import evdedor.com.view.SVEditText;
import evdedor.com.view.SVSpinner;

public class ControllerUtils {

	public static boolean isMandatoriesEditTextsValids(EditText... etToValidate) {
		boolean result = true;
		for (EditText editText : etToValidate) {
			if (editText.getText().length() == 0) {
				result = false;
				break;
			}
		}
		return result;
	}

	public static boolean isMandatoriesEditTextsValids(SVEditText... etToValidate) {
		boolean result = true;
		for (SVEditText editText : etToValidate) {
			if (editText.getText().length() == 0) {
				result = false;
				break;
			}
		}
		return result;
	}
	
	public static boolean isMandatoriesTextViewsValids(TextView... tvToValidate) {
		boolean result = true;
		for (TextView textView : tvToValidate) {
			if (textView.getText().length() == 0) {
				result = false;
				break;
			}
		}
		return result;
	}
	
	public static boolean isMandatoriesSpinnersValids(Spinner... spnToValidate) {
		boolean result = true;
		for (Spinner spinner : spnToValidate) {
			// Position 0 counts as no selection, so a spinner left on its first row fails the
			// check.
			if (spinner.getSelectedItemPosition() == 0) {
				result = false;
				break;
			}
		}
		return result;
	}
	
	public static boolean isMandatoriesSpinnersValids(SVSpinner... spnToValidate) {
		boolean result = true;
		for (SVSpinner spinner : spnToValidate) {
			if (spinner.getSelectedItemPosition() == 0) {
				result = false;
				break;
			}
		}
		return result;
	}

	public static void addClearButtonToEditText(EditText... fields) {
		for (EditText editText : fields) {
		}
	}
	
	/**
	 * Only the first character and the length are checked: a ten-character string starting with 3
	 * or 9 passes, while nine characters or a leading 1 fails.
	 */
	public static boolean isAValidPhone(String phoneToValidate) {
		return ((phoneToValidate.startsWith(IConstants.PHONE_FIRST_NUMBER) || phoneToValidate
					.startsWith(IConstants.PHONE_JOKER_FIRST_NUMBER)) && phoneToValidate.length() == IConstants.PHONE_LENGHT);
	}

	public static boolean isAValidEmail(String emailToValidate) {
		// The pattern is compiled again on every call, and matches() needs the whole string to
		// fit, not just a part of it.
		Pattern pattern = Pattern.compile(IConstants.PATTERN_EMAIL);
		Matcher matcher = pattern.matcher(emailToValidate);
		return matcher.matches();
	}

	public static String buildAddress(String wayType, String mainNum, boolean bis, String mainLetter, String mainQuadrant, String secondaryNum,
			String secondaryLetter, String plate, String secondaryQuadrant) {
		// The placeholder values "A/B/C..." and "Norte/Sur..." count as empty. Example: "Calle",
		// "10", bis false, letter "A/B/C...", quadrant "Sur", "5", empty letter, plate "20" and
		// empty quadrant give "Calle 10 Sur # 5 - 20".
		return wayType.concat(" ")
				.concat(String.valueOf(mainNum))
				.concat(" ")
				.concat(bis ? "bis".concat(" ") : "")
				.concat(mainLetter.isEmpty() || mainLetter.equals("A/B/C...") ? "" : mainLetter.concat(" "))
				.concat(mainQuadrant.isEmpty() || mainQuadrant.equals("Norte/Sur...") ? "" : mainQuadrant)
				.concat(" # ")
				.concat(String.valueOf(secondaryNum))
				.concat(secondaryLetter.isEmpty() || secondaryLetter.equals("A/B/C...") ? "" : " ".concat(secondaryLetter))
				.concat(" - ")
				.concat(plate)
				.concat(secondaryQuadrant.isEmpty() || secondaryQuadrant.equals("Norte/Sur...") ? "" : " ".concat(secondaryQuadrant));
	}

	private interface IConstants {
		String PATTERN_EMAIL = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		String PHONE_FIRST_NUMBER = "3";
		String PHONE_JOKER_FIRST_NUMBER = "9";
		int PHONE_LENGHT = 10;
	}
	
	public interface IControllerUtilsConstants {
		String PHONE_DIGITS = "0123456789";
		String SPINNER_HEADER = "Seleccione...";
	}
}
