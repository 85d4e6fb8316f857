/*
 * Drives the mine tab of MainIndexActivity, and the screens its entries open, against the test
 * backend, with a newly signed-in user in most tests. openMineTab opens the main screen, selects
 * the tab, drains every intent started so far and keeps the controller in main. Tests that need
 * the tab to reload later pause and resume that controller. A screen started by a tap is read with
 * TestBackend.nextStarted or started and then built by hand with Robolectric. Results are handed
 * back with receiveResult, and most checks poll the screen or the backend with TestBackend.waitFor
 * until its lambda gives a non-null value.
 */
package com.alrevo.run.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alrevo.run.MainIndexActivity;
import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.find.activity.FindScreensTest;
import com.alrevo.run.mine.activity.BindCardActivity;
import com.alrevo.run.mine.activity.DataSetActivity;
import com.alrevo.run.mine.activity.MineCardActivity;
import com.alrevo.run.mine.activity.MineClothActivity;
import com.alrevo.run.mine.activity.MineClothMessageActivity;
import com.alrevo.run.mine.activity.MineInviteActivity;
import com.alrevo.run.mine.activity.EditEventsUserInfoActivity;
import com.alrevo.run.mine.activity.EventDetailsActivity;
import com.alrevo.run.mine.activity.PersonalEventsActivity;
import com.alrevo.run.mine.activity.PersonalEventsCardActivity;
import com.alrevo.run.mine.activity.PersonalHonourActivity;
import com.alrevo.run.running.RunRecordsActivity;
import com.alrevo.run.mine.activity.PersonalWalletActivity;
import com.alrevo.run.mine.activity.UploadIdentityCardActivity;
import com.alrevo.run.mine.activity.AuthInfoActivity;
import com.alrevo.run.mine.activity.AuthStatusActivity;
import com.alrevo.run.mine.model.http.AuthStatusEntity;
import com.alrevo.run.service.UploadService;
import com.alrevo.run.mine.activity.WithdrawalActivity;
import com.alrevo.run.adapter.EquipmentListAdapter;
import com.alrevo.run.mine.activity.OfficialBgActivity;
import com.alrevo.run.model.SaveApplayInfo;
import com.alrevo.run.team.TeamClothApplyActivity;
import com.alrevo.run.team.TeamTabTest;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import com.alrevo.run.model.AddressBean;
import com.alrevo.run.model.User;
import com.alrevo.run.team.TeamClothApplyActivity;
import com.alrevo.run.ui.activity.EquipmentIndexActivity;
import com.alrevo.run.ui.activity.EquipmentItemActivity;
import com.alrevo.run.util.PreferenceManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.graphics.drawable.BitmapDrawable;
import com.alrevo.run.mine.activity.SettingsActivity;
import com.alrevo.run.mine.activity.UpdateUserInfoActivity;
import com.alrevo.run.mine.activity.UserTagActivity;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.alrevo.run.mine.view.dynamicdetail.PersonalFragment;
import com.alrevo.run.ui.activity.CharmRecordsActivity;
import com.alrevo.run.ui.activity.CharmValueActivity;
import com.alrevo.run.CheckDataService;
import com.alrevo.run.SplashScreenActivity;
import com.alrevo.run.provider.Region;
import com.alrevo.run.provider.RegionDatabaseHelper;
import com.alrevo.run.widget.DateWheelDialog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;

