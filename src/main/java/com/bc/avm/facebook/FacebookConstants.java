/*
 * Facebook app id, profile id and permission names; FacebookContinueDialog uses the app id and
 * first permission.
 */
package com.bc.avm.facebook;

public class FacebookConstants {
 public final static String FACEBOOK_APPID = "YOUR_FACEBOOK_APP_ID";

public  final static String BCAVM_PROFILEID = "YOUR_FACEBOOK_PROFILE_ID";

public  final static String FACEBOOK_PERMISSION = "publish_stream";
public  final static String FACEBOOK_PERMISSION1 = "publish_actions";

}
