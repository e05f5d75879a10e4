/*
 * The Builder collects texts and listeners. create inflates the layout, fills the title and
 * message views and wires both buttons through setButton before setting the content. A click
 * passes the dialog and the DialogInterface button code to its listener, as a platform dialog
 * would. Dismissing is left to that listener, and a null title or message leaves its view empty.
 */
package com.belnonex.gameguide.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belnonex.dtcqgl.R;

/**
 * The app's own dialog: a title, a message and up to two buttons, built with MyDialog.Builder.
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Fields stay null until set; create reads what is set at that moment and builds a new dialog
	 * on each call.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Giving the button text here is what makes it appear.
		 */
		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public MyDialog create() {
			MyDialog dialog = new MyDialog(context, R.style.myDialogstyle);
			// Inflated against a parent, the root keeps its own layout_width for the window.
			View layout = LayoutInflater.from(context).inflate(R.layout.layout_mydialog, new FrameLayout(context), false);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			((TextView) layout.findViewById(R.id.dialog_message)).setText(message);
			setButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout, layout.getLayoutParams());
			return dialog;
		}

		/**
		 * A button without text is hidden.
		 */
		private void setButton(final MyDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// Only null hides the button; an empty string still shows it.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// which is BUTTON_POSITIVE or BUTTON_NEGATIVE, as passed by create, so one
					// listener can serve both buttons.
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
