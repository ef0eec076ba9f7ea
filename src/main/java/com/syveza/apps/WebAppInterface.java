/*
 * Bridge object that page scripts call to show toasts, read the SDK level and start the driver
 * app. Built with an Activity, runNsdlApp starts the driver app for a result under code 1001;
 * built with only a Context, it starts it as a new task and no result comes back.
 */
package com.syveza.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class WebAppInterface {
    Context mContext;

    private Activity activity;

    /** Instantiate the interface and set the context */
    WebAppInterface(Context c) {
        mContext = c;
    }

    public WebAppInterface(Activity c) {
        this.activity = c;
        mContext = c;
    }

    /** Show a toast from the web page */
    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    /** Return the Android SDK version */
    @JavascriptInterface
    public int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    @JavascriptInterface
    public void showAndroidVersion(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    /** Run Nsdl APP */
    @JavascriptInterface
    public void runNsdlApp(String token) {
        Toast.makeText(mContext, token, Toast.LENGTH_SHORT).show();
        Intent intent1 = new Intent(String.valueOf(mContext));
                // setClassName targets the driver app's main activity directly, so the intent's
                // action plays no part in resolving it.
                intent1.setClassName("com.nsdl.panservicedriver", "com.nsdl.panservicedriver.MainActivity");
                intent1.putExtra("authorization", token);
                intent1.putExtra("show_receipt", true);
                if (activity != null) activity.startActivityForResult(intent1,1001);
                else mContext.startActivity(intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * The class is not an Activity, so this runs only when other code calls it; it shows the
     * "data" and "encrypted_data" extras of an OK result as toasts.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            showToast(data.getStringExtra("data"));
            showToast(data.getStringExtra("encrypted_data"));

        }
    }
}
