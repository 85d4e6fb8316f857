package com.alrevo.run.find.activity.factory;

import c.a.b_2;
import c.a.c_2;
import com.alrevo.run.find.contract.RegistrationGiftContract;

/**
 * Calls module.getView on every get, so each call reads the holder again.
 */
public final class RegistrationGiftViewFactory implements b_2 {
    private final RegistrationGiftViewHolder module;

    public RegistrationGiftViewFactory(RegistrationGiftViewHolder module) {
        // Checked only with assertions enabled; otherwise a null module fails in get.
        assert module != null;
        this.module = module;
    }

    @Override
    public Object b() {
        return get();
    }

    public RegistrationGiftContract.RegistrationGiftView get() {
        return c_2.a(
                module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static b_2<RegistrationGiftContract.RegistrationGiftView> create(RegistrationGiftViewHolder module) {
        return new RegistrationGiftViewFactory(module);
    }
}
