/*
 * Drives syncing with a Bluetooth shoe device through the BleManager singleton and uploads the
 * results through IoTShoesService. After the device reports a connection, the chain runs
 * syncDateTime, then readSteps, then readTodaySteps, then readVersion, which refreshes today's
 * step count. syncData first picks a start point one minute after the server's last synced point.
 * It then works forward one day at a time through syncDay, syncWalkData, uploadWalkData and
 * syncPreviousDay, with dayOffset counting the days left. All UI work goes back through the shared
 * handler, and the fields walkData, lastStep and lastSyncTime carry data between the BLE callbacks
 * and the upload calls.
 */
package com.alrevo.run.iot.presenter;

import com.jalmerel.icomwellblesdk.BleManager;
import com.jalmerel.icomwellblesdk.callback.BleCallbacks;
import com.jalmerel.icomwellblesdk.callback.ConnectionCallback;
import com.jalmerel.icomwellblesdk.model.SportsData;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alrevo.run.base.app.BaseApplication;
import com.alrevo.run.api.IoTShoesService;
import com.alrevo.run.iot.contract.SyncContract;
import com.alrevo.run.util.DateUtils;
import com.alrevo.run.util.JsonUtil;
import com.alrevo.run.util.CommonUtils;
import com.alrevo.run.util.PreferenceManager;
import com.alrevo.run.util.StickyEventBus;
import com.alrevo.run.util.ThreadPoolManager;
import com.alrevo.run.iot.model.ICWalkDataBean;
import com.alrevo.run.iot.model.IotBleSaveData;
import com.alrevo.run.iot.model.IotSyncLastTimeBean;
import com.alrevo.run.iot.model.WMBleDevice;
import com.alrevo.run.model.Resp;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BleSyncPresenter implements SyncContract.Presenter {
    private SyncContract.View2 view;

    /**
     * Taken from the launching Intent in onIntent; every method except the constructor
     * dereferences it, so onIntent must run first. Its status is checked against 4114 before any
     * sync.
     */
    private WMBleDevice device;
    private BleManager bleSdk;
    private boolean isSyncing = false;
    /**
     * Built with the no-argument constructor, so posted runnables run on the looper of the thread
     * that constructed the presenter; BLE and Retrofit callbacks use it to reach the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Latest step count from readTodaySteps, sent as the step value of every upload in
     * uploadWalkData.
     */
    private int lastStep = 0;


    /**
     * Buffer of records for the range currently being synced: cleared at the start of each
     * syncWalkData call and read by uploadWalkData on a pool thread.
     */
    private List<ICWalkDataBean> walkData = new ArrayList<>();
    /**
     * Days still to sync, counting back from today; -1 marks the current range as the last one, so
     * a successful upload ends with onSyncComplete instead of moving to the next day.
     */
    private int dayOffset = 0;
    /**
     * Each retry counter is incremented per attempt and reset once the SDK delivers data, so a
     * false return from the SDK is retried until the counter reaches 3, giving three attempts in
     * total.
     */
    private int syncRetryCount = 0;
    private int stepRetryCount = 0;
    int dayRetryCount = 0;
    private IoTShoesService shoesService;
    /**
     * Server's last sync record from fetchLastSyncTime; uploadWalkData refuses to upload while it
     * is null.
     */
    private IotSyncLastTimeBean lastSyncTime;
    private static final String EMPTY_STRING = "";

    /**
     * Connection status handler: 1000 marks the device 4114 after a 2 s delay and starts the step
     * sync, while 1002, 1003 and 1005 mark it 4112 and report failure. The device is saved to
     * preferences in every case. Any other status is ignored.
     */
    private ConnectionCallback bleCallback = new ConnectionCallback() {
        @Override
        public void onValue(int status) {
            switch (status) {
                case 1000:
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.showMessage(1, EMPTY_STRING);
                            device.setStatus(4114);
                            PreferenceManager.INSTANCE.setBleDevice(device);
                            syncIfConnected();
                            view.showConnected();
                        }
                    }, 2000);
                    break;
                case 1002:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showMessage(1, EMPTY_STRING);
                            device.setStatus(4112);
                            PreferenceManager.INSTANCE.setBleDevice(device);
                            view.onSyncFailed();
                        }
                    });

                    break;
                case 1003:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showMessage(1, EMPTY_STRING);
                            device.setStatus(4112);
                            PreferenceManager.INSTANCE.setBleDevice(device);
                            view.onSyncFailed();

                        }
                    });
                    break;
                case 1005:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showMessage(1, EMPTY_STRING);
                            device.setStatus(4112);
                            PreferenceManager.INSTANCE.setBleDevice(device);
                            view.onSyncFailed();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registers itself with the view through onSuccess before the service is assigned, so the view
     * must not call back into network methods during that call.
     */
    public BleSyncPresenter(SyncContract.View2 view,IoTShoesService shoesService) {
        this.view = view;
        this.view.onSuccess(this);
        this.shoesService=shoesService;
    }

    @Override
    public void onIntent(Intent intent) {
        // Sets up the device and SDK, then starts a step sync if the device is already in status
        // 4114 and requests the last sync time that syncData and uploadWalkData depend on.
        device = intent.getParcelableExtra("device");
        bleSdk = BleManager.getInstance(BaseApplication.Companion.getContext());

        view.showDevice(device);
        syncIfConnected();
        fetchLastSyncTime();
    }

    /**
     * The flag is not read; version and build come back on an SDK thread and are posted to the
     * view.
     */
    public void readVersion(boolean flag) {
        bleSdk.readDeviceInfo(new BleCallbacks.ValuesListener() {
            @Override
            public void onValues(int version,final int build) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showVersion(version,build);
                    }
                });

            }

            @Override
            public void onValue(int i) {

            }
        });

    }

    public void readSteps() {
        // A non-zero code from the basic command is shown as the battery value; either way today's
        // steps are read 400 ms later, which keeps the next command from starting right after this
        // one.
        bleSdk.sendBasicCommand(new BleCallbacks.ErrorListener() {
            @Override
            public void onErrorCode(final int code) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code != 0) {
                            view.showBattery(code);
                        }

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                readTodaySteps();
                            }
                        }, 400);
                    }
                });
            }

            @Override
            public void onValue(int i) {

            }
        });
    }


    // status 4114 is set once the device has connected
    public void syncIfConnected() {
        // Syncs the device clock to now and only then reads steps, so the step chain starts after
        // the time sync has begun.
        if (device.getStatus() == 4114) {
            final Date date = new Date();
            bleSdk.syncDateTime(date, new BleCallbacks.StartListener() {
                @Override
                public void onStart() {
                    readSteps();
                }

                @Override
                public void onValue(int i) {

                }
            });
        }

    }

    /**
     * Fetches the records between start and end into walkData and uploads them when the SDK
     * finishes. The size argument is only passed on to retries. If requestDateRange returns false,
     * the call recurses: with syncRetryCount at 1, then 2, it retries, and at 3 it gives up and
     * reports failure. Errors reported through onValue show response code 1 in the view and do not
     * retry.
     */
    public void syncWalkData(final Date start, final Date end, int size) {
        walkData.clear();
        syncRetryCount += 1;
        boolean result = bleSdk.requestDateRange(start, end, new BleCallbacks.SportsDataListener() {
            @Override
            public void onSportsData(SportsData sportsData) {
                ICWalkDataBean walkDataBean = new ICWalkDataBean();

                walkDataBean.setSportsData(sportsData);
                walkData.add(walkDataBean);
                syncRetryCount = 0;
            }

            @Override
            public void onFinished() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        uploadWalkData(start, end);
                        syncRetryCount = 0;
                    }
                });

            }

            @Override
            public void onValue(int i) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("BLEservice", "sync error" + i);

                        view.onResponse3(1,new Resp());
                    }
                });
            }
        });
        if (!result) {
            if (syncRetryCount < 3) {
                //                retry
                syncWalkData(start, end, size);
            } else {
                //                show fail ,enable new sync
                syncRetryCount = 0;
                view.showSyncFailed();
                view.onToast(0, EMPTY_STRING);
                view.onSyncFailed();
            }
        }

    }

    /**
     * Reads today's step total. Each progress value is shown, saved with today's formatted date,
     * pushed to the sticky bus and followed by a version read. After three false returns it stops
     * without telling the view.
     */
    public void readTodaySteps() {
        stepRetryCount++;
        final Date date = new Date();
        Boolean result = bleSdk.requestDate(date, new BleCallbacks.ProgressListener() {
            @Override
            public void onProgress(final int i) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showSteps(i);
                        IotBleSaveData data = new IotBleSaveData();
                        data.setDate(DateUtils.formatDate(date));
                        data.setStep(i);
                        PreferenceManager.INSTANCE.setIotBleSaveData(data);
                        StickyEventBus.getInstance().updateShoeStep(i);
                        readVersion(false);
                    }
                });

                // Written on the SDK callback thread, before the posted runnable runs, so an
                // upload started later sees the newest value.
                lastStep = i;
                stepRetryCount = 0;

            }

            @Override
            public void onValue(int i) {
                CommonUtils.logMessage(EMPTY_STRING, EMPTY_STRING + i);
            }
        });

        if (!result) {
            if (stepRetryCount < 3) {
                //                retry
                readTodaySteps();
            } else {
                stepRetryCount = 0;
            }
        }
    }

    @Override
    public void unbindDevice() {
        // A successful unbind requires an HTTP 200 and a body code of 1; it then disconnects and
        // replaces the stored device with an empty WMBleDevice.
        shoesService.unBind(device.getChip_id()).enqueue(new Callback<Resp<WMBleDevice>>() {
            @Override
            public void onResponse(Call<Resp<WMBleDevice>> call, Response<Resp<WMBleDevice>> response) {
                if (response.isSuccessful() && response.code() == 200 && response.body().getCode() == 1) {
                    release();
                    PreferenceManager.INSTANCE.setBleDevice(new WMBleDevice());
                    view.onUnbindResult(true);

                } else {
                    view.onUnbindResult(false);
                }
            }

            @Override
            public void onFailure(Call<Resp<WMBleDevice>> call, Throwable t) {
                view.onUnbindResult(false);
            }
        });
    }

    public void fetchLastSyncTime() {
        // On success it caches lastSyncTime and shows it; otherwise the view gets code 0 with the
        // body, or with an empty Resp on a network failure.
        shoesService.getTheLastSyncTime(device.getChip_id()).enqueue(new Callback<Resp<IotSyncLastTimeBean>>() {
            @Override
            public void onResponse(Call<Resp<IotSyncLastTimeBean>> call, Response<Resp<IotSyncLastTimeBean>> response) {
                if (response.isSuccessful() && response.code() == 200 && response.body().getCode() == 1) {
                    lastSyncTime = response.body().getData();
                    view.showLastSyncTime(lastSyncTime);

                } else {
                    view.onResponse3(0,response.body());
                }
            }

            @Override
            public void onFailure(Call<Resp<IotSyncLastTimeBean>> call, Throwable t) {
                CommonUtils.logMessage("",call.toString());
                view.onResponse3(0,new Resp());
            }
        });
    }

    /**
     * Needs lastSyncTime: if it is still null, the method re-requests it and reports failure, and
     * the user must start syncData again. start and end are changed in place.
     */
    public void uploadWalkData(final Date start, final Date end) {


        if(lastSyncTime==null){
            fetchLastSyncTime();
            view.showSyncFailed();
            return;
        }
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread. The hour and minute of start and end are narrowed to the
                // first and last buffered records, so a day whose data spans 07:12 to 21:40 is
                // sent with those times instead of 00:00 to 23:59.
                int size = walkData.size();
                if (size > 0) {
                    ICWalkDataBean temp = walkData.get(0);
                    start.setHours(temp.getH());
                    start.setMinutes(temp.getM());
                    temp = walkData.get(size - 1);
                    end.setHours(temp.getH());
                    end.setMinutes(temp.getM());
                    // The whole buffer is serialized to JSON and sent together with lastStep and
                    // the narrowed range.
                    String json = JsonUtil.toJson(walkData);
                    shoesService.syncToTheServer(device.getChip_id(), json, lastStep, DateUtils.formatDateTime(start), DateUtils.formatDateTime(end)).enqueue(new Callback<Resp<IotSyncLastTimeBean>>() {
                        @Override
                        public void onResponse(Call<Resp<IotSyncLastTimeBean>> call, Response<Resp<IotSyncLastTimeBean>> response) {
                            if (response.isSuccessful() && response.code() == 200 && response.body().getCode() == 1) {
                                // Only the final range, with dayOffset at -1, refreshes
                                // lastSyncTime; earlier ranges move on to the next day.
                                if (dayOffset == -1) {
                                    lastSyncTime = response.body().getData();
                                    view.showLastSyncTime(lastSyncTime);
                                    view.onSyncComplete();
                                } else {
                                    syncPreviousDay();
                                }
                            } else {
                                view.showSyncFailed();
                                view.onResponse3(0,response.body());
                            }
                        }

                        @Override
                        public void onFailure(Call<Resp<IotSyncLastTimeBean>> call, Throwable t) {
                            view.onResponse3(1,new Resp());
                            view.showSyncFailed();
                        }
                    });
                } else {
                    // An empty range uploads nothing but still advances, and the next step is
                    // posted back to the handler's thread.
                    if (dayOffset == -1) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.onSyncComplete();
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

    @Override
    public WMBleDevice getCurrentDevice() {
        return device;
    }

    @Override
    public void showRunRecords() {
        view.openRunRecords(device.getChip_id());
    }

    /**
     * Disconnect errors are printed and swallowed, so unbinding still clears the stored device.
     */
    @Override
    public void release() {
        try {
            bleSdk.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void syncData() {
        // Without lastSyncTime or a last point time, only today from 00:00 to now is synced, with
        // dayOffset at -1.
        if (device.getStatus() == 4114) {
            Date start = new Date();
            Date end = new Date();
            try {
                if (lastSyncTime == null || TextUtils.isEmpty(lastSyncTime.getLast_point_time())) {
                    dayOffset = -1;
                    start.setHours(0);
                    start.setMinutes(0);
                } else {
                    start = DateUtils.parseDate(lastSyncTime.getLast_point_time(), "yyyy-MM-dd HH:mm");
                    // continue one minute after the last synced point
                    if (start.getMinutes() == 59) {
                        // Adds one minute with rollover: 10:59 becomes 11:00, and 23:59 becomes
                        // 00:00 on the next day.
                        if (start.getHours() != 23) {
                            start.setMinutes(0);
                            start.setHours(start.getHours() + 1);
                        } else {
                            start.setDate(start.getDate() + 1);
                            start.setMinutes(0);
                            start.setHours(0);
                        }
                    } else {
                        start.setMinutes(start.getMinutes() + 1);
                    }

                    // end starts as now. For a result of 3, end becomes 23:59 three days ago, and
                    // later calls to syncPreviousDay cover two days ago, then yesterday, then
                    // today until now. Results above 9 are capped at 9, so end is 9 days back. A
                    // result of 0 or less syncs start to now as the final range.
                    dayOffset = DateUtils.daysBetween(start, end);
                    if (dayOffset > 9) {
                        dayOffset = 9;
                        end = DateUtils.minusDays(new Date(), dayOffset);
                        end.setHours(23);
                        end.setMinutes(59);
                    } else if (dayOffset > 0 && dayOffset <= 9) {
                        end = DateUtils.minusDays(new Date(), dayOffset);
                        end.setHours(23);
                        end.setMinutes(59);
                    } else {
                        end = new Date();
                        dayOffset = -1;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                dayOffset = -1;
                start.setHours(0);
                start.setMinutes(0);
            }
            syncDay(start, end);
            CommonUtils.logMessage(EMPTY_STRING, "sync end:" + DateUtils.formatDateTime(end));
        }else {
            // Sync requests while the device is not in status 4114 only show toast 2.
            view.onToast(2,EMPTY_STRING);
        }
    }

    //    剩下来的不完整的天数同步
    private void syncPreviousDay() {
        // At 1 the next range is today from midnight to now, and dayOffset becomes -1 so that
        // upload ends the chain. Otherwise dayOffset drops by one and the whole of that day, 00:00
        // to 23:59, is synced.
        if (dayOffset == 1) {
            dayOffset = -1;
            Date date = new Date();
            date.setHours(0);
            date.setMinutes(0);
            syncDay(date, new Date());
        } else {
            dayOffset = dayOffset - 1;
            final Date date = DateUtils.minusDays(new Date(), dayOffset);
            final Date endDate = DateUtils.minusDays(new Date(), dayOffset);
            date.setHours(0);
            date.setMinutes(0);
            endDate.setHours(23);
            endDate.setMinutes(59);
            syncDay(date, endDate);
        }

    }

    /**
     * Asks the device for the day of start. On progress it waits 600 ms before fetching the
     * detailed range, and the range fetch then triggers the upload. After three false returns the
     * device is marked 4112 and saved, and the failure is reported.
     */
    private void syncDay(final Date start, final Date end) {
        dayRetryCount++;
        boolean result = bleSdk.requestDate(start, new BleCallbacks.ProgressListener() {
            @Override
            public void onProgress(int i) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        syncWalkData(start, end, i);
                        dayRetryCount = 0;
                    }
                }, 600);
            }

            @Override
            public void onValue(int i) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showSyncFailed();
                    }
                });
                CommonUtils.logMessage(EMPTY_STRING, EMPTY_STRING + i);
            }
        });
        if (!result) {
            if (dayRetryCount < 3) {
                syncDay(start, end);
            } else {
                dayRetryCount = 0;
                view.showSyncFailed();
                device.setStatus(4112);
                PreferenceManager.INSTANCE.setBleDevice(device);
                view.onToast(0, EMPTY_STRING);
                view.onSyncFailed();
            }
        }
    }

    @Override
    public void connect(final boolean disconnectFirst) {
        // Optionally drops the current link, then waits 400 ms. The device is marked 4113 only
        // when it was disconnected first, and it is saved before connecting. The chip id is read
        // back from preferences, so it is the device just saved.
        if (disconnectFirst) {
            bleSdk.disconnect();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (disconnectFirst) {
                    view.showDisconnected();
                    device.setStatus(4113);
                }

                PreferenceManager.INSTANCE.setBleDevice(device);
                bleSdk.connect(PreferenceManager.INSTANCE.getBleDevice().getChip_id(), bleCallback);
            }
        }, 400);
    }
}
