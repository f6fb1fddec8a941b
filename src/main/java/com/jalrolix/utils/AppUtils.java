/*
 * Static helpers shared by an Android app's screens: launching the camera into a fixed temporary
 * file, converting dp to pixels, building alert dialogs that report button presses back through
 * ResultListener.onResult, releasing view trees, hiding the keyboard and limiting text length.
 * Other helpers read device and network state, store login values into the static fields of
 * UserConfig, and write or read serialized objects in the app's private file storage. The dialog
 * helpers cast the given ResultListener to Context, so the listener passed in must also be a
 * Context, such as an Activity. The IMEI is cached in a static field for the life of the process.
 */
package com.jalrolix.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalrolix.callback.ResultListener;
import com.jalrolix.data.remote.config.UserConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Random;

/**
 * Every helper is static and the class has no instance fields, so the object returned by
 * getInstance carries no state of its own.
 */
@SuppressLint("UseValueOf")
public class AppUtils {
    static String TAG = AppUtils.class.getName();
    static final String TMP_IMAGE_FILE_NAME = "imageTmp.jpg";
    static final String EMPTY_STRING = "";
    static AppUtils instance;
    /**
     * Process-wide cache for getImei; once it holds a device id or the fallback text, later calls
     * return it without asking TelephonyManager again.
     */
    private static String imei;

    /**
     * The instance is created on the first call and the same one is returned afterwards.
     */
    public static AppUtils getInstance() {
        if (instance == null)
            instance = new AppUtils();
        return instance;
    }

    /**
     * Starts the camera, writing the picture to a temporary file in a folder
     * named after the package on external storage.
     *
     * @return the file the camera writes to
     */
    public static File startImageCapture(Activity activity, Context context,
                                         int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The folder is the package name under the external storage root; mkdir creates only this
        // one level, so the storage root itself must already exist.
        File willBeCroppedFile = new File(Environment
                .getExternalStorageDirectory(), context.getPackageName());
        if (willBeCroppedFile.exists() == false) {
            willBeCroppedFile.mkdir();
        }
        // Because the name is fixed, every capture overwrites the previous picture in the same
        // folder.
        File imageFile = new File(willBeCroppedFile, TMP_IMAGE_FILE_NAME);
        // EXTRA_OUTPUT makes the camera write the full picture to this file Uri instead of
        // returning a thumbnail; the caller reads it from the returned File once onActivityResult
        // arrives with the same requestCode.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
        activity.startActivityForResult(intent, requestCode);
        return imageFile;
    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: with
        // density 1.5, dp 3 gives 4.5 + 0.5 = 5.0, so 5, and dp 1 gives 1.5 + 0.5 = 2.0, so 2.
        return (int) (dp * density + 0.5f);
    }

