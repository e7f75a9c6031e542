package com.pi.jsvm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.luck.picture.lib.PictureRequestActivity;
import com.pi.webview.WebViewProxy;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

/** The media api classes as a page drives them, with Robolectric's media player, recorder and activity results. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptShadowWebView.class)
public class MediaApiTest {
    /**
     * Rebuilt in setUp, so no test sees another's bridge instances.
     */
    private Page page;
    /**
     * The file is never written; registering media info for its path is what makes the fake player
     * accept it.
     */
    private String song;

    @Before
    public void setUp() {
        page = new Page();
        Utils.init(RuntimeEnvironment.getApplication()); // blankj keeps the Application of an earlier test in a static
        // Each test builds its own path from the new activity's files directory.
        song = new File(page.activity.getFilesDir(), "song.mp3").getPath();
    }

    /** A call without a callback (listener id 0), as the page makes for destroy, start, stop... */
    private void call(String className, String method, int id, String params) {
        ((WebViewProxy) page.shadow().getJavascriptInterface("JSBridge")).postMessage(className, method, id, 0, params);
        Page.idle();
    }

    private Page.Answer answer(String className, String method, int id, String params) throws Exception {
        return page.answerFor(page.post(className, method, id, params));
    }

    private static void assertRefused(Page.Answer answer, int code, String message) throws Exception {
        // Refusals are ordinary answers with a code and a message, not thrown errors.
        assertFalse(answer.isError());
        assertEquals(code, answer.code());
        assertEquals(message, answer.data().getString(0));
    }

    @Test
    public void audioPlaysPreparedMusicWithProgressAndEnd() throws Exception {
        // 2000 ms long with no preparation delay, so canplay is answered as soon as initAudio
        // runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(2000, 0));
        int id = page.create("Audio");
        int canplay = page.post("Audio", "registerCanplay", id, "[]");
        int ended = page.post("Audio", "registerEnded", id, "[]");
        int time = page.post("Audio", "registerTimeUpdate", id, "[]");
        // initAudio's own answer carries an empty data array.
        assertEquals("[]", answer("Audio", "initAudio", id, "[\"" + song + "\"]").args.get(2));
        assertEquals(0, page.answerFor(canplay).code());
        assertEquals(0, answer("Audio", "play", id, "[]").code());
        // count equals the 2000 registered as the source's duration.
        assertEquals(2000, page.answerFor(time).data().getJSONObject(0).getInt("count"));

        // Advancing the clock by the full duration lets the fake player complete, which answers
        // ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(0, page.answerFor(ended).code());
        call("Audio", "destroy", id, "[]");
    }

    @Test
    public void audioPlayAndPauseFollowThePlayerState() throws Exception {
        int id = page.create("Audio");
        // Before initAudio there is no player, and play answers a thrown error rather than a
        // refusal.
        Page.Answer noPlayer = answer("Audio", "play", id, "[]");
        assertTrue(noPlayer.isError());
        assertEquals("音频播放器还未初始化", noPlayer.args.get(2));

        // A 500 ms preparation delay keeps the player unprepared until the clock is moved on.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(5000, 500));
        int init = page.post("Audio", "initAudio", id, "[\"" + song + "\"]");
        // Inside that delay, play is refused with code 2.
        assertRefused(answer("Audio", "play", id, "[]"), 2, "音频未准备");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The init answer only arrives once preparation has finished.
        assertEquals(0, page.answerFor(init).code());
        assertEquals(0, answer("Audio", "play", id, "[]").code());
        // Playing twice, pausing twice, and pausing after stop are each refused with code 2; stop
        // leaves the player not playing.
        assertRefused(answer("Audio", "play", id, "[]"), 2, "音频正在播放");
        assertEquals(0, answer("Audio", "pause", id, "[]").code());
        assertRefused(answer("Audio", "pause", id, "[]"), 2, "未开始播放");
        assertEquals(0, answer("Audio", "play", id, "[]").code());
        assertEquals(0, answer("Audio", "stop", id, "[]").code());
        assertRefused(answer("Audio", "pause", id, "[]"), 2, "未开始播放"); // stopped, not still playing
        call("Audio", "destroy", id, "[]");
    }

    @Test
    public void audioInitAgainAnswersItsOwnCallbackAlsoAfterABadSource() throws Exception {
        String missing = new File(page.activity.getFilesDir(), "missing.mp3").getPath();
        // Setting this path as the data source throws IOException in the fake player.
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("no file"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(5000, 500));
        int id = page.create("Audio");
        // The bad source answers its init as a thrown error, and the same instance still accepts a
        // new initAudio.
        assertTrue(answer("Audio", "initAudio", id, "[\"" + missing + "\"]").isError());
        int first = page.post("Audio", "initAudio", id, "[\"" + song + "\"]");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, page.answerFor(first).code());
        // A second initAudio prepares again: play is refused until its own 500 ms pass, and the
        // answer arrives under the second listener id.
        int second = page.post("Audio", "initAudio", id, "[\"" + song + "\"]");
        assertRefused(answer("Audio", "play", id, "[]"), 2, "音频未准备");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, page.answerFor(second).code());
        call("Audio", "destroy", id, "[]");
    }

    @Test
    public void audioReportsSourceAndPlayerErrors() throws Exception {
        String missing = new File(page.activity.getFilesDir(), "missing.mp3").getPath();
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("no file"));
        Page.Answer io = answer("Audio", "initAudio", page.create("Audio"), "[\"" + missing + "\"]");
        assertTrue(io.isError());
        // The IO failure message is the third argument of the thrown answer.
        assertEquals("音频出错IO异常", io.args.get(2));

        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Keeps the shadow of the player Audio creates so the test can fire an error into it.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(2000, 0));
        int id = page.create("Audio");
        int error = page.post("Audio", "registerError", id, "[]");
        page.post("Audio", "registerEnded", id, "[]");
        answer("Audio", "initAudio", id, "[\"" + song + "\"]");
        player[0].invokeErrorListener(1, -1004); // the player then completes at position 0: no "ended"
        Page.idle();
        // await with an always-true test takes the very next answer, so the error listener's
        // answer must be the first one sent.
        Page.Answer first = page.await(a -> true);
        assertEquals(error, first.args.get(0));
        JSONObject data = first.data().getJSONObject(0);
        // errCode and errMsg carry the what and extra values given to the error listener, 1 and
        // -1004.
        assertEquals(1, data.getInt("errCode"));
        assertEquals(-1004, data.getInt("errMsg"));
        int next = page.post("Audio", "pause", id, "[]");
        // The next answer belongs to this pause call, so nothing else, such as ended, was queued
        // in between.
        assertEquals(next, page.await(a -> true).args.get(0));
        call("Audio", "destroy", id, "[]");
    }

    @Test
    public void audioRecorderWritesAFileAndGivesItsPathOnStop() throws Exception {
        // Granted up front; without them init starts a permission activity instead, as the
        // permission test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO");
        AudioRecord[] record = new AudioRecord[1];
        // Stores the AudioRecord it receives for the channel check below and gives it a source
        // only when one is passed.
        ShadowAudioRecord.setSourceProvider(made -> (record[0] = made) == null ? null : new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                try {
                    // Slows each read so the recording stays small during the test's short sleeps.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Every byte read is 7, so the last byte of the written file must be 7.
                java.util.Arrays.fill(buffer, offset, offset + size, (byte) 7);
                return size;
            }
        });
        int id = page.create("AudioRecorder");
        int started = page.post("AudioRecorder", "registerStart", id, "[]");
        int paused = page.post("AudioRecorder", "registerPause", id, "[]");
        int resumed = page.post("AudioRecorder", "registerResume", id, "[]");
        int stopped = page.post("AudioRecorder", "registerStop", id, "[]");
        // The first value caps the file size (the next test fills a 10000 cap exactly); the
        // channel value 2 produces a two-channel record.
        assertEquals(0, answer("AudioRecorder", "initAudioRecorder", id, "[10000000, 8000, 2, 16, \"rec\", \"pcm\"]").code());
        call("AudioRecorder", "start", id, "[]");
        assertEquals(0, page.answerFor(started).code());
        // A real sleep, because recording reads on another thread and needs wall time.
        Thread.sleep(50);
        call("AudioRecorder", "pause", id, "[]");
        assertEquals(0, page.answerFor(paused).code());
        // start after pause resumes: the resume listener answers, not the start listener.
        call("AudioRecorder", "start", id, "[]");
        assertEquals(0, page.answerFor(resumed).code());
        Thread.sleep(50);
        call("AudioRecorder", "stop", id, "[]");
        assertEquals(2, record[0].getChannelCount()); // the stereo asked for
        // The stop answer carries the path of the written file.
        File file = new File(page.answerFor(stopped).data().getString(0));
        byte[] bytes = Files.readAllBytes(file.toPath());
        assertTrue(bytes.length > 0);
        assertEquals(7, bytes[bytes.length - 1]);
    }

    @Test
    public void audioRecorderEndsByItselfWhenFullOrWhenReadingFails() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO");
        int id = page.create("AudioRecorder");
        int stopped = page.post("AudioRecorder", "registerStop", id, "[]");
        int error = page.post("AudioRecorder", "registerError", id, "[]");
        // A 10000-byte cap with one channel: recording stops by itself once full, and the file
        // holds exactly 10000 bytes.
        String init = "[10000, 8000, 1, 16, \"rec\", \"pcm\"]";
        answer("AudioRecorder", "initAudioRecorder", id, init);
        call("AudioRecorder", "start", id, "[]");
        File file = new File(page.answerFor(stopped).data().getString(0));
        assertEquals(10000, file.length());
        call("AudioRecorder", "stop", id, "[]"); // already stopped: no second answer
        int next = page.post("AudioRecorder", "initAudioRecorder", id, init);
        // The next answer is the new init's, showing the extra stop answered nothing.
        assertEquals(next, page.await(a -> true).args.get(0));

        // Reads now return ERROR_INVALID_OPERATION, whose value -3 appears in the error message.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                return AudioRecord.ERROR_INVALID_OPERATION;
            }
        });
        call("AudioRecorder", "start", id, "[]");
        Page.Answer failed = page.answerFor(error);
        assertEquals(2, failed.code()); // errors come with code 2 and the message
        assertEquals("AudioRecord读取失败:-3", failed.data().getString(0));
    }

    @Test
    public void audioRecorderWithoutPermissionAnswersCode2AndPointsToSettings() throws Exception {
        int id = page.create("AudioRecorder");
        // No permissions are granted here, so init starts the permission-asking activity instead
        // of answering.
        int init = page.post("AudioRecorder", "initAudioRecorder", id, "[10000, 8000, 1, 16, \"rec\", \"pcm\"]");
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Built by class name from the started intent so its permission request can be answered.
        Activity asking = Robolectric.buildActivity(Class.forName(ask.getComponent().getClassName()).asSubclass(Activity.class), ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        // Once that request returns, init is refused with code 2 and an app dialog is left
        // showing.
        assertRefused(page.answerFor(init), 2, "权限被拒绝");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("该功能需要开启对应权限,请前往设置中心开启.", ((TextView) dialog.findViewById(com.pi.webview.R.id.tv_dialog_content)).getText().toString());
    }

    private PictureRequestActivity picker() {
        // The page's call starts the picker; building it from that intent runs its own start of
        // the camera or gallery.
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        return Robolectric.buildActivity(PictureRequestActivity.class, intent).setup().get();
    }

    @Test
    public void cameraGivesThePageThePhotoTheCameraWrote() throws Exception {
        // With false as the only parameter, the picker starts an image-capture intent.
        int listener = page.post("Camera", "openPhoto", page.create("Camera"), "[false]");
        PictureRequestActivity picker = picker();
        ShadowActivity.IntentForResult capture = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        byte[] photo = "a photo".getBytes();
        // The output uri belongs to the app's file provider.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.pi.webview_app.android7.pi_file_provider", output.getAuthority());
        // The camera writes behind that uri: the file of that name in the picker's Pictures folder.
        Files.write(new File(picker.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()).toPath(), photo);
        // A null result intent is enough: the photo is found behind the output uri, and the page
        // gets its size and path.
        shadowOf(picker).receiveResult(capture.intent, Activity.RESULT_OK, null);
        JSONObject file = page.answerFor(listener).data().getJSONObject(0);
        assertEquals(photo.length, file.getInt("size"));
        assertArrayEquals(photo, Files.readAllBytes(new File(file.getString("path")).toPath()));
        // The picker finishes itself after delivering the result.
        assertTrue(picker.isFinishing());
    }

    @Test
    public void imageChoosesUpToCountFromTheGallery() throws Exception {
        // A count of 2 with both flags false opens the gallery with multiple selection allowed.
        int listener = page.post("Image", "choose", page.create("Image"), "[2, false, false]");
        PictureRequestActivity picker = picker();
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertTrue(pick.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        ClipData clip = null;
        File[] files = new File[3];
        for (int i = 0; i < files.length; i++) {
            files[i] = new File(page.activity.getFilesDir(), "p" + i + ".jpg");
            // File i holds i+1 bytes, so the sizes 1, 2 and 3 show which files were kept.
            Files.write(files[i].toPath(), new byte[i + 1]);
            ClipData.Item item = new ClipData.Item(Uri.fromFile(files[i]));
            if (clip == null) {
                clip = new ClipData("photos", new String[] {"image/jpeg"}, item);
            } else {
                clip.addItem(item);
            }
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        JSONArray chosen = page.answerFor(listener).data().getJSONArray(0);
        // Three are picked but only the first two are answered; the second entry is p1.jpg with
        // size 2.
        assertEquals(2, chosen.length());
        assertEquals(files[1].getAbsolutePath(), chosen.getJSONObject(1).getString("path"));
        assertEquals(2, chosen.getJSONObject(1).getInt("size"));
    }

    @Test
    public void pickersReportCancelAndAMissingPhoto() throws Exception {
        // With the third flag true, choose opens the camera instead of the gallery.
        int choose = page.post("Image", "choose", page.create("Image"), "[1, false, true]");
        PictureRequestActivity picker = picker();
        ShadowActivity.IntentForResult capture = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        shadowOf(picker).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        // A cancelled capture answers code 1.
        assertRefused(page.answerFor(choose), 1, "用户取消");

        page.post("Camera", "openPhoto", page.create("Camera"), "[true]");
        picker = picker();
        capture = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(picker).receiveResult(capture.intent, Activity.RESULT_OK, null); // the camera wrote nothing
        // An OK result with no written file answers a thrown error.
        Page.Answer missing = page.await(a -> true);
        assertTrue(missing.isError());
        assertEquals("拍照结束,但未能获取到文件", missing.args.get(2));
    }

    @Test
    public void imagePreviewOfAnUnreadableListAnswersOnlyTheError() throws Exception {
        // A 0 where the list of images belongs cannot be read as a list.
        int listener = page.post("Image", "preview", page.create("Image"), "[0, \"a.jpg\"]");
        assertTrue(page.answerFor(listener).isError());
        // After that error nothing more is answered for this listener.
        assertFalse(page.answered(listener));
    }

    @Test
    public void imageSavesAContentUriToTheAlbumAndAnswers() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // The resolver fakes both sides: the source uri yields the photo bytes, and the album row
        // at /1 writes into a buffer.
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        Uri photo = Uri.parse("content://com.example.photos/7");
        resolver.registerInputStream(photo, new ByteArrayInputStream("a photo".getBytes()));
        ByteArrayOutputStream album = new ByteArrayOutputStream();
        resolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), album);
        resolver.setCursor(new BaseCursor() { // the media store's row of the new image
            @Override public boolean moveToFirst() { return true; }
            @Override public String getString(int column) { return "/sdcard/DCIM/Camera/IMG_1.jpg"; }
            @Override public void close() { }
        });
        assertEquals(0, answer("Image", "saveToPhotosAlbum", page.create("Image"), "[\"" + photo + "\"]").code());
        // The album receives exactly the bytes read from the content uri.
        assertEquals("a photo", album.toString());
    }

    @Test
    public void voipJoinChecksTheRoomNumber() throws Exception {
        int id = page.create("VoIPChat");
        page.post("VoIPChat", "join", id, "[\"1234\", true, false]");
        // A room number with letters and a dash is refused with code 2.
        int bad = page.post("VoIPChat", "join", id, "[\"room-1\", true, false]");
        Page.Answer first = page.await(a -> true); // a valid number answers nothing
        assertEquals(bad, first.args.get(0));
        assertRefused(first, 2, "房间号格式错误");
    }
}
