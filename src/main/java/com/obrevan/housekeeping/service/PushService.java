/*
 * Subclasses the JPush JCommonService with no members, keeping all inherited behaviour.
 */
package com.obrevan.housekeeping.service;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {

}
