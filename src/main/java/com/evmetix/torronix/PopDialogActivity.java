/*
 * Pop-up with two choices that closes on either tap and passes the choice back by setting
 * DoudouActivity's static fields.
 */
package com.evmetix.torronix;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Two-choice popup. The choice is written into DoudouActivity's static fields: m_type "1" for the
 * income row, "2" for the expense row, and type copied from arg 0.
 */
public class PopDialogActivity extends BaseActivity{
	private LinearLayout mIncomeRow ; 
	private LinearLayout mExpenseRow ;
	private String type;
	private TextView m_incomeText,m_expenseText;

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.pop_dialog);
		// Arg 0 is read once here and copied into DoudouActivity.type by whichever row is tapped.
		type = getArg(0);
		initpopview();
	}
	
	private void initpopview(){
		mIncomeRow = (LinearLayout)findViewById(R.id.id_groupchat);
		mExpenseRow = (LinearLayout)findViewById(R.id.id_addfrd);
		m_incomeText = (TextView)findViewById(R.id.txt_shouru);
		m_expenseText = (TextView)findViewById(R.id.txt_zhichu);
		
		 mIncomeRow.setOnClickListener(new OnClickListener()
		  	    {
		  	        public void onClick(View v)
		  	        {
		  	        	// finish() only asks the activity to close, so the static writes below
		  	        	// still happen in this same click handler before DoudouActivity comes back
		  	        	// to the front.
		  	        	finish();
		  	        	DoudouActivity.m_type = "1";
		  	        	DoudouActivity.type = type;
		  	        }
		  	    });
		 mExpenseRow.setOnClickListener(new OnClickListener()
	  	    {
	  	        public void onClick(View v)
	  	        {
	  	        	finish();
	  	        	DoudouActivity.m_type = "2";
		  	        DoudouActivity.type = type;
	  	        }
	  	    });
	}


	
	/**
	 * Any touch event that reaches the activity closes the popup without writing DoudouActivity's
	 * fields, so they keep their previous values.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
}
