/*
 * Manages the user's relationship circles through the server. Creating, renaming and changing
 * members all go through sendSaveRequest, and deleting goes through sendDeleteRequest. Both
 * requests are tagged with this activity, so onDestroy can cancel them. A rename or member change
 * is sent as a copy, and the shown row is changed only in the success callback. If the server
 * refuses, the list stays as it was. The adapter reports row actions back through the
 * OnActionListener methods, and the member picker answers through onActivityResult. markModified
 * leaves a result for the calling screen.
 */
package com.lanletix.memo.activity.relation;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanletix.common.widget.adapter.MultiItemTypeAdapter;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.adapter.CircleListAdapter;
import com.lanletix.memo.dao.RelationshipCircleDao;
import com.lanletix.memo.modle.entity.BaseBean;
import com.lanletix.memo.modle.entity.RelationshipCircleBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponseExtension;
import com.lanletix.memo.tools.JsonParse;
import com.lanletix.memo.widget.TheAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关系圈管理: create, rename and delete the user's circles and choose their members. Every change
 * goes to the server first (0x53) and reaches _relationship_circle only once it answers success.
 * The caller gets RESULT_OK with isModify once anything changed.
 */
public class ManagerCircleActivity extends BaseActivity implements CircleListAdapter.OnActionListener {

    /**
     * SelectFriendToCircleActivity answers under this code when opened without an action.
     */
    private static final int REQUEST_CODE_SELECT_MEMBER = 100;

    /**
     * Type sent with 0x53: save (a CircleID of "0" creates) or delete.
     */
    private static final String TYPE_SAVE = "0";
    /**
     * For a delete, buildRequestBody still sends the full circle with name and members.
     */
    private static final String TYPE_DELETE = "1";

    /**
     * Its text depends on the adapter's item count, so updateLabel must follow every add or
     * delete.
     */
    private TextView mLabelTextView;
    private CircleListAdapter mAdapter;
    /**
     * Created in initializeData and written only after a server success.
     */
    private RelationshipCircleDao mCircleDao;

    /**
     * Called only after the server answered success and the row was written locally; it receives
     * the bean that was sent, carrying the server's CircleID for a new circle.
     */
    private interface OnCircleSavedListener {
        void onSaved(RelationshipCircleBean circle);
    }

