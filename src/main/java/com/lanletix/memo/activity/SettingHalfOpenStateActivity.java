/*
 * Lets the user pick who can see the item given by MID: either the whole-scope option, sent as
 * Scope "0", or chosen relationship circles, sent as Scope "1" with their IDs. The intent sets the
 * starting state. initializeData loads the current user's circles from the local DAO into a
 * multiple-choice list. The isChecked flag keeps the option icon and the circle checks mutually
 * exclusive. The confirm button posts the choice to the server and returns RESULT_OK with a
 * success extra once the reply reports success. With firstCreate set, the screen cannot be left by
 * back or by the toolbar arrow until it is confirmed.
 */
package com.lanletix.memo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.lanletix.common.widget.adapter.XCBaseAdapter;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.dao.RelationshipCircleDao;
import com.lanletix.memo.modle.entity.BaseBean;
import com.lanletix.memo.modle.entity.RelationshipCircleBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponse;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.ByteConvertUtils;
import com.lanletix.memo.tools.JsonParse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingHalfOpenStateActivity extends BaseActivity {
    @Bind(R.id.switch_half_open_state)
    ImageView mFollowMeOptionSwitchCompat;
    @Bind(R.id.list_half_open_state)
    ListView mCircleSelectableListView;
    @Bind(R.id.text_circle_status)
    TextView mCircleStatusTextView;
    private CircleListAdapter mAdapter;
    private RelationshipCircleDao mRelationshipCircleDao;
    /**
     * Identifier of the item whose visibility is being set; it is sent unchanged as MID in both
     * request forms.
     */
    private String MID;
    private boolean isModify;
    /**
     * Existing scope from the caller, read only in modify mode: "0" turns the option on, "1"
     * checks the listed circles, and any other value leaves both off.
     */
    private String mCurrScope;
    /**
     * Circle IDs already granted. The intent extra replaces the initial list, so this is null when
     * the caller passed none.
     */
    private ArrayList<String> mCurrCircles = new ArrayList<>();
    /**
     * True while the whole-scope option is selected. It chooses Scope "0" over the circle list
     * when sending, and a list click clears it whenever any circle is checked.
     */
    private boolean isChecked;
    /**
     * Marks this screen as a mandatory step: it removes the toolbar arrow, blocks back, and lets
     * confirm skip the request while the option is on.
     */
    boolean firstCreate;

    /**
     * Opens the screen in modify mode with the current scope and circles. The two overloads below
     * omit those extras, so they start with the whole-scope option on.
     */
    public static void openActivity(Activity activity, String UID, String MID, String Scope, ArrayList<String> Circles, boolean isModify, int requestCode) {
        Intent intent = new Intent(activity, SettingHalfOpenStateActivity.class);
        intent.putExtra("scope", Scope);
        intent.putStringArrayListExtra("circles", Circles);
        intent.putExtra("isModify", isModify);
        intent.putExtra("userId", UID);
        intent.putExtra("MID", MID);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openActivity(Fragment fragment, String UID, String MID, boolean firstCreate, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), SettingHalfOpenStateActivity.class);
        intent.putExtra("userId", UID);
        intent.putExtra("MID", MID);
        intent.putExtra("firstCreate", firstCreate);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void openActivity(Activity activity, String UID, String MID, boolean firstCreate, int requestCode) {
        Intent intent = new Intent(activity, SettingHalfOpenStateActivity.class);
        intent.putExtra("userId", UID);
        intent.putExtra("MID", MID);
        intent.putExtra("firstCreate", firstCreate);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        mCurrScope = intent.getStringExtra("scope");
        mCurrCircles = intent.getStringArrayListExtra("circles");
        isModify = intent.getBooleanExtra("isModify", false);
        userId = intent.getStringExtra("userId");
        MID = intent.getStringExtra("MID");
        firstCreate = intent.getBooleanExtra("firstCreate", false);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_setting_half_open_state;
    }

    @Override
    protected void initializeView() {
        ButterKnife.bind(this);
        setNavigationCenter("指定具体的公开范围");
        setNavigationRight("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A first-time setup left on the whole-scope option returns RESULT_OK without a
                // server call and without the success extra. Every other case goes through the
                // request.
                if (firstCreate && isChecked) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    sendHalfOpenRequest();
                }
            }
        });

        mCircleSelectableListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

        findViewById(R.id.text_check_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This tap only turns the option on; a tap while it is already on does nothing.
                // Turning it on unchecks every row, so no circle stays selected alongside it.
                if (!isChecked) {
                    isChecked = !isChecked;
                    if (isChecked) {
                        int count = mAdapter.getCount();
                        for (int i = 0; i < count; i++) {
                            mCircleSelectableListView.setItemChecked(i, false);
                        }
                    }
                    mFollowMeOptionSwitchCompat.setImageResource(isChecked ? R.drawable.checkbox : 0);
                }
            }
        });

        if (firstCreate) {
            mToolbar.setNavigationIcon(null);
            mToolbar.setNavigationOnClickListener(null);
        }
    }

    private void sendHalfOpenRequest() {
        // With the option off, at least one circle must be checked; otherwise only a toast is
        // shown and nothing is sent.
        if (!isChecked && ensureSelectedFriendsWithAction().size() == 0) {
            showToast("请选择至少一个公开对象");
        } else {
            String messageBody;
            // Scope "0" is sent as a parameter string built from a map. Scope "1" is sent as a
            // JSON object because it carries an array of circle IDs.
            if (isChecked) {
                HashMap<String, String> params = new HashMap<>();
                params.put("UID", userId);
                params.put("MID", MID);
                params.put("Scope", "0");
                messageBody = ByteConvertUtils.toParameterString(params);
            } else {
                List<String> strings = ensureSelectedFriendsWithAction();
                if (strings.size() == 0) {
                    showToast("请选择");
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                Gson gson = new Gson();
                // Gson turns the ID list into a JSON array string, e.g. ["a","b"], which JSONArray
                // parses back to form the Circles value.
                String s = gson.toJson(strings);
                try {
                    jsonObject.put("UID", userId);
                    jsonObject.put("MID", MID);
                    jsonObject.put("Scope", "1");
                    jsonObject.put("Circles", new JSONArray(s));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                messageBody = jsonObject.toString();
            }

            showProgress();
            NetworkClient.getInstance().enqueueRequest(
                    new Request.Builder().setMessageType(Constants.CMD.SETTING_OPEN_STATE)
                            .setMessageBody(messageBody)
                            .setResponse(new IResponse() {
                                @Override
                                public void onSuccess(Object object) {
                                    // The reply text is parsed into a BaseBean. Its success flag
                                    // decides between closing with a result and staying on screen
                                    // with a failure toast.
                                    BaseBean baseBean = JsonParse.getBaseBean(null, object.toString());
                                    dismissProgress();
                                    if (baseBean.isSuccess()) {
                                        showToast("设置成功");
                                        Intent intent = new Intent();
                                        intent.putExtra("success", true);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    } else {
                                        showToast("设置失败");
                                    }
                                }

                                @Override
                                public void onFailure(int errorCode, String errorMsg) {
                                    dismissProgress();
                                }
                            }).build()
            );
        }
    }

    /**
     * Turns the list's checked positions into circle IDs in row order. For example, with three
     * circles and rows 0 and 2 checked, it returns the first and third circle's IDs. With none
     * checked, it returns an empty list.
     */
    private List<String> ensureSelectedFriendsWithAction() {
        SparseBooleanArray checkedItemPositions = mCircleSelectableListView.getCheckedItemPositions();
        List<RelationshipCircleBean> data = mAdapter.getData();
        ArrayList<String> selectIds = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            if (checkedItemPositions.get(i)) {
                RelationshipCircleBean circleBean = data.get(i);
                selectIds.add(circleBean.getCircleID());
            }
        }
        return selectIds;
    }

    @Override
    public void onBackPressed() {
        if (firstCreate) {
            showToast("请确认公开范围");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void initializeData() {
        // Circles are loaded for the logged-in user's UID, not for the userId passed in the
        // intent.
        mRelationshipCircleDao = new RelationshipCircleDao(this, UserService.getInstance(this).getUID());
        List<RelationshipCircleBean> relationshipCircleBeen = mRelationshipCircleDao.queryAllRelationCircle();
        mAdapter = new CircleListAdapter(this, relationshipCircleBeen);
        // The adapter must be attached before setupStateWithModify, which reads its data and
        // checks rows by position.
        mCircleSelectableListView.setAdapter(mAdapter);

        if (isModify) {
            setupStateWithModify();
        } else {
            mFollowMeOptionSwitchCompat.setImageResource(R.drawable.checkbox);
            isChecked = true;
        }

        // In multiple-choice mode the list toggles the tapped row before this runs, so the
        // selection is already updated. Any checked circle turns the option off, and unchecking
        // the last circle turns it back on.
        mCircleSelectableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<String> strings = ensureSelectedFriendsWithAction();
                if (strings.size() > 0) {
                    mFollowMeOptionSwitchCompat.setImageDrawable(null);
                    isChecked = false;
                } else {
                    mFollowMeOptionSwitchCompat.setImageResource(R.drawable.checkbox);
                    isChecked = true;
                }
            }
        });

        if (mAdapter.getCount() == 0) {
            mCircleStatusTextView.setText("没有可指定的关系圈");
        }
    }

    /**
     * Restores a previous choice. setItemChecked does not fire the click listener, so in the
     * circle case isChecked keeps its false default.
     */
    private void setupStateWithModify() {
        if ("0".equals(mCurrScope)) {
            mFollowMeOptionSwitchCompat.setImageResource(R.drawable.checkbox);
            isChecked = true;
        } else if ("1".equals(mCurrScope)) {
            if (mCurrCircles != null) {
                List<RelationshipCircleBean> data = mAdapter.getData();
                int size = data.size();
                for (int i = 0; i < size; i++) {
                    RelationshipCircleBean relationshipCircleBean = data.get(i);
                    // Saved IDs with no matching local circle are skipped, since only rows present
                    // in the adapter can be checked.
                    if (mCurrCircles.contains(relationshipCircleBean.getCircleID())) {
                        mCircleSelectableListView.setItemChecked(i, true);
                    }
                }
            }
        }
    }

    static class ViewHolder {
        @Bind(R.id.text_circle_name)
        TextView name;
        @Bind(R.id.text_circle_quantity)
        TextView quantity;
        @Bind(R.id.image_circle_check_flag)
        ImageView checkFlagImageView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        public void bindData(RelationshipCircleBean circleBean) {
            name.setText(circleBean.getCircleName());
            quantity.setText(String.valueOf(circleBean.getMembers().size()));
        }
    }

    private class CircleListAdapter extends XCBaseAdapter<RelationshipCircleBean> {

        public CircleListAdapter(Context context, List<RelationshipCircleBean> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means there is no row to recycle, so a row is inflated along with
            // its holder. Otherwise the holder saved in the tag is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_circle_list, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.bindData((RelationshipCircleBean) getItem(position));
            holder.checkFlagImageView.setVisibility(View.VISIBLE);
            return convertView;
        }
    }
}
