/*
 * Shows the comments on one memo as a paged list, fetching each page from the server and reporting
 * replies, deletes and comment-count changes to the host activity through OnCommentListener. The
 * memo and viewer id come from the newInstance arguments, which onCreate reads. The adapter is
 * built in onObtainListAdapter, and every later list operation goes through it. EventBus file-load
 * and upload events trigger list refreshes. While the fragment is resumed, a proximity sensor
 * switches voice playback between speaker and headset modes.
 */
package com.lanletix.memo.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanletix.common.widget.adapter.DividerItemDecoration;
import com.lanletix.common.widget.utility.DimenUtility;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseListFragment;
import com.lanletix.memo.adapter.CommentAdapter;
import com.lanletix.memo.audio.MediaController;
import com.lanletix.memo.audio.PlayerManager;
import com.lanletix.memo.event.BaseEvent;
import com.lanletix.memo.event.FileLoadEvent;
import com.lanletix.memo.event.FileUploadEvent;
import com.lanletix.memo.modle.entity.CommentBean;
import com.lanletix.memo.modle.entity.ListDataBean;
import com.lanletix.memo.modle.entity.MemoFeedBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponse;
import com.lanletix.memo.tools.JsonParse;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The same instance receives network responses, adapter actions and proximity sensor readings, so
 * all three kinds of callback land here.
 */
public class CommentListFragment extends BaseListFragment<CommentBean> implements IResponse, CommentAdapter.OnActionListener, SensorEventListener {

    public static final String TAG = "CommentListFragment";
    /**
     * Created in onObtainListAdapter; the event handlers, paging and the remove and insert methods
     * all read and change the list through it.
     */
    private CommentAdapter mAdapter;
    /**
     * Set only when the host activity implements OnCommentListener; otherwise it stays null and
     * reply, delete and total updates are dropped.
     */
    private OnCommentListener listener;
    /**
     * The memo whose comments are shown; its UID and MID key the requests, the adapter and event
     * matching.
     */
    private MemoFeedBean mCurrMemoFeedBean;

    SensorManager _sensorManager = null;
    /**
     * The default proximity sensor, looked up in onCreate; each reading is compared against its
     * maximum range.
     */
    Sensor mProximiny = null;
    float f_proximiny;

