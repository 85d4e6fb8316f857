package com.alrevo.run.find.activity.factory;

import c.a.b_2;
import c.a.c_2;
import com.alrevo.run.find.contract.OfficialEventContract;

/**
 * Calls module.getView on every get, so each call reads the holder again.
 */
public final class OfficialEventViewFactory implements b_2 {
    private final OfficialEventViewHolder module;

    public OfficialEventViewFactory(OfficialEventViewHolder module) {
        // Checked only with assertions on; otherwise a null module fails in get.
        assert module != null;
        this.module = module;
    }

    @Override
    public Object b() {
        return get();
    }

    public OfficialEventContract.OfficialEventView get() {
        return c_2.a(
                module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static b_2<OfficialEventContract.OfficialEventView> create(OfficialEventViewHolder module) {
        return new OfficialEventViewFactory(module);
    }
}
