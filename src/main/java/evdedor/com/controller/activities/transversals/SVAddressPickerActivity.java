/*
 * Lets the user build a street address from five spinners, a "bis" checkbox and three number
 * fields, and returns each part as a result extra when OK is pressed. onCreate calls initFields,
 * which finds the views, fills the spinners from the constant arrays, wires every input to
 * updateDinamicalAddress and then restores the previous values from the calling intent's extras.
 * updateDinamicalAddress passes all nine current values to ControllerUtils.buildAddress and shows
 * the text in the preview field. onOkClick writes the parts back under the same extra keys it
 * read, so a caller can pass a result straight back in to edit it.
 */
package evdedor.com.controller.activities.transversals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import evdedor.com.R;
import evdedor.com.controller.ControllerUtils;
import evdedor.com.controller.StandarActivityController;
import evdedor.com.view.SVDialog;
import evdedor.com.view.SVEditText;
import evdedor.com.view.SVSpinnerAdapter;

public class SVAddressPickerActivity extends StandarActivityController {

	//UI elements
	private Spinner spWayType; 
	private CheckBox chBis;
	private Spinner spMainLetter;
	private Spinner spMainQuadrant;
	private Spinner spSecondaryLetter;
	private Spinner spSecondaryQuadrant;
	private EditText etNumMainWay;
	private EditText etNumSecondaryWay;
	private EditText etPlate;
	private SVEditText etAddressBuildViewer;

	/**
	 * These equal position 0 of WAY_LETTERS and WAY_QUADRANTS, the prompt entries a spinner shows
	 * when the user has picked nothing.
	 */
	public interface IAddresPickerConstants{
		public static final String LETTER_DEFAULT = "A/B/C...";
		public static final String QUADRANT_DEFAULT = "Norte/Sur...";
	}

	//Constants
	private interface IConstants{
		public static final String ACTIVITY_TITLE = "Ingreso de direcci\u00f3n";
		public static final String MALFORMED_ADDRESS = "La direcci\u00f3n ingresada no es v\u00e1lida";
		/**
		 * Position 0 is a prompt rather than a real way type; the spinner shows it until a type is
		 * chosen.
		 */
		public static final String[] WAY_TYPES = new String[]{
			"Calle/Carrera...",
			"Av. Calle",
			"Av. Carrera",
			"Autopista",
			"Avenida",
			"Circular",
			"Calle",
			"Diagonal",
			"Carrera",
			"Transversal"
		};
		public static final String[] WAY_LETTERS = new String[]{
			"A/B/C...",
			"A",
			"B",
			"C",
			"D",
			"E",
			"F",
			"G",
			"H",
			"I",
			"J",
			"K",
			"L",
			"M",
			"N",
			"O",
			"P",
			"Q",
			"R",
			"S",
			"T",
			"U",
			"V",
			"W",
			"X",
			"Y",
			"Z"
		};
		
