/*
 * Tests the delivery address screens. add() stores addresses straight through the address service
 * as JSON, and launchKeepingRegions starts the app so its CheckDataService fills the local region
 * database that the area picker reads. The first test picks the second listed address as default
 * and waits for the backend to report it. The second adds an address through
 * AddUpdateAddressActivity, keeping the picker's first choice, and reads the stored address back.
 */
package com.alrevo.run.team;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.alrevo.run.CheckDataService;
import com.alrevo.run.R;
import com.alrevo.run.SplashScreenActivity;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.model.AddressBean;
import com.alrevo.run.provider.Region;
import com.alrevo.run.provider.RegionDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * An address is added through the screen, its area picked from the regions the app loaded;
 * the delivery addresses are listed, and one picked in the list becomes the default.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressManageActivityTest {
    @Test
    public void addedAddressIsListedAndMadeDefault() throws Exception {
        TestBackend.signIn("13900006501");
        // The first address is stored as default (isDefault 1) and the second is not, so picking
        // the second must change the default.
        add("张三", "幸福路一号二单元", 1);
        add("李四", "光明街五号三单元", 0);

        AddressManageActivity manage = Robolectric.buildActivity(AddressManageActivity.class).setup().get();
        RecyclerView list = TestBackend.waitFor(() -> {
            RecyclerView rv = manage.findViewById(R.id.rlv_address_list);
            // The view, its adapter and the two items may each be missing at first, so each is
            // checked before the count is read.
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2 ? rv : null;
        });
        // Measure and layout make the RecyclerView bind its rows; without them
        // findViewHolderForAdapterPosition(1) would give null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Position 1 is expected to be 李四's address, the one the wait below looks for.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_select).performClick();

        // The default changes asynchronously, so the wait repeats the lookup until it names 李四.
        String name = TestBackend.waitFor(() -> {
            String n = ServiceGenerator.INSTANCE.getAddressService().getDefaultAddress().execute().body().getData().getUserName();
            return "李四".equals(n) ? n : null;
        });
        assertEquals("李四", name);
    }

    @Test
    public void anAddressIsAddedWithAnAreaPickedFromTheRegions() throws Exception {
        TestBackend.signIn("13924006502");
        // Regions must be in the local database before the address screen opens its picker.
        launchKeepingRegions();
        AddressManageActivity manage = Robolectric.buildActivity(AddressManageActivity.class).setup().get();
        // settle lets pending work finish, and the loop then takes every intent started so far, so
        // nextStarted below gives the edit screen's intent.
        TestBackend.settle();
        while (TestBackend.started() != null) { }
        TestBackend.tap(manage.findViewById(R.id.tv_add_address));
        AddUpdateAddressActivity edit = Robolectric.buildActivity(AddUpdateAddressActivity.class, TestBackend.nextStarted()).setup().get();
        TestBackend.tap(edit.findViewById(R.id.tv_address_select));
        Dialog picker = TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog() : null);
        // Done is pressed without moving the wheels; the asserts expect that choice to be 上海市,
        // 上海市, 黄浦区 with adcode 310101.
        picker.findViewById(R.id.dialog_city_picker_done).performClick();
        ((EditText) edit.findViewById(R.id.et_address_username)).setText("王五");
        ((EditText) edit.findViewById(R.id.et_address_phone)).setText("13924006502");
        ((EditText) edit.findViewById(R.id.et_address_area)).setText("南京东路一号");
        TestBackend.tap(edit.findViewById(R.id.tv_apply));

        // The wait ends once the default-address lookup gives data, the address just applied.
        AddressBean kept = TestBackend.waitFor(() -> ServiceGenerator.INSTANCE.getAddressService().getDefaultAddress().execute().body().getData());
        // The stored address joins the province, city and district from the picker with the street
        // typed into et_address_area.
        assertEquals("上海市 上海市 黄浦区 南京东路一号", kept.getProvince() + " " + kept.getCity() + " " + kept.getDistrict() + " " + kept.getAddressPost());
        assertEquals(310101, kept.getAdcode());
    }

    /** Starts the app from the launcher and runs the CheckDataService it starts, which keeps the backend's regions. */
    static void launchKeepingRegions() throws Exception {
        // Setting up the splash activity starts CheckDataService; Robolectric records that start
        // without running it, so the service is built from the recorded intent and given one start
        // command.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Robolectric.buildService(CheckDataService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        // A fresh helper counts the region table on each try until it has rows.
        TestBackend.waitFor(() -> new RegionDatabaseHelper(RuntimeEnvironment.getApplication()).getDao(Region.class).countOf() > 0 ? true : null);
        // Takes every activity start the launch made, so callers begin with none left queued.
        while (TestBackend.started() != null) { }
    }

    private static void add(String user, String post, int isDefault) throws Exception {
        // Every address is in 杭州市 西湖区 with adcode 330106 and the same phone number; only the name,
        // the street and the default flag differ.
        String json = "{\"addressPost\":\"" + post + "\",\"city\":\"杭州市\",\"isDefault\":" + isDefault
                + ",\"phoneNumber\":\"13900006501\",\"province\":\"浙江省\",\"userName\":\"" + user
                + "\",\"adcode\":330106,\"district\":\"西湖区\"}";
        // The call's result is not checked here; the list test's wait for 2 items shows both were
        // stored.
        ServiceGenerator.INSTANCE.getAddressService()
                .addAddress(RequestBody.create(MediaType.parse("application/json"), json)).execute();
    }
}
