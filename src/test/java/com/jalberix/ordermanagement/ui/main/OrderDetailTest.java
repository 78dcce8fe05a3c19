/*
 * Exercises the order detail fragment hosted in BaseFragmentActivity against an ApiServer that is
 * logged in afresh for each test. The tests cover listing and opening attachments, confirming with
 * a photo and a signature, rejecting, refusing a confirm that lacks a required signature, keeping
 * a confirm while offline, and a grid spacing decoration. The call helper turns OrderManager's
 * listener-based requests into a blocking call. The order helper uses it to fetch a current Order,
 * and openDetail launches the screen with the same intent the home screen builds. Outcomes are
 * read back from the server through server.order and server.state, so assertions check what
 * actually reached it.
 */
package com.jalberix.ordermanagement.ui.main;

import static com.jalberix.ordermanagement.TestServers.await;
import static com.jalberix.ordermanagement.TestServers.findText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalberix.ordermanagement.FilesUploadService;
import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.R;
import com.jalberix.ordermanagement.TestServers;
import com.jalberix.ordermanagement.model.OrderAttachment;
import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.transport.request.UpdateOrderRequest;
import com.jalberix.ordermanagement.transport.response.ErrorWithReason;
import com.jalberix.ordermanagement.transport.response.OrderListResponseNewApi;
import com.jalberix.ordermanagement.transport.task.TransportTask;
import com.jalberix.ordermanagement.ui.BaseFragmentActivity;
import com.jalberix.ordermanagement.ui.ZoomImageActivity;

import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

import a6.AppSettings;
import a6.StringIds;
import a6.ViewIds;
import api.OrderManager;
import app.order.data.MessageStore;
import app.orders3.AttachmentAdapter;
import app.orders3.ItemSpacingDecoration;
import app.util.OrderFormatter;
import json.TransportListener;
import stubs.api.ApiServer;

