/* Stand-in for the JPush Android SDK's component DataProvider; the app names it only to switch it on or off. */
package cn.jpush.android.service;

public class DataProvider {
}
