/*
 * Callbacks shared by every contract view: server responses, toasts, messages, and the view's own
 * presenter.
 */
package com.alrevo.run.iot.contract;

import com.alrevo.run.model.Resp;

public interface ResultCallback<T> {

    void onResponse3(int key, Resp resp);

    void onToast(int key, String message);

    void onSuccess(T obj);

    void showMessage(int id,String message);
}