/** The order detail screen hosted in BaseFragmentActivity, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // The server must be running before login, and login comes before provideUpdateService, so
        // every test opens the detail as a signed-in user.
        server = TestServers.startApi(app);
        TestServers.login("+15550001", "anna-pass");
        TestServers.provideUpdateService(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs one OrderManager request and returns its result (or its error). */
    private Object call(ToIntFunction<OrderManager> request) throws Exception {
        // call returns either the task's result or its ErrorWithReason, whichever arrives first,
        // and callers cast it to what they expect.
        OrderManager manager = OrderApp.getOrderManager(app);
        // The arrays let the anonymous listener and the await lambda share mutable state. An id of
        // -1 matches no task until the request has returned its id.
        int[] id = {-1};
        Object[] out = {null};
        TransportListener listener = new TransportListener() {
            @Override
            public void onResult(TransportTask task, int taskId, Object result) {
                // The listener compares task ids, so reports from other tasks the manager runs at
                // the same time are ignored.
                if (taskId == id[0]) out[0] = result;
            }

            @Override
            public void onError(TransportTask task, int taskId, ErrorWithReason error) {
                if (taskId == id[0]) out[0] = error;
            }

            @Override
            public void onCancelled(TransportTask task, int taskId) {
            }
        };
        // The listener is registered before the request starts, so it is already in place when the
        // task reports.
        manager.registerListener(listener);
        id[0] = request.applyAsInt(manager);
        await(() -> out[0] != null);
        // Unregistering keeps listeners from earlier calls from piling up on the shared manager.
        manager.unregisterListener(listener);
        return out[0];
    }

    private Order order(long id) throws Exception {
        // Every lookup refreshes the whole order list from the server, so it returns the current
        // server state. An id that is not in the list fails the test with an AssertionError.
        for (Order order : ((OrderListResponseNewApi) call(OrderManager::refreshOrders)).getOrders()) {
            if (order.getId() == id) return order;
        }
        throw new AssertionError("no order " + id);
    }

    /** Opens the detail as the home screen does: BaseFragmentActivity started for result with the fragment's arguments. */
    private BaseFragmentActivity openDetail(Order order, int mode) {
        // A bare Activity acts as the caller. launchForResult only needs something to start from.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The last argument is the mode. Tests that press the confirm button themselves pass 0,
        // the confirm-only tests pass 1, and the reject test passes 2.
        BaseFragmentActivity.launchForResult(home, OrderDetailFragment.class, OrderDetailFragment.Companion.buildArgs(order, false, 0, mode), 1);
        // The intent is taken from the shadow and not actually started. Building
        // BaseFragmentActivity from it reproduces exactly what the home screen would open.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get();
    }

    /** A file the dispatcher attaches to the order on the server, under its own name. */
    private void dispatcherAttaches(long orderId, String name, byte[] bytes) throws IOException {
        AppSettings settings = OrderApp.getPreferences(app);
        // The params value is JSON, for example {"itemId":…,"id":1001}, URL-encoded. The session
        // id comes from the stored preferences of the logged-in user.
        String url = "http://127.0.0.1:" + server.port() + "/api?svc=order/attach&sid=" + settings.getSessionId()
                + "&params=" + URLEncoder.encode("{\"itemId\":" + settings.getItemId() + ",\"id\":" + orderId + "}", "UTF-8");
        // The filename in Content-Disposition is the name the server lists the attachment under.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.MIXED)
                .addPart(Headers.of("Content-Disposition", "form-data; filename=\"" + name + "\""), RequestBody.create(bytes))
                .build();
        // The response is closed to release the connection. Its content is not checked.
        new OkHttpClient().newCall(new Request.Builder().url(url).post(body).build()).execute().close();
    }

    private static List<String> names(List<OrderAttachment> attachments) {
        List<String> names = new ArrayList<>();
        for (OrderAttachment attachment : attachments) names.add(attachment.getName());
        return names;
    }

    private static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both 0 and meta state is 0. Only the action and the
        // coordinates matter for drawing.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** The phone's location provider reports a fix. */
    private void locate(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // Tests call this after pressing the action button, so the screen is already waiting for a
        // fix when the location arrives.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
    }

    /** Names of the files the server holds for the order. */
    private List<String> uploaded(long orderId) {
        List<String> names = new ArrayList<>();
        // Server file paths look like "order/1002/mwl_om_sign_1.png", and that entry yields
        // "mwl_om_sign_1.png". Paths under other orders are skipped.
        for (JsonElement path : server.state().getAsJsonArray("files")) {
            // The trailing slash keeps order 10021's files from matching the prefix of order 1002.
            String prefix = "order/" + orderId + "/";
            if (path.getAsString().startsWith(prefix)) names.add(path.getAsString().substring(prefix.length()));
        }
        return names;
    }

    @Test
    public void detailListsTheServersAttachmentsZoomsItsImagesAndDownloadsItsFiles() throws Exception {
        byte[] photo = {1, 2, 3, 4};
        // porch.jpg arrives as a dispatcher upload, so it must be listed on the detail screen.
        dispatcherAttaches(1001, "porch.jpg", photo);
        // The app's own uploads get mwl_om_* names.
        File sign = new File(app.getCacheDir(), "signature.png");
        Files.write(sign.toPath(), new byte[]{5});
        // This file goes up through the app's own upload path, so it gets an mwl_om_ name and must
        // be kept off the list.
        call(m -> m.uploadOrderFile(1001, sign));

        BaseFragmentActivity detail = openDetail(order(1001), 0);
        RecyclerView list = detail.findViewById(ViewIds.repliesList);
        AttachmentAdapter adapter = (AttachmentAdapter) list.getAdapter();
        // Attachments load asynchronously after the screen opens.
        await(() -> adapter.getItemCount() > 0);
        // The info grid labels the customer's phone.
        TextView phone = findText(detail.findViewById(android.R.id.content), "15551001");
        // In the info grid, the label is the first child of the view that holds the value.
        assertEquals("Phone", ((TextView) ((ViewGroup) phone.getParent()).getChildAt(0)).getText().toString());
        // The app's own signature and photo files (mwl_*) are not listed.
        assertEquals(List.of("delivery-note.txt", "porch.jpg"), names(adapter.getAttachments()));

        // Row 0 is delivery-note.txt and row 1 is porch.jpg. Both rows must be laid out before
        // they can be clicked.
        await(() -> list.getChildCount() == 2);
        // Clicking the image row opens ZoomImageActivity instead of downloading.
        list.getChildAt(1).performClick();
        Intent zoom = shadowOf(detail).getNextStartedActivity();
        assertEquals(ZoomImageActivity.class.getName(), zoom.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<String> urls = (List<String>) zoom.getSerializableExtra(ZoomImageActivity.class + ".extra_urls");
        // Fetching the first URL must return the exact bytes the dispatcher sent.
        assertArrayEquals(photo, fetch(urls.get(0)));

        // Clicking the text file row hands a request to DownloadManager and does not open a
        // viewer.
        list.getChildAt(0).performClick();
        ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
        assertEquals(1, downloads.getRequestCount());
        String download = shadowOf(downloads.getRequest(0)).getUri().toString();
        // The download URI is fetched directly to check that it serves that order's delivery note.
        assertTrue(new String(fetch(download), StandardCharsets.UTF_8).startsWith("Delivery note for order 1001"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the app's host runs it (AppLauncher)
    public void confirmWithAPhotoAndASignatureConfirmsTheOrderOnTheServerAndUploadsTheFiles() throws Exception {
        // The permissions are granted up front, so no permission request interrupts the flow.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_MEDIA_IMAGES);
        BaseFragmentActivity detail = openDetail(order(1002), 0);
        // Pressing confirm puts the screen into confirming before the comment and the attachments
        // are added.
        detail.findViewById(ViewIds.confirmButton).performClick();
        ((EditText) detail.findViewById(ViewIds.comment_input)).setText("Left with the porter");

        // A picked file that is no image attaches nothing.
        detail.findViewById(ViewIds.attach_file).performClick();
        // The picker result is a text file. Only two files reaching the server later shows that it
        // was not attached.
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        File notes = new File(app.getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));

        // A photo taken with the camera app, which writes it where the app asks.
        TestServers.installCamera();
        detail.findViewById(ViewIds.attach_image).performClick();
        Intent capture = shadowOf(detail).getNextStartedActivityForResult().intent;
        // The app names the output file. The test writes the photo under that name in the app's
        // external pictures directory, then returns RESULT_OK with no data, as a camera app that
        // saved to EXTRA_OUTPUT does.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        TestServers.takePhoto(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()));
        shadowOf(detail).receiveResult(capture, Activity.RESULT_OK, null);

        // A signature drawn on the signature screen, which returns its file.
        detail.findViewById(ViewIds.attach_signature).performClick();
        Intent signing = shadowOf(detail).getNextStartedActivityForResult().intent;
        // The signature screen is built from the intent the detail started. Three touch events
        // draw one stroke, so there is ink to save.
        BaseFragmentActivity signature = Robolectric.buildActivity(BaseFragmentActivity.class, signing).setup().get();
        View ink = signature.findViewById(R.id.ink_view);
        touch(ink, MotionEvent.ACTION_DOWN, 20, 20);
        touch(ink, MotionEvent.ACTION_MOVE, 80, 60);
        touch(ink, MotionEvent.ACTION_UP, 120, 40);
        signature.findViewById(R.id.save_button).performClick();
        await(signature::isFinishing);
        // The signature screen's result code and intent are passed back to the detail, as the
        // system would on return.
        shadowOf(detail).receiveResult(signing, shadowOf(signature).getResultCode(), shadowOf(signature).getResultIntent());

        // Send: the position comes from the current location.
        detail.findViewById(ViewIds.actionButton).performClick();
        // The fix comes after the press. The screen sends only once it has a location.
        locate(59.4335, 24.7702);
        await(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        JsonObject order = server.order(1002);
        // A confirm leaves sf at 512 on the server and stores the comment and position inside ej.
        assertEquals(512, order.get("sf").getAsLong());
        JsonObject ej = order.getAsJsonObject("ej");
        assertEquals("Left with the porter", ej.get("cm").getAsString());
        assertEquals(59.4335, ej.getAsJsonObject("pos").get("lat").getAsDouble(), 1e-6);
        assertEquals(24.7702, ej.getAsJsonObject("pos").get("lon").getAsDouble(), 1e-6);

        // The files go up after the update, in FilesUploadService.
        Intent upload = shadowOf(app).getNextStartedService();
        // getNextStartedService consumes one queued service intent per call. Services other than
        // FilesUploadService are skipped until its intent is found.
        while (!upload.getComponent().getClassName().equals(FilesUploadService.class.getName())) {
            upload = shadowOf(app).getNextStartedService();
        }
        // The upload runs only when the test creates the service and delivers the intent with
        // startId 1.
        Robolectric.buildService(FilesUploadService.class, upload).create().startCommand(0, 1);
        await(() -> uploaded(1002).size() == 2);
        List<String> files = uploaded(1002);
        // The image upload comes first, then the signature. The names match
        // mwl_om_image_<digits>.<…>.jpg and mwl_om_sign_<digits>.<…>.png.
        assertTrue(files.get(0), files.get(0).matches("mwl_om_image_\\d+\\..*\\.jpg"));
        assertTrue(files.get(1), files.get(1).matches("mwl_om_sign_\\d+\\..*\\.png"));
    }

    @Test
    public void rejectWithoutReasonOrCommentIsRefusedWithItsMessage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Index 1 of this list is "Wrong address", the reason picked below.
        OrderApp.getPreferences(app).setRejectReasons(List.of("Customer absent", "Wrong address"));
        BaseFragmentActivity detail = openDetail(order(1001), 2);
        // With neither a reason nor a comment, the send is refused with the commentRequired toast,
        // even after a location arrives.
        detail.findViewById(ViewIds.actionButton).performClick();
        locate(59.44, 24.76);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(detail.getString(StringIds.commentRequired), ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());

        // A reason picked from the unit's list is enough, and goes before the comment.
        detail.findViewById(ViewIds.rejectReasonLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        detail.findViewById(ViewIds.actionButton).performClick();
        locate(59.44, 24.76);
        await(detail::isFinishing);
        // A reject leaves sf at 256. The comment holds the reason followed by ";" and the empty
        // comment, giving "Wrong address;".
        assertEquals(256, server.order(1001).get("sf").getAsLong());
        assertEquals("Wrong address;", server.order(1001).getAsJsonObject("ej").get("cm").getAsString());
    }

    @Test
    public void confirmWithoutTheSignatureTheUnitRequiresIsRefused() throws Exception {
        // With the signature required, the refusal is immediate. No location is needed and sf on
        // the server stays 0.
        OrderApp.getPreferences(app).setSignatureRequired(true);
        BaseFragmentActivity detail = openDetail(order(1002), 1);
        ((EditText) detail.findViewById(ViewIds.comment_input)).setText("Left with the porter");
        detail.findViewById(ViewIds.actionButton).performClick();
        assertEquals(detail.getString(StringIds.signatureRequired), ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
        assertEquals(0, server.order(1002).get("sf").getAsLong());
    }

    @Test
    public void offlineAConfirmIsKeptForTheSyncAndTheScreenCloses() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The order is fetched before the network goes away, because order() asks the server.
        Order order = order(1002);
        // A null active network makes the app treat the phone as offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        BaseFragmentActivity detail = openDetail(order, 1);
        detail.findViewById(ViewIds.actionButton).performClick();
        locate(59.4335, 24.7702);
        await(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        // The server still shows sf 0, and exactly one UpdateOrderRequest for order 1002 waits in
        // MessageStore for the next sync.
        assertEquals(0, server.order(1002).get("sf").getAsLong());
        List<TransportTask> queued = MessageStore.getInstance(app).getPendingUpdates();
        assertEquals(1, queued.size());
        assertEquals(1002, ((UpdateOrderRequest) queued.get(0)).getOrder().getId());
        Map<Long, List<Order>> stored = MessageStore.getInstance(app).getOrdersByRoute();
        // After prepareOrders runs on the stored map, the stored copy of order 1002 carries sf
        // 512, the value a confirm sets on the server.
        MessageStore.getInstance(app).prepareOrders(stored);
        assertEquals(512, OrderFormatter.INSTANCE.findOrderById(stored, 1002).getSf());
    }

    @Test
    public void aRemeasuredSecondColumnOfAThreeColumnGridKeepsItsGap() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView grid = new RecyclerView(activity);
        GridLayoutManager layout = new GridLayoutManager(activity, 3);
        grid.setLayoutManager(layout);
        // The decoration takes 30 and the column count 3. The middle item, at adapter position 1,
        // is the one whose left inset is compared.
        grid.addItemDecoration(new ItemSpacingDecoration(30, 3));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(activity)) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        activity.setContentView(grid);
        await(() -> grid.getChildCount() == 3);
        int left = layout.getLeftDecorationWidth(grid.findViewHolderForAdapterPosition(1).itemView);

        // notifyItemChanged rebinds and remeasures only position 1. Idling for a second lets the
        // change animation and relayout finish.
        grid.getAdapter().notifyItemChanged(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The middle column's left decoration must equal the value measured before the change.
        assertEquals(left, layout.getLeftDecorationWidth(grid.findViewHolderForAdapterPosition(1).itemView));
    }
}