import static java.util.Collections.singletonMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab of the main screen and what it opens. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    @After
    public void closeMain() {
        TestBackend.closeMain();
    }

    /**
     * Set only by openMineTab; tests that call main.pause().resume() must have opened the tab
     * first, or main is still null.
     */
    private ActivityController<MainIndexActivity> main;

    private PersonalFragment openMineTab() throws Exception {
        main = TestBackend.openMain(new Intent());
        ((RadioButton) main.get().findViewById(R.id.rb_mine)).setChecked(true);
        TestBackend.settle();
        // Discards every intent started while the main screen came up, so later reads see only
        // what a test's own taps start.
        while (TestBackend.started() != null) { }
        // The tab's fragment is found under its class name used as tag.
        return (PersonalFragment) main.get().getSupportFragmentManager().findFragmentByTag(PersonalFragment.class.getName());
    }

    /**
     * Throws a ClassCastException if the view is not a TextView, and a NullPointerException if
     * root has no view with that id.
     */
    private static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks an entry of the mine tab (clicking again until its answer wired it) and gives the screen it started. */
    private Intent open(PersonalFragment mine, int entry) throws Exception {
        // Returns the first started intent it finds, so any intent left undrained before the click
        // would be taken instead.
        return TestBackend.waitFor(() -> {
            mine.getView().findViewById(entry).performClick();
            return TestBackend.started();
        });
    }

    /** The text of the last toast (the app's own toasts carry a TextView as their view). */
    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        // Falls back to the text Robolectric recorded for toasts built from plain text.
        return t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    private static String waitToast(String text) throws Exception {
        // Returns the text once the latest toast matches it; an earlier toast with other text
        // keeps the wait going.
        return TestBackend.waitFor(() -> text.equals(toast()) ? text : null);
    }

    /** The tab's records and medals entries show and open their screens. */
    @Test
    public void theRecordsAndMedalsEntriesOpenTheirScreens() throws Exception {
        TestBackend.signIn("13900002102");
        PersonalFragment mine = openMineTab();
        TestBackend.tap(mine.getView().findViewById(R.id.item_run_record));
        assertEquals(RunRecordsActivity.class.getName(), TestBackend.nextStarted().getComponent().getClassName());
        TestBackend.tap(mine.getView().findViewById(R.id.fragment_mine_medals));
        assertEquals(PersonalHonourActivity.class.getName(), TestBackend.nextStarted().getComponent().getClassName());
    }

    /** The tab shows the user's runs; a nickname edited through settings shows in the tab. */
    @Test
    public void anEditedNicknameShowsInTheMineTab() throws Exception {
        TestBackend.signIn("13900005601");
        // A 12 km run of 4000 seconds, with 333 as pace (4000 / 12 ≈ 333 seconds per km) and 700
        // as kcal, started an hour ago.
        ServiceGenerator.INSTANCE.getRunToolsService().saveRunRecord(12f, 4000, 333, 700, System.currentTimeMillis() - 3600_000L, "[]", 0, 300, 360, "[]", "s", "[]", "", "", "").execute();
        PersonalFragment mine = openMineTab();
        assertEquals("1次跑步", TestBackend.waitFor(() -> text(mine.getView(), R.id.fragment_personal_run_times).equals("1次跑步") ? "1次跑步" : null));
        // 4000 seconds is 1 hour, 6 minutes and 40 seconds, shown as 01:06:40 beside the 12 km
        // written as 12.0.
        assertEquals("累计12.0公里  运动01:06:40小时", text(mine.getView(), R.id.fragment_mine_run_miles));

        mine.getView().findViewById(R.id.fragment_personal_set).performClick();
        Intent toSettings = TestBackend.nextStarted();
        assertEquals(SettingsActivity.class.getName(), toSettings.getComponent().getClassName());
        // Each screen below is built from the intent the screen before it started.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup().get();
        TestBackend.tap(settings.findViewById(R.id.layout_data_set));
        ActivityController<DataSetActivity> dataSet = Robolectric.buildActivity(DataSetActivity.class, TestBackend.nextStarted()).setup();
        TestBackend.tap(dataSet.get().findViewById(R.id.layout_data_set_name));
        // The name editor is started for a result, so that request is kept in order to answer it
        // later.
        ShadowActivity.IntentForResult edit = shadowOf(dataSet.get()).getNextStartedActivityForResult();

        UpdateUserInfoActivity update = Robolectric.buildActivity(UpdateUserInfoActivity.class, edit.intent).setup().get();
        ((EditText) update.findViewById(R.id.input_editor_what)).setText("晨跑小王");
        TestBackend.tap(update.findViewById(R.id.header_confirm));
        TestBackend.waitFor(() -> update.isFinishing() ? true : null);
        // 902 is the result code the editor is expected to finish with once the name is saved.
        assertEquals(902, shadowOf(update).getResultCode());
        // Robolectric does not pass the editor's result back by itself, so it is handed to the
        // data screen here, which then shows the new name.
        shadowOf(dataSet.get()).receiveResult(edit.intent, 902, null);
        TestBackend.waitFor(() -> text(dataSet.get().findViewById(R.id.layout_data_set_name), R.id.item_txt_right).equals("晨跑小王") ? true : null);

        // Pausing and resuming the main screen makes the mine tab show the profile again, now with
        // the new name.
        main.pause().resume();
        assertEquals("晨跑小王", TestBackend.waitFor(() -> {
            String name = text(mine.getView(), R.id.fragment_mine_name);
            return name.equals("晨跑小王") ? name : null;
        }));
    }

    /** An avatar picked from the gallery is uploaded and kept on the profile. */
    @Test
    public void aPickedAvatarIsUploadedAndKept() throws Exception {
        TestBackend.signIn("13900005701");
        // Storage permission is granted before the avatar flow starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        // A 400 by 400 square of one opaque colour, saved as a PNG in the cache dir to be the
        // picked photo.
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366aa);
        try (FileOutputStream out = new FileOutputStream(photo)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }

        DataSetActivity dataSet = Robolectric.buildActivity(DataSetActivity.class).setup().get();
        TestBackend.tap(dataSet.findViewById(R.id.layout_data_set_avatar));
        TestBackend.settle();
        // The dialog's photos entry starts the gallery pick for a result.
        TestBackend.tap(ShadowDialog.getLatestDialog().findViewById(R.id.photos));
        TestBackend.settle();
        ShadowActivity.IntentForResult pick = shadowOf(dataSet).getNextStartedActivityForResult();
        // The pick is answered with the file's Uri, as a gallery would answer it.
        shadowOf(dataSet).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The screen's own profile refresh ends the job (a test ending before it leaves it to the next test).
        waitToast("用户头像修改成功");
        String avatar = ServiceGenerator.INSTANCE.getUserService().profile().execute().body().getData().getAvatar();
        assertTrue(avatar, avatar.matches("http://127\\.0\\.0\\.1:\\d+/files/avatar/android-\\d+\\.jpg"));
        // A 200 shows that the uploaded file is actually served at that URL.
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(avatar).openConnection()).getResponseCode());
    }

    /** The official backgrounds are offered, and the one picked is kept as the profile's background. */
    @Test
    public void aPickedOfficialBackgroundIsKept() throws Exception {
        TestBackend.signIn("13900005703");
        DataSetActivity dataSet = Robolectric.buildActivity(DataSetActivity.class).setup().get();
        TestBackend.tap(dataSet.findViewById(R.id.layout_data_set_background));
        TestBackend.settle();
        TestBackend.tap(ShadowDialog.getLatestDialog().findViewById(R.id.official));
        ShadowActivity.IntentForResult pick = shadowOf(dataSet).getNextStartedActivityForResult();
        OfficialBgActivity official = Robolectric.buildActivity(OfficialBgActivity.class, pick.intent).setup().get();
        // The grid's adapter is set only once the backgrounds have loaded, so the view is returned
        // as soon as it has one.
        RecyclerView grid = TestBackend.waitFor(() -> {
            RecyclerView rv = official.findViewById(R.id.rv);
            return rv.getAdapter() != null ? rv : null;
        });
        assertEquals(6, grid.getAdapter().getItemCount());
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        // The second background (position 1) is picked; the screen's result is then passed back to
        // the data screen by hand.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(dataSet).receiveResult(pick.intent, shadowOf(official).getResultCode(), shadowOf(official).getResultIntent());
        waitToast("用户背景修改成功");
        String bg = ServiceGenerator.INSTANCE.getUserService().profile().execute().body().getData().getBg();
        // The stored background must be the file of that second entry, and it must be served with
        // status 200.
        assertTrue(bg, bg.endsWith("/files/placeholder/FF6300.png"));
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(bg).openConnection()).getResponseCode());
    }

    /** A birthday on the 31st, once saved, stays the 31st when the birthday is opened and confirmed again. */
    @Test
    public void aBirthdayOnThe31stStaysWhenConfirmedAgain() throws Exception {
        TestBackend.signIn("13961057001");
        DataSetActivity dataSet = Robolectric.buildActivity(DataSetActivity.class).setup().get();
        TestBackend.tap(dataSet.findViewById(R.id.layout_data_set_birthday));
        // The dialog is shown through the main looper, which is run until idle before the dialog
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        DateWheelDialog picker = (DateWheelDialog) ShadowDialog.getLatestDialog();
        // Moves the year wheel 30 items back from where it opened.
        picker.getYearWheel().setCurrentItem(picker.getYearWheel().getCurrentItem() - 30);
        // Index 0 is the first month.
        picker.getMonthWheel().setCurrentItem(0);
        // Lets the main looper run 100 ms after the month change before the day is set, so work
        // posted by that change has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Index 30 is the 31st, since the first day sits at index 0.
        picker.getDayWheel().setCurrentItem(30);
        TestBackend.tap(picker.findViewById(R.id.dialog_city_picker_done));
        waitToast("用户信息修改成功");
        // With the current year Y, this is Y - 30 followed by "/01/31".
        String birthday = (Calendar.getInstance().get(Calendar.YEAR) - 30) + "/01/31";
        assertEquals(birthday, ServiceGenerator.INSTANCE.getUserService().profile().execute().body().getData().getBirthday());

        // Clears the first toast, so the second wait can only end on a new one.
        ShadowToast.reset();
        TestBackend.tap(dataSet.findViewById(R.id.layout_data_set_birthday));
        shadowOf(Looper.getMainLooper()).idle();
        // Confirmed again without touching any wheel; the saved birthday must stay the same.
        TestBackend.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_city_picker_done));
        waitToast("用户信息修改成功");
        assertEquals(birthday, ServiceGenerator.INSTANCE.getUserService().profile().execute().body().getData().getBirthday());
    }

    /** The city the runner is located in is offered in the city picker and is the one saved. */
    @Test
    public void theLocatedCityIsTheOneSaved() throws Exception {
        TestBackend.signIn("13961057002");
        // the app's launch keeps the backend's regions
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Robolectric.buildService(CheckDataService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        // Waits until the local region table has rows, which the city picker reads.
        TestBackend.waitFor(() -> new RegionDatabaseHelper(RuntimeEnvironment.getApplication()).getDao(Region.class).countOf() > 0 ? true : null);
        // Drains the intents started by the splash screen and the service.
        while (TestBackend.started() != null) { }
        // as a location fix in Shenzhen leaves them
        PreferenceManager.INSTANCE.setProvince("广东省");
        PreferenceManager.INSTANCE.setCity("深圳市");
        PreferenceManager.INSTANCE.setDistrict("南山区");

        DataSetActivity dataSet = Robolectric.buildActivity(DataSetActivity.class).setup().get();
        TestBackend.tap(dataSet.findViewById(R.id.layout_data_set_address));
        TestBackend.settle();
        TestBackend.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_city_picker_done));
        waitToast("用户信息修改成功");
        // The field shows the province and city joined by one space, without the district.
        assertEquals("广东省 深圳市", text(dataSet.findViewById(R.id.layout_data_set_address), R.id.item_txt_right));
    }

    /** Three of the offered tags are picked, saved, and show in the mine tab. */
    @Test
    public void pickedTagsShowInTheMineTab() throws Exception {
        TestBackend.signIn("13900005702");
        // Opened first so that main is set for the pause and resume below.
        PersonalFragment mine = openMineTab();
        DataSetActivity dataSet = Robolectric.buildActivity(DataSetActivity.class).setup().get();
        TestBackend.tap(dataSet.findViewById(R.id.layout_data_set_tag));
        Intent toTags = TestBackend.nextStarted();
        assertEquals(UserTagActivity.class.getName(), toTags.getComponent().getClassName());
        UserTagActivity tags = Robolectric.buildActivity(UserTagActivity.class, toTags).setup().get();
        // The offered tags load from the backend; the wait lasts until at least three of them are
        // laid out as children.
        TagFlowLayout offered = TestBackend.waitFor(() -> {
            TagFlowLayout f = tags.findViewById(R.id.can_choose_tag);
            return f.getChildCount() >= 3 ? f : null;
        });
        TestBackend.settle();
        // Tapping the first three children selects them.
        for (int i = 0; i < 3; i++) TestBackend.tap(offered.getChildAt(i));
        TestBackend.tap(tags.findViewById(R.id.complete));
        TestBackend.waitFor(() -> tags.isFinishing() ? true : null);

        main.pause().resume();
        // The cast unboxes the Integer that waitFor returns.
        assertEquals(3, (int) TestBackend.waitFor(() -> {
            RecyclerView shown = mine.getView().findViewById(R.id.fragment_mine_tag_recyclerview);
            return shown.getAdapter().getItemCount() == 3 ? 3 : null;
        }));
    }

    /** A run's charm shows on the charm screen, whose records entry opens the records that list it. */
    @Test
    public void charmOpensItsRecords() throws Exception {
        TestBackend.signIn("13900005901");
        // A 5 km run of 1800 seconds, started an hour ago, which the charm screen is expected to
        // count as 2.
        ServiceGenerator.INSTANCE.getRunToolsService().saveRunRecord(5f, 1800, 360, 300, System.currentTimeMillis() - 3600_000L, "[]", 0, 330, 390, "[]", "s", "[]", "", "", "").execute();
        PersonalFragment mine = openMineTab();
        mine.getView().findViewById(R.id.ll_charm_value).performClick();
        Intent toCharm = TestBackend.nextStarted();
        assertEquals(CharmValueActivity.class.getName(), toCharm.getComponent().getClassName());
        CharmValueActivity charm = Robolectric.buildActivity(CharmValueActivity.class, toCharm).setup().get();
        TestBackend.waitFor(() -> text(charm.getWindow().getDecorView(), R.id.tv_charm_sum).equals("2") ? true : null);
        TestBackend.settle();
        // Drains what the charm screen started, so later reads see only the records screen.
        while (TestBackend.started() != null) { }
        // The whole task list scrolls into view: the last of today's tasks, the run, shows as done.
        RecyclerView today = charm.findViewById(R.id.rlv_today_task);
        View run = today.findViewHolderForAdapterPosition(today.getAdapter().getItemCount() - 1).itemView;
        assertEquals("完成跑步(1/1)", text(run, R.id.tv_type_name));
        assertEquals("已完成", text(run, R.id.tv_type_opt));
        TestBackend.tap(run.findViewById(R.id.tv_type_opt));
        // iv_opt opens a popup window; the looper is idled so the popup is shown before it is
        // read.
        TestBackend.tap(charm.findViewById(R.id.iv_opt));
        shadowOf(Looper.getMainLooper()).idle();
        TestBackend.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dialog_charm_count));
        Intent toRecords = TestBackend.nextStarted();
        assertEquals(CharmRecordsActivity.class.getName(), toRecords.getComponent().getClassName());
        CharmRecordsActivity records = Robolectric.buildActivity(CharmRecordsActivity.class, toRecords).setup().get();
        // DiscoveryFeedTest.row finds the row in rv_charm_records whose tv_charm_name matches the
        // run task's name.
        View row = com.alrevo.run.find.ui.action.DiscoveryFeedTest.row(records.getWindow().getDecorView(), R.id.rv_charm_records, R.id.tv_charm_name, "完成跑步");
        // The run's charm of 2 appears again in its record.
        assertEquals("2", text(row, R.id.tv_charm_num));
    }

    /** An unbound club card is offered; binding its number shows the bound card. */
    @Test
    public void aBoundCardShowsItsNumber() throws Exception {
        TestBackend.signIn("13900006001");
        Intent toCard = open(openMineTab(), R.id.fragment_mine_card);
        assertEquals(MineCardActivity.class.getName(), toCard.getComponent().getClassName());
        MineCardActivity card = Robolectric.buildActivity(MineCardActivity.class, toCard).setup().get();
        // A new user has no card, so the unbound panel must show first.
        TestBackend.waitFor(() -> card.findViewById(R.id.none_card_view).getVisibility() == View.VISIBLE ? true : null);
        TestBackend.tap(card.findViewById(R.id.to_bind_card));
        Intent toBind = TestBackend.nextStarted();
        assertEquals(BindCardActivity.class.getName(), toBind.getComponent().getClassName());

        BindCardActivity bind = Robolectric.buildActivity(BindCardActivity.class, toBind).setup().get();
        ((EditText) bind.findViewById(R.id.card_num)).setText("623012345678");
        TestBackend.tap(bind.findViewById(R.id.bind_card));
        TestBackend.waitFor(() -> bind.isFinishing() ? true : null);
        // The bound number is shown in groups of four, separated by two spaces: 623012345678
        // becomes "6230  1234  5678". The wait also requires the bound panel to be visible.
        assertEquals("6230  1234  5678", TestBackend.waitFor(() -> {
            String no = text(card.getWindow().getDecorView(), R.id.has_card_id);
            return card.findViewById(R.id.has_card_view).getVisibility() == View.VISIBLE && !no.isEmpty() ? no : null;
        }));
    }

    /** A friend who bound the invite code is counted and earns the invite points; the personal invite shows a QR code of the invite link. */
    @Test
    public void invitedFriendsAreCountedAndTheQrCodeCarriesTheInvite() throws Exception {
        User friend = TestBackend.signIn("13900006102");
        User me = TestBackend.signIn("13900006101");
        // Acting as the friend, the app binds me's invite code; the token is then switched back to
        // me.
        PreferenceManager.INSTANCE.setUserToken(friend.getToken());
        ServiceGenerator.INSTANCE.getFriendService().inviteBind(me.getInvite_code()).execute();
        PreferenceManager.INSTANCE.setUserToken(me.getToken());

        Intent toInvite = open(openMineTab(), R.id.fragment_mine_invite);
        assertEquals(MineInviteActivity.class.getName(), toInvite.getComponent().getClassName());
        MineInviteActivity invite = Robolectric.buildActivity(MineInviteActivity.class, toInvite).setup().get();
        // One friend has bound the code, so the count reads 1, and the points text is checked
        // next.
        TestBackend.waitFor(() -> text(invite.getWindow().getDecorView(), R.id.tv_invite_num).equals("1") ? true : null);
        assertEquals("累计获得10积分", text(invite.getWindow().getDecorView(), R.id.tv_invite_integral_dsc));

        TestBackend.tap(invite.findViewById(R.id.invite_personal));
        // The QR code sits in a popup window, which is polled until it exists.
        ImageView code = TestBackend.waitFor(() -> {
            android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return pop == null ? null : (ImageView) pop.getContentView().findViewById(R.id.dialog_team_sqcode_code);
        });
        Bitmap qr = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // Copies the bitmap's pixels, row by row, into an ARGB array for ZXing's
        // RGBLuminanceSource.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The bitmap is the bare code: read it as such (ZXing's finder misses about one content in 25 here).
        String link = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))), singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
        // The decoded link must end with me's invite code as the invite_code query value.
        assertTrue(link, link.endsWith("/invite?invite_code=" + me.getInvite_code()));
    }

    /** The equipment kinds are listed; none is owned, so no poster; a kind opens its items. */
    @Test
    public void equipmentKindsAreListedAndOpenTheirItems() throws Exception {
        TestBackend.signIn("13900006301");
        Intent toEquipment = open(openMineTab(), R.id.fragment_mine_equipment);
        assertEquals(EquipmentIndexActivity.class.getName(), toEquipment.getComponent().getClassName());
        EquipmentIndexActivity equipment = Robolectric.buildActivity(EquipmentIndexActivity.class, toEquipment).setup().get();
        RecyclerView list = TestBackend.waitFor(() -> {
            RecyclerView rv = equipment.findViewById(R.id.data_recyclerview);
            return rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0 ? rv : null;
        });
        // A new user owns no equipment, so the poster tap only shows a toast, which is read at
        // once without waiting.
        TestBackend.tap(equipment.findViewById(R.id.tv_to_poster));
        assertEquals("您暂未获得任何运动装备，暂不可生成海报", toast());

        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent toItems = TestBackend.nextStarted();
        assertEquals(EquipmentItemActivity.class.getName(), toItems.getComponent().getClassName());
        // Only checks that the items screen can be set up from the started intent.
        Robolectric.buildActivity(EquipmentItemActivity.class, toItems).setup();
    }

    /** The equipment kinds list, laid out, of a new user who ran once (km, seconds, pace, kcal). */
    private static RecyclerView equipmentKinds(String phone, float km, int seconds, int pace, int kcal) throws Exception {
        TestBackend.signIn(phone);
        // The figures after the start time are passed as in the other tests that save a run.
        ServiceGenerator.INSTANCE.getRunToolsService().saveRunRecord(km, seconds, pace, kcal, System.currentTimeMillis() - 3600_000L,
                "[]", 0, 300, 360, "[]", "s", "[]", "", "", "").execute();
        EquipmentIndexActivity equipment = Robolectric.buildActivity(EquipmentIndexActivity.class).setup().get();
        RecyclerView list = TestBackend.waitFor(() -> {
            RecyclerView rv = equipment.findViewById(R.id.data_recyclerview);
            return rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0 ? rv : null;
        });
        // Laid out so that view holders exist when callers read positions.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** After 20 km the 10 km shoe is unlocked: its kind counts it and its page shows it got. */
    @Test
    public void theTenKmShoeIsUnlockedAfterTwentyKm() throws Exception {
        // 20 km in 7200 seconds, at 360 seconds per km (7200 / 20), with 1200 kcal.
        RecyclerView list = equipmentKinds("13900006302", 20f, 7200, 360, 1200);
        assertEquals("已收集了1件", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_equipment_count));
        // Drains earlier intents, so nextStarted below returns the items screen.
        while (TestBackend.started() != null) { }
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        EquipmentItemActivity items = Robolectric.buildActivity(EquipmentItemActivity.class, TestBackend.nextStarted()).setup().get();
        RecyclerView shoes = items.findViewById(R.id.rlv_equipment_item_list);
        TestBackend.waitFor(() -> shoes.getAdapter().getItemCount() == 3 ? true : null);
        // Of the three items, the first is lit as earned and the second is not.
        assertTrue(((EquipmentListAdapter) shoes.getAdapter()).getItem(0).getBright());
        assertFalse(((EquipmentListAdapter) shoes.getAdapter()).getItem(1).getBright());
    }

    /** A personal uniform claim is kept, and the claim screen then lists its prizes; its postage payment is refused, so it stays unpaid. */
    @Test
    public void aUniformClaimIsKeptAndItsPostageStaysUnpaid() throws Exception {
        TestBackend.signIn("13900006401");
        Intent toCloth = open(openMineTab(), R.id.fragment_mine_cloth);
        assertEquals(MineClothActivity.class.getName(), toCloth.getComponent().getClassName());
        MineClothActivity cloth = Robolectric.buildActivity(MineClothActivity.class, toCloth).setup().get();
        // The personal entry is tapped again on each poll until it starts the claim screen.
        Intent toMessage = TestBackend.waitFor(() -> {
            TestBackend.tap(cloth.findViewById(R.id.activity_mine_cloth_personal));
            return TestBackend.started();
        });
        assertEquals(MineClothMessageActivity.class.getName(), toMessage.getComponent().getClassName());
        // TYPE 1 marks the personal claim.
        assertEquals(1, toMessage.getIntExtra("TYPE", 0));

        MineClothMessageActivity message = Robolectric.buildActivity(MineClothMessageActivity.class, toMessage).setup().get();
        TestBackend.tap(message.findViewById(R.id.layout_cloth_msg_address_personal));
        ShadowActivity.IntentForResult pick = shadowOf(message).getNextStartedActivityForResult();
        // The address pick is answered with an AddressBean, as the address list would return it.
        shadowOf(message).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("first_value",
                new AddressBean("幸福路一号", "杭州市", 1, true, "13900006401", "浙江省", "张三", 330106, "西湖区")));
        TestBackend.tap(message.findViewById(R.id.layout_cloth_msg_size));
        // The size dialog is confirmed with whatever size it opens on.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cloth_change_size_confirm).performClick();
        TestBackend.tap(message.findViewById(R.id.layout_cloth_msg_button));
        // Saving the claim shows the postage payment panel.
        TestBackend.waitFor(() -> message.findViewById(R.id.layout_cloth_personal_pay_container).getVisibility() == View.VISIBLE ? true : null);

        TestBackend.tap(message.findViewById(R.id.layout_cloth_personal_pay_button));
        // The payment is refused with a toast, and the button must stay clickable for another try.
        waitToast("支付未开通");
        assertTrue(message.findViewById(R.id.layout_cloth_personal_pay_button).isClickable());
        com.alrevo.run.model.UnionApplayInfo kept = ServiceGenerator.INSTANCE.getClothService().getApplyInfo().execute().body().getData();
        assertEquals("张三", kept.apply_name);
        // The kept address is the AddressBean's province, city, district and street strings joined
        // without separators.
        assertEquals("浙江省杭州市西湖区幸福路一号", kept.address);
        // apply_state 1 is the state the unpaid claim is expected to keep.
        assertEquals(1, kept.apply_state);
        // A new claim screen built from the same intent now lists one prize.
        RecyclerView prizes = Robolectric.buildActivity(MineClothActivity.class, toCloth).setup().get().findViewById(R.id.activity_mine_cloth_tips);
        TestBackend.waitFor(() -> prizes.getAdapter().getItemCount() == 1 ? true : null);
    }

    /** The members' team claims reach the captain as one pending batch, which the captain claims to the default address. */
    @Test
    public void theCaptainClaimsTheTeamsUniformsAsOneBatch() throws Exception {
        TestBackend.signIn("13900006411");
        // The captain creates the team through the service with a JSON body; its id links the
        // claims below.
        int teamId = ServiceGenerator.INSTANCE.getTeamService().create(RequestBody.create(MediaType.parse("application/json"),
                "{\"name\":\"Uniform Runners\",\"dsc\":\"\",\"lat\":\"30.0\",\"lon\":\"120.0\"}")).execute().body().getData().getId();
        // A default address (isDefault 1) for the captain, which the batch claim goes to.
        ServiceGenerator.INSTANCE.getAddressService().addAddress(RequestBody.create(MediaType.parse("application/json"),
                "{\"addressPost\":\"幸福路一号\",\"city\":\"杭州市\",\"isDefault\":1,\"phoneNumber\":\"13900006411\",\"province\":\"浙江省\","
                        + "\"userName\":\"张三\",\"adcode\":330106,\"district\":\"西湖区\"}")).execute();
        // The captain's own claim, with 2 as first argument, for that team id.
        ServiceGenerator.INSTANCE.getClothService().saveApplyInfo(new SaveApplayInfo(2, "张三", "13900006411", 0, "M", "", teamId)).execute();
        TestBackend.signIn("13900006412");
        // The second user joins the team before saving a claim in it.
        ServiceGenerator.INSTANCE.getTeamService().join(String.valueOf(teamId)).execute();
        ServiceGenerator.INSTANCE.getClothService().saveApplyInfo(new SaveApplayInfo(2, "李四", "13900006412", 1, "S", "", teamId)).execute();
        TestBackend.signIn("13900006411");

        TeamClothApplyActivity batches = Robolectric.buildActivity(TeamClothApplyActivity.class).setup().get();
        RecyclerView list = batches.findViewById(R.id.rlv_apply_list);
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 1 ? true : null);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("待申领", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_status));
        // The captain's and the member's claims make one batch of two pieces.
        assertEquals("总件数2件", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_total_cloths));
        batches.findViewById(R.id.tv_apply).performClick();
        // Waits for the confirm dialog to appear and taps its ok button.
        TestBackend.tap(TestBackend.<View>waitFor(() -> ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok)));
        // Each poll lays the list out again, so the row's holder shows the refreshed status.
        TestBackend.waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            return text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_status).equals("申领中") ? true : null;
        });
        // Once the batch is claimed, the apply button is hidden.
        assertEquals(View.GONE, batches.findViewById(R.id.tv_apply).getVisibility());
    }

    /** The uniform claims list, opened from the team settings of a captain whose team has none yet, shows the empty panel. */
    @Test
    public void aCaptainsUniformClaimsListWithNoneShowsEmpty() throws Exception {
        TestBackend.signIn("13900006402");
        int teamId = ServiceGenerator.INSTANCE.getTeamService().create(RequestBody.create(MediaType.parse("application/json"),
                "{\"name\":\"Dock Runners\",\"dsc\":\"\",\"lat\":\"30.0\",\"lon\":\"120.0\",\"address\":\"\",\"place\":\"\"}")).execute().body().getData().getId();
        // TeamTabTest.tapInSettings opens this team's settings and taps the uniform-claims entry;
        // the intent it starts is read right after.
        TeamTabTest.tapInSettings(teamId, R.id.layout_cloth_manager);
        TeamClothApplyActivity claims = Robolectric.buildActivity(TeamClothApplyActivity.class, TestBackend.nextStarted()).setup().get();
        TestBackend.settle();
        // With no claims, the screen shows the ll_net_error panel and hides the content.
        assertEquals(View.VISIBLE, claims.findViewById(R.id.ll_net_error).getVisibility());
        assertEquals(View.GONE, claims.findViewById(R.id.ll_content).getVisibility());
    }

    /**
     * The wallet shows the balance, and a user without an identity check is sent to start one:
     * both card photos picked (a large front), their upload finishes, the check is kept with the front photo as
     * its front and its status screen shows it;
     * a withdrawal beyond the balance is refused before anything is sent.
     */
    @Test
    public void theWalletStartsTheIdentityCheckAndRefusesAWithdrawalBeyondTheBalance() throws Exception {
        TestBackend.signIn("13900006601");
        // Binds an outside account to the user before the wallet opens.
        ServiceGenerator.INSTANCE.getUserService().bind("token", "wx-6601", "wechat").execute();
        Intent toWallet = open(openMineTab(), R.id.fragment_mine_wallet);
        assertEquals(PersonalWalletActivity.class.getName(), toWallet.getComponent().getClassName());
        PersonalWalletActivity wallet = Robolectric.buildActivity(PersonalWalletActivity.class, toWallet).setup().get();
        // A new user's balance reads 0.00.
        TestBackend.waitFor(() -> text(wallet.getWindow().getDecorView(), R.id.wallet_cash).equals("0.00") ? true : null);
        // Without an identity check, the withdrawal entry leads to the card upload screen rather
        // than to a withdrawal.
        TestBackend.tap(wallet.findViewById(R.id.wallet_withdrawal));
        Intent toUpload = TestBackend.nextStarted();
        assertEquals(UploadIdentityCardActivity.class.getName(), toUpload.getComponent().getClassName());
        UploadIdentityCardActivity upload = Robolectric.buildActivity(UploadIdentityCardActivity.class, toUpload).setup().get();
        for (int side : new int[]{R.id.front_btn, R.id.back_btn}) {
            File photo = new File(upload.getCacheDir(), "card" + side + ".png");
            // a large front photo (noise, so its upload stays large) and a small back one
            Bitmap picture = Bitmap.createBitmap(side == R.id.front_btn ? 612 : 80, side == R.id.front_btn ? 816 : 50, Bitmap.Config.ARGB_8888);
            if (side == R.id.front_btn) {
                int[] noise = new int[612 * 816];
                java.util.Random random = new java.util.Random(1);
                // Random opaque colours from a fixed seed: the picture is the same on every run
                // and compresses poorly.
                for (int i = 0; i < noise.length; i++) noise[i] = 0xFF000000 | random.nextInt(0x1000000);
                picture.setPixels(noise, 0, 612, 0, 0, 612, 816);
            }
            try (FileOutputStream out = new FileOutputStream(photo)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            TestBackend.tap(upload.findViewById(side));
            // The photo screen's answer carries the file path in "outputFilePath".
            shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("outputFilePath", photo.getPath()));
        }
        // Drains the intents the photo taps started, so the upload service's start is the next one
        // recorded.
        while (TestBackend.started() != null) { }
        TestBackend.tap(upload.findViewById(R.id.next_btn));
        // The upload service is only recorded as started; it is built and run here from that
        // intent once it shows up.
        Robolectric.buildIntentService(UploadService.class, TestBackend.waitFor(() ->
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())).create().startCommand(0, 1);
        AuthInfoActivity info = Robolectric.buildActivity(AuthInfoActivity.class, TestBackend.nextStarted()).setup().get();
        ((EditText) info.findViewById(R.id.name)).setText("李跑跑");
        ((EditText) info.findViewById(R.id.num)).setText("11010519491231002X");
        TestBackend.tap(info.findViewById(R.id.confirm));
        AuthStatusActivity status = Robolectric.buildActivity(AuthStatusActivity.class, TestBackend.nextStarted()).setup().get();
        // The status screen loads the kept check; the wait lasts until it shows the number
        // entered.
        TestBackend.waitFor(() -> text(status.getWindow().getDecorView(), R.id.card_id).equals("11010519491231002X") ? true : null);
        assertEquals("已提交实名认证信息", text(status.getWindow().getDecorView(), R.id.result));
        TestBackend.tap(status.findViewById(R.id.confirm));
        // Its confirm leads back to the wallet.
        assertEquals(PersonalWalletActivity.class.getName(), TestBackend.nextStarted().getComponent().getClassName());
        AuthStatusEntity kept = ServiceGenerator.INSTANCE.getUserService().getAuthState().execute().body().getData();
        assertTrue(kept.getFront_image().startsWith("useraccount/") && kept.getBack_image().startsWith("useraccount/"));
        // The kept front file must be over 100 times the size of the back file, so the large noisy
        // front cannot pass for the small plain back, and swapped sides fail here.
        assertTrue("the front is kept as the front", uploaded(kept.getFront_image()) > 100 * uploaded(kept.getBack_image()));

        WithdrawalActivity withdrawal = Robolectric.buildActivity(WithdrawalActivity.class).setup().get();
        TestBackend.waitFor(() -> text(withdrawal.getWindow().getDecorView(), R.id.notice).equals("账户金额0.00") ? true : null);
        ((EditText) withdrawal.findViewById(R.id.money)).setText("100");
        // A withdrawal of 100 from a 0.00 balance is refused at once; the toast is read without
        // waiting.
        TestBackend.tap(withdrawal.findViewById(R.id.confirm_money));
        assertEquals("提现失败，账户余额不足", toast());
    }

    /** The size of a file uploaded to the backend stand-in. */
    private static long uploaded(String key) throws Exception {
        // The key is appended to the api.base.url system property and "files/", so that property
        // must end in a slash.
        try (java.io.InputStream in = new java.net.URL(System.getProperty("api.base.url") + "files/" + key).openStream()) {
            long size = 0;
            byte[] buf = new byte[65536];
            // Counts bytes until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) size += n;
            return size;
        }
    }

    /** A competition signed up for through its page is listed; its card shows the time of the run that finished it. */
    @Test
    public void aCompetitionSignedUpForShowsTheRunThatFinishedIt() throws Exception {
        TestBackend.signIn("13900006202");
        // FindScreensTest.signUp signs up for the named competition with a distance and a name,
        // and returns text that must report success.
        assertTrue(FindScreensTest.signUp("线上月跑", "5公里", "李跑跑").contains("报名成功"));
        // A 5.2 km run of 1800 seconds, saved after the sign-up, which is the run expected to
        // finish the 5 km entry.
        ServiceGenerator.INSTANCE.getRunToolsService().saveRunRecord(5.2f, 1800, 346, 300, System.currentTimeMillis() - 3600_000L, "[]", 0, 330, 360, "[]", "s", "[]", "", "", "").execute();
        PersonalEventsActivity events = Robolectric.buildActivity(PersonalEventsActivity.class, open(openMineTab(), R.id.fragment_mine_events)).setup().get();
        View root = events.getWindow().getDecorView();
        View row = com.alrevo.run.find.ui.action.DiscoveryFeedTest.row(root, R.id.data_recyclerview, R.id.item_personal_event_title_text, "线上月跑");
        // The row's status shows the distance chosen at sign-up.
        assertEquals("已报名：5公里", text(row, R.id.item_personal_event_status_text));
        assertEquals("李跑跑", text(root, R.id.personal_events_info_title));

        TestBackend.tap(row);
        Intent toDetails = TestBackend.nextStarted();
        assertEquals(EventDetailsActivity.class.getName(), toDetails.getComponent().getClassName());
        EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class, toDetails).setup().get();
        // The details show the run's 1800 seconds as 00:30:00.
        assertEquals("00:30:00", TestBackend.waitFor(() -> {
            String score = text(details.getWindow().getDecorView(), R.id.activity_event_details_end_finished_score);
            return score.isEmpty() ? null : score;
        }));
    }

    /** The delivery details and then the sign-up name are saved on the competition card, each keeping the other. */
    @Test
    public void theCompetitionCardKeepsBothParts() throws Exception {
        TestBackend.signIn("13900006201");
        Intent toEvents = open(openMineTab(), R.id.fragment_mine_events);
        assertEquals(PersonalEventsActivity.class.getName(), toEvents.getComponent().getClassName());
        PersonalEventsActivity events = Robolectric.buildActivity(PersonalEventsActivity.class, toEvents).setup().get();
        TestBackend.tap(events.findViewById(R.id.personal_events_info_space));
        PersonalEventsCardActivity card = Robolectric.buildActivity(PersonalEventsCardActivity.class, TestBackend.nextStarted()).setup().get();
        View root = card.getWindow().getDecorView();
        // The card first shows the user's own phone number, a sign that its data has loaded.
        TestBackend.waitFor(() -> text(root.findViewById(R.id.layout_events_card_phone), R.id.item_txt_right).equals("13900006201") ? true : null);

        TestBackend.tap(card.findViewById(R.id.update_other_events_card_info));
        EditEventsUserInfoActivity other = Robolectric.buildActivity(EditEventsUserInfoActivity.class, TestBackend.nextStarted()).setup().get();
        other.findViewById(R.id.other_address).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(other).getNextStartedActivityForResult();
        // The delivery address is answered as the address list would return it.
        shadowOf(other).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("first_value",
                new AddressBean("幸福路一号", "杭州市", 1, true, "13900006201", "浙江省", "张三", 330106, "西湖区")));
        other.findViewById(R.id.save).performClick();
        TestBackend.waitFor(() -> other.isFinishing() ? true : null);

        // The sign-up part is edited after the delivery part is saved; the checks below show that
        // the later save kept the earlier one.
        TestBackend.tap(card.findViewById(R.id.update_online_events_card_info));
        EditEventsUserInfoActivity online = Robolectric.buildActivity(EditEventsUserInfoActivity.class, TestBackend.nextStarted()).setup().get();
        ((EditText) online.findViewById(R.id.online_name)).setText("王小明");
        online.findViewById(R.id.save).performClick();
        TestBackend.waitFor(() -> online.isFinishing() ? true : null);

        TestBackend.waitFor(() -> text(root.findViewById(R.id.layout_events_card_name), R.id.item_txt_right).equals("王小明") ? true : null);
        // The delivery name from the AddressBean survives the later save of the sign-up name.
        assertEquals("张三", text(root.findViewById(R.id.layout_other_events_card_name), R.id.item_txt_right));
        // The competitions screen behind the card shows the new name too.
        assertEquals("王小明", text(events.getWindow().getDecorView(), R.id.personal_events_info_title));
    }

    /** A shoe's poster is shared from the card its page shows; WeChat's share says WeChat is missing. */
    @Test
    public void aShoePosterIsSharedFromItsCard() throws Exception {
        RecyclerView list = equipmentKinds("13900006303", 12f, 4000, 333, 700);
        // Drains earlier intents, so nextStarted below returns the items screen.
        while (TestBackend.started() != null) { }
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        EquipmentItemActivity shoes = Robolectric.buildActivity(EquipmentItemActivity.class, TestBackend.nextStarted()).setup().get();
        TestBackend.waitFor(() -> ((RecyclerView) shoes.findViewById(R.id.rlv_equipment_item_list)).getAdapter().getItemCount() == 3 ? true : null);
        TestBackend.tap(shoes.findViewById(R.id.tv_option));
        shadowOf(Looper.getMainLooper()).idle();
        TestBackend.tap(ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat));
        // The share button answers with a message dialog, whose toast_content text is checked.
        assertEquals("你还没有安装微信！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.toast_content)).getText().toString());
    }
}
