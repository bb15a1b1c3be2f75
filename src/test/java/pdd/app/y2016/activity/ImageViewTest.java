/*
 * Opens ticket 1 in act_paper and taps the first question's picture, which starts act_imgview with
 * the asset path "pdd/0101.jpg". In the viewer, confirming the error report starts a chooser
 * around an rfc822 mail whose subject holds the picture number and the package name.
 */
package pdd.app.y2016.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pdd.app.y2016.free.R;
import ui.QuestionStore;

@RunWith(RobolectricTestRunner.class)
public class ImageViewTest {
    @Test
    public void questionPictureOpensFullScreenWithAnErrorReport() {
        act_paper paper = Screens.start(act_paper.class,
                Screens.ticketIntent(QuestionStore.getInstance(RuntimeEnvironment.getApplication()).getPaperQuestions((byte) 1)));
        ImageView picture = Screens.page(paper, 0).findViewById(R.id.img_question);
        assertNotNull(picture.getDrawable());
        picture.performClick();
        // peek leaves the intent queued, so Screens.next can start the viewer from it.
        Intent full = shadowOf(paper).peekNextStartedActivity();
        assertEquals("pdd/0101.jpg", full.getStringExtra("file"));

        act_imgview viewer = Screens.next(paper, act_imgview.class);
        assertNotNull(((ImageView) viewer.findViewById(R.id.imageView)).getDrawable());
        viewer.findViewById(R.id.btn_error).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button confirms the report; idling lets the chooser intent be sent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("Отчет об ошибке в ПДД (0101) APP: pdd.app.y2016.free", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
