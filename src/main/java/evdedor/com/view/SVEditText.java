/*
 * Wraps an EditText to give it a left icon and a border that follow the enabled state, and an
 * optional right clear icon. When the field is clearable, a text watcher shows the clear icon
 * while there is text and the field is enabled. A touch handler empties the field when the icon is
 * tapped and reports this wrapper to the controller through onEditTextClean. The remaining public
 * methods forward straight to the wrapped EditText, so callers reach it only through this wrapper.
 */
package evdedor.com.view;

import android.content.res.Resources;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import evdedor.com.R;
import evdedor.com.controller.IController;
import evdedor.com.controller.StandarActivityController;

public class SVEditText{
    private EditText editText;
    private int icoEnabled;
    private int icoDisabled;
    /**
     * The controller that is told when the clear icon is used, not an Android Context.
     */
    private StandarActivityController context;
    public SVEditText(EditText editText, int icoEnabled, int icoDisabled, boolean isCleareable, StandarActivityController context){
        this.editText = editText;
        this.icoEnabled = icoEnabled;
        this.icoDisabled = icoDisabled;
        this.context = context;
        initSVEditText(isCleareable);
    }

    /**
     * A field that is not clearable gets no watcher and no touch handler, so its right slot only
     * changes through setEnabled.
     */
    private void initSVEditText(boolean isCleareable) {
        if(isCleareable) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.toString().isEmpty()) {
                        // Posted so the drawables change after the current edit is done. The clear
                        // icon sits in the right slot only while text exists on an enabled field,
                        // and the touch test relies on that. The left icon follows the state.
                        editText.post(new Runnable() {
                            @Override
                            public void run() {
                                editText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(editText.isEnabled()? icoEnabled:icoDisabled), editText.getCompoundDrawables()[IController.IControllerConstants.DRAWABLE_TOP], null, editText.getCompoundDrawables()[IController.IControllerConstants.DRAWABLE_BOTTOM]);
                            }
                        });
                    } else {
                        editText.post(new Runnable() {
                            @Override
                            public void run() {
                                // The enabled state is read when the post runs, so a field
                                // disabled in the meantime gets no clear icon.
                                editText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(editText.isEnabled()? icoEnabled:icoDisabled), editText.getCompoundDrawables()[IController.IControllerConstants.DRAWABLE_TOP], editText.isEnabled()? getResources().getDrawable(R.drawable.ic_content_clear_gray):null, editText.getCompoundDrawables()[IController.IControllerConstants.DRAWABLE_BOTTOM]);
                            }
                        });
                    }
                }
            });
            editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // performClick is called for every touch event, so any click listener set
                    // through setOnClickListener fires on down and move as well as up.
                    v.performClick();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (editText.getCompoundDrawables()[IController.IControllerConstants.DRAWABLE_RIGHT] != null) {
                            // Same right-edge test, in the field's own coordinates: with a width
                            // of 600 and a 48 px clear icon, a release at x 552 or more clears it.
                            if (event.getX() >= (editText.getWidth() - editText.getCompoundDrawables()[IController.IControllerConstants.DRAWABLE_RIGHT].getBounds().width())) {
                                editText.setText("");
                                // This wrapper is passed rather than the raw view, so the
                                // controller can tell which wrapped field was cleared.
                                context.onEditTextClean(SVEditText.this);
                            }
                        }
                    }
                    // Returning false keeps the EditText's normal touch handling, such as cursor
                    // placement and focus.
                    return false;
                }
            });
            editText.setCompoundDrawablePadding(5);
        }
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public Editable getText() {
        return editText.getText();
    }

    /**
     * Changing the state always empties the text. The border drawable follows the new state.
     */
    public void setEnabled(boolean enabled) {
        int icon;
        if (enabled){
            editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.fields_border));
            icon = icoEnabled;
        }else{
            icon = icoDisabled;
            editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.fields_border_disable));
        }
        // Text is cleared before the state changes. A clearable field's watcher therefore posts
        // its update first, and it reads the new enabled state when it runs. The post below then
        // runs after it and leaves the right slot empty.
        editText.setText("");
        editText.setEnabled(enabled);
        editText.post(new Runnable() {
            @Override
            public void run() {
                editText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(icon), editText.getCompoundDrawables()[IController.IControllerConstants.DRAWABLE_TOP],null, editText.getCompoundDrawables()[IController.IControllerConstants.DRAWABLE_BOTTOM]);
            }});
    }

    /**
     * Queues work on the EditText's message queue, after any icon updates already posted by this
     * wrapper.
     */
    public void post(Runnable runnable) {
        editText.post(runnable);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        editText.setOnClickListener(onClickListener);
    }

    public void setOnFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener) {
        editText.setOnFocusChangeListener(onFocusChangeListener);
    }

    public IBinder getApplicationWindowToken() {
        return editText.getApplicationWindowToken();
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    public void setFilters(InputFilter[] filters) {
        editText.setFilters(filters);
    }

    public void setKeyListener(KeyListener input) {
        editText.setKeyListener(input);
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    private Resources getResources() {
        return editText.getResources();
    }

    public boolean requestFocus() {
        return editText.requestFocus();
    }
}
