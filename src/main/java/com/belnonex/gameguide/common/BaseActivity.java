/*
 * Base screen for the app's swipe-back activities: it lays out a title bar and a content frame,
 * then lets subclasses fill them through hook methods. onCreate inflates the title bar, wires the
 * back button to finish the activity, and only then calls initTitleBar and initView, so subclasses
 * can use setTitle, hideBack and setContent from those hooks. It also handles network action
 * callbacks by showing error messages as toasts. On resume and pause it reports page start and end
 * to the analytics SDK.
 */
package com.belnonex.gameguide.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belnonex.dtcqgl.R;
import com.belnonex.gameguide.library.swipebacklayout.app.SwipeBackActivity;
import com.belnonex.sdk.common.net.ViewActionHandle;
import com.belnonex.sdk.common.net.VolleyErrorHelper;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends SwipeBackActivity implements ViewActionHandle{
	private FrameLayout titleBar;
	private FrameLayout content;
	private ImageView drawerImageView;
	private ImageView backImageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_base);
		
		titleBar = (FrameLayout) findViewById(R.id.act_base_titlebar);
		// The title bar is inflated with titleBar as its parent, so its views are looked up under
		// titleBar.
		LayoutInflater.from(this).inflate(R.layout.titlebar_base, titleBar);
		backImageView=(ImageView)titleBar.findViewById(R.id.titlebar_base_back);
		drawerImageView=(ImageView)titleBar.findViewById(R.id.titlebar_base_drawer);
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});	
		content = (FrameLayout) findViewById(R.id.act_base_content);
		
		// These hooks run after both frames are assigned; before this point the fields are still
		// null.
		initTitleBar();
		initView();
	}
	
	
	protected void hideBack(){
		ImageView mImageView = (ImageView) titleBar.findViewById(R.id.titlebar_base_back);
		mImageView.setVisibility(View.GONE);
	}
	
	protected void hideTitle(){
		titleBar.setVisibility(View.GONE);
	}
	
	protected void setTitle(String title){
		TextView mTextView = (TextView) titleBar.findViewById(R.id.titlebar_title);
		mTextView.setText(title);
	}
	
	
	/**
	 * Adds the layout into the content frame; calling it twice leaves both layouts inside it.
	 */
	protected void setContent(int resId){
		LayoutInflater.from(this).inflate(resId, content);
	}
	
	protected ImageView getDrawerImageView(){
		return drawerImageView;
	}
	/**
	 * Empty hooks for subclasses to override as needed.
	 */
	public void initTitleBar() {
	}

	public void initView() {
	}

	@Override
	public void handleActionStart(String action, Object obj) {
	}

	@Override
	public void handleActionFinish(String action, Object obj) {
	}

	@Override
	public void handleActionError(String action, Object obj) {
		// Toast time grows with message length. Under 10 chars or null is 1500, 10–19 is 2500,
		// 20–29 is 3500 and 30 or more is 5000. The platform shows 3500 or more as a long toast,
		// the rest as a short one.
		int errorTime = 1500;
		
		if (action.equals("serverError") ||action.equals("exception")) {
			// For these two actions the payload is the message string itself, so a 25-character
			// message gets 3500 and therefore a long toast.
			String content=(String)obj;
			if(content!=null&&content.length()>=30){
				errorTime=5000;
			}else if(content!=null&&content.length()>=20){
				errorTime=3500;
			}else if(content!=null&&content.length()>=10){
				errorTime=2500;
			}
			Toast.makeText(this, content, errorTime>=3500?Toast.LENGTH_LONG:Toast.LENGTH_SHORT).show();
		}else if (action.equals("volleyError")) {
			// The helper turns the Volley error into text before the same length rule applies.
			VolleyError error = (VolleyError) obj;
			String message=VolleyErrorHelper.getMessage(error);
			if(message!=null&&message.length()>=30){
				errorTime=5000;
			}else if(message!=null&&message.length()>=20){
				errorTime=3500;
			}else if(message!=null&&message.length()>=10){
				errorTime=2500;
			}
			Toast.makeText(this,message, errorTime>=3500?Toast.LENGTH_LONG:Toast.LENGTH_SHORT).show();
		}		
	}

	@Override
	public void handleActionSuccess(String action, Object obj) {
		
	}

	@Override
	public void onResume() {
	    super.onResume();
	    // The page name is the concrete subclass name, so each screen is tracked separately.
	    MobclickAgent.onPageStart(getClass().getSimpleName()); //统计页面
	    MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    // Page end is reported before the session pause, the reverse of the order in onResume.
	    MobclickAgent.onPageEnd(getClass().getSimpleName());
	    MobclickAgent.onPause(this);
	}
}
