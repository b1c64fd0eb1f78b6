/*
 * Robolectric tests of MainNative.showDialog. They check the dialog's title, its HTML-styled
 * message and its button labels, and that the back key leaves the dialog open. They also check
 * that each button closes the dialog and calls the matching callback method, and that an absent
 * second label leaves a single button. Host.startUnityActivity runs first in each test.
 */
package com.cymeza.suncity.mainnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import support.Host;

@RunWith(RobolectricTestRunner.class)
public class MainNativeTest {
    /**
     * Records callback calls in order, so a single string comparison checks both which buttons
     * fired and their sequence.
     */
    private final List<String> clicks = new ArrayList<String>();
    private final IShowNativeWindowCallback callback = new IShowNativeWindowCallback() {
        @Override
        public void onFirstButtonClick() {
            clicks.add("first");
        }

        @Override
        public void onSecondButtonClick() {
            clicks.add("second");
        }
    };

    /**
     * Shows a dialog with a fixed title, message and first label and the given second label, then
     * fetches it as the latest AlertDialog Robolectric has seen.
     */
    private AlertDialog show(String btn2) {
        new MainNative().showDialog("Zoo news", "A <b>new</b> animal", "OK", btn2, callback);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Idling the main looper runs the posted click handling before the dialog is checked as
     * dismissed.
     */
    private void tap(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void showsTheDialogAndRelaysEachButton() {
        Host.startUnityActivity();
        AlertDialog dialog = show("Later");
        assertEquals("Zoo news", shadowOf(dialog).getTitle().toString());
        TextView message = (TextView) shadowOf(dialog).getView();
        // The <b> tag does not appear in the text, and a single StyleSpan remains, so the message
        // was parsed as HTML and not shown raw.
        assertEquals("A new animal", message.getText().toString());
        Spanned html = (Spanned) message.getText();
        assertEquals(1, html.getSpans(0, html.length(), StyleSpan.class).length);
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // After back is pressed and the looper is idled, the dialog is still showing and no
        // callback has fired, so back neither cancels the dialog nor counts as a button.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertTrue(clicks.isEmpty());

        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        tap(show("Later"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[first, second]", clicks.toString());
    }

    @Test
    public void noSecondButtonGivesASingleButton() {
        Host.startUnityActivity();
        // Both null and an empty second label must hide the negative button. Each pass taps the
        // positive button, which is why "first" is recorded twice.
        for (String btn2 : new String[]{null, ""}) {
            AlertDialog dialog = show(btn2);
            assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
            assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
            tap(dialog, DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals("[first, first]", clicks.toString());
    }
}
