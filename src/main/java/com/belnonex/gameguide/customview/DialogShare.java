package com.belnonex.gameguide.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.belnonex.dtcqgl.R;

/**
 * Shares an article's title and link with WeChat, WeChat Moments or Weibo through Android's own
 * share intent. The picture url is for a share that can carry a thumbnail; plain text has
 * no room for it.
 */
public class DialogShare extends Dialog {
	private Context context;
	private String title;
	private String url;

	public DialogShare(Context context, String title, String url, String imageUrl) {
		super(context, R.style.myDialogstyle);
		this.context = context;
		this.title = title;
		this.url = url;
		setContentView(R.layout.dialog_share);
		setShare(R.id.linear_dialog_share_wechat, "com.tencent.mm", "微信");
		setShare(R.id.linear_dialog_share_wechat_moments, "com.tencent.mm", "微信");
		setShare(R.id.linear_dialog_share_sina, "com.sina.weibo", "微博");
		findViewById(R.id.image_dialog_dismiss).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void setShare(int viewId, final String packageName, final String appName) {
		findViewById(viewId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, title);
				intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
				intent.setPackage(packageName);
				if (intent.resolveActivity(context.getPackageManager()) == null) {
					Toast.makeText(context, "未安装" + appName, Toast.LENGTH_SHORT).show();
					return;
				}
				context.startActivity(intent);
				dismiss();
			}
		});
	}
}
