/*
 * Drives an on-screen keyboard (an MKeyView with an XML Keyboard layout) for the host activity and
 * keeps the system soft keyboard hidden. Registered EditTexts show the keyboard on focus or click
 * and hide it on focus loss. Each key press is routed to the focused EditText of the first
 * registered dialog that is showing, or else of the activity window. addDialog makes dialogs let
 * outside touches through, so the keyboard behind them stays usable.
 */
package brivirio.materials_calc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;

public class CustomKeyboard {

    /**
     * Recomputed at the start of every onKey, so a value set through the setter lasts only until
     * the next key press.
     */
    private boolean isDialogOn;
	private MKeyView mKeyboardView;
	private Activity mHostActivity;
    private ArrayList<AlertDialog> mDialogs;
    private int textSizePx;
    ViewGroup mDecorView;
    ViewGroup mDecorViewChild;
    ViewGroup.LayoutParams lp;
    View mKeyView;
	Window window;
	WindowManager windowManager;

	public CustomKeyboard(Activity host, int viewid, int layoutid) {
        isDialogOn=false;
		textSizePx=18;
		mHostActivity= host;
		// viewid must name an MKeyView in the host layout, or the cast fails.
		mKeyboardView= (MKeyView)mHostActivity.findViewById(viewid);
		mKeyboardView.setKeyboard(new Keyboard(mHostActivity, layoutid));
		init();
	}

	public CustomKeyboard(Activity host, MKeyView kView, int layoutid) {
        isDialogOn=false;
		textSizePx=18;
        mHostActivity= host;
        mKeyboardView= kView;
        mKeyboardView.setKeyboard(new Keyboard(mHostActivity, layoutid));
        init();
    }

    public void isDialogOn(boolean isDialogOn) {
        this.isDialogOn = isDialogOn;
    }

    public void setTextSize(int textSizePx){
        this.textSizePx=textSizePx;
        mKeyboardView.setTextSize(textSizePx);
    }
 
	private void init() {
		mKeyboardView.setPreviewEnabled(false);
		mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
        // Keeps the system IME hidden for the whole activity window, so only this keyboard
        // appears.
        mHostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mDialogs=new ArrayList<>();
	}

	public void addDialog(AlertDialog dialog, C.PlaceDialog pDialog){
		dialog.getWindow().setDimAmount(0.0f);
		// NOT_TOUCH_MODAL sends touches outside the dialog to the activity window, where the
		// keyboard view lives. Clearing the focus flags lets the dialog's EditTexts take focus.
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams wlpAls = dialog.getWindow().getAttributes();
		switch (pDialog){
			case TOPLEFT: wlpAls.gravity=Gravity.START|Gravity.TOP;break;
			case TOPRIGHT: wlpAls.gravity=Gravity.RIGHT|Gravity.TOP;break;
			default:			 break;   }
		dialog.getWindow().setAttributes(wlpAls);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Set on the attributes object after setAttributes has already been called.
		dialog.getWindow().getAttributes().windowAnimations=R.style.dialog_animation_fade;
		mDialogs.add(dialog);
	}

	public void delDialog(){mDialogs.clear();}

    public void delDialog(Dialog dialog){mDialogs.remove(dialog);}
	
	public boolean isCustomKeyboardVisible() {
		return mKeyboardView.getVisibility() == View.VISIBLE;
	}

