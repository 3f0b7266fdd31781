/*
 * Shared base for the splash and login screens that runs the loading chain after a login. onCreate
 * clears the local classify, service detail, shopping cart and produce tables, then sets up the
 * preferences and user store that subclasses also use. loadCodeDictionary starts a strict
 * sequence: code dictionary, staff detail, service items, then classification codes. Each step
 * starts the next only from its success callback, and the last step opens MainActivity. An error
 * at any step calls backLoginPage, which turns off auto-login and returns to LoginActivity.
 */
package com.obrevan.housekeeping.login;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.obrevan.housekeeping.login.bean.JzProviderStaffDto;
import com.obrevan.housekeeping.login.bean.LoginDto;
import com.obrevan.housekeeping.main.MainActivity;
import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.data.GlobalValue;
import com.lanrefen.healson.data.SharedData;
import com.lanrefen.healson.data.Url;
import com.lanrefen.healson.db.dict.DictServer;
import com.lanrefen.healson.db.dict.Dictionary;
import com.lanrefen.healson.db.user.UserCache;
import com.lanrefen.healson.db.user.UserServer;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.talbeza.housekeeping.R;
import com.talbeza.mobilepos.commodity.bean.CodeInforBean;
import com.talbeza.mobilepos.commodity.bean.ProducePriceBean;
import com.talbeza.mobilepos.commodity.bean.SaleServiceInfoBean;
import com.talbeza.mobilepos.utils.SPUtils;

import java.text.DecimalFormat;
import java.util.List;

