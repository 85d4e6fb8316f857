/*
 * Connects to the device saved in PreferenceManager, sets its clock, reads today's step total and
 * uploads minute records from the device to the server one day at a time. setConnecting waits 400
 * ms and calls connect; result code 1000 from bleCallback then runs syncTime, which calls
 * fetchTotalSteps 2000 ms later. cancelConnect fetches the last synced point from the server, and
 * prepareSyncRange turns it into a start time and a count of past days. readDeviceData,
 * collectWalkData, uploadWalkData and syncPreviousDay then loop one day at a time until
 * pendingDays is -1 and the view shows done. Retry counters, walkDataList and pendingDays are
 * fields that these steps change in sequence.
 */
package com.alrevo.run.iot.presenter;

import com.jalmerel.icomwellblesdk.BleManager;
import com.jalmerel.icomwellblesdk.callback.BleCallbacks;
import com.jalmerel.icomwellblesdk.callback.ConnectionCallback;
import com.jalmerel.icomwellblesdk.callback.DeviceCallback;
import com.jalmerel.icomwellblesdk.model.ICWDevice;
import com.jalmerel.icomwellblesdk.model.SportsData;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alrevo.run.api.IoTShoesService;
import com.alrevo.run.base.app.BaseApplication;
import com.alrevo.run.iot.contract.ConnectContract;
import com.alrevo.run.iot.model.ICWalkDataBean;
import com.alrevo.run.iot.model.IotBleSaveData;
import com.alrevo.run.iot.model.IotSyncLastTimeBean;
import com.alrevo.run.iot.model.WMBleDevice;
import com.alrevo.run.model.Resp;
import com.alrevo.run.util.CommonUtils;
import com.alrevo.run.util.DateUtils;
import com.alrevo.run.util.JsonUtil;
import com.alrevo.run.util.PreferenceManager;
import com.alrevo.run.util.StickyEventBus;
import com.alrevo.run.util.ThreadPoolManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SyncPresenter implements ConnectContract.Presenter {


    private ConnectContract.View2 view;
    private BleManager bleSdk;
    private IoTShoesService shoesService;

    /**
     * The last point time from the server. cancelConnect sets it and the final upload advances it;
     * while it is null, the range starts at today's 00:00.
     */
    private IotSyncLastTimeBean lastSyncTime;
    private Handler handler = new Handler();

    /**
     * Records for the range being read; collectWalkData clears and fills it, and uploadWalkData
     * sends it from a pool thread.
     */
    private List<ICWalkDataBean> walkDataList = new ArrayList<>();

    private int totalSteps = 0;
    private WMBleDevice device = new WMBleDevice();
    private int totalRetries = 0;
    /**
     * Handles result codes from bleSdk.connect; showMessage is called for every code before the
     * switch, and codes not listed have no further effect.
     */
    private ConnectionCallback bleCallback = new ConnectionCallback() {
        @Override
        public void onValue(int i) {

            view.showMessage(1, "");
            switch (i) {
                case 1000:
                    // Resetting reconnectAttempts here lets a later disconnect trigger a new scan
                    // and reconnect.
                    reconnectAttempts = 0;
                    // The device is reloaded from preferences rather than taken from the field, so
                    // the status lands on the saved copy.
                    device = PreferenceManager.INSTANCE.getBleDevice();
                    device.setStatus(4114);
                    PreferenceManager.INSTANCE.setBleDevice(device);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showConnected();
                            syncTime();
                        }
                    });

                    //开始数据同步
                    break;

                // Besides storing status 4112, this code asks reconnectIfNeeded for a scan and
                // reconnect.
                case 1002:
                    device = PreferenceManager.INSTANCE.getBleDevice();
                    device.setStatus(4112);
                    PreferenceManager.INSTANCE.setBleDevice(device);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showDisconnected();
                            needReconnect = true;
                            reconnectIfNeeded();
                        }
                    });
                    break;
                // Codes 1003 and 1005 store 4112 on the device field as it stands, without
                // reloading it and without a reconnect.
                case 1003:
                    device.setStatus(4112);
                    PreferenceManager.INSTANCE.setBleDevice(device);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showDisconnected();
                        }
                    });
                    break;
                // Starts a new connect at once, without a delay or scan.
                case 1004:
                    connect();
                    needReconnect = true;
                    break;
                case 1005:

                    device.setStatus(4112);
                    PreferenceManager.INSTANCE.setBleDevice(device);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showDisconnected();
                        }
                    });
                    break;

            }


        }
    };
    /**
     * Past days still to sync: a positive value is counted down by syncPreviousDay, and -1 means
     * the range being read ends now, so its upload finishes the sync.
     */
    private int pendingDays = 0;
    private int syncCounter = 0;
    /**
     * Counts attempts of readDeviceData's request; it is reset on progress, on giving up and on an
     * exception.
     */
    int syncRetries = 0;
    /**
     * Set by code 1002 and read by reconnectIfNeeded; cleared when the delayed reconnect runs.
     */
    private boolean needReconnect = false;
    /**
     * Counts calls to reconnectIfNeeded since the last reset; the second call stops and resets it.
     */
    private int reconnectAttempts = 0;

    public SyncPresenter(ConnectContract.View2 view, IoTShoesService shoesService) {
        this.view = view;
        view.onSuccess(this);
        bleSdk = BleManager.getInstance(BaseApplication.Companion.getAppContext());
        this.shoesService = shoesService;

    }

    @Override
    public void setConnecting(boolean refresh) {
        // A missing permission resets the view; an adapter that is off or an enable() that fails
        // shows retry; otherwise connect runs 400 ms later.
        if (bleSdk.hasPermissions(BaseApplication.Companion.getAppContext())) {
            if (bleSdk.isEnabled()) {
                if (bleSdk.enable()) {

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connect();
                        }
                    }, 400);
                } else {
                    view.showRetry();
                }
            } else {
                view.showRetry();
            }

        } else {

            view.resetView();
        }

    }

    @Override
    public void connect() {
        // The saved device is read on each call, so the device the list screen saved last is the
        // one connected.
        device = PreferenceManager.INSTANCE.getBleDevice();
        // Returns without any view change when there is no saved chip id or the saved device has
        // state 2.
        if (device == null || TextUtils.isEmpty(device.getChip_id()) || device.getState() == 2) {
            CommonUtils.logMessage("iot", "not have default ble device");
            return;
        }
        view.showConnecting();
        // Status 4113 is saved before the connect call, so screens that read preferences see it
        // during the attempt.
        device.setStatus(4113);
        PreferenceManager.INSTANCE.setBleDevice(device);
        try {
            bleSdk.connect(PreferenceManager.INSTANCE.getBleDevice().getChip_id(), bleCallback);
        } catch (Exception e) {
            e.printStackTrace();
            // A throw is treated as a disconnect: 4112 is saved on the reloaded device and the
            // view shows disconnected.
            device = PreferenceManager.INSTANCE.getBleDevice();
            device.setStatus(4112);
            PreferenceManager.INSTANCE.setBleDevice(device);
            view.showDisconnected();
        }

    }


    public void fetchTotalSteps() {
        // Counts this attempt, and onProgress resets it. Example: if three requests each return
        // false, the count reaches 3, where the check stops and resets it, so three attempts are
        // made in all.
        totalRetries++;
        final Date date = new Date();
        try {
            boolean ret = bleSdk.requestDate(date, new BleCallbacks.ProgressListener() {
                @Override
                public void onProgress(final int i) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Today's total is shown, stored as IotBleSaveData with today's
                            // formatted date and pushed through StickyEventBus.
                            totalSteps = i;
                            view.showProgress(i);
                            IotBleSaveData iotBleSaveData = new IotBleSaveData();
                            iotBleSaveData.setDate(DateUtils.formatDate(date));
                            iotBleSaveData.setStep(i);
                            PreferenceManager.INSTANCE.setIotBleSaveData(iotBleSaveData);
                            StickyEventBus.getInstance().updateShoeStep(i);
                            CommonUtils.logMessage("iot","get tital ok");

                        }
                    });

                    totalRetries = 0;
                }

                @Override
                public void onValue(int i) {
                    CommonUtils.logMessage("iot", "" + i);

                }
            });
            // Retry up to three times when the request could not be sent
            if (!ret) {
                if (totalRetries < 3) {
                    fetchTotalSteps();
                } else {
                    totalRetries = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onIntent(Intent intent) {

    }

    public void prepareSyncRange() {

        // Both default to now; the path with no last time and the exception path set start to
        // today's 00:00, so only today is read.
        Date start = new Date();
        Date end = new Date();
        try {
            if (lastSyncTime != null && !TextUtils.isEmpty(lastSyncTime.getLast_point_time())) {
                start = DateUtils.parseDate(lastSyncTime.getLast_point_time(), "yyyy-MM-dd HH:mm");
                // Start becomes the minute after the last synced point. Example: 14:30 becomes
                // 14:31 and 14:59 becomes 15:00, while a point at 23:59 is left unchanged.
                if (start.getMinutes() == 59) {
                    if (start.getHours() != 23) {
                        start.setMinutes(0);
                        start.setHours(start.getHours() + 1);
                    }
                } else {
                    start.setMinutes(start.getMinutes() + 1);
                }

                // The count DateUtils.daysBetween gives from start to now.
                pendingDays = DateUtils.daysBetween(start, end);

                // At most nine past days are synced; -1 means only today is left
                if (pendingDays > 9) {
                    // Example: a count of 12 is cut to 9, so the first read ends at 23:59 nine
                    // days ago; a count of 3 ends at 23:59 three days ago, and syncPreviousDay
                    // then reads two days ago, one day ago and today.
                    pendingDays = 9;
                    end = DateUtils.minusDays(new Date(), pendingDays);
                    end.setHours(23);
                    end.setMinutes(59);

                } else if (pendingDays > 0 && pendingDays <= 9) {
                    end = DateUtils.minusDays(new Date(), pendingDays);
                    end.setHours(23);
                    end.setMinutes(59);

                } else {
                    // A count of zero or less reads from start to now as the final range.
                    end = new Date();
                    pendingDays = -1;
                }

            } else {
                pendingDays = -1;


                start.setHours(0);
                start.setMinutes(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            pendingDays = -1;
            start.setHours(0);
            start.setMinutes(0);
        }
        // Starts the read chain for the first range; later ranges are started by syncPreviousDay
        // after each upload.
        readDeviceData(start, end);
        CommonUtils.logMessage("iot", "sync end:" + DateUtils.formatDateTime(end));
    }

    @Override
    public int getRetryCount() {

        // Returns the saved device's status, or 4112 when there is no saved device with a chip id.
        WMBleDevice device = PreferenceManager.INSTANCE.getBleDevice();
        if (device == null || TextUtils.isEmpty(device.getChip_id())) {
            return 4112;
        } else {
            return device.getStatus();
        }

    }

    @Override
    public void cancelConnect() {

        // Entry point of the upload sync; it needs a saved chip id. A valid response stores the
        // last synced point and builds the range, while other codes and network failures go to
        // onResponse3 with code 0.
        if (!TextUtils.isEmpty(PreferenceManager.INSTANCE.getBleDevice().getChip_id())) {
            shoesService.getTheLastSyncTime(PreferenceManager.INSTANCE.getBleDevice().getChip_id()).enqueue(new Callback<Resp<IotSyncLastTimeBean>>() {
                @Override
                public void onResponse(Call<Resp<IotSyncLastTimeBean>> call, Response<Resp<IotSyncLastTimeBean>> response) {
                    if (!response.isSuccessful() || response.code() != 200 || response.body().getCode() != 1) {

                        view.onResponse3(0, response.body());
                        return;
                    }

                    lastSyncTime = response.body().getData();
                    prepareSyncRange();
                }

                @Override
                public void onFailure(Call<Resp<IotSyncLastTimeBean>> call, Throwable t) {

                    CommonUtils.logMessage("iot", call.toString());
                    view.onResponse3(0, new Resp<IotSyncLastTimeBean>());
                }
            });
        }
    }

    private void uploadWalkData(final Date start, final Date end, final int type) {
        // Runs on a pool thread; start and end are the Date objects passed in, so they are changed
        // in place.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {


                int total = walkDataList.size();
                if (total > 0) {

                    // The range sent to the server is narrowed to the hour and minute of the first
                    // and last record. Example: a day read from 00:00 to 23:59 whose records run
                    // from 07:10 to 18:45 is sent as 07:10 to 18:45 on that date.
                    ICWalkDataBean starto = walkDataList.get(0);
                    start.setHours(starto.getH());
                    start.setMinutes(starto.getM());

                    ICWalkDataBean endo = walkDataList.get(total - 1);
                    end.setHours(endo.getH());
                    end.setMinutes(endo.getM());


                    // The whole list goes as one JSON string, with the device's chip id and the
                    // type value taken from readDeviceData's progress.
                    String json = JsonUtil.toJson(walkDataList);
                    Call<Resp<IotSyncLastTimeBean>> request = shoesService.syncToTheServer(PreferenceManager.INSTANCE.getBleDevice().getChip_id(), json, type, DateUtils.formatDateTime(start), DateUtils.formatDateTime(end));
                    request.enqueue(new Callback<Resp<IotSyncLastTimeBean>>() {
                        @Override
                        public void onResponse(Call<Resp<IotSyncLastTimeBean>> call, Response<Resp<IotSyncLastTimeBean>> response) {

                            if (response.isSuccessful() && response.code() == 200 && response.body().getCode() == 1) {
                                // After the last range, the stored last point is advanced to the
                                // server's value before done is shown; otherwise the next day
                                // toward today is read.
                                if (pendingDays == -1) {
                                    if (lastSyncTime != null) {
                                        lastSyncTime.setLast_point_time(response.body().getData().getLast_point_time());
                                    }
                                    view.showDone();
                                } else {
                                    syncPreviousDay();
                                }

                            } else {

                                // A rejected upload stops the loop with showError and passes the
                                // body to onResponse3 with code 0.
                                view.showError();
                                view.onResponse3(0, response.body());
                            }
                        }

                        @Override
                        public void onFailure(Call<Resp<IotSyncLastTimeBean>> call, Throwable t) {
                            // A network failure reports code 1 with a null body.
                            view.onResponse3(1, (Resp<IotSyncLastTimeBean>) null);
                            view.showError();
                        }
                    });

                } else {
                    // A range with no records skips the upload but still ends the sync or moves to
                    // the next day, posted back to the handler thread.
                    if (pendingDays == -1) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.showDone();
                            }
                        });

                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                syncPreviousDay();
                            }
                        });
                    }
                }
            }
        });


    }

    /**
     * Steps pendingDays down by one and reads that whole day, 00:00 to 23:59. Example: 3 becomes
     * 2, and the day two days back is read. When it is 1 it becomes -1 and today is read from
     * 00:00 to now, so the upload after it finishes the sync.
     */
    private void syncPreviousDay() {
        if (pendingDays == 1) {
            pendingDays = -1;
            Date fromDate = new Date();
            fromDate.setHours(0);
            fromDate.setMinutes(0);
            Date endDate = new Date();
            readDeviceData(fromDate, endDate);
            return;
        }

        pendingDays--;
        Date fromDate = DateUtils.minusDays(new Date(), pendingDays);
        // Both dates are computed separately from the same offset, so setting the hours on one
        // leaves the other intact.
        Date endDate = DateUtils.minusDays(new Date(), pendingDays);

        fromDate.setHours(0);
        fromDate.setMinutes(0);
        endDate.setHours(23);
        endDate.setMinutes(59);
        readDeviceData(fromDate, endDate);

    }


    private void collectWalkData(final Date start, final Date end, final int type) {

        // Cleared before every request, so each upload holds only its own range.
        walkDataList.clear();
        try {
            bleSdk.requestDateRange(start, end, new BleCallbacks.SportsDataListener() {
                @Override
                public void onSportsData(SportsData sportsData) {
                    // Each record is kept in arrival order, so the first and last entries give the
                    // range sent on upload.
                    ICWalkDataBean item = new ICWalkDataBean();
                    item.setSportsData(sportsData);
                    walkDataList.add(item);

                }

                @Override
                public void onFinished() {


                    // The upload is started on the handler thread once the device signals the end;
                    // the upload itself then moves to a pool thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            uploadWalkData(start, end, type);
                        }
                    });
                }

                @Override
                public void onValue(int i) {

                    // Any value reported here shows an error and code 1 with a null body, and the
                    // chain stops.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showError();
                            view.onResponse3(1, (Resp<IotSyncLastTimeBean>) null);
                        }
                    });

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void syncTime() {
        Date date = new Date();
        try {
            // Once the device accepts the time, today's total is requested 2000 ms later; a value
            // reported through onValue is only logged, and the total is not read.
            bleSdk.syncDateTime(date, new BleCallbacks.StartListener() {
                @Override
                public void onStart() {
                    Log.e("jdoe", "set time ok");

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fetchTotalSteps();
                            CommonUtils.logMessage("iot","get tital");
                        }
                    }, 2000);
                }

                @Override
                public void onValue(int i) {
                    CommonUtils.logMessage("iot", "set time error");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void readDeviceData(final Date start, final Date end) {


        // Example: with no progress, onValue retries while the count is below 3, so three requests
        // are made before showError and a reset.
        syncRetries++;
        try {
            bleSdk.requestDate(start, new BleCallbacks.ProgressListener() {
                @Override
                public void onProgress(final int i) {
                    // The value reported here is passed on 400 ms later as the type for
                    // collectWalkData and the upload.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            collectWalkData(start,end, i);
                        }
                    }, 400);

                    syncRetries = 0;
                }

                @Override
                public void onValue(int i) {
                    CommonUtils.logMessage("iot", "" + i);
                    if (syncRetries < 3) {

                        readDeviceData(start, end);
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.showError();
                            }
                        });
                        syncRetries = 0;
                    }


                }
            });
        } catch (Exception e) {
            // A throw ends the chain with showError and no retry.
            e.printStackTrace();
            syncRetries = 0;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.showError();
                }
            });
        }
    }


    private void reconnectIfNeeded() {
        reconnectAttempts++;
        // Example: from 0, the first call makes the count 1 and scans; a second call before code
        // 1000 makes it 2, resets it to 0 and returns. A call with needReconnect false also resets
        // it.
        if (!needReconnect || reconnectAttempts >= 2) {
            reconnectAttempts = 0;
            return;
        }

        // Scan results are ignored; the scan runs for 2000 ms, then connect() uses the saved chip
        // id.
        bleSdk.startScan(new DeviceCallback() {
            @Override
            public void onDevice(ICWDevice icwDevice) {
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bleSdk.stopScan();
                needReconnect = false;
                connect();
            }
        }, 2000);
    }
}