    public static void showDialog(final ResultListener context, String title,
                                  String message, final int requestCode, String strYes,
                                  final int yesCode, String strNo, final int noCode,
                                  final Object data, boolean canBack, boolean canTouchOutside) {
        // A null listener shows nothing; a listener that is not a Context fails at the cast below,
        // which is not caught here.
        if (context == null) {
            return;
        }
        // create is called before any settings, so title, message, flags and buttons are all
        // applied to the created dialog itself.
        AlertDialog.Builder builder = new AlertDialog.Builder((Context) context);
        final AlertDialog alert = builder.create();
        if (!StringUtils.isNullOrEmpty(title)) {
            alert.setTitle(title);
        }
        if (!StringUtils.isNullOrEmpty(message)) {
            alert.setMessage(message);
        }

        // canBack controls the back key and canTouchOutside controls taps outside the window; if
        // both are false and both button labels are empty, nothing added here closes the dialog.
        alert.setCancelable(canBack);
        alert.setCanceledOnTouchOutside(canTouchOutside);

        // The positive button is added only for a non-null, non-empty label; requestCode
        // identifies the dialog, yesCode tells the listener which button was pressed, and data is
        // passed through unchanged.
        if (strYes != null && !"".equals(strYes)) {
            alert.setButton(strYes, new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // onResult is called before dismiss here, the reverse of the order used in
                    // showSingleButtonDialog and showDoubleButtonDialog.
                    context.onResult(requestCode, yesCode, data);
                    dialog.dismiss();

                }
            });
        }

        // setButton2 places the negative button; pressing it reports noCode with the same
        // requestCode and data.
        if (strNo != null && !"".equals(strNo)) {
            alert.setButton2(strNo, new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    context.onResult(requestCode, noCode, data);
                    dialog.dismiss();

                }
            });
        }

        if (!alert.isShowing()) {
            alert.show();
        }
    }

    /**
     * Like {@link #showDialog}, with an icon; -1 uses the default alert icon.
     */
    public static void showDialogWithIcon(final ResultListener context,
                                          int drawableResource, String title, String message,
                                          final int requestCode, String strYes, final int yesCode,
                                          String strNo, final int noCode, final Object data,
                                          boolean canBack, boolean canTouchOutside) {
        if (context == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder((Context) context);
        AlertDialog alert = builder.create();

        // -1 selects the platform's alert icon; any other value is passed to setIcon as a drawable
        // resource id.
        if (drawableResource == -1) {
            drawableResource = android.R.drawable.ic_dialog_alert;
        }
        if (!StringUtils.isNullOrEmpty(title)) {
            alert.setTitle(title);
        }
        if (!StringUtils.isNullOrEmpty(message)) {
            alert.setMessage(message);
        }
        alert.setIcon(drawableResource);

        alert.setCancelable(canBack);
        alert.setCanceledOnTouchOutside(canTouchOutside);

        // Button handling matches showDialog: each button appears only when its label is non-empty
        // and reports its own code with the shared requestCode and data.
        if (strYes != null && !"".equals(strYes)) {
            alert.setButton(strYes, new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    context.onResult(requestCode, yesCode, data);
                    dialog.dismiss();

                }
            });
        }

        if (strNo != null && !"".equals(strNo)) {
            alert.setButton2(strNo, new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    context.onResult(requestCode, noCode, data);
                    dialog.dismiss();

                }
            });
        }

        if (!alert.isShowing()) {
            alert.show();
        }
    }

    public static AlertDialog showSingleButtonDialog(final String message, final String titleButton, final ResultListener context,
                                                     final int resultCode, final int buttonId, final Object data) {
        // Stays null if the cast or the builder fails, so callers must handle a null return; if
        // only show throws, the created but unshown dialog is returned.
        AlertDialog alertDialog = null;

        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder((Context) context);
            alertDialog = alertDialogBuilder.create();
            alertDialog.setMessage(message);

            alertDialog.setButton(titleButton, new OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The dialog is dismissed before onResult is called, so the listener runs
                    // after the dialog is gone.
                    dialog.dismiss();
                    context.onResult(resultCode, buttonId, data);
                }
            });
            alertDialog.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return alertDialog;
    }

    public static AlertDialog showDoubleButtonDialog(final String message, final String titleButtonPositive, final String titleButtonNegative,
                                                     final ResultListener context, final int resultCode, final int buttonPositiveId,
                                                     final int buttonNegativeId, final Object data) {
        AlertDialog alertDialog = null;

        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder((Context) context);
            alertDialog = alertDialogBuilder.create();
            alertDialog.setMessage(message);

            // resultCode is shared by both buttons; buttonPositiveId or buttonNegativeId tells the
            // listener which one was pressed.
            alertDialog.setButton(titleButtonPositive, new OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    context.onResult(resultCode, buttonPositiveId, data);
                }
            });
            // setButton2 places the negative button.
            alertDialog.setButton2(titleButtonNegative, new OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    context.onResult(resultCode, buttonNegativeId, data);
                }
            });

            alertDialog.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return alertDialog;
    }

    /**
     * Drops listeners and drawable callbacks of a single view so it can be
     * garbage collected.
     */
    private static void clearViewListeners(View v) {
        // Each setter sits in its own try so that a view rejecting one of them still has the
        // remaining listeners cleared.
        try {
            v.setOnClickListener(null);
        } catch (Throwable ex) {
        }

        try {
            v.setOnCreateContextMenuListener(null);
        } catch (Throwable ex) {
        }

        try {
            v.setOnFocusChangeListener(null);
        } catch (Throwable ex) {
        }

        try {
            v.setOnKeyListener(null);
        } catch (Throwable ex) {
        }

        try {
            v.setOnLongClickListener(null);
        } catch (Throwable ex) {
        }

        try {
            v.setOnClickListener(null);
        } catch (Throwable ex) {
        }
        // Clearing the drawable callback unlinks the drawable from the view, so a drawable held
        // elsewhere no longer keeps this view reachable.
        Drawable background = v.getBackground();
        if (background != null) {
            background.setCallback(null);
        }
        if (v instanceof ImageView) {
            ImageView imageView = (ImageView) v;
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
            // Removing both the image and the background drops the ImageView's references to its
            // drawables.
            imageView.setImageDrawable(null);
            imageView.setBackgroundDrawable(null);
        }

        // destroy leaves the WebView unusable, so this path must only run on views that are being
        // thrown away.
        if (v instanceof WebView) {
            WebView w = (WebView) v;
            w.destroyDrawingCache();
            w.destroy();
        }
    }

    /**
     * Recursively releases a view and all of its children.
     */
    public static void recycleView(View v) {
        if (v == null)
            return;

        // The cast throws ClassCastException for leaf views; it is caught here so leaves go
        // straight to clearing their own listeners.
        try {
            ViewGroup vg = (ViewGroup) v;
            // Each child subtree is handled before the parent itself, so the tree is cleared from
            // the leaves up.
            for (int i = 0, size = vg.getChildCount(); i < size; i++) {
                View vc = vg.getChildAt(i);
                recycleView(vc);
            }
        } catch (Exception ex) {
            // not a ViewGroup
        }

        clearViewListeners(v);
    }

    public static void setMaxLength(EditText editText, int length) {
        // setFilters replaces every existing filter on the field, so any earlier InputFilter is
        // dropped and only this length limit remains.
        InputFilter[] inputFilter = new InputFilter[1];
        inputFilter[0] = new InputFilter.LengthFilter(length);

        editText.setFilters(inputFilter);
    }

    public static void hideKeyboard(Activity activity) {
        // The window token comes from the focused view, so with nothing focused there is no token
        // and the method returns without hiding anything.
        if (activity == null || activity.getCurrentFocus() == null)
            return;
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves a keyboard open if it was shown with SHOW_FORCED.
        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * @return the method name at index 1 of the current thread's stack trace
     */
    public static String getCallerMethodName() {
        // This empty string is returned when the stack has one frame or fewer, or when reading it
        // throws SecurityException.
        String callerMethod = EMPTY_STRING;
        try {
            StackTraceElement[] stackTraceElements = Thread.currentThread()
                    .getStackTrace();
            if (stackTraceElements.length > 1) {
                callerMethod = stackTraceElements[1].getMethodName();
            }
        } catch (SecurityException se) {
        }
        return callerMethod;
    }

    public static int randomInRange(int min, int max) {
        // A new Random is created on every call.
        Random rand = new Random();
        // The range is inclusive at both ends: for min 5 and max 10 the modulus is 6, nextInt() %
        // 6 lies between -5 and 5, negatives are flipped to give 0 to 5, and the result lies
        // between 5 and 10.
        int k = rand.nextInt() % (max - min + 1);
        if (k < 0) {
            k = (-1) * k;
        }

        return min + k;
    }

    /**
     * @return true if the mobile or the wifi network is connected or connecting
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Network types 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI; a network that
        // is only connecting also counts, so a true result does not mean traffic can flow yet.
        if ((cm.getNetworkInfo(0) != null && cm.getNetworkInfo(0).isConnectedOrConnecting())
                || (cm.getNetworkInfo(1) != null && cm.getNetworkInfo(1).isConnectedOrConnecting())) {
            Log.i("Test Network Access", "Network available!");
            result = true;
        } else {
            Log.i("Test Network Access", "No network available!");
        }
        return result;
    }

    public static String getPhoneNumber(Context context) {
        TelephonyManager tMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Returns whatever TelephonyManager reports, which may be null or empty when the SIM does
        // not store its number.
        return tMgr.getLine1Number();
    }

    public static String getSimSerial(Context context) {
        TelephonyManager tMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tMgr.getSimSerialNumber();
    }

    /**
     * Luu token
     */
    public static void setCredentials(String password, String user, String token) {
        // These are static fields, so the values are global to the process and replace any earlier
        // login until this is called again.
        UserConfig.password = password;
        UserConfig.user = user;
        UserConfig.token = token;
    }

    public static void saveObject(Context context, Object obj, String fileName) {
        try {
            // MODE_PRIVATE replaces any existing file of this name in the app's internal storage;
            // obj must be Serializable, otherwise writeObject throws and the error is only
            // printed.
            FileOutputStream fos = context.openFileOutput(fileName,
                    Context.MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(fos);
            out.writeObject(obj);
            out.close();
            fos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Reads an object written by {@link #saveObject}; returns null if the file
     * is missing or cannot be read.
     */
    public static Object loadObject(Context context, String fileName) {
        FileInputStream in = null;
        ObjectInputStream ois = null;
        Object obj = null;
        try {

            // Existence is checked through FileHelper before opening, so a missing file yields
            // null without an exception.
            if (FileHelper.fileExists(context, fileName)) {
                in = context.openFileInput(fileName);
                if (in != null) {
                    ois = new ObjectInputStream(in);
                    // The result is an untyped Object; callers must cast it to the type that was
                    // saved.
                    obj = ois.readObject();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try {
                ois.close();
                in.close();
            } catch (Exception ex) {
            }
        }

        return obj;
    }

    public static boolean isMockLocationEnabled(Context ctx) {
        String mock_location = android.provider.Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
        // Any value other than "0" counts as enabled.
        return !mock_location.equals("0");
    }

    public static String getImei(Context ctx) {
        if (StringUtils.isNullOrEmpty(imei)) {
            // getDeviceId is asked only while the cache is empty.
            imei = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        }
        if (StringUtils.isNullOrEmpty(imei)) {
            // The fallback keeps the result non-empty when no device id is available, and because
            // it is cached, the device is not asked again in this process.
            imei = "deviceImei";
        }
        return imei;
    }
}
