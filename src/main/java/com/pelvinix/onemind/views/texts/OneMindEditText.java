/*
 * Extends the AppCompat edit text so a caller can switch it between an editable field and a
 * read-only view with clickable web and phone links. The constructors capture the initial key
 * listener and input type. setEditable later removes or restores that key listener and changes
 * focusability, background, cursor and soft keyboard, then appends a 500-character length filter.
 * While the view is read-only, cut and paste from the context menu are refused with a toast.
 * Cursor tinting goes through reflection on TextView internals and does nothing if that fails.
 */
package com.pelvinix.onemind.views.texts;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.KeyListener;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.pelvinix.onemind.R;

import java.lang.reflect.Field;

public class OneMindEditText extends AppCompatEditText {
    private final static String TAG = OneMindEditText.class.getName();
    /**
     * Maximum character count that setLengthFilter applies each time setEditable runs.
     */
    private final static int  maxLengthMongoDb = 500;

    private int originalInputType;
    /**
     * Starts true, but the view is not changed until setEditable is called; onTextContextMenuItem
     * reads it to decide whether cut and paste are blocked.
     */
    private boolean  isEditable = true;
    /**
     * Saved so the editable branch of setEditable can restore it after the read-only branch has
     * set the view's listener to null.
     */
    private KeyListener originalKeyListener;

    public OneMindEditText(Context context) {
        super(context);

        customize();
    }

