/*
 * Shows the signed-in staff member's name, post and head photo on a personal-center screen, and
 * turns taps on its rows into launches of other activities. initView binds the views, builds the
 * image options and opens the refresh preference store. fillData, which uses those views, then
 * attaches the click listeners and draws the profile. The profile comes from the staff record held
 * by HousekeepingApplication, with the post name looked up in a dictionary. onResume redraws it
 * only when a shared-preference flag asks for it, then clears the flag.
 */
package com.obrevan.housekeeping.personalcenter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.obrevan.housekeeping.login.ModufgPwdActivity;
import com.obrevan.housekeeping.login.SpUtils;
import com.obrevan.housekeeping.login.bean.JzProviderStaffDto;
import com.obrevan.housekeeping.main.ProviderstaffInfoActivity;
import com.obrevan.housekeeping.set.SystemNewsActivity;
import com.lanrefen.healson.base.BaseFrg;
import com.lanrefen.healson.db.dict.DictServer;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.util.StrUtils;
import com.talbeza.housekeeping.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class SettingFrg extends BaseFrg implements View.OnClickListener {
    private DictServer dictServer;
    private SharedPreferences sp;
    private LinearLayout                 settingLayout;
    private LinearLayout modifyPwdLayout;
    private LinearLayout                 systemnews;
    private JzProviderStaffDto           jzProviderStaffDto;
    private TextView                     nameText;
    private TextView                     positionText;
    private ImageView                    headView;
    private ImageLoader                  imageLoader;
    private DisplayImageOptions options;

    @Override
    public int getViewLayoutId() {
        return R.layout.frg_setting;
    }

    @Override
    public void initView(View view) {
        settingLayout = view.findViewById(R.id.rl_setting);
        modifyPwdLayout = view.findViewById(R.id.rl_modify_pwd);
        systemnews = view.findViewById(R.id.ll_system_news);
        view.findViewById(R.id.ll_performance).setOnClickListener(this);
        nameText = view.findViewById(R.id.tv_nurse_name);
        positionText = view.findViewById(R.id.tv_nurse_poistion);
        headView = view.findViewById(R.id.iv_head);
        view.findViewById(R.id.rl_nurse_info).setOnClickListener(this);
        imageLoader = ImageLoader.getInstance();
        // Every image state (loading, empty URI, failure) falls back to the default head drawable.
        // Loaded heads are cached in memory and on disk and stretched to fill the view exactly.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.normalhead)
                .showImageForEmptyUri(R.drawable.normalhead)
                .showImageOnFail(R.drawable.normalhead)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
        // onResume reads the refresh flag from this store, so it relies on initView having run
        // first.
        sp = SpUtils.getRefreshShare(getActivity());
    }

    @Override
    public void fillData() {
        // fillInfoData needs this dictionary for the post lookup, so it must be set before
        // fillInfoData runs here and again from onResume.
        dictServer = DictServer.getInstance(getActivity());
        setFrgTitle("个人中心");
        settingLayout.setOnClickListener(this);
        modifyPwdLayout.setOnClickListener(this);
        systemnews.setOnClickListener(this);
        fillInfoData();
    }

    /**
     * When the application holds no staff record, nothing is touched and the views keep their
     * earlier text and image. The record found here is also cached in the field that the
     * nurse-info click checks.
     */
    private void fillInfoData() {
        jzProviderStaffDto = HousekeepingApplication.getProviderStaffDto();
        if (jzProviderStaffDto != null) {
            nameText.setText(StrUtils.defIfNull(jzProviderStaffDto.getName(), ""));
            // The post type is looked up in the "GWZC" dictionary. A missing name falls back to a
            // placeholder text on the next line.
            final String postName = dictServer.queryCodeName("GWZC", jzProviderStaffDto.getPostType());
            positionText.setText(StrUtils.defIfNull(postName, "暂无职位"));
            // The head is loaded only for a non-null URL, built by prefixing the resource base URL
            // to the stored relative path. With a null URL the previous image stays.
            if (jzProviderStaffDto.getHeadPhotoURL() != null) {
                imageLoader.displayImage(HttpOperation.BASE_URL_RES + jzProviderStaffDto.getHeadPhotoURL(),
                        headView, options);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The profile is redrawn only when the flag is set. The flag is then cleared through
        // refreshSetting with false.
        if(sp.getBoolean(SpUtils.REFRESH_SETTING,false)){
            fillInfoData();
            SpUtils.refreshSetting(sp,false);
        }
    }

    /**
     * Dispatches on the clicked view's id across the five rows wired in initView and fillData.
     * Each row except nurse info starts its activity unconditionally.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_performance) {
            startActivity(new Intent(getActivity(), MyPerformanceActivity.class));
        } else if (id == R.id.rl_setting) {
            enterSetting();
        } else if (id == R.id.ll_system_news) {
            enterSysnews();
        } else if (id == R.id.rl_modify_pwd) {
            enterModifyPwd();
        } else if (id == R.id.rl_nurse_info) {
            // Checks the record cached by the last fillInfoData rather than reading the
            // application again. With no record, a toast says the staff information is incomplete.
            if (jzProviderStaffDto!=null) {
                enterNurseInfo();
            }else{
                showToast("护理人员信息不完整");
            }
        }
    }

    private void enterSysnews() {
        startActivity(new Intent(getActivity(), SystemNewsActivity.class));


    }

    private void enterSetting() {
        startActivity(new Intent(getActivity(), SettingActivity.class));
    }

    private void enterModifyPwd() {
        startActivity(new Intent(getActivity(), ModufgPwdActivity.class));
    }

    private void enterNurseInfo() {
        startActivity(new Intent(getActivity(), ProviderstaffInfoActivity.class));
    }
}
