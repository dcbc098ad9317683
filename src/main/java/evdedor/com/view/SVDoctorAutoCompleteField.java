/*
 * Lets the user pick a doctor from a drop-down list on an autocomplete text view, and shows the
 * picked doctor's service in a linked text view. The constructor makes a click on the field, on
 * its RelativeLayout parent or on the service view open the list, then disables everything.
 * setDoctors stores the list, builds one adapter item per doctor from its name and service,
 * enables the field and attaches the text, item-click and touch listeners. A pick is matched back
 * to a doctor by name, which fills the service, records the index and notifies the controller. The
 * clear icon empties both views, and validity needs both views filled.
 */
package evdedor.com.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import evdedor.com.R;
import evdedor.com.controller.ControllerUtils;
import evdedor.com.controller.IController;
import evdedor.com.controller.StandarActivityController;
import evdedor.com.model.models.Doctor;
import evdedor.com.model.models.SVAutoCompleteItem;

@SuppressLint("ClickableViewAccessibility")
public class SVDoctorAutoCompleteField {
    private SVInstantAutoCompleteTextView tvDoctor;
    private TextView tvService;
    private ArrayList<Doctor> doctors;
    /**
     * Index into doctors of the last matched pick. Only the item-click listener sets it; clearing
     * the field leaves it unchanged.
     */
    private int currentSelectionIndex;
    private int icoEnabled;
    private int icoDisabled;
    private StandarActivityController standarActivityController;

    /**
     * setTvExist also hides tvExist at once. The text view's parent must be a RelativeLayout,
     * because initFields and setEnabled cast it.
     */
    public SVDoctorAutoCompleteField(StandarActivityController standarActivityController, SVInstantAutoCompleteTextView tvDoctor, TextView tvService, TextView tvExist, int icoEnabled, int icoDisabled) {
        this.tvDoctor = tvDoctor;
        this.tvService = tvService;
        this.tvDoctor.setTvExist(tvExist);
        this.icoEnabled = icoEnabled;
        this.icoDisabled = icoDisabled;
        this.standarActivityController = standarActivityController;
        initFields();
    }

