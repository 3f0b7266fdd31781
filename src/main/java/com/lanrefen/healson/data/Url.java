/*
 * Absolute endpoint URLs, each made by prefixing HttpOperation.BASE_URL_INIT to an "admin/" path.
 * The strings are built once when Url is initialized, from whatever value BASE_URL_INIT holds at
 * that moment. Reassigning the base later does not change these constants.
 */
package com.lanrefen.healson.data;

import com.lanrefen.healson.load.HttpOperation;

public class Url {

    public static final String GET_CODEDIC_URL = HttpOperation.BASE_URL_INIT + "admin/codedic/list";
    public static final String GET_CARDINFO = HttpOperation.BASE_URL_INIT + "admin/membercardmgr/getmembercardinfo";
    public static final String GET_CONSUMEITEM = HttpOperation.BASE_URL_INIT + "admin/memberserviceitemmgr/list";
    public static final String GET_ADDTRADERECORD = HttpOperation.BASE_URL_INIT + "admin/memberconsumemgr/addtraderecord";
    public static final String GET_CARDBALANCEURL = HttpOperation.BASE_URL_INIT + "admin/memberconsumemgr/getcardbalance";
    public static final String GET_ORGANIZATION = HttpOperation.BASE_URL_INIT + "admin/user/getOrganizationUser";
    public static final String GET_HISTORYPAY = HttpOperation.BASE_URL_INIT + "admin/membercardmgr/getmembertraderecordbypage";
    public static final String CREATE_ORDER = HttpOperation.BASE_URL_INIT + "admin/housekeeping/record/creatworkinfo";
    //获取用户信息
    public static final String GET_USERINFO_FORUID = HttpOperation.BASE_URL_INIT + "admin/membercardmgr/getmembercardinfobyuid";
    //获取家务师 接口
    public static final String GET_CLIENT_FORUID = HttpOperation.BASE_URL_INIT + "admin/housekeeping/record/getclientbyuid";

}
