/*
 * Autocomplete text field that checks its own content with a swappable validator and shakes
 * sideways when the check fails. Construction reads a custom hint attribute, looks it up as a key
 * in the application's locale map and shows the result as the hint, logging missing keys to
 * Crashlytics. Pressing the keyboard's done action runs the same validation that callers can
 * trigger through hasValidInput. When no validator has been set, the non-empty check is used.
 */
package com.cyrobex.track.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.commons.Font;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.validators.CustomValidator;
import com.cyrobex.track.validators.EmptyValidator;
import com.crashlytics.android.Crashlytics;

public class AutoValidationEditText extends AutoCompleteTextView {

    /**
     * Stays null until set or until the first validation stores the default non-empty check.
     */
    private CustomValidator validator;

    public AutoValidationEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, context);
    }

    public AutoValidationEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, context);
    }

    public AutoValidationEditText(Context context) {
        super(context);
        // With no attributes, init skips the hint lookup and only wires the done listener and
        // font.
        init(null, context);
    }

    public void setCustomValidator(CustomValidator validator) {
        this.validator = validator;
    }

    /********************************** Validation *****************************************/
    public boolean hasValidInput() {
        if (validator == null) {
            // Stored in the field, so later calls reuse this default until setCustomValidator
            // replaces it.
            validator = new EmptyValidator();
        }
        boolean isValidated = validator.validate(getText().toString());

        if (!isValidated) {
            // The shake only gives feedback; the caller still has to act on the false result.
            notifyUser();
        }

        return isValidated;
    }

    private void notifyUser() {
        // Moves from 0 to 5 pixels along x only, leaving y unchanged.
        Animation translateAnimation = new TranslateAnimation(0, 5, 0, 0);
        // Five cycles within the 300 ms duration give about 60 ms per back-and-forth swing, which
        // reads as a shake.
        translateAnimation.setInterpolator(new CycleInterpolator(5));
        translateAnimation.setDuration(300);
        startAnimation(translateAnimation);
    }
    /********************************** Validation End *************************************/

    /*
    * Reads the custom attributes from xml, if any, and sets this view's properties programmatically.
    */
    private void init(AttributeSet attributeSet, Context context) {
        if(attributeSet != null) {
            try{
                TrackApplication trackApplication = ((TrackApplication) getContext().getApplicationContext());
                // The styled attributes are recycled at the end of this block once the hint key
                // has been read.
                TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.tk_ct, 0, 0);
                // The tk_hint attribute is read as the locale key for the hint.
                String attribute = a.getString(R.styleable.tk_ct_tk_hint);
                try {
                    String value = trackApplication.getAppLocale().get(attribute);
                    if (value != null && attribute != null) {
                        setHint(value);

                    } else if (value == null && attribute != null){
                        setHint("");
                        if(!trackApplication.getAppLocale().isEmpty()){
                            throw new RuntimeException("key : "+attribute+ " is missing in locale: "+ TrackApplication.getLocale());
                        }
                    }
                } catch (Exception e) {
                    // Logged rather than rethrown, so the view still finishes construction.
                    Crashlytics.getInstance().core.logException(e);
                }
                a.recycle();
            } catch (Exception e){

            }

        }

        this.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (android.view.inputmethod.EditorInfo.IME_ACTION_DONE == actionId) {
                    hasValidInput();
                }
                // Returning false leaves the event unconsumed, so the default handling for the
                // done action still runs.
                return false;
            }
        });

        // Applied whether or not attributes were given.
        Font.CAMPTON_BOOK.apply(getContext(), this);
    }

    /**
     * Unlike init, reports a missing key even when the locale map is empty, and a null key just
     * clears the hint.
     */
    public void setLocaleText(String key){
        try {
            TrackApplication trackApplication = ((TrackApplication) getContext().getApplicationContext());
            String value = trackApplication.getAppLocale().get(key);
            if (value != null && key != null) {
                setHint(value);

            } else if (value == null && key != null){
                setHint("");
                // Thrown only so the catch below logs it; the caller never sees it.
                throw new RuntimeException("key : "+key+ " is missing in locale: "+ TrackApplication.getLocale());
            } else {
                setHint("");
            }
        } catch (Exception e) {
            Crashlytics.getInstance().core.logException(e);
        }
    }
}