    /**
     * The requestCode lets the caller pick out this screen's result and read isModify.
     */
    public static void openActivity(Activity activity, String userId, int requestCode) {
        Intent intent = new Intent(activity, ManagerCircleActivity.class);
        intent.putExtra("userId", userId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        // Must be set before initializeData builds the DAO and before any request body puts it as
        // UID.
        userId = intent.getStringExtra("userId");
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_manager_circle;
    }

    @Override
    protected void initializeView() {
        setNavigationCenter("关系圈管理");
        setNavigationRight("新建", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null circle makes showNameDialog create instead of rename.
                showNameDialog(null);
            }
        });
        mLabelTextView = (TextView) findViewById(R.id.text_manager_circle_label);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view_manager_circle);
        // Passing this as the action listener routes row rename and delete actions to
        // onRenameAction and onDeleteAction.
        mAdapter = new CircleListAdapter(this, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<RelationshipCircleBean>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, RelationshipCircleBean circle, int position) {
                // The picker gets a new list, so it cannot change the members held by the row; its
                // answer comes back as CID and UIDS extras.
                SelectFriendToCircleActivity.openActivity(ManagerCircleActivity.this, userId,
                        circle.getCircleID(), new ArrayList<>(circle.getMembers()));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, RelationshipCircleBean circle, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
    }

    @Override
    protected void initializeData() {
        mCircleDao = new RelationshipCircleDao(this, userId);
        // Shows the local table at once; the server is only contacted on changes.
        mAdapter.refreshData(mCircleDao.queryAllRelationCircle());
        updateLabel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests tagged with this activity in both send methods, so no callback
        // touches the finished screen.
        NetworkClient.getInstance().cancel(this);
    }

    private void updateLabel() {
        // With zero circles the hint points to the 新建 button; otherwise it tells the user to tap a
        // circle.
        mLabelTextView.setText(mAdapter.getItemCount() == 0 ? "你还未创建关系圈，点击右上角新建" : "点击关系圈选择其中的成员");
    }

    /**
     * Tells RelationshipSettingActivity to read the circles again.
     */
    private void markModified() {
        Intent intent = new Intent();
        intent.putExtra("isModify", true);
        // The result stays set until finish, so one successful change is enough even if later
        // requests fail.
        setResult(RESULT_OK, intent);
    }

    private RelationshipCircleBean findCircle(String CID) {
        // Linear search by CircleID; returns null when no row matches, e.g. when the circle was
        // deleted while the picker was open.
        for (RelationshipCircleBean circle : mAdapter.getDatas()) {
            if (circle.getCircleID().equals(CID)) {
                return circle;
            }
        }
        return null;
    }

    private RelationshipCircleBean copyCircle(RelationshipCircleBean circle) {
        // The copy has its own members list, so changes to it never reach the row on screen before
        // the server agrees.
        RelationshipCircleBean copy = new RelationshipCircleBean();
        copy.setCircleID(circle.getCircleID());
        copy.setCircleName(circle.getCircleName());
        copy.setMembers(new ArrayList<>(circle.getMembers()));
        return copy;
    }

    /**
     * One dialog for both: a null circle creates a new one, otherwise it is renamed.
     */
    private void showNameDialog(final RelationshipCircleBean circle) {
        final EditText editText = new EditText(this);
        editText.setSingleLine(true);
        editText.setHint("关系圈名称");
        if (circle != null) {
            editText.setText(circle.getCircleName());
            // Puts the cursor after the current name.
            editText.setSelection(editText.getText().length());
        }
        new AlertDialog.Builder(this)
                .setTitle(circle == null ? "新建关系圈" : "重命名关系圈")
                .setView(editText)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed. An empty one only shows a toast, because the
                        // positive button has already closed the dialog. A rename to the same name
                        // sends nothing, so "  家人 " over "家人" makes no request.
                        String name = editText.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            showToast("关系圈名称不能为空");
                            return;
                        }
                        if (circle == null) {
                            createCircle(name);
                        } else if (!name.equals(circle.getCircleName())) {
                            renameCircle(circle, name);
                        }
                    }
                })
                .show();
    }

    private void createCircle(String name) {
        RelationshipCircleBean circle = new RelationshipCircleBean();
        // CircleID "0" marks a new circle; sendSaveRequest swaps in the server's id before
        // anything is stored.
        circle.setCircleID("0");
        circle.setCircleName(name);
        circle.setMembers(new ArrayList<String>());
        sendSaveRequest(circle, new OnCircleSavedListener() {
            @Override
            public void onSaved(RelationshipCircleBean circle) {
                // New circles go to the end of the list.
                mAdapter.appendData(circle);
                updateLabel();
            }
        });
    }

    private void renameCircle(final RelationshipCircleBean circle, String name) {
        // The server gets a renamed copy; the original keeps its old name until success.
        RelationshipCircleBean renamed = copyCircle(circle);
        renamed.setCircleName(name);
        sendSaveRequest(renamed, new OnCircleSavedListener() {
            @Override
            public void onSaved(RelationshipCircleBean saved) {
                // circle is the adapter's own object, so changing its name and notifying redraws
                // the row in place.
                circle.setCircleName(saved.getCircleName());
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onRenameAction(RelationshipCircleBean bean) {
        showNameDialog(bean);
    }

    /**
     * Confirms before a circle is deleted; its members stay followers.
     */
    @Override
    public void onDeleteAction(final RelationshipCircleBean bean) {
        new TheAlertDialog.Builder(this)
                .setTitle("确定删除关系圈“" + bean.getCircleName() + "”吗？")
                .setOthers(new String[]{"删除"}, new TheAlertDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // There is only one option, so any item click means delete.
                        sendDeleteRequest(bean);
                    }
                })
                .setNegative("取消", null)
                .builder()
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled pickers and answers without data.
        if (requestCode != REQUEST_CODE_SELECT_MEMBER || resultCode != RESULT_OK || data == null) {
            return;
        }
        RelationshipCircleBean circle = findCircle(data.getStringExtra("CID"));
        ArrayList<String> members = data.getStringArrayListExtra("UIDS");
        // The picker returns RESULT_OK even when left with back, so an unchanged choice sends
        // nothing.
        if (circle == null || members == null
                || new HashSet<>(members).equals(new HashSet<>(circle.getMembers()))) {
            // Sets ignore order and repeats, so members [u1, u2] returned as [u2, u1, u1] count as
            // unchanged.
            return;
        }
        // The change is sent on a copy; the shown row is replaced only in onSaved.
        RelationshipCircleBean changed = copyCircle(circle);
        changed.setMembers(members);
        sendSaveRequest(changed, new OnCircleSavedListener() {
            @Override
            public void onSaved(RelationshipCircleBean saved) {
                // updateData replaces the row with the same CircleID.
                mAdapter.updateData(saved);
            }
        });
    }

    private String buildRequestBody(RelationshipCircleBean circle, String type) {
        // Builds the JSON body for the modify-circle message with UID, CircleID, CircleName, the
        // Members array in list order, and Type.
        JSONObject body = new JSONObject();
        try {
            body.put("UID", userId);
            body.put("CircleID", circle.getCircleID());
            body.put("CircleName", circle.getCircleName());
            JSONArray members = new JSONArray();
            for (String member : circle.getMembers()) {
                members.put(member);
            }
            body.put("Members", members);
            body.put("Type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    /**
     * Saves the circle on the server; a new circle gets the CircleID from the answer. On success
     * the row is written to the local table and the listener updates the list.
     */
    private void sendSaveRequest(final RelationshipCircleBean circle, final OnCircleSavedListener listener) {
        // Every callback dismisses this progress, whether it ends in success, failure or timeout.
        showProgress();
        NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                .setMessageType(Constants.CMD.MODIFY_CIRCLE_RELATIONSHIP_SETTING)
                .setMessageBody(buildRequestBody(circle, TYPE_SAVE))
                .setTag(this)
                .setResponse(new IResponseExtension() {
                    @Override
                    public void onTimeout() {
                        dismissProgress();
                        showNetErrorToast();
                    }

                    @Override
                    public void onSuccess(Object object) {
                        dismissProgress();
                        BaseBean result = JsonParse.getBaseBean(null, object.toString());
                        if (!result.isSuccess()) {
                            showToast("保存失败");
                            return;
                        }
                        // Only a create still carries "0". If the answer has no CircleID, the save
                        // counts as failed and nothing is stored or shown.
                        if ("0".equals(circle.getCircleID())) {
                            String CID = getCircleID(object.toString());
                            if (TextUtils.isEmpty(CID)) {
                                showToast("保存失败");
                                return;
                            }
                            circle.setCircleID(CID);
                        }
                        // Create, rename and member change all store the circle through this same
                        // insert.
                        mCircleDao.insertRelationCircle(Collections.singletonList(circle));
                        // The list is updated first, then the result is marked and the success
                        // toast is shown.
                        listener.onSaved(circle);
                        markModified();
                        showToast("保存成功");
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        // A failure only hides the progress, with no toast, unlike a timeout.
                        dismissProgress();
                    }
                }).build());
    }

    /**
     * Sends the circle with TYPE_DELETE; nothing local changes until the server reports success.
     */
    private void sendDeleteRequest(final RelationshipCircleBean circle) {
        showProgress();
        NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                .setMessageType(Constants.CMD.MODIFY_CIRCLE_RELATIONSHIP_SETTING)
                .setMessageBody(buildRequestBody(circle, TYPE_DELETE))
                .setTag(this)
                .setResponse(new IResponseExtension() {
                    @Override
                    public void onTimeout() {
                        dismissProgress();
                        showNetErrorToast();
                    }

                    @Override
                    public void onSuccess(Object object) {
                        dismissProgress();
                        BaseBean result = JsonParse.getBaseBean(null, object.toString());
                        if (result.isSuccess()) {
                            // Removes the row from the table and the adapter, refreshes the label
                            // because the count may now be zero, and marks the result.
                            mCircleDao.deleteRelationshipCircleById(circle.getCircleID());
                            mAdapter.deleteData(circle);
                            updateLabel();
                            markModified();
                        } else {
                            showToast("删除失败");
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        dismissProgress();
                    }
                }).build());
    }

    /**
     * optString gives an empty string when CircleID is absent, and a parse error gives null;
     * sendSaveRequest treats both as failure through TextUtils.isEmpty.
     */
    private String getCircleID(String json) {
        try {
            return new JSONObject(json).optString("CircleID");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
