package com.evmetix.torronix;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Two-choice popup. The choice is written into DoudouActivity's static fields: m_type "1" for the
 * group chat row, "2" for the add-friend row, and type copied from arg 0.
 */
public class PopDialogActivity extends BaseActivity{
	private LinearLayout mGroupChat ; 
	private LinearLayout mAddFrd ;
	private String type;
	private TextView m_text1,m_text2;

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.pop_dialog);
		type = getArg(0);
		initpopview();
	}
	
	private void initpopview(){
		mGroupChat = (LinearLayout)findViewById(R.id.id_groupchat);
		mAddFrd = (LinearLayout)findViewById(R.id.id_addfrd);
		m_text1 = (TextView)findViewById(R.id.txt_shouru);
		m_text2 = (TextView)findViewById(R.id.txt_zhichu);
		
		 mGroupChat.setOnClickListener(new OnClickListener()
		  	    {
		  	        public void onClick(View v)
		  	        {
		  	        	// finish() only schedules the close, so the fields below are set before
		  	        	// DoudouActivity resumes.
		  	        	finish();
		  	        	DoudouActivity.m_type = "1";
		  	        	DoudouActivity.type = type;
		  	        }
		  	    });
		 mAddFrd.setOnClickListener(new OnClickListener()
	  	    {
	  	        public void onClick(View v)
	  	        {
	  	        	finish();
	  	        	DoudouActivity.m_type = "2";
		  	        DoudouActivity.type = type;
	  	        }
	  	    });
	}


	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
}