	public void showCustomKeyboard( View v ) {
		mKeyboardView.setVisibility(View.VISIBLE);
		mKeyboardView.setEnabled(true);
		// Hides the system IME for v's window as well; a null v skips that step.
		if( v != null) ((InputMethodManager)mHostActivity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public void hideCustomKeyboard() {
		mKeyboardView.setVisibility(View.GONE);
		mKeyboardView.setEnabled(false);
	}

	public void registerEditText(final EditText edittext) {
		edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) showCustomKeyboard(v); else hideCustomKeyboard();
			}
		});
		// Clicking a field that already has focus fires no focus change, so this listener shows
		// the keyboard again.
		edittext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {showCustomKeyboard(v);}
		});
		edittext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				EditText edittext = (EditText)v;
				int inType = edittext.getInputType();
				// Input type is briefly TYPE_NULL while the EditText handles the touch itself
				// (cursor placement), so no system keyboard opens. It is then restored. Returning
				// true stops the event being handled a second time.
				edittext.setInputType(InputType.TYPE_NULL);
				edittext.onTouchEvent(event);
				edittext.setInputType(inType);
				return true;
			}
		});
		edittext.setInputType(edittext.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	}
 

	private KeyboardView.OnKeyboardActionListener mOnKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {

		// -5 and -3 equal Keyboard.KEYCODE_DELETE and KEYCODE_CANCEL. The 55000-55006 codes must
		// match the key codes used in the keyboard layout.
		public static final int CodeDelete = -5;
		public static final int CodeCancel = -3;
		public static final int CodePrev = 55000;
		public static final int CodeAllLeft = 55001;
		public static final int CodeLeft = 55002;
		public static final int CodeRight = 55003;
		public static final int CodeAllRight = 55004;
		public static final int CodeNext = 55005;
		public static final int CodeClear = 55006;

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			// A placeholder that is not an EditText, so with no usable focus the check below
			// returns.
			View focusCurrent=new View(mHostActivity);
			isDialogOn=false;
			for(AlertDialog dg:mDialogs){
				if (dg.isShowing()){
					focusCurrent = dg.getWindow().getCurrentFocus();
					isDialogOn=true;
					break;
				}else isDialogOn=false;
			}
			if (!isDialogOn) {
				try {
					focusCurrent = mHostActivity.getWindow().getCurrentFocus();
				}catch (Exception ignore){}
			}
			// The class must be exactly EditText; subclasses get no input.
			if( focusCurrent==null || focusCurrent.getClass()!=EditText.class ) return;
			EditText edittext = (EditText)focusCurrent;
			Editable editable = edittext.getText();
			int start = edittext.getSelectionStart();
			if( primaryCode == CodeCancel ) {
				hideCustomKeyboard();
			} else if( primaryCode == CodeDelete ) {
				if( editable!=null && start>0 ) editable.delete(start - 1, start);
			} else if( primaryCode == CodeClear ) {
				if( editable!=null ) editable.clear();
			} else if( primaryCode == CodeLeft ) {
				if( start > 0 ) edittext.setSelection(start - 1);
			} else if( primaryCode == CodeRight ) {
				if (start < edittext.length()) edittext.setSelection(start + 1);
			} else if( primaryCode == CodeAllLeft ) {
				edittext.setSelection(0);
			} else if( primaryCode == CodeAllRight ) {
				edittext.setSelection(edittext.length());
			} else if( primaryCode == CodePrev ) {
				View focusNew= edittext.focusSearch(View.FOCUS_UP);
				// If no EditText lies above or below, focus is requested again on the current
				// field.
				if( focusNew!=null && focusNew.getClass()==EditText.class ) focusNew.requestFocus(); else focusCurrent.requestFocus();
			} else if( primaryCode == CodeNext ) {
				View focusNew= edittext.focusSearch(View.FOCUS_DOWN);
				if( focusNew!=null && focusNew.getClass()==EditText.class ) focusNew.requestFocus(); else focusCurrent.requestFocus();
			} else {
				// Other codes are inserted as characters at the selection start; e.g. code 49
				// inserts "1". Selected text is not replaced.
				editable.insert(start, Character.toString((char) primaryCode));
			}
		}

		@Override public void onPress(int arg0) {}
		@Override public void onRelease(int primaryCode) {}
		@Override public void onText(CharSequence text) {}
		@Override public void swipeLeft() {}
		@Override public void swipeRight() {}
		@Override public void swipeDown() {}
		@Override public void swipeUp() {}
		
	};
}
