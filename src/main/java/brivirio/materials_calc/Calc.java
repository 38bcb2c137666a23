/*
 * A simple four-operation calculator screen that opens with a value passed in the intent and
 * closes with the percent key. The lower field holds the number being typed, the upper field the
 * running result, and the small field the pending operator. Digit, point and sign keys edit the
 * lower field through cyfra. Operator and equals keys go through diya, which applies the
 * previously pending operator to upper and lower and puts the result in the upper field. Each
 * change to the lower field pushes a snapshot of all three fields onto bSp, and the backspace key
 * pops these snapshots to undo. Click and text listeners exist only between onResume and onPause.
 */
package brivirio.materials_calc;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class Calc extends Activity implements View.OnClickListener {
	TextView tVCalcVerh,tVCalcNiz,tVop;
	Button b1,b2,b3,b4,b5,b6,b7,b8,b9,b0,bPlus,bMin,bDel,bKoma,bUm,bRavno,bPlMin,bRes,bProc;
	ImageButton bBs;
	/**
	 * Pixel text size shared by every button and field, set in onCreate to one 25th of the screen
	 * height; e.g. 1920 px tall gives 76 px.
	 */
	int sizeText;
	/**
	 * Undo stack; each SparseArray maps 1 to the upper text, 2 to the lower text and 3 to the
	 * operator text.
	 */
	ArrayList<SparseArray> bSp;
	String resText,textEx;
	
	@Override
	protected void onResume() {
		super.onResume();
		b1.setOnClickListener(this);
		b2.setOnClickListener(this);
		b3.setOnClickListener(this);
		b4.setOnClickListener(this);
		b5.setOnClickListener(this);
		b6.setOnClickListener(this);
		b7.setOnClickListener(this);
		b8.setOnClickListener(this);
		b9.setOnClickListener(this);
		b0.setOnClickListener(this);
		bUm.setOnClickListener(this);
		bDel.setOnClickListener(this);
		bMin.setOnClickListener(this);
		bPlus.setOnClickListener(this);
		bPlMin.setOnClickListener(this);
		bKoma.setOnClickListener(this);
		bRavno.setOnClickListener(this);
		bProc.setOnClickListener(this);
		bBs.setOnClickListener(this);
		bRes.setOnClickListener(this);
		// tWatchN is attached only here, after onCreate has filled the lower field, so onCreate
		// has to push the first snapshot itself.
		tVCalcVerh.addTextChangedListener(tWatch);
		tVCalcNiz.addTextChangedListener(tWatchN);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		b1.setOnClickListener(null);
		b2.setOnClickListener(null);
		b3.setOnClickListener(null);
		b4.setOnClickListener(null);
		b5.setOnClickListener(null);
		b6.setOnClickListener(null);
		b7.setOnClickListener(null);
		b8.setOnClickListener(null);
		b9.setOnClickListener(null);
		b0.setOnClickListener(null);
		bUm.setOnClickListener(null);
		bDel.setOnClickListener(null);
		bMin.setOnClickListener(null);
		bPlus.setOnClickListener(null);
		bPlMin.setOnClickListener(null);
		bKoma.setOnClickListener(null);
		bRavno.setOnClickListener(null);
		bProc.setOnClickListener(null);
		bBs.setOnClickListener(null);
		bRes.setOnClickListener(null);
		tVCalcVerh.removeTextChangedListener(tWatch);
		tVCalcNiz.removeTextChangedListener(tWatchN);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.calc);
		// A screen-size code of "X" from MainActivity forces landscape; any other value forces
		// portrait.
		if (MainActivity.mScrsize.equals("X")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else {setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}

		WindowManager windowManager =  getWindowManager();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displaymetrics);
		// Must run before the setTextSize calls below, which all read sizeText.
		sizeText=displaymetrics.heightPixels/25;
		bSp=new ArrayList<>();
		// Requires a "rez" string extra in the launching intent; it becomes the starting value.
		textEx=getIntent().getExtras().getString("rez");
		
		b1=(Button)findViewById(R.id.b1);setTextSize(b1);
        b2=(Button)findViewById(R.id.b2);setTextSize(b2);
        b3=(Button)findViewById(R.id.b3);setTextSize(b3);
        b4=(Button)findViewById(R.id.b4);setTextSize(b4);
        b5=(Button)findViewById(R.id.b5);setTextSize(b5);
        b6=(Button)findViewById(R.id.b6);setTextSize(b6);
        b7=(Button)findViewById(R.id.b7);setTextSize(b7);
        b8=(Button)findViewById(R.id.b8);setTextSize(b8);
        b9=(Button)findViewById(R.id.b9);setTextSize(b9);
        b0=(Button)findViewById(R.id.b0);setTextSize(b0);
        bUm=(Button)findViewById(R.id.bUmn);setTextSize(bUm);
        bDel=(Button)findViewById(R.id.bDiv);setTextSize(bDel);
        bMin=(Button)findViewById(R.id.bMin);setTextSize(bMin);
        bPlus=(Button)findViewById(R.id.bPlus);setTextSize(bPlus);
        bRes=(Button)findViewById(R.id.bC);setTextSize(bRes);
        bPlMin=(Button)findViewById(R.id.bPm);setTextSize(bPlMin);
        bRavno=(Button)findViewById(R.id.bRavn);setTextSize(bRavno);
        bProc=(Button)findViewById(R.id.bPr);setTextSize(bProc);
        bKoma=(Button)findViewById(R.id.bKoma);setTextSize(bKoma);
        bBs=(ImageButton)findViewById(R.id.bBS);
        
        tVCalcVerh=(TextView)findViewById(R.id.tv_calcVerh);setTextSize(tVCalcVerh);
        tVCalcNiz=(TextView)findViewById(R.id.tv_calcNiz);setTextSize(tVCalcNiz);
        tVop=(TextView)findViewById(R.id.tv_op);setTextSize(tVop);
        // Commas become dots so Double.parseDouble in diya can read the value, then trailing zeros
        // are trimmed; e.g. "12,50" shows as "12.5".
        resText=textEx.replaceAll(",", ".");resText=zerocheck(resText);
		tVCalcNiz.setText(resText);
		// Initial undo snapshot, pushed by hand because the lower-field watcher is not yet
		// attached.
		SparseArray<String> pole=new SparseArray<>();
		pole.put(1, tVCalcVerh.getText().toString());
		pole.put(2, tVCalcNiz.getText().toString());
		pole.put(3, tVop.getText().toString());
		bSp.add(pole);
	}

	/**
	 * Buttons are TextView subclasses and take the size in pixels. Any other view throws
	 * ClassCastException, which is swallowed. The size is returned either way.
	 */
	public float setTextSize(View view){
		try {
			((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeText * 1.0f);
		} catch (Exception e) {}
		return sizeText;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b1:
			cyfra("1");
			break;
		case R.id.b2:
			cyfra("2");
			break;
		case R.id.b3:
			cyfra("3");
			break;
		case R.id.b4:
			cyfra("4");
			break;
		case R.id.b5:
			cyfra("5");
			break;
		case R.id.b6:
			cyfra("6");
			break;
		case R.id.b7:
			cyfra("7");
			break;
		case R.id.b8:
			cyfra("8");
			break;
		case R.id.b9:
			cyfra("9");
			break;
		case R.id.b0:
			cyfra("0");
			break;
		case R.id.bKoma:
			cyfra(".");
			break;
		case R.id.bPlus:
			diya("+");
			break;
		case R.id.bMin:
			diya("-");
			break;
		case R.id.bUmn:
			diya("X");
			break;
		case R.id.bDiv:
			diya("/");
			break;
		case R.id.bPm:
			// The sign key only edits the current entry, so it goes to cyfra rather than diya.
			cyfra("+-");
			break;
		case R.id.bRavn:
			// Equals is an operator press with an empty operator: the pending operation is applied
			// and no new one is set.
			diya("");
			break;
		case R.id.bPr:
			finish();
			break;
		case R.id.bC:
			tVCalcNiz.setText("0");
			tVop.setText("");
			tVCalcVerh.setText("");
			break;
		case R.id.bBS:
			try {
				// If the newest snapshot matches what is shown, it is the current state, so it is
				// dropped to reach the one before. On an empty stack get(-1) throws, and the catch
				// makes the key do nothing.
				if (bSp.get(bSp.size()-1).get(2).toString().equals(tVCalcNiz.getText().toString())) bSp.remove(bSp.size()-1);
				if (!bSp.isEmpty()) {
					// The watcher is detached while restoring so the restore itself does not push
					// a new snapshot. The restored snapshot is then popped, so the next press goes
					// one step further back.
					tVCalcNiz.removeTextChangedListener(tWatchN);
					tVCalcVerh.setText(bSp.get(bSp.size() - 1).get(1).toString());
					tVCalcNiz.setText(bSp.get(bSp.size() - 1).get(2).toString());
					tVop.setText(bSp.get(bSp.size() - 1).get(3).toString());
					tVCalcNiz.addTextChangedListener(tWatchN);
					bSp.remove(bSp.size() - 1);
				}
			} catch (Exception e) {}
			break;
		default:
			break;
		}

	}
	
	/**
	 * A displayed "0" is replaced by a digit; e.g. "0" then "7" gives "7". A point is added only
	 * if none is present, so "0" then "." gives "0.". The sign key toggles a leading minus unless
	 * the value is "0": "12" gives "-12" and "-12" gives "12". Anything else is appended.
	 */
	private void cyfra(String s){
		String buf=tVCalcNiz.getText().toString();
		if(buf.equals("0")&&!s.equals(".")&&!s.equals("+-")){
			buf=s;
			}else if(s.equals(".")){
				if(!buf.contains("."))buf=buf+".";
				}else if(s.equals("+-")){
						if(!buf.equals("0"))if(buf.contains("-")){
							buf=buf.substring(1);
							}else {buf="-"+buf;}
					}else if(!s.equals("+-")) buf=buf+s;
		tVCalcNiz.setText(buf);
	
	}
	 
	/**
	 * Only strings with a point and no exponent are touched. Trailing zeros are cut one per
	 * recursive call, then a trailing point. E.g. "4.0" becomes "4." and then "4". Integer zeros
	 * survive because the point is gone: "100.0" becomes "100". "1.5E-5" and "Infinity" pass
	 * unchanged.
	 */
	private String zerocheck(String buf){
		if(buf.contains(".")&&!buf.contains("E")){
			if(buf.lastIndexOf("0") == buf.length()-1)
				buf=zerocheck(buf.substring(0, buf.length()-1));
		if(buf.lastIndexOf(".") == buf.length()-1)
			buf=zerocheck(buf.substring(0, buf.length()-1));}
		return buf;
	}
	 
	 
	 private void diya(String d){
		 // The previous operator is captured before the new one is shown, because dp decides which
		 // calculation runs now.
		 String dp=tVop.getText().toString();
		 tVop.setText(d);
		 try {
		 // No running result yet: the entry becomes the first operand and the lower field is
		 // cleared for the second.
		 if(tVCalcVerh.getText().toString().equals("")) {
			 tVop.setText(d);
			 tVCalcVerh.setText(tVCalcNiz.getText());
			 tVCalcNiz.setText("");
		 }else
			 if(dp.equals("+")){
			 Double arg1=Double.parseDouble(tVCalcVerh.getText().toString());
			 // An empty entry counts as 0 for plus and minus and as 1 for multiply and divide. So
			 // "8", "X" and then "=" gives 8*1 = "8.0", shown as "8". Dividing by "0" follows
			 // double arithmetic and shows "Infinity".
			 Double arg2=0.0;
			 if(!tVCalcNiz.getText().toString().equals(""))arg2 = Double.parseDouble(tVCalcNiz.getText().toString());
			 tVCalcVerh.setText(zerocheck(String.valueOf(arg1+arg2)));
			 tVCalcNiz.setText("");
		 }else
			if(dp.equals("-")){
				Double arg1=Double.parseDouble(tVCalcVerh.getText().toString());
				Double arg2=0.0;
				if(!tVCalcNiz.getText().toString().equals(""))arg2 = Double.parseDouble(tVCalcNiz.getText().toString());
				 tVCalcVerh.setText(zerocheck(String.valueOf(arg1-arg2)));
				 tVCalcNiz.setText("");
			}else
			if(dp.equals("X")){
				Double arg1=Double.parseDouble(tVCalcVerh.getText().toString());
				Double arg2=1.0;
				if(!tVCalcNiz.getText().toString().equals(""))arg2 = Double.parseDouble(tVCalcNiz.getText().toString());
				 tVCalcVerh.setText(zerocheck(String.valueOf(arg1*arg2)));
				 tVCalcNiz.setText("");
			}else if(dp.equals("/")){
				Double arg1=Double.parseDouble(tVCalcVerh.getText().toString());
				Double arg2=1.0;
				if(!tVCalcNiz.getText().toString().equals(""))arg2 = Double.parseDouble(tVCalcNiz.getText().toString());
				 tVCalcVerh.setText(zerocheck(String.valueOf(arg1/arg2)));
				 tVCalcNiz.setText("");
		 	}
		 
		 
		 }catch (Exception e) { 
			 // Unparsable text such as "." or "-" throws NumberFormatException; the previous
			 // operator is put back and the fields are left as they were.
			 tVop.setText(dp);
		 }
	 }
	 
	 protected TextWatcher tWatch = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,	int count) {}
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}    
		public void afterTextChanged(Editable s) {
			String tW=tVCalcVerh.getText().toString();
			int e=tW.contains("E")?tW.indexOf("E"):tW.length();
			// Text that has a point and is longer than 12 characters is cut to 12, keeping any
			// exponent part. E.g. "1.2345678901234E-5" (18 chars, E at 15) keeps 9 mantissa chars
			// and gives "1.2345678E-5". The setText re-enters this watcher, which stops because
			// the length is now 12.
			if (tW.contains(".")&&tW.length()>12){tVCalcVerh.setText(tW.substring(0, 12-tW.length()+e)+tW.substring(e));}
		}
	 };
	 
	 protected TextWatcher tWatchN = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,	int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			// Runs on every lower-field change, including those made by cyfra, diya and the clear
			// key. Since diya sets the operator before clearing the entry, the snapshot records
			// the new operator.
			public void afterTextChanged(Editable s) {
				SparseArray<String> pole=new SparseArray<>();
				pole.put(1, tVCalcVerh.getText().toString());
				pole.put(2, tVCalcNiz.getText().toString());
				pole.put(3, tVop.getText().toString());
				bSp.add(pole);
			}
		 };
}