public class WelcomeAndLoginBaseActivity extends BaseActivity {
	/**
	 * Built again on each call; the other loaders are created once and reused.
	 */
	private Loader<Dictionary> codeLoader;
	protected SharedPreferences sp;
	public UserCache user;
	protected UserServer userServer;
	private Loader<JzProviderStaffDto> staffloader;
	private HousekeepingApplication myApplication;
	private Loader<SaleServiceInfoBean> infoLoader;
	private Loader<CodeInforBean> infoCodeLoader;
	private Loader<LoginDto> loginLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApplication = HousekeepingApplication.getApplication();
		// Runs on each creation, so the rows inserted later in the chain go into emptied tables
		// instead of adding to rows from an earlier run.
		myApplication.getDBAdapter().deleteClassifyTable();
		myApplication.getDBAdapter().deleteServiceDetailsTable();
		myApplication.getDBAdapter().deleteShopCar();
		myApplication.getDBAdapter().deleteProduceTable();
		userServer = UserServer.getInstance(this);
		sp = SharedData.getShared(this);
	}

	/**
	 * 加载码表的字典 并且加载经济人的信息 跳转到首页
	 */
	protected void loadCodeDictionary() {
		Log.e("loadCodeDictionary: ","aaa");
		codeLoader = new Loader<Dictionary>(this) {
			@Override
			public void onSuccess(List<Dictionary> t) {
				super.onSuccess(t);
				DictServer server = DictServer.getInstance(WelcomeAndLoginBaseActivity.this);
				// Deleting with no condition removes every row, so the new list fully replaces the
				// stored dictionary.
				server.delete(null, null);
				server.insert(t);
				dismissLoading();
				loadstaff();
				Log.e("loadCodeDictionary: ","bbb");

			}

			public void onError(String msg) {
				super.onError(msg);
				showToast(msg);
				backLoginPage();
				Log.e("loadCodeDictionary: ","ccc");
				dismissLoading();

			}

			@Override
			public void onCacheSuccess(List<Dictionary> t) {
				super.onCacheSuccess(t);
				dismissLoading();
				loadstaff();
				Log.e("loadCodeDictionary: ","ddd");
			}
		};
		// Unlike the later steps, this one enables result caching, with a cache time of 10800
		// passed to LoadConfig.
		LoadConfig config = LoadConfig.getInstance().setCacheResult(true).setCheckLogin(true).setCacheTime(10800L);
		codeLoader.loadAssessByAsync(HttpOperation.BASE_URL + GlobalValue.URL_CODEDIC_LIST_ALL, context, config);
		// Each callback above dismisses this loading indicator.
		showLoading();
		Log.e("loadCodeDictionary: ","eeee");
	}

	public void goMain() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	private void loadstaff() {
		if (staffloader == null) {
			staffloader = new Loader<JzProviderStaffDto>(this) {
				@Override
				public void onSuccess(JzProviderStaffDto t) {
					super.onSuccess(t);

					dismissLoading();

					processData(t);
				}

				public void onError(String msg) {
					super.onError(msg);

					showToast(msg);
					backLoginPage();
					dismissLoading();

				}

			};
		}

		// Needs the login result to be stored in HousekeepingApplication before the chain starts,
		// as saveNowUser does.
		String url = HttpOperation.BASE_URL + "/housekeeping/staff/detail?uid=" + HousekeepingApplication.getLoginDto().getUser().getId();
		LoadConfig loadconfig = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
		staffloader.loadAssessByAsync(url, this, loadconfig);
		showLoading();
	}

	private void processData(JzProviderStaffDto t) {
		// Stores the staff detail in the application before the service items are loaded.
		HousekeepingApplication.setProviderStaffDto(t);
		loadDetailCommodity();

	}

	private void loadDetailCommodity() {
		if (infoLoader == null) {
			infoLoader = new Loader<SaleServiceInfoBean>() {

				@Override
				public void onSuccess(List<SaleServiceInfoBean> t) {
					super.onSuccess(t);
					dismissLoading();
					SaleServiceInfoBean infoBean;
					// Writes one service-detail row per item, then one produce-price update for
					// each of its member prices.
					for (int i = 0; i < t.size(); i++) {
						infoBean = t.get(i);
						ContentValues cvServiceDetails = new ContentValues();
						// Prices are stored as text with exactly two decimals, e.g. 12.5 becomes
						// "12.50" and 3 becomes "3.00".
						DecimalFormat df = new DecimalFormat("0.00");// 格式化小数
						cvServiceDetails.put("SERVICEDETAILS_CONTENT", infoBean.getContent());
						cvServiceDetails.put("SERVICEDETAILS_ITEMTYPE", infoBean.getItemtype());
						cvServiceDetails.put("SERVICEDETAILS_ITEMNAME", infoBean.getItemName());
						cvServiceDetails.put("SERVICEDETAILS_MEMBERPRICE", df.format(infoBean.getPrice()));
						cvServiceDetails.put("SERVICEDETAILS_ISLIMIT", infoBean.getIsLimit());
						cvServiceDetails.put("SERVICEDETAILS_STATUS", infoBean.getStatus());
						cvServiceDetails.put("SERVICEDETAILS_ID", infoBean.getId());
						cvServiceDetails.put("SERVICEDETAILS_unit", infoBean.getUnit());
						cvServiceDetails.put("SERVICEDETAILS_remark", infoBean.getRemark());
						myApplication.getDBAdapter().insertServiceDetailsTable(cvServiceDetails);
						// Expects every item to carry a member price list, even an empty one.
						for (int j = 0; j < infoBean.getMemberPrices().size(); j++) {
							ProducePriceBean bean = infoBean.getMemberPrices().get(j);
							ContentValues cvProducePrice = new ContentValues();
							cvProducePrice.put("PRODUCE_ID", infoBean.getId());
							cvProducePrice.put("PRODUCE_NAME", infoBean.getItemName());
							cvProducePrice.put("PRODUCE_LEVEL", bean.getMemberLevelId());
							cvProducePrice.put("PRODUCE_PRICE", df.format(bean.getMemberPrice()));
							myApplication.getDBAdapter().updateProducePriceTable(cvProducePrice);
						}
					}
					// The next step starts only after every row for every item has been written.
					loadClassifyItem();
				}

				@Override
				public void onError(String msg) {
					super.onError(msg);
					dismissLoading();
					backLoginPage();
				}
			};
		}

		String url = Url.GET_CONSUMEITEM + "?orgId=" + SPUtils.getOrgCode(this) + "&uid=" + SPUtils.getLoginID(this);
		LoadConfig loadconfig = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
		infoLoader.loadAssessByAsync(url, this, loadconfig);
		showLoading();
	}

	private void loadClassifyItem() {
		if (infoCodeLoader == null) {
			infoCodeLoader = new Loader<CodeInforBean>() {

				@Override
				public void onSuccess(List<CodeInforBean> t) {
					super.onSuccess(t);
					CodeInforBean infoBean;
					for (int i = 0; i < t.size(); i++) {
						infoBean = t.get(i);
						ContentValues cvClassifyName = new ContentValues();
						// Joining with an empty string stores each value as text; a null code
						// becomes the text "null".
						cvClassifyName.put("CLASSIFYDBNAME_codeNo", "" + infoBean.getCodeNo());
						cvClassifyName.put("CLASSIFYDBNAME_codeName", "" + infoBean.getCodeName());
						myApplication.getDBAdapter().insertClassifyTable(cvClassifyName);
					}
					dismissLoading();
					goMain();
				}

				// A single object instead of a list also opens the main screen, but writes no
				// classification rows.
				@Override
				public void onSuccess(CodeInforBean t) {
					super.onSuccess(t);
					dismissLoading();
					goMain();
				}

				@Override
				public void onError(String msg) {
					super.onError(msg);
					showToast(msg);
					backLoginPage();
				}
			};
		}

		// The code title sent to the server comes from a string resource.
		String url = Url.GET_CODEDIC_URL + "?codetitle=" + getResources().getString(R.string.code_dictionary_type);
		LoadConfig loadconfig = LoadConfig.getInstance().setCache(false).setCheckLogin(true).setShowLog(true);
		infoCodeLoader.loadAssessByAsync(url, this, loadconfig);
	}

	/**
	 * 返回登录页
	 */
	protected void backLoginPage() {
		// Turns off auto-login before closing this screen and opening the login screen.
		SharedData.setAutoLogin(sp, false);
		close();
		startActivity(new Intent(this, LoginActivity.class));
	}
}
