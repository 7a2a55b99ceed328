/*
 * Callback contract that receives an activity result's request code and result code.
 */
package jalrira.com.imworking.services;

public interface IOnActivityResultListener {

    void onActivityResultCalled(int requestCode, int resultCode);

}
