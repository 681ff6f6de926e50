/*
 * Asks the game for an avatar through getUserPicture and picks gallery or camera in the dialog it
 * shows. The apps the game starts are answered with queued results. The outcome is the single
 * callback for the id: "succeeded" with an image written at the given path, or a code for a cancel
 * or for missing crop data.
 */
package com.seltedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import host.Host;

/** The avatar: dialog, gallery or camera, crop, JPEG at the path. */
public class UserPictureTest extends AppTest {
    /**
     * The crop action the game sends after a gallery pick or a photo.
     */
    private static final String CROP = "com.android.camera.action.CROP";
    /**
     * Set by ask to avatar.jpg in the app's files directory.
     */
    private File path;

    /**
     * Starts the game, requests the picture (call type 2) and idles the main looper so the choice
     * dialog is showing.
     */
    private void ask(long id) throws Exception {
        Host.startGame();
        path = new File(app.getFilesDir(), "avatar.jpg");
        assertEquals(2, Host.call("getUserPicture", id, path.getPath()).calltype);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The other apps answer in turn; the requests that the game made are checked after. */
    private void answers(Object... codeAndData) throws Exception {
        // The arguments come in pairs of result code and Intent, queued in the order the game will
        // start the apps.
        for (int i = 0; i < codeAndData.length; i += 2) {
            Host.outsideResults.add(new Instrumentation.ActivityResult((Integer) codeAndData[i], (Intent) codeAndData[i + 1]));
        }
        Host.settle();
    }

    private void requested(String... actions) {
        // The game must start exactly these actions, in this order.
        assertEquals(actions.length, Host.outside.size());
        for (int i = 0; i < actions.length; i++) {
            assertEquals(actions[i], Host.outside.get(i).getAction());
        }
    }

    @Test
    public void galleryPickIsCroppedAndSaved() throws Exception {
        ask(5);
        // Item 0 is the gallery, and its pick is then cropped with an outputX of 320.
        shadowOf(dialog()).clickOnItem(0);
        Bitmap cropped = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        answers(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")),
                Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        requested(Intent.ACTION_GET_CONTENT, CROP);
        assertEquals(320, Host.outside.get(1).getIntExtra("outputX", 0));
        assertEquals("succeeded", answer(5)[0]);
        assertTrue(path.length() > 0);
        assertNotNull(BitmapFactory.decodeFile(path.getPath()));
    }

    @Test
    public void cancelAndMissingCropDataAreReported() throws Exception {
        ask(6);
        // The dialog's negative button cancels before any app starts.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle();
        assertEquals("canceled", answer(6)[0]);

        // Each round uses a fresh id, because answer demands exactly one callback per id.
        ask(7);
        // Item 1 is the camera, and a cancelled capture ends without a crop request.
        shadowOf(dialog()).clickOnItem(1);
        answers(Activity.RESULT_CANCELED, null);
        requested(MediaStore.ACTION_IMAGE_CAPTURE);
        assertEquals("canceled", answer(7)[0]);

        ask(8);
        shadowOf(dialog()).clickOnItem(1);
        // A crop that returns no Intent at all reports image_data_null. One whose Intent lacks the
        // data extra reports get_image_data_failed.
        answers(Activity.RESULT_OK, null, Activity.RESULT_OK, null);
        requested(MediaStore.ACTION_IMAGE_CAPTURE, CROP);
        assertEquals("image_data_null", answer(8)[0]);

        ask(9);
        shadowOf(dialog()).clickOnItem(1);
        answers(Activity.RESULT_OK, null, Activity.RESULT_OK, new Intent().putExtra("outputX", 320));
        assertEquals("get_image_data_failed", answer(9)[0]);
    }
}
