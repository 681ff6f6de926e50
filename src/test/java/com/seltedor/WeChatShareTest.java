/*
 * Drives sdkShare through Host and reads back what the WeChat API was asked to show, taken from
 * the line it logs under MicroMsg.SDK for each request. The pictures are solid red PNG files of a
 * chosen size, so the tests can share large pictures, pictures already of thumbnail size, and a
 * path with no file. The tests cover web pages with or without a picture, images sent to session
 * or timeline by platform, and a missing picture that must fail before anything reaches WeChat.
 */
package com.seltedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import host.Host;

/** WeChat share. */
public class WeChatShareTest extends AppTest {

    private String picture() throws Exception {
        return picture(300, 200);
    }

    private String picture(int width, int height) throws Exception {
        // The size is in the name, so 300x200 gives result300x200.png. Different sizes get
        // separate files, and a second picture of the same size rewrites the first.
        File file = new File(app.getFilesDir(), "result" + width + "x" + height + ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value of 100 does not change the file.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }

    /** Shares, and gives what WeChat was asked to show ("" when nothing reached it). */
    private String share(long id, String url, String imagePath, int platform) throws Exception {
        JSONObject params = new JSONObject().put("title", "南昌麻将").put("content", "三缺一").put("imagePath", imagePath)
                .put("url", url).put("platform", platform);
        // Comparing the count before and after tells whether this share added a line, even when
        // earlier shares in the same test have logged lines.
        int before = ShadowLog.getLogsForTag("MicroMsg.SDK").size();
        assertEquals(2, Host.call("sdkShare", id, params.toString()).calltype);
        Host.settle();
        java.util.List<ShadowLog.LogItem> asked = ShadowLog.getLogsForTag("MicroMsg.SDK");
        // The newest line reads like: share "南昌麻将" to session as webpage <url>, thumb N bytes. The
        // tests search it with contains.
        return asked.size() == before ? "" : asked.get(asked.size() - 1).msg;
    }

    @Test
    public void webPageIsSharedWithThePictureOrTheAppIcon() throws Exception {
        Host.startGame();
        // Platform 0 with a URL sends the web page to session, with the picture as its thumbnail.
        String shown = share(1, "https://game.example/invite?room=8848", picture(), 0);
        assertTrue(shown, shown.contains("to session as webpage https://game.example/invite?room=8848"));
        assertEquals("succeeded", answer(1)[0]);

        // An empty imagePath still shares the page and succeeds.
        shown = share(2, "https://game.example/invite", "", 0);
        assertTrue(shown, shown.contains("as webpage"));
        assertEquals("succeeded", answer(2)[0]);

        assertTrue(share(6, "https://game.example/invite", picture(100, 100), 0).contains("as webpage"));
        assertEquals("a picture already of thumbnail size", "succeeded", answer(6)[0]);
    }

    @Test
    public void withoutUrlTheImageIsSharedToTheChosenScene() throws Exception {
        Host.startGame();
        String picture = picture();
        // Without a URL, the platform chooses the scene: 2 goes to timeline and 1 goes to session.
        assertTrue(share(3, "", picture, 2).contains("to timeline as image"));
        assertEquals("succeeded", answer(3)[0]);
        assertTrue(share(4, "", picture, 1).contains("to session as image"));
        assertEquals("succeeded", answer(4)[0]);
        assertTrue(share(7, "", picture(150, 150), 1).contains("to session as image"));
        assertEquals("an image already of thumbnail size", "succeeded", answer(7)[0]);
    }

    @Test
    public void missingPictureFails() throws Exception {
        Host.startGame();
        // The file does not exist, so the share fails before any request is sent, and no line is
        // logged.
        assertEquals("", share(5, "", new File(app.getFilesDir(), "none.png").getPath(), 0));
        assertEquals("failed", answer(5)[0]);
        assertEquals("wxShare fail:图片地址错误", ShadowLog.getLogsForTag("DemoActivity").get(ShadowLog.getLogsForTag("DemoActivity").size() - 1).msg);
    }
}
