/*
 * Calls the WyGameHandler methods that MQTT messages trigger, directly and without a broker: a
 * popup page whose close asks for confirmation, a popup dialog that hides the floating ball while
 * shown and answers "close", and a marquee that leaves after its passes.
 */
package com.lorlenix.wygamesdk.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorlenix.wygamesdk.ball.FloatingMagnetView;
import com.lorlenix.wygamesdk.ball.OverlayTestBase;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The popup, popup dialog and marquee as the MQTT messages open them (WyGameHandler), without a broker. */
@RunWith(RobolectricTestRunner.class)
public class PopupTest extends OverlayTestBase {

    /**
     * Clicks a button on the most recently shown dialog, here the confirm dialog opened by the
     * close button.
     */
    private void answerConfirm(String button) {
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(ResourceUtils.getId(button, "id")).performClick();
    }

    @Test
    public void closeDockerAsksBeforeClosing() {
        startGame("1");
        WyGameHandler.openPopupFromUrl("wy://popup?url=" + Uri.encode("https://game.example/notice")
                + "&action=open&is_alpha=0&close_button=1&close_docker=1");

        findText("×").performClick();
        // The negative answer keeps the page open; the positive answer below removes it.
        answerConfirm("wy_common_dialog_negative_btn");
        assertNotNull(find(WebView.class));
        findText("×").performClick();
        answerConfirm("wy_common_dialog_positive_btn");
        assertNull(find(WebView.class));
    }

    @Test
    public void popupDialogHidesTheBallUntilClosed() {
        startGame("1");
        // The visitor login brings up the floating ball whose hiding and return are checked.
        visitorLogin();
        Result<String> result = new Result<>();

        WyGameHandler.showPopupDialog2(activity, 300, 200, "https://game.example/gift", false, true, true, "1", "", result);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, find(FloatingMagnetView.class).getVisibility());
        // The "×" is searched for in the dialog's decor view, because the dialog has its own
        // window.
        find(dialog.getWindow().getDecorView(), TextView.class, v -> "×".contentEquals(v.getText())).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, find(FloatingMagnetView.class).getVisibility());
        assertEquals(Collections.singletonList("ok:close"), result.calls);
    }

    @Test
    public void marqueeLeavesAfterItsPasses() {
        startGame("1");

        // Time "1", intervals "1" and times "2" give two 1 s passes with 1 s between them: about 3
        // s in all.
        WyGameHandler.showMarqueeView(activity, "two passes", "40", "16", "#FFFFFF", "#000000", "1", "1", "2", false, "1", "750");

        // 1 s a pass, 1 s between the two passes.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        // At 2.5 s the second pass is still running; by 3.5 s the marquee is gone.
        assertNotNull(findText("two passes"));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertNull(findText("two passes"));
    }
}
