/*
 * Builds and shows a modal native dialog over the current Unity activity. The message is HTML with
 * tappable links, the first button is required and the second is optional, and each button reports
 * its tap through the given callback. The theme and the HTML parser are chosen by the device's API
 * level. After the dialog is shown, both buttons get the same layout weight.
 */
package com.cymeza.suncity.mainnative;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class MainNative
{
	public void showDialog(String title, String text, String btn1, String btn2, final IShowNativeWindowCallback callback)
	{
		AlertDialog.Builder dialogPopup = new AlertDialog.Builder(new ContextThemeWrapper(UnityPlayer.currentActivity, getTheme()));
		dialogPopup.setTitle(title);
		dialogPopup.setPositiveButton(btn1, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				callback.onFirstButtonClick();
			}
		});
		// The second button is added only when its label is non-null and non-empty. The same test
		// guards the weight step below, so that step only touches a button that exists.
		if (btn2 != null && !btn2.isEmpty())
		{
			dialogPopup.setNegativeButton(btn2, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					callback.onSecondButtonClick();
				}
			});
		}
		// Back presses and outside taps don't dismiss it, so it closes only through a button tap,
		// which also fires that button's callback.
		dialogPopup.setCancelable(false);

		AlertDialog popup = dialogPopup.create();
		TextView message = new TextView(popup.getContext());
		message.setText(fromHtml(text));
		message.setMovementMethod(LinkMovementMethod.getInstance());
		message.setPadding(30, 20, 30, 20);
		popup.setView(message);

		// The dialog's buttons exist only once show() has run, so the layout changes below must
		// come after it.
		popup.show();

		// give the dialog buttons the same layout weight
		Button btnPositive = popup.getButton(DialogInterface.BUTTON_POSITIVE);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
		layoutParams.weight = 10;
		btnPositive.setLayoutParams(layoutParams);
		if (btn2 != null && !btn2.isEmpty())
		{
			Button btnNegative = popup.getButton(DialogInterface.BUTTON_NEGATIVE);
			// The negative button reuses the positive button's params object, so both get weight
			// 10 and split the row evenly.
			btnNegative.setLayoutParams(layoutParams);
		}
	}

	private int getTheme()
	{
		if (Build.VERSION.SDK_INT >= 21)
		{
			return android.R.style.Theme_Material_Light_Dialog;
		}
		else
		{
			return android.R.style.Theme_Holo_Dialog;
		}
	}

	@SuppressWarnings("deprecation")
	private Spanned fromHtml(String text)
	{
		Spanned result;
		if (Build.VERSION.SDK_INT >= 24)
		{
			result = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
		}
		else
		{
			result = Html.fromHtml(text);
		}
		return result;
	}
}