		public static final String[] WAY_QUADRANTS = new String[]{
			"Norte/Sur...",
			"Norte",
			"Sur",
			"Este",
			"Oeste"
		};

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_picker_activity);
		activityTitle = IConstants.ACTIVITY_TITLE;
		initFields();
	}

	/**
	 * Init all the elements of the form.
	 */
	public void initFields(){
		spWayType = (Spinner) findViewById(R.id.sp_way_type);
		chBis = (CheckBox) findViewById(R.id.ch_main_bis);
		spMainLetter = (Spinner) findViewById(R.id.sp_main_letter);
		spMainQuadrant = (Spinner) findViewById(R.id.sp_main_quadrant);
		spSecondaryLetter = (Spinner) findViewById(R.id.sp_secondary_letter);
		spSecondaryQuadrant = (Spinner) findViewById(R.id.sp_secondary_quadrant);
		etNumMainWay = (EditText) findViewById(R.id.et_num_main_way);
		etNumSecondaryWay = (EditText) findViewById(R.id.et_num_secondary_way);
		etPlate = (EditText) findViewById(R.id.et_plate);
		etAddressBuildViewer = new SVEditText((EditText)findViewById(R.id.et_address_build_viewer), R.drawable.ic_address_on, R.drawable.ic_address, false, this); 

		//Way types spinner
		int icArray[] = {R.drawable.ic_down_arrow};
		// All five spinners share the same cell layouts and the same single down-arrow icon array;
		// only the item array differs.
		spWayType.setAdapter(new SVSpinnerAdapter(SVAddressPickerActivity.this,
				R.layout.standar_spinner,R.layout.white_spinner,IConstants.WAY_TYPES,icArray));
		spMainLetter.setAdapter(new SVSpinnerAdapter(SVAddressPickerActivity.this,
				R.layout.standar_spinner,R.layout.white_spinner,IConstants.WAY_LETTERS,icArray));
		spMainQuadrant.setAdapter(new SVSpinnerAdapter(SVAddressPickerActivity.this,
				R.layout.standar_spinner,R.layout.white_spinner,IConstants.WAY_QUADRANTS,icArray));
		spSecondaryLetter.setAdapter(new SVSpinnerAdapter(SVAddressPickerActivity.this,
				R.layout.standar_spinner,R.layout.white_spinner,IConstants.WAY_LETTERS,icArray));
		spSecondaryQuadrant.setAdapter(new SVSpinnerAdapter(SVAddressPickerActivity.this,
				R.layout.standar_spinner,R.layout.white_spinner,IConstants.WAY_QUADRANTS,icArray));
		// Listeners are attached before the saved values are restored at the end of this method,
		// so selections made from the extras also refresh the preview.
		spWayType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				updateDinamicalAddress();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				//Nothing
			}
		});

		spMainLetter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				updateDinamicalAddress();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				//Nothing					
			}
		});

		spMainQuadrant.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				updateDinamicalAddress();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				//Nothing
			}
		});
		spSecondaryLetter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				updateDinamicalAddress();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				//Nothing					
			}
		});

		spSecondaryQuadrant.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				updateDinamicalAddress();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				//Nothing
			}
		});

		// The checkbox refreshes the preview on every toggle, including the setChecked call made
		// from the extras below.
		chBis.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateDinamicalAddress();
			}
		});

		// The text fields refresh the preview only when focus enters or leaves them, so digits
		// being typed show up in the preview only after the user moves to another field.
		etNumMainWay.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				updateDinamicalAddress();
			}
		});

		etNumSecondaryWay.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				updateDinamicalAddress();
			}
		});
		etPlate.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				updateDinamicalAddress();
			}
		});

		//Update all the fields for the addres
		Bundle extras = getIntent().getExtras();
		// Each restore loop compares the extra against the spinner's item text and selects the
		// first match. If the key is missing or no item matches, the spinner stays on its position
		// 0 prompt.
		for(int i=0; i< spWayType.getCount(); i++){
			if(spWayType.getItemAtPosition(i).toString().equals(extras.getString("wayType"))){
				spWayType.setSelection(i);
				break;
			}
		}
		
		etNumMainWay.setText(extras.getString("mainNum"));
		// Bundle.getBoolean returns false when the key is absent, so a fresh address starts with
		// "bis" unchecked.
		chBis.setChecked(extras.getBoolean("bis"));
		
		for(int i=0; i< spMainLetter.getCount(); i++){
			if(spMainLetter.getItemAtPosition(i).toString().equals(extras.getString("mainLetter"))){
				spMainLetter.setSelection(i);
				break;
			}
		}
		for(int i=0; i< spMainQuadrant.getCount(); i++){
			if(spMainQuadrant.getItemAtPosition(i).toString().equals(extras.getString("mainQuadrant"))){
				spMainQuadrant.setSelection(i);
				break;
			}
		}
		etNumSecondaryWay.setText(extras.getString("secondaryNum"));
		for(int i=0; i< spSecondaryLetter.getCount(); i++){
			if(spSecondaryLetter.getItemAtPosition(i).toString().equals(extras.getString("secondaryLetter"))){
				spSecondaryLetter.setSelection(i);
				break;
			}
		}
		etPlate.setText(extras.getString("plate"));
		for(int i=0; i< spSecondaryQuadrant.getCount(); i++){
			if(spSecondaryQuadrant.getItemAtPosition(i).toString().equals(extras.getString("secondaryQuadrant"))){
				spSecondaryQuadrant.setSelection(i);
				break;
			}
		}
	}

	/**
	 * Only the way type spinner and the three number fields are required. Letters and quadrants
	 * are optional, and when left unset their prompt text is returned as is. For example, with
	 * Calle, 45, 12 and 30 entered and nothing else chosen, mainLetter comes back as "A/B/C...".
	 */
	public void onOkClick(View view){
		if(ControllerUtils.isMandatoriesSpinnersValids(spWayType)
				&& ControllerUtils.isMandatoriesEditTextsValids(etNumMainWay,etNumSecondaryWay,etPlate)){
			// The keys match those read in initFields, so the result can be fed back as the extras
			// of a later launch.
			Intent data = new Intent();
			data.putExtra("wayType", spWayType.getSelectedItem().toString());
			data.putExtra("mainNum", etNumMainWay.getText().toString());
			data.putExtra("bis", chBis.isChecked());
			data.putExtra("mainLetter", spMainLetter.getSelectedItem().toString());
			data.putExtra("mainQuadrant", spMainQuadrant.getSelectedItem().toString());
			data.putExtra("secondaryNum", etNumSecondaryWay.getText().toString());
			data.putExtra("secondaryLetter", spSecondaryLetter.getSelectedItem().toString());
			data.putExtra("plate", etPlate.getText().toString());
			data.putExtra("secondaryQuadrant", spSecondaryQuadrant.getSelectedItem().toString());
			setResult(RESULT_OK,data);
			finish();
		}
		else{
			// On invalid input the activity stays open and only a warning dialog is shown; no
			// result is set.
			openDialog(SVDialog.IDialogConstants.WARNING_TYPE, IConstants.MALFORMED_ADDRESS, "Aceptar", null, "warning", null);
		}
	}

	private void updateDinamicalAddress(){
		// The spinner prompts are passed through unchanged, and buildAddress receives the same
		// nine values, in the same order, that onOkClick returns.
		etAddressBuildViewer.setText(ControllerUtils.buildAddress(spWayType.getSelectedItem().toString(), etNumMainWay.getText().toString(), chBis.isChecked(), spMainLetter.getSelectedItem().toString(), spMainQuadrant.getSelectedItem().toString(), etNumSecondaryWay.getText().toString(), spSecondaryLetter.getSelectedItem().toString(), etPlate.getText().toString(), spSecondaryQuadrant.getSelectedItem().toString()));
	}


}
