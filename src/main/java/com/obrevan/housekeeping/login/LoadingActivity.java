/*
 * Splash screen that extends the auto-login flow with a chain of startup downloads. onCreate
 * empties four local tables. When the inherited version check calls checkFinished, requests run
 * one after another: code dictionary, staff detail, service items with member prices, then
 * classify items, each started from the previous success callback. Results are written to the
 * local database through the application's DB adapter, and the last step opens MainActivity. An
 * error at any step falls back to the login page through backLoginPage.
 */
package com.obrevan.housekeeping.login;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;

import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.obrevan.housekeeping.login.bean.JzProviderStaffDto;
import com.obrevan.housekeeping.main.MainActivity;
import com.lanrefen.healson.data.GlobalValue;
import com.lanrefen.healson.data.Url;
import com.lanrefen.healson.db.dict.DictServer;
import com.lanrefen.healson.db.dict.Dictionary;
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

/**
 * 欢迎页
 */
 
public class LoadingActivity extends AutoLoginActivity {
	private  HousekeepingApplication myApplication;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
   
		/**
		 * 清空本地数据表
		 */
		myApplication = HousekeepingApplication.getApplication();
		// The tables are emptied on each creation so the inserts later in the chain start from
		// empty tables.
		myApplication.getDBAdapter().deleteClassifyTable();
		myApplication.getDBAdapter().deleteServiceDetailsTable();
		myApplication.getDBAdapter().deleteShopCar();
		myApplication.getDBAdapter().deleteProduceTable();
	}
	
	@Override
	protected void checkFinished() {
		super.checkFinished();
		loadCodeDictionary();
	}
	
	private Loader<Dictionary> codeLoader;
    /**
     * 加载所有编码字典数据
     */
    private void loadCodeDictionary() {
        // A new loader is built on every call and given this activity.
        codeLoader = new Loader<Dictionary>(this) {
            @Override
            public void onSuccess(List<Dictionary> list) {
                super.onSuccess(list);
                
                // 删除数据字典数据
                DictServer.getInstance(LoadingActivity.this).delete(null, null);
                // 插入数据字典数据
                DictServer.getInstance(LoadingActivity.this).insert(list);
                loadstaff();
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                showToast(message);
                backLoginPage();
            }
            
            // A cached result skips the replacement of stored dictionary rows and moves straight
            // on to the staff request.
            @Override
            public void onCacheSuccess(List<Dictionary> obj) {
                super.onCacheSuccess(obj);
                
                loadstaff();
            }
        };
        LoadConfig config = LoadConfig.getInstance();
        config.setCacheResult(true);
        config.setCheckLogin(true);
        // 3 * 60 * 60 = 10800.
        config.setCacheTime(3 * 60 * 60);
        codeLoader.loadAssessByAsync(HttpOperation.BASE_URL + GlobalValue.URL_CODEDIC_LIST_ALL, this, config);
    }
	
	public void goMain(){
		startActivity(new Intent(this, MainActivity.class));
		// Finishing the splash screen keeps back presses in MainActivity from returning here.
		finish();
	}
	
	
	private Loader<JzProviderStaffDto> staffloader;
	private void loadstaff() {
        if (staffloader == null) {
            staffloader = new Loader<JzProviderStaffDto>(this) {
                @Override
                public void onSuccess(JzProviderStaffDto obj) {
                    super.onSuccess(obj);
                    processData(obj);
                }

                @Override
                public void onError(String message) {
                    super.onError(message);
                    showToast(message);
                    backLoginPage();
                }
            };
        }
        // The uid comes from the login data that saveNowUser stores on the application.
        String url = HttpOperation.BASE_URL + "/housekeeping/staff/detail?uid="+HousekeepingApplication.getLoginDto().getUser().getId();
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        staffloader.loadAssessByAsync(url, this, config);
    }
	 private void processData(JzProviderStaffDto mProviderStaffDto) {
	        // The staff data is stored on the application before the next download starts.
	        HousekeepingApplication.setProviderStaffDto(mProviderStaffDto);
	        loadDetailCommodity();
	    }
	 
	 private Loader<SaleServiceInfoBean> infoLoader;
		  /**
	     * 加载指定套餐信息
	     */
	    private void loadDetailCommodity() {
	        if (infoLoader == null) {
	            infoLoader = new Loader<SaleServiceInfoBean>(){
	                @Override
	                public void onSuccess(List<SaleServiceInfoBean> list) {
	                    super.onSuccess(list);
	                    
	                    // For each service item, one row goes into the service details table, then
	                    // one price update is made per member-price entry.
	                    for(int i = 0;i < list.size();i++){
	                    	SaleServiceInfoBean obj = list.get(i);
	                    	  ContentValues values = new ContentValues();
	                          // "0.00" always gives two decimals, e.g. 12.5 becomes "12.50" and 3
	                          // becomes "3.00".
	                          DecimalFormat decimalFormat=new DecimalFormat("0.00");
	                          values.put("SERVICEDETAILS_CONTENT", obj.getContent());
	                          values.put("SERVICEDETAILS_ITEMTYPE", obj.getItemtype());
	                          values.put("SERVICEDETAILS_ITEMNAME", obj.getItemName());
	                		  values.put("SERVICEDETAILS_MEMBERPRICE", decimalFormat.format(obj.getPrice()));
	                          values.put("SERVICEDETAILS_ISLIMIT", obj.getIsLimit());
	                          values.put("SERVICEDETAILS_STATUS", obj.getStatus());
	                          values.put("SERVICEDETAILS_ID", obj.getId());
	                          values.put("SERVICEDETAILS_unit", obj.getUnit());
	                          values.put("SERVICEDETAILS_remark", obj.getRemark());
	                          
	                          myApplication.getDBAdapter().insertServiceDetailsTable(values);
	                          
	                          // 更新商品价格表
	                          for(int j= 0;j < obj.getMemberPrices().size();j++){
	                        	  ProducePriceBean memberPrices = obj.getMemberPrices().get(j);
	                        	  ContentValues valuesl = new ContentValues();
	                        	  // Each price row pairs the item id with a member level, so one
	                        	  // item can have several level prices.
	                        	  valuesl.put("PRODUCE_ID", obj.getId());
		                          valuesl.put("PRODUCE_NAME", obj.getItemName());
		                          valuesl.put("PRODUCE_LEVEL", memberPrices.getMemberLevelId());
		                          valuesl.put("PRODUCE_PRICE", decimalFormat.format(memberPrices.getMemberPrice()));
		                          
		                          myApplication.getDBAdapter().updateProducePriceTable(valuesl);
	                          }
	                    }
	                    
	                    // The next request starts only after every row above has been written.
	                    loadClassifyItem();

	                }

	                @Override
	                public void onError(String message) {
	                    super.onError(message);
	                    dismissLoading();
	                    backLoginPage();
	                }
	            };
	        }
	        // orgId and uid here come from SPUtils, not from the login data used for the staff
	        // request.
	        String url = Url.GET_CONSUMEITEM+"?orgId="+SPUtils.getOrgCode(LoadingActivity.this)+"&uid="+SPUtils.getLoginID(LoadingActivity.this);
	        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
	        infoLoader.loadAssessByAsync(url, this, config);
	    }
	 
	 private Loader<CodeInforBean> infoCodeLoader;
	    // 获取字典项列表
		private void loadClassifyItem(){
		        if(infoCodeLoader == null){
		        	infoCodeLoader = new Loader<CodeInforBean>(){
		                @Override
		                public void onSuccess(List<CodeInforBean> list) {
		                    super.onSuccess(list);
		                    for(int i = 0; i < list.size(); i++){
		                    	CodeInforBean object = list.get(i);
		                    	ContentValues values = new ContentValues();
		                    	// Appending "" turns each value into a string; a null value is
		                    	// stored as the text "null".
		                    	values.put("CLASSIFYDBNAME_codeNo",object.getCodeNo()+"");
		                    	values.put("CLASSIFYDBNAME_codeName",object.getCodeName()+"");
		                		myApplication.getDBAdapter().insertClassifyTable(values);
		                    }
		                    dismissLoading();
		                    goMain();
		                }

		                @Override
		                public void onSuccess(CodeInforBean obj) {
		                    super.onSuccess(obj);
		                    dismissLoading();
		                    goMain();
		                }

		                @Override
		                public void onError(String message) {
		                    super.onError(message);
		                    showToast(message);
		                    backLoginPage();
		                }
		            };
		        }
		        // The codetitle value is taken from the code_dictionary_type string resource.
		        String url = Url.GET_CODEDIC_URL+"?codetitle="+getResources().getString(R.string.code_dictionary_type) ;
		        // Unlike the other requests in this chain, this one also turns on logging.
		        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true).setShowLog(true);
		        infoCodeLoader.loadAssessByAsync(url, this, config);
	    }
	    
	    
}
