/*
 * Collects name, email, password, age, gender and an optional profile picture, then drives an
 * email signup through a chain of asynchronous steps. The signup click validates the form and
 * posts name, email and password; the reply's identity id and token, with an expiry read from the
 * token payload, go into shared preferences. A first sync of the "profile" dataset is followed by
 * a second that writes the profile fields, then an S3 upload of any saved picture and a third sync
 * that records its image name. Each finishing path sets the funnel stage to location and asks the
 * host activity to open the funnel, while sync failures show an error and flag
 * pref_login_sync_failed.
 */
package com.bellelin.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.Record;
import com.amazonaws.mobileconnectors.cognito.SyncConflict;
import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.bellelin.R;
import com.bellelin.activities.BaseActivity;
import com.bellelin.aws.AwsS3Manager;
import com.bellelin.aws.CognitoSyncClientManager;
import com.bellelin.interfaces.OnSignupFunnelInteraction;
import com.bellelin.network.RetrofitService;
import com.bellelin.network.WebServices;
import com.bellelin.utils.Constants;
import com.bellelin.utils.WRHelper;
import com.bellelin.utils.WRSharedPrefs;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignupFragment extends BaseFragment {
    private static final String TAG = "Signup Frag";

    @Bind(R.id.etAge)
    protected EditText etAge;
    @Bind(R.id.etSignupEmail)
    protected EditText etEmail;
    @Bind(R.id.etSignupName)
    protected EditText etName;
    @Bind(R.id.etSignupPassword)
    protected EditText etPassword;
    @Bind(R.id.tilPassword)
    protected TextInputLayout tilPassword;
    @Bind(R.id.tilEmail)
    protected TextInputLayout tilEmail;
    @Bind(R.id.tilName)
    protected TextInputLayout tilName;
    @Bind(R.id.uploadPic)
    ImageView ivProfilePic;
    @Bind(R.id.rgSignupGender)
    protected RadioGroup rgGender;
    @Bind(R.id.rbSignupMale)
    protected AppCompatRadioButton rbSignupMale;
    @Bind(R.id.rbSignupFemale)
    protected AppCompatRadioButton rbSignupFemale;
    @Bind(R.id.progressBar)
    protected ProgressBar progressBar;
    /**
     * Set from the signup reply and read later, when the second sync ends, to build the S3 key and
     * the stored image name.
     */
    String identityId = null;
    private OnSignupFunnelInteraction mListener;
    /**
     * Request codes that let onActivityResult tell a camera capture (321) from a gallery pick
     * (421).
     */
    private int REQUEST_CAMERA = 321;
    private int SELECT_FILE = 421;
    /**
     * Name of the picture most recently saved under the profile-pics storage path; null until one
     * is saved, and beginUpload looks for this name.
     */
    String fileName;
    private TransferUtility transferUtility;
    private List<TransferObserver> observers;

    /**
     * True while a signup chain is running; signupUsingMail returns at once while it is set, and
     * setProgressBar keeps it equal to the spinner's visibility.
     */
    boolean mFetchingData;
    /**
     * Cached in init so the async callbacks can look up strings without calling getResources
     * again.
     */
    Resources mRes;

    public static BaseFragment newInstance() {
        return new SignupFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_signup, container, false);
        // Fields must be bound before init runs and before any click handler reads them.
        ButterKnife.bind(this, rootView);
        init();
        return rootView;
    }

    private void init() {
        mRes = getResources();
    }

    /**
     * The host activity must implement OnSignupFunnelInteraction; any other context makes
     * attaching fail with a RuntimeException, so mListener is non-null while attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSignupFunnelInteraction)
            mListener = (OnSignupFunnelInteraction) context;
        else
            throw new RuntimeException(context.toString()
                    + " must implement OnSignupFunnelInteraction");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the bound view fields; callbacks that arrive later return early because
        // getActivity() is then null.
        ButterKnife.unbind(this);
        mListener = null;
    }

    @Override
    public int getFragmentContainerId() {
        return 0;
    }

    @Override
    public void refresh() {

    }

    /**
     * Shows the no-internet snackbar only when the connectivity check fails, with an action that
     * calls refresh; errorMsg is not read.
     */
    @Override
    public void noInternetError(String errorMsg) {
        if (!WRHelper.isConnectedToInternet(getContext()))
            showNoInternetSnackBar(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refresh();
                }
            });
    }

    /**
     * Bolds the checked option and un-bolds the other; any checked id other than the male button,
     * including -1 for none, bolds the female one.
     */
    @OnClick({R.id.rbSignupMale, R.id.rbSignupFemale})
    public void onGenderSelected() {
        if (rgGender.getCheckedRadioButtonId() == R.id.rbSignupMale) {
            rbSignupMale.setTypeface(null, Typeface.BOLD);
            rbSignupFemale.setTypeface(null, Typeface.NORMAL);
        } else {
            rbSignupMale.setTypeface(null, Typeface.NORMAL);
            rbSignupFemale.setTypeface(null, Typeface.BOLD);
        }
    }

    /**
     * Ignores taps while a signup is in flight, then validates, sends the request and starts the
     * callback chain that ends in the funnel or an error dialog.
     */
    @OnClick(R.id.btnSignupMail)
    public void signupUsingMail() {
        if (mFetchingData)
            return;
        final String password = etPassword.getText().toString().trim();
        final String name = etName.getText().toString().trim();
        final String email = etEmail.getText().toString().trim();
        // Hyphens are removed from the age text, for example "12-3" becomes "123"; age is not sent
        // to the server but stored and synced later.
        final String age = etAge.getText().toString().trim().replace("-","");
        // Checks run in order name, email, password and stop at the first failure, so only that
        // field shows an error and takes focus.
        if (validateName(name) && validateEmail(email) && validatePassword(password)) {
            int id = rgGender.getCheckedRadioButtonId();
            // -1 is RadioGroup's value for no selection; the user gets a toast and no request is
            // sent.
            if (id == -1) {
                Toast.makeText(getContext(), mRes.getString(R.string.err_select_gender), Toast.LENGTH_LONG).show();
                return;
            }
            String gender = "female";
            if (id == R.id.rbSignupMale)
                gender = "male";
            final String finalGender = gender;
            // Sets mFetchingData too, so further taps are ignored until some path calls
            // setProgressBar(false).
            setProgressBar(true);
            final WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(getContext());
            HashMap<String, String> map = new HashMap<>();
            map.put("name", name);
            map.put("email", email);
            map.put("password", password);
            WebServices client = RetrofitService.createService(WebServices.class);
            // Only name, email and password go to the server; gender and age are captured as
            // finals for the dataset sync in the callback.
            Call<java.lang.Object> call = client.signup(map);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // The fragment may have been detached while the request was in flight; without
                    // an activity the response is dropped.
                    if (getActivity() == null)
                        return;
                    // Retrofit leaves the body null for a non-success reply; the error defaults to
                    // a generic message and becomes user-exists when the status message contains
                    // "Conflict", for example a 409 reply.
                    if (response.body() == null) {
                        setProgressBar(false);
                        String error = mRes.getString(R.string.err_unknown);
                        if (response.message() != null) {
                            if (response.message().contains("Conflict"))
                                error = mRes.getString(R.string.err_user_already_exist);
                            else
                                error = response.message().toString();
                        }
                        WRHelper.errorMsgAlertDialog(getContext(), mRes.getString(R.string.title_error), error);
                        try {
                            // Logs the error body's object description and then its text.
                            Log.e("bod1", response.errorBody().toString());
                            Log.e("bod2", response.errorBody().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        CognitoSyncClientManager.init(getContext(), true);
                        Gson gson = new Gson();
                        // The body arrives as a generic Gson-parsed object, so it is turned back
                        // into JSON text to read IdentityId and Token with org.json.
                        String json = gson.toJson(response.body());
                        try {
                            JSONObject jObj = new JSONObject(json);
                            identityId = jObj.getString("IdentityId");
                            String token = jObj.getString("Token");
                            // The token is a dot-separated JWT; its second part is the payload,
                            // decoded as URL-safe Base64 into JSON holding exp and amr.
                            String[] jwtParts = token.split("\\.");
                            String base64Payload = jwtParts[1];
                            JSONObject payload = new JSONObject(new String(Base64.decode(base64Payload, Base64.URL_SAFE)));
                            long exp = payload.getLong("exp");
                            // exp is in seconds and is stored in milliseconds, for example 3600
                            // becomes 3600000, to match System.currentTimeMillis stored beside it.
                            exp = exp * 1000;
                            sharedPrefs.putLong("token_expiry_time", exp);
                            sharedPrefs.putString(Constants.PREF_TOKEN, token);
                            sharedPrefs.putString("pref_identityId", identityId);
                            sharedPrefs.putLong("pref_refresh_token_time", System.currentTimeMillis());
                            payload.getJSONArray("amr").get(0);
                            CognitoSyncClientManager.addLogins(getContext(), "mailsignup.weride", token);
                            WRHelper.setProfile(getContext().getApplicationContext(), identityId, "mail");
                            sharedPrefs.putString("email", email);
                            sharedPrefs.putString("password", password);
                            sharedPrefs.putString("pref_user_name", name);
                            sharedPrefs.putString("gender", finalGender);
                            sharedPrefs.putString("age", age);
                            final WRSharedPrefs datasetPrefs = WRSharedPrefs.getInstance(getContext());
                            final Dataset dataset = CognitoSyncClientManager.getInstance().openOrCreateDataset("profile");
                            datasetPrefs.putInt("login_type", Constants.EMAIL_LOGIN);
                            // The first sync runs before any field is written; only on its success
                            // are the profile fields put into the dataset and a second sync
                            // started with mSignupSyncCallback.
                            dataset.synchronize(new Dataset.SyncCallback() {
                                @Override
                                public void onSuccess(Dataset dataset, List<Record> list) {
                                    Log.e(TAG, "sync 1 success");
                                    if (getActivity() == null)
                                        return;
                                    WRSharedPrefs.getInstance(getContext()).putBoolean("pref_login_sync_failed", false);
                                    dataset.put("gender", finalGender);
                                    dataset.put("username", name);
                                    dataset.put("email", email);
                                    dataset.put("age", age);
                                    // The second sync's callback continues the chain into the
                                    // picture upload.
                                    dataset.synchronize(mSignupSyncCallback);
                                }

                                @Override
                                public boolean onConflict(Dataset dataset, List<SyncConflict> list) {
                                    return false;
                                }

                                @Override
                                public boolean onDatasetDeleted(Dataset dataset, String s) {
                                    return false;
                                }

                                @Override
                                public boolean onDatasetsMerged(Dataset dataset, List<String> list) {
                                    return false;
                                }

                                @Override
                                public void onFailure(DataStorageException e) {
                                    e.printStackTrace();
                                    Log.e(TAG, "Sync 1 failed");
                                    if (getActivity() == null)
                                        return;

                                    // Sync callbacks may arrive off the main thread, so view
                                    // changes are posted to the UI thread.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            setProgressBar(false);
                                            WRHelper.errorMsgAlertDialog(getContext(), null, null);
                                        }
                                    });
                                    // Logs out only when a Cognito credentials provider exists,
                                    // then records that the login sync failed.
                                    if (CognitoSyncClientManager.getCredentialsProvider() != null)
                                        ((BaseActivity) getActivity()).logout(false, false);
                                    WRSharedPrefs.getInstance(getContext()).putBoolean("pref_login_sync_failed", true);
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                            setProgressBar(false);
                            return;
                        }
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    if (getActivity() == null)
                        return;
                    Log.e(TAG, "error:: " + t.getMessage() + "  msg");
                    WRHelper.errorMsgAlertDialog(getContext(), null, null);
                    setProgressBar(false);
                    noInternetError(null);
                }
            });
        }
    }

    /**
     * With both camera and storage permission missing it asks for both; with only storage missing
     * it asks for storage; otherwise it opens the chooser, and the camera permission is checked
     * again when Take Photo is picked.
     */
    @OnClick(R.id.uploadPic)
    protected void getPic() {
        if (!isCameraPermissionGranted() && !isStoragePermissionGranted())
            askPermissions(Constants.PERMISSIONS_REQUEST_CAMERA_AND_STORAGE);
        else if (!isStoragePermissionGranted())
            askPermissions(Constants.PERMISSIONS_REQUEST_STORAGE);
        else
            selectImage();
    }

    /**
     * The caller trims input first, so a password of only spaces counts as empty; on success the
     * layout's error display is turned off so an earlier error disappears.
     */
    private boolean validatePassword(String pass) {
        if (pass.length() == 0) {
            tilPassword.setError(getResources().getString(R.string.err_empty_password));
            etPassword.requestFocus();
            return false;
        } else
            tilPassword.setErrorEnabled(false);
        return true;
    }

    /**
     * Same rule as validatePassword: an empty trimmed name sets the error and focus, a non-empty
     * one clears any earlier error.
     */
    private boolean validateName(String name) {
        if (name.length() == 0) {
            tilName.setError(getResources().getString(R.string.err_empty_username));
            etName.requestFocus();
            return false;
        } else
            tilName.setErrorEnabled(false);
        return true;
    }

    private boolean validateEmail(String email) {
        if (email.length() == 0) {
            tilEmail.setError(getResources().getString(R.string.err_empty_email));
            etEmail.requestFocus();
            return false;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            tilEmail.setError(getResources().getString(R.string.err_invalid_email));
            etEmail.requestFocus();
            return false;
        } else
            tilEmail.setErrorEnabled(false);
        return true;
    }

    private void selectImage() {
        String itemTakePhoto = mRes.getString(R.string.item_take_photo);
        String itemGallery = mRes.getString(R.string.item_choose_from_gallery);
        final String items[] = {itemTakePhoto, itemGallery};

        WRHelper.showCustomAlertDialog(getContext(), items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The choice is matched by its label text, so the two resource strings must differ
                // for the branches to be told apart.
                if (items[item].equals(itemTakePhoto)) {
                    if (!isCameraPermissionGranted()) {
                        askPermissions(Constants.PERMISSIONS_REQUEST_CAMERA);
                    } else {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Without an output Uri the camera returns its picture as a bitmap in the
                        // "data" extra, which onActivityResult reads.
                        startActivityForResult(intent, REQUEST_CAMERA);
                    }
                } else if (items[item].equals(itemGallery)) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(
                            Intent.createChooser(intent,
                                    mRes.getString(R.string.title_select_file)), SELECT_FILE);
                }
                // Runs for either choice, after the camera or gallery activity has been launched
                // or the permission requested.
                dialog.dismiss();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        // Cancelled or failed results are ignored, leaving fileName and the shown picture
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // Camera path: the bitmap from the "data" extra is compressed to JPEG at quality
                // 90 and written under a fresh fileName; write errors are only logged, so
                // beginUpload's existence check decides whether an upload happens.
                Bundle extras = data.getExtras();
                Bitmap bmp = (Bitmap) extras.get("data");

                int height = bmp.getHeight();
                int width = bmp.getWidth();

                fileName = WRHelper.getImageNameWithExtension("profilepic");

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

                File destination = new File(WRHelper.getAppStoragePath(WRHelper.PATH_PROFILE_PICS), fileName);
                try {
                    destination.createNewFile();
                    FileOutputStream fos = new FileOutputStream(destination);
                    fos.write(bytes.toByteArray());
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ivProfilePic.setImageBitmap(bmp);
            } else if (requestCode == SELECT_FILE) {
                Uri selectedImageUri = data.getData();

                // Gallery path: the picked Uri is resolved to a file path through its DATA column;
                // a missing column or empty cursor leaves the path null.
                String[] projection = {MediaStore.MediaColumns.DATA};
                CursorLoader cursorLoader = new CursorLoader(getContext(),
                        selectedImageUri, projection, null, null, null);
                Cursor cursor = cursorLoader.loadInBackground();
                int columnIndex = cursor
                        .getColumnIndex(MediaStore.MediaColumns.DATA);
                String selectedImagePath = null;
                if (columnIndex != -1 && cursor.moveToFirst())
                    selectedImagePath = cursor.getString(columnIndex);
                cursor.close();

                Bitmap bmp = null;
                // A picture too large to decode raises OutOfMemoryError, which shows a toast and
                // leaves bmp null so nothing is saved or shown.
                try {
                    bmp = BitmapFactory.decodeFile(selectedImagePath);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), mRes.getString(R.string.err_img_out_of_memory), Toast.LENGTH_SHORT).show();
                }

                // Only a decoded bitmap is re-encoded as JPEG 90 and copied into app storage under
                // a new fileName, replacing any earlier picture name.
                if (bmp != null) {
                    int height = bmp.getHeight();
                    int width = bmp.getWidth();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

                    fileName = WRHelper.getImageNameWithExtension("profilepic");
                    File destination = new File(WRHelper.getAppStoragePath(WRHelper.PATH_PROFILE_PICS), fileName);
                    try {
                        destination.createNewFile();
                        FileOutputStream fos = new FileOutputStream(destination);
                        fos.write(bytes.toByteArray());
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ivProfilePic.setImageBitmap(bmp);
                }
            }
        }
    }

    /**
     * Callback for the second sync; on success it uploads the saved picture using the identityId
     * set from the signup reply, and on failure it follows the same error and logout path as the
     * first sync.
     */
    private Dataset.SyncCallback mSignupSyncCallback = new Dataset.SyncCallback() {
        @Override
        public void onSuccess(Dataset dataset, List<Record> list) {
            Log.e(TAG, "Sync 2 Success");
            if (getActivity() == null)
                return;
            beginUpload(identityId, fileName);
        }

        @Override
        public boolean onConflict(Dataset dataset, List<SyncConflict> list) {
            Log.e(TAG, "Sync 2 Conflict");
            return false;
        }

        @Override
        public boolean onDatasetDeleted(Dataset dataset, String s) {
            Log.e(TAG, "Sync 2 Deleted");
            return false;
        }

        @Override
        public boolean onDatasetsMerged(Dataset dataset, List<String> list) {
            Log.e(TAG, "Sync 2 Merged");
            return false;
        }

        @Override
        public void onFailure(DataStorageException e) {
            Log.e(TAG, "Sync 2 failed" + e.getMessage());
            e.printStackTrace();
            if (getActivity() == null)
                return;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setProgressBar(false);
                    WRHelper.errorMsgAlertDialog(getContext(), null, null);
                }
            });
            if (CognitoSyncClientManager.getCredentialsProvider() != null)
                ((BaseActivity) getActivity()).logout(false, false);
            WRSharedPrefs.getInstance(getContext()).putBoolean("pref_login_sync_failed", true);
        }
    };

    /**
     * When the saved picture exists, it is uploaded under a key built from identityId and
     * UploadListener continues the chain; otherwise the stage is set to location and the funnel
     * opens at once, skipping the third sync.
     */
    private void beginUpload(final String identityId, String filePath) {
        File file = new File(WRHelper.getAppStoragePath(WRHelper.PATH_PROFILE_PICS) + "/" + filePath);

        if (file != null && file.exists()) {
            transferUtility = AwsS3Manager.getTransferUtility(getContext());
            // Existing upload transfers are fetched and the new observer is added to that list.
            observers = transferUtility.getTransfersWithType(TransferType.UPLOAD);
            TransferObserver observer = transferUtility.upload("bellelin-prod",
                    WRHelper.getImageNameWithExtension(identityId), file);
            observers.add(observer);
            observer.setTransferListener(new UploadListener());
        } else {
            WRSharedPrefs.getInstance(getContext()).putInt("signup_funnel_stage", Constants.STAGE_LOCATION);
            Log.e(TAG, "Sync 2 Success");
            // Reached from a sync callback that may be off the main thread, so the spinner is
            // hidden on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setProgressBar(false);
                }
            });
            mListener.openFunnelActivity(Constants.STAGE_LOCATION);
        }
    }

    /**
     * Continues signup after the picture upload: success moves on to the third sync, while an
     * error still advances the funnel after a toast, so a failed upload does not block signup.
     */
    private class UploadListener implements TransferListener {
        @Override
        public void onError(int id, Exception e) {
            Log.e(TAG, "Error during upload: " + id, e);
            // Cleared directly as well as through setProgressBar inside the posted runnable, so
            // the busy flag resets even if the activity is already gone.
            mFetchingData = false;
            if (getActivity() == null)
                return;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setProgressBar(false);
                    Toast.makeText(getContext(), mRes.getString(R.string.err_uploading_pic_profile), Toast.LENGTH_SHORT).show();
                    WRSharedPrefs.getInstance(getContext()).putInt("signup_funnel_stage", Constants.STAGE_LOCATION);
                    mListener.openFunnelActivity(Constants.STAGE_LOCATION);
                }
            });
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        }

        @Override
        public void onStateChanged(int id, TransferState newState) {
            // Any state other than COMPLETED returns without action, whatever it is.
            String status = newState.name();
            Log.e(TAG, status);
            // Only a finished upload continues the signup
            if (!status.equals("COMPLETED"))
                return;
            else {
                Log.e(TAG, "upload pic success");
                SyncDataSet();
            }
        }
    }

    /**
     * Third sync: stores the uploaded picture's name, built from identityId the same way as the S3
     * key, in both preferences and the dataset, then opens the funnel at the location stage on
     * success.
     */
    private void SyncDataSet() {
        if (getActivity() == null)
            return;
        WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(getContext());
        final Dataset dataset = CognitoSyncClientManager.getInstance().openOrCreateDataset("profile");
        sharedPrefs.putString("imageName", WRHelper.getImageNameWithExtension(identityId));
        dataset.put("imageName", WRHelper.getImageNameWithExtension(identityId));
        dataset.synchronize(new Dataset.SyncCallback() {
            @Override
            public void onSuccess(Dataset dataset, List<Record> list) {
                Log.e(TAG, "sync 3 success");
                if (getActivity() == null)
                    return;
                WRSharedPrefs.getInstance(getContext()).putInt("signup_funnel_stage", Constants.STAGE_LOCATION);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setProgressBar(false);
                    }
                });
                mListener.openFunnelActivity(Constants.STAGE_LOCATION);
            }

            @Override
            public boolean onConflict(Dataset dataset, List<SyncConflict> list) {
                return false;
            }

            @Override
            public boolean onDatasetDeleted(Dataset dataset, String s) {
                return false;
            }

            @Override
            public boolean onDatasetsMerged(Dataset dataset, List<String> list) {
                return false;
            }

            @Override
            public void onFailure(DataStorageException e) {
                e.printStackTrace();
                Log.e(TAG, " sync 3 failed");
                if (getActivity() == null)
                    return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setProgressBar(false);
                        WRHelper.errorMsgAlertDialog(getContext(), null, null);
                    }
                });
                // Same failure handling as the first two syncs: logout when credentials exist,
                // then the sync-failed flag is set.
                if (CognitoSyncClientManager.getCredentialsProvider() != null)
                    ((BaseActivity) getActivity()).logout(false, false);
                WRSharedPrefs.getInstance(getContext()).putBoolean("pref_login_sync_failed", true);
            }
        });
    }

    /**
     * Ties the spinner to mFetchingData, so hiding it is also what lets the signup button work
     * again.
     */
    private void setProgressBar(boolean enable) {
        if (enable)
            progressBar.setVisibility(View.VISIBLE);
        else
            progressBar.setVisibility(View.GONE);
        mFetchingData = enable;
    }
}