    /**
     * Packs the viewer id and memo under the keys "userId" and "memo", which onCreate reads back
     * into userId and mCurrMemoFeedBean.
     */
    public static CommentListFragment newInstance(String userId, MemoFeedBean data) {
        CommentListFragment fragment = new CommentListFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putParcelable("memo", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnCommentListener) {
            listener = (OnCommentListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so file events still arrive while the
        // fragment is paused.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
            mCurrMemoFeedBean = getArguments().getParcelable("memo");
        }
        _sensorManager = (SensorManager) getCurrentActivity()
                .getSystemService(Context.SENSOR_SERVICE);
        mProximiny = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // Initialises the shared PlayerManager with this fragment's context.
        PlayerManager.getManager().init(getContext());
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        f_proximiny = event.values[0];
        System.out.println("f_proximiny=" + f_proximiny + " | " + mProximiny.getMaximumRange());
        // A reading at or above the maximum range means nothing is near, so output goes to the
        // speaker; a closer reading switches to headset mode only while MediaController reports
        // playback. For example, with range 5.0 a reading of 5.0 picks speaker, and 0.0 during
        // playback picks headset.
        if (f_proximiny >= mProximiny.getMaximumRange()) {
            PlayerManager.getManager().changeToSpeakerMode();
        } else if (MediaController.isPlay()) {
            PlayerManager.getManager().changeToHeadsetMode();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Readings arrive only between onResume and onPause, so the sensor is not polled while the
        // fragment is in the background.
        _sensorManager.registerListener(this,
                mProximiny,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any comment audio still playing before the screen is left.
        mAdapter.stopCurrentPlay();
        _sensorManager.unregisterListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Refreshes the whole list when a file for this memo's MID and UID finishes loading, or when
     * an avatar loads for a user who wrote one of the loaded comments; any other load is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileLoad(FileLoadEvent event) {
        if (String.valueOf(event.fileHeader.getMID()).equals(mCurrMemoFeedBean.getMID())
                && String.valueOf(event.fileHeader.getUID()).equals(mCurrMemoFeedBean.getUID())) {
            mAdapter.notifyDataSetChanged();
        } else if (event.fileHeader.Type == Constants.CMD.FILE_TYPE_AVATAR) {
            if (checkUIDContainList(String.valueOf(event.fileHeader.getUID())))
                mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Acts only on progress 100 for this memo, for any type except FILE_TYPE_VIDEO_FOREGROUND. The
     * comment whose CID equals the event's SID has its upload flag cleared, and the scan stops at
     * the first match.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileUpload(FileUploadEvent event) {
        if (event.MID.equals(mCurrMemoFeedBean.getMID())
                && event.UID.equals(mCurrMemoFeedBean.getUID()) && event.Type != Constants.CMD.FILE_TYPE_VIDEO_FOREGROUND) {
            if (100 == event.progress) {
                List<CommentBean> datas = mAdapter.getDatas();
                for (CommentBean data : datas) {
                    if (data.getComment().getCID().equals(event.SID)) {
                        data.getComment().setUpload(false);
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Linear scan over the loaded comments; returns true as soon as any author UID equals the
     * given one.
     */
    private boolean checkUIDContainList(String UID) {
        List<CommentBean> datas = mAdapter.getDatas();
        for (CommentBean data : datas) {
            if (data.getUserInfo().getUID().equals(UID)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View parentView) {
        super.initView(parentView);
        // Adds 32dp of padding below the list content.
        mRecyclerView.setPadding(0, 0, 0, DimenUtility.dp2px(getContext(), 32));
    }

    /**
     * Builds the comment-list query from the viewer UID, the memo publisher as PUID, the memo MID
     * and an LCID paging cursor; the answer comes back to onSuccess or onFailure on this fragment.
     */
    @Override
    public void onRequest(int page) {
        HashMap<String, String> params = new HashMap<>();
        params.put("UID", userId);//用户ID
        params.put("PUID", mCurrMemoFeedBean.getUID());//回忆发布人ID
        params.put("MID", mCurrMemoFeedBean.getMID());//回忆ID
        // Page 1 sends LCID "0". Later pages send the CID of the last loaded comment, so if the
        // list ends with CID "57", the next request carries LCID "57".
        if (page > 1) {
            CommentBean commentBean = mAdapter.getDatas().get(mAdapter.getDatas().size() - 1);
            String CID = commentBean.getComment().getCID();
            params.put("LCID", CID);//最后一条评论ID
        } else {
            params.put("LCID", "0");
        }
        NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                .setMessageType(Constants.CMD.COMMENT_LIST)
                .setParamter(params)
                .setTag(this)
                .setResponse(this)
                .build());
    }

    private void performRequest(int page) {
    }

    @Override
    public void onRefreshResult(List<CommentBean> data) {
        // Replaces all adapter data with the given list.
        mAdapter.refreshData(data);
    }

    @Override
    public void onLoadNextResult(List<CommentBean> data) {
        // Adds the given list after the items already loaded.
        mAdapter.appendData(data);
    }

    @Override
    public RecyclerView.Adapter onObtainListAdapter() {
        // Kept in mAdapter for later use; it receives the viewer id and the memo's UID and MID.
        mAdapter = new CommentAdapter(getContext(), this, userId, mCurrMemoFeedBean.getUID(), mCurrMemoFeedBean.getMID());
        return mAdapter;
    }

    @Override
    public RecyclerView.LayoutManager onObtainLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    public RecyclerView.ItemDecoration onObtainItemDecoration() {
        return new DividerItemDecoration(getContext(), getResources().getDrawable(R.drawable.shape_slice_list_divider), 1);
    }


    @Override
    public void onReplyAction(CommentBean commentBean) {
        // Adapter reply and delete actions are forwarded to the host; nothing happens when no
        // listener is attached.
        if (listener != null) {
            listener.onReply(commentBean);
        }
    }

    @Override
    public void onDeleteAction(CommentBean commentBean) {
        if (listener != null) {
            listener.onDelete(commentBean);
        }
    }

    /**
     * Removes by object through the adapter, unlike the CID overload below.
     */
    public void removeComment(CommentBean commentBean) {
        mAdapter.deleteData(commentBean);
    }

    /**
     * Puts a locally added comment at the top and scrolls there so it is visible.
     */
    public void insertCommentBean(CommentBean b) {
        //手动添加的评论
        mAdapter.appendData(0, b);
        mRecyclerView.scrollToPosition(0);
    }

    /**
     * Removes only the first comment whose CID matches, then refreshes the whole list; a null or
     * empty list returns at once.
     */
    public void removeComment(String CID) {
        List<CommentBean> commentBeans = mAdapter.getDatas();
        if (commentBeans == null || commentBeans.isEmpty()) {
            return;
        }
        for (int i = 0; i < commentBeans.size(); i++) {
            if (commentBeans.get(i).getComment().getCID().equals(CID)) {
                mAdapter.getDatas().remove(i);
                mAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public void onSuccess(Object object) {
        String decodeStr = object.toString();

        // The total is reported to the host and broadcast over EventBus before the list is parsed,
        // so counts update on every successful response.
        String number = JsonParse.getCommentTotal(decodeStr);
        if (listener != null)
            listener.onTotalChange(number);

        BaseEvent.ActionUpdate actionUpdate = new BaseEvent.ActionUpdate(mCurrMemoFeedBean.getUID(),
                mCurrMemoFeedBean.getMID(), 1, 5, number);

        EventBus.getDefault().post(new BaseEvent(22, actionUpdate));

        ListDataBean<CommentBean> dataBean = JsonParse.getCommentList(decodeStr);

        // Status "2" shows a toast saying the memo was deleted, and the parsed result is still
        // delivered below.
        if ("2".equals(dataBean.getStatus())) {
            showToast("此回忆已被删除，无法查看评论");
        }

        // Hands the parsed list and its status to the base class's delivery path.
        deliveryRequestResult(dataBean);
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        // Leaves handling of the failed load to the base class.
        notifyRequestError();
    }

    /**
     * Implemented by the host activity; onTotalChange receives the comment total as the raw string
     * parsed from each response.
     */
    public interface OnCommentListener {
        void onReply(CommentBean bean);

        void onDelete(CommentBean bean);

        void onTotalChange(String total);
    }
}
