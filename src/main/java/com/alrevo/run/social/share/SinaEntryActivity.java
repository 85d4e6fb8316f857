/*
 * Receives a result object through the callback a(c_2) and reports it to the user. onCreate passes
 * the launching intent and the activity itself to weiboApi.a. The callback then branches on field
 * b of the result: 0 toasts success and broadcasts the share action, and 1 or 2 toast failure.
 * Every case ends by finishing the activity, including a null result.
 */
package com.alrevo.run.social.share;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.a.a.c_2;
import com.sina.weibo.sdk.a.a.e;
import com.sina.weibo.sdk.a.a.f;
import com.sina.weibo.sdk.a.a.m;
import com.alrevo.run.broadcast.BroadcastActions;
import com.alrevo.run.base.BaseActivity;

/**
 * 分享到微博
 * 
 */
public class SinaEntryActivity extends BaseActivity implements
		e.a_2 {

	private f weiboApi;
	private Intent broadcastIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		weiboApi = m.a(this, "YOUR_WEIBO_APP_KEY");
		weiboApi.a();
		weiboApi.a(getIntent(), this);
	}

	@Override
	public void a(c_2 baseResp) {
		if (baseResp != null) {
            switch (baseResp.b) {
            case 0:
                Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
                // 分享成功后发送广播
                broadcastIntent = new Intent(BroadcastActions.Companion
                        .getShareAction());
                broadcastIntent
                        .putExtra(BroadcastActions.Companion.getShareSuccess(),
                                "weibo");
                sendBroadcast(broadcastIntent);
                break;
            case 1:
                Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
                break;
            default:
                break;
            }
        }
		// Kept outside the null check so the activity closes even when the result is null or its
		// code matches no case.
		finish();
	}

}
