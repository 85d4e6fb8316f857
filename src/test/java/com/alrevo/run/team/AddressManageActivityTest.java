package com.alrevo.run.team;

import android.support.v7.widget.RecyclerView;

import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;

/** Job 65: the delivery addresses are listed, and one picked in the list becomes the default. */
@RunWith(RobolectricTestRunner.class)
public class AddressManageActivityTest {
    @Test
    public void addedAddressIsListedAndMadeDefault() throws Exception {
        TestBackend.signIn("13900006501");
        add("张三", "幸福路一号二单元", 1);
        add("李四", "光明街五号三单元", 0);

        AddressManageActivity manage = Robolectric.buildActivity(AddressManageActivity.class).setup().get();
        RecyclerView list = TestBackend.waitFor(() -> {
            RecyclerView rv = manage.findViewById(R.id.rlv_address_list);
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2 ? rv : null;
        });
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_select).performClick();

        String name = TestBackend.waitFor(() -> {
            String n = ServiceGenerator.INSTANCE.getAddressService().getDefaultAddress().execute().body().getData().getUserName();
            return "李四".equals(n) ? n : null;
        });
        assertEquals("李四", name);
    }

    private static void add(String user, String post, int isDefault) throws Exception {
        String json = "{\"addressPost\":\"" + post + "\",\"city\":\"杭州市\",\"isDefault\":" + isDefault
                + ",\"phoneNumber\":\"13900006501\",\"province\":\"浙江省\",\"userName\":\"" + user
                + "\",\"adcode\":330106,\"district\":\"西湖区\"}";
        ServiceGenerator.INSTANCE.getAddressService()
                .addAddress(RequestBody.create(MediaType.parse("application/json"), json)).execute();
    }
}