    public OneMindEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        customize();
    }

    public OneMindEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        customize();
    }

    private void customize() {

        try{

            // Captured during construction, before any setEditable(false) call can clear the key
            // listener; exceptions are only printed, so construction still succeeds.
            setOriginalKeyListener(getKeyListener());
            setOriginalInputType(getInputType());

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The flag is stored first so context-menu checks see the new state, and the length filter is
     * added after either branch runs.
     */
    public void setEditable(boolean isEditable)
    {
        this.isEditable = isEditable;

        if(isEditable)
        {
            Log.d(TAG,"Editable");
            setLinksClickable(false);

            // If no listener was ever captured, the view's current listener is left as it is.
            if(getOriginalKeyListener() != null)
                setKeyListener(getOriginalKeyListener());

            // Tints the cursor green through reflection; this has no effect where the private
            // fields cannot be reached.
            setCursorColor(ContextCompat.getColor(getContext(), R.color.main_green_lt));
            setCursorVisible(false);
            setCursorVisible(true);

            setFocusable(true);
            setFocusableInTouchMode(true);

            handleBackground(true);

            setCursorVisible(false);
            setCursorVisible(true);

            try {

                InputMethodManager inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Toggles the soft keyboard with SHOW_FORCED; any failure, such as a null service,
                // is printed and ignored.
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

            } catch (Exception e) {

                e.printStackTrace();
            }


        }
        else
        {
            Log.d(TAG,"Not Editable");
            // Saves the current listener before the next line nulls it, so the editable branch can
            // put it back; if the current listener is already null, the earlier saved one is kept.
            if(getKeyListener() != null)
                setOriginalKeyListener(getKeyListener());

            // With a null key listener, key input no longer changes the text.
            setKeyListener(null);

            setLinksClickable(true);
            // Web URLs and phone numbers become links, and LinkMovementMethod is what lets a tap
            // on them open the link.
            setAutoLinkMask(Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
            setMovementMethod(LinkMovementMethod.getInstance());
            Linkify.addLinks(this,Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);

            setCursorVisible(false);

            setFocusable(false);
            setFocusableInTouchMode(false);

            setOnClickListener(null);
            setOnKeyListener(null);

            handleBackground(false);

            try {

                InputMethodManager inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard for this view's window; failures are printed and
                // ignored.
                inputMethodManager.hideSoftInputFromWindow(getApplicationWindowToken(),0);

            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        setLengthFilter();

    }

    /**
     * Copies the existing filters into an array one slot longer and puts the length filter last,
     * so earlier filters stay in effect; with one existing filter, the result holds two.
     */
    private void setLengthFilter()
    {
        // Add the length filter to the existing filters
        InputFilter[] currentFilters = getFilters();
        InputFilter[] newFilters = new InputFilter[currentFilters.length + 1];
        System.arraycopy(currentFilters, 0, newFilters, 0, currentFilters.length);
        // Add the length filter with the desired maximum length
        newFilters[currentFilters.length] = new InputFilter.LengthFilter(maxLengthMongoDb);
        setFilters(newFilters);
    }

    public boolean isEditable()
    {
        return isEditable;
    }

    private int getOriginalInputType() {
        return originalInputType;
    }

    private void setOriginalInputType(int originalInputType) {


        if(this.originalInputType == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED))
            this.originalInputType = originalInputType - 2;
        else
            this.originalInputType = originalInputType - 1;
    }

    private KeyListener getOriginalKeyListener() {
        return originalKeyListener;
    }

    private void setOriginalKeyListener(KeyListener keyListener) {
        this.originalKeyListener = keyListener;
    }

    private boolean isRegularText()
    {
        return getOriginalInputType() == InputType.TYPE_CLASS_TEXT;
    }

    private boolean isPersonName()
    {
        return getOriginalInputType() == InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
    }

    private boolean isMultiLine()
    {
        Log.d(TAG, "isMultiLine - " + (getOriginalInputType() == InputType.TYPE_TEXT_FLAG_MULTI_LINE));
        return getOriginalInputType() == InputType.TYPE_TEXT_FLAG_MULTI_LINE;
    }

    private boolean isSignedNumbers()
    {
        return getOriginalInputType() == InputType.TYPE_NUMBER_FLAG_SIGNED;
    }

    /**
     * While the view is read-only, cut, paste and paste-as-plain-text show a toast and return
     * false without calling super, so the text is unchanged; copy and every other item fall
     * through to the normal handling.
     */
    @Override
    public boolean onTextContextMenuItem(int id) {


        if(id == android.R.id.cut)
            if(!isEditable) {
                Toast.makeText(getContext(), "can not edit this..", Toast.LENGTH_SHORT).show();
                 return false;
            }

        if(id == android.R.id.paste)
            if(!isEditable) {
                Toast.makeText(getContext(), "can not edit this..", Toast.LENGTH_SHORT).show();
                return false;
            }

        if(id == android.R.id.pasteAsPlainText)
            if(!isEditable) {
                Toast.makeText(getContext(), "can not edit this..", Toast.LENGTH_SHORT).show();
                return false;
            }


        return super.onTextContextMenuItem(id);
    }

    /**
     * The blue edit background marks the editable state, and the read-only state gets a
     * transparent background.
     */
    private void handleBackground(boolean focused)
    {
        if(focused)
        {
            try{

                Log.d(TAG,"Set Background");
                setBackgroundResource(R.drawable.edit_text_back_blue);

            }catch (Exception e) {

                e.printStackTrace();
            }

        } else {

            try{

                Log.d(TAG,"Hide Background");
                setBackgroundResource(android.R.color.transparent);

            }catch (Exception e) {

                e.printStackTrace();
            }
        }
    }


    /**
     * Reads the cursor drawable's resource id from TextView and tints that drawable with SRC_IN.
     * It then writes the drawable twice into the mCursorDrawable array of the editor object on
     * Jelly Bean and later, or of the view itself on earlier versions. A missing resource, a
     * missing field or any other exception leaves the cursor unchanged.
     */
    public void setCursorColor(int color) {
        try {
            //It works only if 'mCursorDrawableRes' is not set to 0 (default value)
            Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);

            @SuppressWarnings("deprecation")
            Drawable cursorDrawable = getDrawable(getContext(), fCursorDrawableRes.getInt(this));
            // A null drawable ends the method before any field is written.
            if (cursorDrawable == null)
                return;
            cursorDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            Class<?> clsEditor = TextView.class;
            Object editor = this;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Field fEditor = TextView.class.getDeclaredField("mEditor");
                fEditor.setAccessible(true);
                editor = fEditor.get(this);
                clsEditor = editor.getClass();
            }

            Field fCursorDrawable = clsEditor.getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            fCursorDrawable.set(editor, new Drawable[] { cursorDrawable, cursorDrawable });
        } catch (Exception ignored) {
        }
    }

    /**
     * Resources.getDrawable is used below Lollipop, where Context.getDrawable(int) does not exist.
     */
    @SuppressWarnings("deprecation")
    private static Drawable getDrawable(Context context, int id) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? context.getResources().getDrawable(id)
                : context.getDrawable(id);
    }
}
