/*
 * Drives the Dialog and QRCode APIs through the JSBridge the way a page would, using Page to
 * create each object, post calls and read the scripts the app runs in answer. Dialog tests press
 * buttons or advance the main looper's clock, then check the native answer or the popup state.
 * QRCode tests open the scanner from the intent the game activity started and feed it a built
 * camera frame or a gallery image. They then check the decoded text in the answer.
 * ScriptShadowWebView must be the web view shadow so Page can see every answer script.
 */
package com.pi.jsvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.luck.picture.lib.PictureRequestActivity;
import com.pi.util.R;
import com.pi.util.ScanQRCodeActivity;
import com.pi.webview.WebViewProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

/** Dialog and QRCode (with its scan screen), created through the bridge and called as a page calls them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptShadowWebView.class)
public class UiApiTest {

    @Test
    public void dialogShowModelAnswersWhichButtonWasPressed() throws Exception {
        Page page = new Page();
        int id = page.create("Dialog");
        String params = "[\"Title\", \"Body\", true, \"Nope\", \"#ff0000\", \"Okay\", \"#00ff00\"]";
        // The fourth value shows up as the cancel button's label and the sixth as the confirm
        // button's, as the asserts below check. The dialog is created while post idles the main
        // looper, so it is already the latest one here.
        int first = page.post("Dialog", "showModel", id, params);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Title", text(dialog, R.id.tv_dialog_title));
        assertEquals("Body", text(dialog, R.id.tv_dialog_content));
        assertEquals("Nope", text(dialog, R.id.bt_dialog_cancel));
        assertEquals("Okay", text(dialog, R.id.bt_dialog_sure));
        dialog.findViewById(R.id.bt_dialog_sure).performClick();
        // Pressing confirm answers the first listener with [true]; answerFor removes that answer,
        // so the second call below waits for a fresh one.
        assertTrue(page.answerFor(first).data().getBoolean(0));

        int second = page.post("Dialog", "showModel", id, params);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_cancel).performClick();
        // Cancelling is not an error: the answer keeps code 0 and carries false.
        Page.Answer cancelled = page.answerFor(second);
        assertEquals(0, cancelled.code());
        assertFalse(cancelled.data().getBoolean(0));
    }

    @Test
    public void dialogToastAndLoadingShareOnePopup() throws Exception {
        Page page = new Page();
        int id = page.create("Dialog");
        // With "none" as the second argument the toast's image view ends up GONE, as checked
        // below.
        fromBridgeThread(page, "showToast", id, "[\"Saved\", \"none\", \"\", 1500, false]");
        PopupWindow toast = latestPopup();
        assertTrue(toast.isShowing());
        assertEquals("Saved", text(toast.getContentView(), R.id.tv_toast));
        assertEquals(View.GONE, toast.getContentView().findViewById(R.id.iv_toast).getVisibility());

        fromBridgeThread(page, "showLoading", id, "[\"Wait\", true]");
        PopupWindow loading = latestPopup();
        // Showing the loading popup hides the toast, so the two are never shown at once.
        assertFalse(toast.isShowing());
        assertEquals("Wait", text(loading.getContentView(), R.id.tv_load));
        fromBridgeThread(page, "hideLoading", id, "[]");
        assertFalse(loading.isShowing());

        // This toast is sent through BaseApiTest.send rather than the bridge thread; only its
        // timed hide is checked.
        BaseApiTest.send(page, "Dialog", "showToast", id, "[\"Later\", \"\", \"\", 1500, false]");
        PopupWindow timed = latestPopup();
        // Advancing the main looper's clock by 1500 ms, the same value as the fourth argument,
        // runs the delayed hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(timed.isShowing());
    }

    /** A real web view calls the bridge on its own thread. */
    private static void fromBridgeThread(Page page, String method, int id, String params) throws Exception {
        WebViewProxy bridge = (WebViewProxy) page.shadow().getJavascriptInterface("JSBridge");
        // Listener 0 is passed because no answer is awaited; any scripts this call makes the web
        // view run stay in the shadow until Page next collects.
        Thread bridgeThread = new Thread(() -> bridge.postMessage("Dialog", method, id, 0, params));
        bridgeThread.start();
        // join returns once postMessage has returned on the other thread, and Page.idle then runs
        // whatever it posted to the main looper, so the popup state is settled before the caller
        // asserts.
        bridgeThread.join();
        Page.idle();
    }

    @Test
    public void qrCodeScanOpensTheScannerAndAnswersTheCodeSeen() throws Exception {
        Page page = new Page();
        // The camera permission is granted on the application before scan is posted, so the scan
        // runs with camera access.
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        int id = page.create("QRCode");
        int listener = page.post("QRCode", "scan", id, "[]");
        ScanQRCodeActivity scan = startScanner(page);

        // The scanner view's mCamera field is read by reflection to reach the Robolectric shadow
        // camera and drive its preview callback directly.
        Camera camera = ReflectionHelpers.getField(scan.findViewById(R.id.zx_scan_qr_code), "mCamera");
        Camera.Parameters parameters = camera.getParameters();
        // The preview size is set to 240 by 240 to match the frame built below, so the NV21 buffer
        // length and the preview dimensions agree.
        parameters.setPreviewSize(240, 240);
        camera.setParameters(parameters);
        shadowOf(camera).invokePreviewCallback(frame("pi://seen", 240));
        Page.Answer answer = page.answerFor(listener);
        assertEquals(0, answer.code());
        assertEquals("pi://seen", answer.data().getString(0));
        // A successful scan finishes the scanner activity as well as answering code 0 with the
        // text.
        assertTrue(scan.isFinishing());
    }

    @Test
    public void qrCodeScannerDecodesAnAlbumImageOrAnswersTheUserLeft() throws Exception {
        Page page = new Page();
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        int id = page.create("QRCode");
        int listener = page.post("QRCode", "scan", id, "[]");
        ScanQRCodeActivity scan = startScanner(page);

        scan.findViewById(R.id.iv_album).performClick();
        // Tapping the album icon starts PictureRequestActivity; it is built from that intent so
        // its own gallery request can be caught.
        Intent pickerIntent = shadowOf(scan).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(PictureRequestActivity.class, pickerIntent).setup().get();
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The code image is written as a PNG into the cache directory and handed back as the
        // gallery's result through its file URI.
        File png = new File(page.activity.getCacheDir(), "code.png");
        ImageIO.write(image("pi://album", 300), "png", png);
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals("pi://album", page.answerFor(listener).data().getString(0));

        int again = page.post("QRCode", "scan", id, "[]");
        // startScanner takes the next started intent from the game activity, which is this second
        // scan's intent because the first was consumed above.
        ScanQRCodeActivity second = startScanner(page);
        second.findViewById(R.id.iv_close).performClick();
        Page.Answer left = page.answerFor(again);
        // Leaving with the close button answers code 1 with a fixed message instead of a decoded
        // text.
        assertEquals(1, left.code());
        assertEquals("用户取消扫描", left.data().getString(0));
    }

    /**
     * Consumes the next intent the game activity started, checks that it targets
     * ScanQRCodeActivity and builds that activity through its full setup so its views and camera
     * are live.
     */
    private static ScanQRCodeActivity startScanner(Page page) {
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(ScanQRCodeActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ScanQRCodeActivity.class, started).setup().get();
    }

    /**
     * Renders the text as a size by size QR code BitMatrix, shared by the camera frame and the
     * album image.
     */
    private static BitMatrix code(String text, int size) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
    }

    /** A camera preview frame (NV21) showing the code. */
    private static byte[] frame(String text, int size) throws Exception {
        BitMatrix code = code(text, size);
        // NV21 is a full-size luminance plane followed by interleaved chroma of half that size, so
        // 240 gives 57600 + 28800 = 86400 bytes.
        byte[] nv21 = new byte[size * size * 3 / 2];
        // 128 is neutral chroma, so the picture stays grey-scale; the luminance plane is
        // overwritten next.
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Dark modules become luminance 0 and light ones 255, indexed row by row.
                nv21[y * size + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        return nv21;
    }

    private static BufferedImage image(String text, int size) throws Exception {
        BitMatrix code = code(text, size);
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Set modules become black (0) and the rest white, in plain RGB with no alpha.
                image.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
            }
        }
        return image;
    }

    private static PopupWindow latestPopup() {
        // Robolectric's shadow application remembers the last PopupWindow shown, so each call
        // returns whatever popup the most recent step showed.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Reads a TextView's text by id from a dialog; the View overload below does the same for popup
     * content views.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
