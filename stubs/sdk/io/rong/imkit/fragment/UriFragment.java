// Stand-in for RongCloud IMKit: a fragment driven by a conversation URI
// (rong://<package>/conversation/<type>?targetId=..&title=..); without one it takes the activity's
// intent data.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.support.v4.app.Fragment;

public class UriFragment extends Fragment {
    private Uri uri;

    public Uri getUri() {
        if (uri == null && getActivity() != null) return getActivity().getIntent().getData();
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
        onUriChanged();
    }

    protected void onUriChanged() {
    }
}
