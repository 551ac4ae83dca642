/*
 * Shows an indexed sticky list of countries or regions and returns the user's choice to the
 * caller. The caller starts it through openActivity with a request code. initializeView wires the
 * item click handler. initializeData then reads the countryCode.txt asset, parses it into
 * AreaCityBean entries and binds them to the list. Tapping an entry finishes the screen with
 * RESULT_OK, carrying the entry's name and code as the areaName and areaCode extras.
 */
package com.lanletix.memo.activity.author;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.adapter.AreaIndexAdapter;
import com.lanletix.memo.modle.entity.AreaCityBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.indexablelistview.IndexEntity;
import me.yokeyword.indexablelistview.IndexableStickyListView;

public class AreaListActivity extends BaseActivity{


    @Bind(R.id.index_list_area)
    IndexableStickyListView mAreaIndexAbleListView;
    private List<AreaCityBean> mDataList;
    private AreaIndexAdapter mIndexAdapter;
    private SearchView mSearchView;


    /**
     * Uses startActivityForResult, so the caller receives the chosen area in onActivityResult
     * under the given requestCode.
     */
    public static void openActivity(Activity activity,int requestCode){
        Intent intent = new Intent(activity,AreaListActivity.class);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_area_list;
    }

    @Override
    protected void initializeView() {
        ButterKnife.bind(this);
        setNavigationCenter("国家地区选择");
        mAreaIndexAbleListView.setOnItemContentClickListener(new IndexableStickyListView.OnItemContentClickListener() {
            @Override
            public void onItemClick(View v, IndexEntity indexEntity) {
                Intent intent = new Intent();
                intent.putExtra("areaName", indexEntity.getName());
                // The cast holds because the only data bound to the list in this class is the
                // AreaCityBean list built in initializeData.
                intent.putExtra("areaCode", ((AreaCityBean) indexEntity).getCode());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void initializeData() {
        mIndexAdapter = new AreaIndexAdapter();
        mAreaIndexAbleListView.setAdapter(mIndexAdapter);
        mDataList = formatDataFromAsset();
        mAreaIndexAbleListView.bindDatas(mDataList);
    }


    /**
     * Expects comma-separated entries of the form "Name":"Code". Each side is trimmed and then
     * loses its first and last character, so "Name":"123" gives name Name and code 123. An entry
     * with no colon throws, and so does a side with fewer than two characters after trimming. A
     * null or empty asset shows a toast and yields an empty list.
     */
    private List<AreaCityBean> formatDataFromAsset(){
        List<AreaCityBean> list = new ArrayList<>();
        String countryString = getFromAssets("countryCode.txt");
        if (TextUtils.isEmpty(countryString)){
            showToast("没有获取到地区信息");
        }else{
            String[] countryStrings = countryString.split(",");
            for (int i =0 ;i < countryStrings.length; i++){
               String  country = countryStrings[i];
                AreaCityBean cityBean = new AreaCityBean();
                String[] split = country.split(":");
                cityBean.setName(split[0].trim().substring(1,split[0].trim().length()-1));
                cityBean.setCode(split[1].trim().substring(1,split[1].trim().length()-1));
                list.add(cityBean);
            }
        }
        return list;
    }


    /**
     * Trims each line and joins the lines with no separator, so line breaks vanish. If opening or
     * reading fails, it returns null after closing the reader.
     */
    private String getFromAssets(String fileName)
    {
        BufferedReader bufReader = null;
        try {
            InputStreamReader inputReader = new InputStreamReader(getAssets().open(fileName));
            bufReader = new BufferedReader(inputReader);
            String line = "";
            StringBuilder Result = new StringBuilder();
            while ((line = bufReader.readLine()) != null)
                Result.append(line.trim());
            return Result.toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

}
