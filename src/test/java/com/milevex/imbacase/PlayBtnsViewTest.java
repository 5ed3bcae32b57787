package com.milevex.imbacase;

import android.util.AttributeSet;
import android.widget.TextView;

import com.milevex.imbacase.ui.PlayBtnsView;
import com.sunwell.csthimble.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/**
 * PlayBtnsView, which no screen of the app places, takes its texts from its XML attributes in
 * AppAttrs' index order, and its buttons answer until a caller installs its own handlers.
 */
public class PlayBtnsViewTest extends AppTestCase {

    @Test
    public void inflatesWithItsAttributesInOrder() {
        start();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.topText, "Open a case")
                .addAttribute(R.attr.playText, "Play")
                .addAttribute(R.attr.playCost, "1.5")
                .build();
        PlayBtnsView view = new PlayBtnsView(activity, attrs);
        assertEquals("Open a case", ((TextView) view.findViewById(R.id.top_text)).getText().toString());
        assertEquals("Play", ((TextView) view.findViewById(R.id.play_text)).getText().toString());
        assertEquals("1.5", ((TextView) view.findViewById(R.id.play_cost)).getText().toString());
        view.findViewById(R.id.play_btn).performClick();
        assertEquals(activity.getString(R.string.play_btns_no_action), ShadowToast.getTextOfLatestToast());
    }
}
