/*
 * Holds static mutable values: relative request paths for server endpoints, plus start and stop
 * time strings shared across screens. Some paths start with "/" and others with "admin/" or
 * "app/". Some end in "?" so that query text can be appended directly. None of the fields are
 * final, so any code can reassign them.
 */
package com.lanrefen.healson.data;

import java.util.Map;

public class GlobalValue {
    /**
     * This map is not initialized here, so it stays null until some code assigns it.
     */
    public static Map<String, String> mMap;

    /**
     * 登录之后请求
     */
    //更新用户信息
    public static String ADD_USER_INFO = "/user/setting/modifyuserbaseinfo";
    public static String CANCELLATION = "/housekeepingAccountCancellation";

    public static String CANCELLATION_TIPS = "/housekeepingUnfinishedBusiness";

    public static String URL_USER_AGREEMENT = "app/agreement/waiter";
    public static String URL_PRIVACY_CLAUSE = "app/secret/waiter";

    //获取分类
    public static String URL_CODEDIC_LIST = "/codedic/list";
    public static String URL_CODEDIC_LIST_ALL = "/codedic/listall";

    //获取自己的信息
    public static String URL_GET_MYSELF_DATA = "/user/setting/getuserinfo";

    //修改密码
    public static String URL_UPDATE_PWD = "/user/setting/modifypassword";

    //下载全部病历
    public static String URL_GETALL_RECORD = "/medicalrecord/medicalrecorddownload?";
    public static String URL_RECORD_PHOTO_POST = "/medicalrecord/medicalrecordupload";

    //下载全部体质
    public static String URL_BODY_ALL_ARCHIVE = "/healthexam/bodyconstitutiondatagetallbydate?";
    public static String URL_BODY_INFO_UPLOAD = "admin/healthexam/bodyconstitutiondataupload";

    //删除病例
    public static String URL_DEL_BINGLI = "/medicalrecord/delete";
    /**
     * Holds the same path as URL_DEL_BINGLI.
     */
    public static String URL_DELETE_RECORD = "/medicalrecord/delete";

    public static String URL_RETRIEVE_PWD = "/user/setting/retrievepassword";

    public static String URL_CHANGE_PHONE = "/user/setting/modifyMobilePhoneNum";

    public static String URL_UPLOAD_ATTACH = "admin/attachment/upload";
    public static String URL_UPLOAD_ATTACH_SY = "admin/uploadAttachmentAddWatermark";

    public static String URL_LIST_ORG_INFO = "org/listorganizationbylevel";

    public static String URL_CUR_SYS_TIME = "/getCurServerTime";
    //获取用户组织信息
    public static String URL_USER_ORG_INFO = "/user/getOrganizationUser";
    //更新用户组织信息
    public static String URL_UPDATE_USER_ORG_INFO = "/user/updateuserorg";

    /**
     * Three start/stop pairs of time strings, each null until some code sets it.
     */
    public static String starttime;
    public static String stoptime;

    public static String starttimexueya;
    public static String stoptimexueya;

    public static String starttimeanlysis;
    public static String stoptimeanlysis;
}