    private void initFields() {
        tvDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAutoCompleteList();
            }
        });

        ((RelativeLayout) tvDoctor.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAutoCompleteList();
            }
        });

        tvService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAutoCompleteList();
            }
        });
        // The field starts disabled and stays so until setDoctors runs initAutvDoctor, which
        // enables it.
        setEnabled(false);
    }

    /**
     * View the autocomplete list
     */
    public void showAutoCompleteList(){
        // Runs the adapter's filter on the current text before the list opens, so the list matches
        // what is already typed.
        tvDoctor.setFiltering();
        tvDoctor.showDropDown();
    }

    private void initAutvDoctor() {
        ArrayList<SVAutoCompleteItem> items = new ArrayList<SVAutoCompleteItem>();
        // Items are built in the same order as doctors, one per doctor, with the name as title and
        // the service as second line.
        for (int i = 0;i< doctors.size();i++){
            items.add(new SVAutoCompleteItem(doctors.get(i).getName(),doctors.get(i).getService()));
        }
        // The view's context is cast to Activity, so the field must live in an Activity.
        tvDoctor.setArrayAdapter((Activity)tvDoctor.getContext(),android.R.layout.simple_dropdown_item_1line, items);
        // Enabling also clears the service text and posts the enabled left icon. The doctor text
        // is kept, because only disabling clears it.
        setEnabled(true);
        tvDoctor.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // Any change clears the service, so the field is valid only with a doctor picked
                // (a pick sets it again after its text). Non-blank text shows tvExist when no item
                // title contains it.
                if(s.toString().trim().equals("")){
                    tvService.setText("");
                }else{
                    tvService.setText("");
                    //validate if is an item not equals to autocomplete options
                    tvDoctor.showTvExist(!tvDoctor.existAsItem(s.toString()));
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The match is an exact, case-sensitive comparison of the field text with each doctor
        // name. The first equal name wins, so duplicate names always resolve to the lower index.
        // If nothing matches, no service is set and the controller is not told.
        tvDoctor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i< doctors.size();i++) {
                    if(tvDoctor.getText().toString().equals(doctors.get(i).getName())){
                        tvService.setText(doctors.get(i).getService());
                        currentSelectionIndex = i;
                        standarActivityController.onDoctorClick(doctors.get(i));
                        // Moves the cursor to the start so a long name shows from its beginning.
                        tvDoctor.setSelection(0);
                        break;
                    }
                }
            }
        });

        // A second watcher that only handles the drawables. The text watcher above handles the
        // service and the tvExist hint.
        tvDoctor.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()){
                    // Posted so the drawables change after the current text change has been
                    // handled. The left icon follows the state, the top and bottom slots are kept,
                    // and the clear icon goes on the right only while there is text.
                    tvDoctor.post(new Runnable() {
                        @Override
                        public void run() {
                            // The right slot is set to null, so the touch handler below finds no
                            // clear icon and ignores taps there.
                            tvDoctor.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(tvDoctor.isEnabled()? icoEnabled:icoDisabled), tvDoctor.getCompoundDrawables()[IController.IControllerConstants.DRAWABLE_TOP],null, tvDoctor.getCompoundDrawables()[IController.IControllerConstants.DRAWABLE_BOTTOM]);
                            tvDoctor.setSelection(0);
                        }});
                }else{
                    tvDoctor.post(new Runnable() {
                        @Override
                        public void run() {
                            tvDoctor.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(tvDoctor.isEnabled()? icoEnabled:icoDisabled), tvDoctor.getCompoundDrawables()[IController.IControllerConstants.DRAWABLE_TOP], getResources().getDrawable(R.drawable.ic_content_clear_gray), tvDoctor.getCompoundDrawables()[IController.IControllerConstants.DRAWABLE_BOTTOM]);}});
                }


            }
        });
        tvDoctor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // performClick runs on every touch event, down and move included, so each one
                // triggers the onClick listener that opens the list.
                v.performClick();
                if(event.getAction() == MotionEvent.ACTION_UP){
                    if(tvDoctor.getCompoundDrawables()[IController.IControllerConstants.DRAWABLE_RIGHT] != null){
                        // Right-edge hit test, in the field's own coordinates: with a width of
                        // 1000 and a 48 px wide clear icon, a release at x 952 or more clears it.
                        if(event.getX() >= (tvDoctor.getWidth() - tvDoctor.getCompoundDrawables()[IController.IControllerConstants.DRAWABLE_RIGHT].getBounds().width())) {
                            tvDoctor.setText("");
                            tvService.setText("");
                            // The controller is told after both views are empty. Hiding tvExist
                            // comes last, overriding the hint logic the text watcher ran on the
                            // empty text.
                            standarActivityController.onCleanDoctorClick(v);
                            tvDoctor.showTvExist(false);
                        }
                    }
                }
                // Returning false lets the text view still handle the touch itself, for the cursor
                // and focus.
                return false;
            }
        });
        // Padding in pixels between the text and the compound icons.
        tvDoctor.setCompoundDrawablePadding(5);
    }

    public void setSelection(int position){
        tvDoctor.setSelection(position);
    }
    private Resources getResources() {
        return tvDoctor.getResources();
    }

    /**
     * Needs doctors to be set. Before any pick the index is 0, so this returns the first doctor.
     */
    public Doctor getSelectedDoctor() {
        return doctors.get(currentSelectionIndex);
    }

    /**
     * Both views and the parent change state together. The service is always emptied, and
     * disabling the text view also empties the doctor text and hides tvExist.
     */
    public void setEnabled(boolean enabled) {
        tvDoctor.setEnabled(enabled);
        tvService.setEnabled(enabled);
        tvService.setText("");
        ((RelativeLayout) tvDoctor.getParent()).setEnabled(enabled);

        final int icon = enabled?icoEnabled:icoDisabled;

        // The right slot is set to null, so the clear icon goes in both states. The left icon is
        // chosen from the captured state, not read again when the post runs.
        tvDoctor.post(new Runnable() {
            @Override
            public void run() {
                tvDoctor.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(icon), tvDoctor.getCompoundDrawables()[IController.IControllerConstants.DRAWABLE_TOP],null, tvDoctor.getCompoundDrawables()[IController.IControllerConstants.DRAWABLE_BOTTOM]);
            }});
        tvDoctor.dismissDropDown();
    }

    public ArrayList<Doctor> getDoctors() {
        return doctors;
    }

    /**
     * Each call stores the new list and runs initAutvDoctor, which rebuilds the adapter and
     * enables the field.
     */
    public void setDoctors(ArrayList<Doctor> doctors) {
        this.doctors = doctors;
        initAutvDoctor();
    }

    /**
     * Emptying the doctor text also fires the text watcher, which empties the service too.
     */
    public void cleanField() {
        tvDoctor.setText("");
        tvService.setText("");
    }

    public boolean isValidField() {
        // Validity means both the doctor and service views pass the mandatory-text check, so typed
        // text with no matching pick is not valid.
        return ControllerUtils.isMandatoriesTextViewsValids(tvDoctor, tvService);
    }
}
