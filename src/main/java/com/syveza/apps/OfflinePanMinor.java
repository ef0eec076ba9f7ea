/*
 * Collects a minor's PAN application on one screen and sends it, with its documents, to a server
 * as a single multipart upload. initialize wires every field and picker. Each document slot sets
 * one selection flag before it opens a chooser, and onActivityResult reads that flag to decide
 * which path string and message label receive the picked or captured file. On submit, the required
 * fields are checked, the user confirms, and a wait dialog is shown; submitForm then turns each
 * path into a local file and form part, and uploadData posts them. On a successful reply the local
 * copies are deleted and the screen restarts empty.
 */
package com.syveza.apps;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity keeps every form value in instance fields shared between the view listeners, the
 * activity-result handler and the upload code, so state set in one callback is read in another.
 */
public class OfflinePanMinor extends AppCompatActivity {

    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them only to tell a
     * camera capture (1) from a gallery or PDF pick (2 or 3), since both of the latter return a
     * URI in the intent data.
     */
    private static final int PICK_IMAGE_CAMERA = 1;
    private static final int PICK_IMAGE_GALLERY = 2;
    private static final int PICK_PDF = 3;
    /**
     * Code for the camera permission request; onRequestPermissionsResult acts only on this code.
     */
    private static final int REQUEST_PERMISSION = 100;
    /**
     * Code for the storage permission request. It is never matched in onRequestPermissionsResult,
     * so a storage grant by itself does not reopen a chooser.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are requested together by verifyStoragePermissions, but only the
     * write permission is checked before asking.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Field initializers run in text order, so this instance must exist before states is filled
     * from getDetails.getStates() further down.
     */
    GetDetails getDetails = new GetDetails();
    /**
     * Seeded from the shared Calendar each time the date field is tapped, then passed to the
     * picker as its starting date.
     */
    private int year, month, day;

    /**
     * The builder is reused for each wait dialog; adv holds the most recent dialog so
     * _system_wait(false) can dismiss it.
     */
    private AlertDialog.Builder d_wait;
    private double size;
    private AlertDialog adv;
    /**
     * Optional names start as empty strings and are only overwritten in the submit handler when
     * their fields are non-empty, so an empty field is sent as "".
     */
    private String middle_name, first_name, fmiddle_name, ffirst_name;
    /**
     * userState holds the numeric state key as a string, not the state name, while user_district
     * holds the district name as picked.
     */
    String user_district, userState;
    private Button submitBtn;
    /**
     * The slot view that was tapped while camera permission was missing; it is clicked again after
     * a grant.
     */
    private View lastSlot;
    /**
     * Values taken from dropdown item clicks, not from the text boxes; typing into a dropdown
     * without picking an item leaves these empty.
     */
    String e_gender, e_title, rtitle, rstate;
    private Toolbar _toolbar;
    private AppBarLayout _app_bar;
    private CoordinatorLayout _coordinator;
    private ScrollView scrollView;
    private SharedPreferences sp;
    private ApiService1 apiService;
    /**
     * Local files resolved from the paths in submitForm; they are uploaded and, after a successful
     * reply, deleted.
     */
    File photoFile, signFile, aadharFrontFile, aadharBackFile, otherDocFile, otherDocFile2;
    /**
     * Each path is either an absolute file path from saveBitmapToCache or a URI string from a
     * picker; an empty string means nothing was chosen.
     */
    String photoPath, signPath, aadharFrontPath, aadharBackPath, otherDocPath, otherDocPath2;
    TextView photoMesg, signMesg, aadharFrontMesg, aadharBackMesg, guardianDocMesg, guardianDocMesg2;
    private LinearLayout choosePhoto, chooseSign, chooseAddharFront, chooseAddharBack, guardianDoc, guardianDoc2;
    /**
     * At most one of these should be true when a chooser result arrives, since onActivityResult
     * checks them in a fixed order and fills the first slot whose flag is set.
     */
    Boolean photoSelected, signSelected, aadharFrontSelected, aadharBackSelected, otherDocSelected, otherDocSelected2;
    private AutoCompleteTextView autoCompleteTextView, autoCompleteTextView2, autoCompleteTextView3, autoCompleteTextView4, auto_complete_rselect, auto_complete_rstate;
    /**
     * The position in this array matters: submitForm maps these exact strings to the codes 1, 2
     * and 3.
     */
    String[] items = {"SHRI", "SMT", "KUMARI"};
    String[] genders = {"Male", "Female"};
    String[] states = getDetails.getStates();
    ArrayAdapter<String> adapterItems, adapterItems2, adapterItems3, adapterItems4;
    TextInputLayout til_title, t_zipcode, t_address4, t_address3, t_address2, t_address1, t_state, t_district, til_email, til_mobileno, til_nameaadhar, til_uid, til_flname, til_fmname, til_ffname, t_gender, til_dob, til_nameoncard, til_lname, til_mname, til_fname;
    TextInputEditText e_dob, e_name, e_middle, e_last, e_nameoncard, e_fname, e_fmiddle, e_flast, e_uid, e_nameaadhar, e_mobileno, e_email, address_1, address_2, address_3, address_4, pin_code, re_last, rpincode, re_name, re_middle, re_district, raddress1, raddress2, raddress3, raddress4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline_pan_minor);
        initialize(savedInstanceState);
    }

    @SuppressLint({"MissingInflatedId", "WrongViewCast"})
    private void initialize(Bundle _savedInstanceState) {
        // This single Calendar is captured by the date picker lambdas, so after a date is picked,
        // reopening the picker starts at that date instead of today.
        Calendar calendar = Calendar.getInstance();
        _app_bar = findViewById(R.id._app_bar);
        _coordinator = findViewById(R.id._coordinator);
        _toolbar =  findViewById(R.id._toolbar);
        setSupportActionBar(_toolbar);
        setTitle("Paperless Minor PAN");
        scrollView = findViewById(R.id.scrollView);
        scrollView.fullScroll(View.FOCUS_DOWN);
        scrollView.setSmoothScrollingEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        _toolbar.setNavigationOnClickListener(_view -> onBackPressed());
        // Shared preferences file "data" supplies both the server base URL and the app token sent
        // with each upload.
        sp = getSharedPreferences("data", Activity.MODE_PRIVATE);
        d_wait = new AlertDialog.Builder(OfflinePanMinor.this);
        // With no stored "url" the client is built from an empty string.
        String url = sp.getString("url", "");
        // Every selection flag starts false, so a chooser result with no slot chosen falls to the
        // final else branch of onActivityResult.
        photoSelected = signSelected = aadharFrontSelected = aadharBackSelected = otherDocSelected = otherDocSelected2 = Boolean.FALSE;
        apiService = ApiClient.getClient(url).create(ApiService1.class);
        e_dob = findViewById(R.id.e_dob);
        // The submit check and submitForm rely on "" meaning a missing document, so these must not
        // be left null.
        photoPath = signPath = aadharFrontPath = aadharBackPath = otherDocPath = otherDocPath2 = "";
        first_name = middle_name = ffirst_name = fmiddle_name = "";
        user_district = userState = "";
        e_gender = e_title = rtitle = rstate = "";
        autoCompleteTextView = findViewById(R.id.auto_complete_select);
        // Applicant title and representative title use separate adapters over the same array, so
        // each dropdown filters on its own.
        adapterItems = new ArrayAdapter<>(this, R.layout.list_item, items);
        autoCompleteTextView.setAdapter(adapterItems);
        auto_complete_rselect = findViewById(R.id.auto_complete_rselect);
        adapterItems3 = new ArrayAdapter<>(this, R.layout.list_item, items);
        auto_complete_rselect.setAdapter(adapterItems3);
        auto_complete_rstate = findViewById(R.id.auto_complete_rstate);
        adapterItems4 = new ArrayAdapter<>(this, R.layout.list_item, states);
        auto_complete_rstate.setAdapter(adapterItems4);
        autoCompleteTextView2 = findViewById(R.id.auto_complete_gender);
        adapterItems2 = new ArrayAdapter<>(this, R.layout.list_item, genders);
        autoCompleteTextView2.setAdapter(adapterItems2);
        autoCompleteTextView3 = findViewById(R.id.auto_complete_state);
        // The applicant state list gets its own adapter, so filtering it does not affect the
        // representative state dropdown.
        ArrayAdapter<String> adapterItems5 = new ArrayAdapter<>(this, R.layout.list_item, states);
        autoCompleteTextView3.setAdapter(adapterItems5);
        autoCompleteTextView4 = findViewById(R.id.auto_complete_district);
        photoMesg = findViewById(R.id.photoMesg);
        signMesg = findViewById(R.id.signMesg);
        aadharFrontMesg = findViewById(R.id.aadharFrontMesg);
        aadharBackMesg = findViewById(R.id.aadharBackMesg);
        guardianDocMesg = findViewById(R.id.guardianDocMesg);
        guardianDocMesg2 = findViewById(R.id.guardianDocMesg2);
        choosePhoto = findViewById(R.id.choosePhoto);
        chooseSign = findViewById(R.id.chooseSign);
        chooseAddharFront = findViewById(R.id.chooseAddharFront);
        chooseAddharBack = findViewById(R.id.chooseAddharBack);
        guardianDoc = findViewById(R.id.guardianDoc);
        guardianDoc2 = findViewById(R.id.guardianDoc2);
        til_title = findViewById(R.id.til_title);
        t_zipcode = findViewById(R.id.t_zipcode);
        t_address4 = findViewById(R.id.t_address4);
        t_address3 = findViewById(R.id.t_address3);
        t_address2 = findViewById(R.id.t_address2);
        t_address1 = findViewById(R.id.t_address1);
        t_state = findViewById(R.id.t_state);
        t_district = findViewById(R.id.t_district);
        til_email = findViewById(R.id.til_email);
        til_mobileno = findViewById(R.id.til_mobileno);
        til_nameaadhar = findViewById(R.id.til_nameaadhar);
        til_uid = findViewById(R.id.til_uid);
        til_flname = findViewById(R.id.til_flname);
        til_fmname = findViewById(R.id.til_fmname);
        til_ffname = findViewById(R.id.til_ffname);
        t_gender = findViewById(R.id.t_gender);
        til_dob = findViewById(R.id.til_dob);
        til_nameoncard = findViewById(R.id.til_nameoncard);
        til_lname = findViewById(R.id.til_lname);
        til_mname = findViewById(R.id.til_mname);
        til_fname = findViewById(R.id.til_fname);
        t_state = findViewById(R.id.t_state);
        t_district = findViewById(R.id.t_district);
        // The title is only recorded when an item is clicked; it is later mapped to a numeric code
        // in submitForm.
        autoCompleteTextView.setOnItemClickListener((adapterView, view, i, l) -> e_title = adapterView.getItemAtPosition(i).toString());
        autoCompleteTextView2.setOnItemClickListener((adapterView, view, i, l) -> e_gender = adapterView.getItemAtPosition(i).toString());
        // Picking a state stores its key and replaces the district list with that state's
        // districts. A district picked for an earlier state stays in user_district until a new one
        // is chosen.
        autoCompleteTextView3.setOnItemClickListener((adapterView, view, i, l) -> {
            String selectedState = adapterView.getItemAtPosition(i).toString();
            Integer stateKey = getDetails.getStateKey(selectedState);
            userState = stateKey.toString();
            if (stateKey != null) {
                String[] districts = getDetails.getDistricts(stateKey);
                ArrayAdapter<String> districtAdapter = new ArrayAdapter<>(this, R.layout.list_item, districts);
                autoCompleteTextView4.setAdapter(districtAdapter);
            }
        });
        // The district name itself is sent, not a key.
        autoCompleteTextView4.setOnItemClickListener((adapterView, view, i, l) -> user_district = adapterView.getItemAtPosition(i).toString());
        // For the representative address only the state key is kept; the district is a free text
        // field.
        auto_complete_rstate.setOnItemClickListener((adapterView, view, i, l) -> {
            String selectedState = adapterView.getItemAtPosition(i).toString();
            rstate = getDetails.getStateKey(selectedState).toString();
        });
        auto_complete_rselect.setOnItemClickListener((adapterView, view, i, l) -> rtitle = adapterView.getItemAtPosition(i).toString());
        // The photo slot opens the image-only chooser, because the result handler rejects PDF
        // names for the photo and the signature.
        choosePhoto.setOnClickListener(view -> {
            if (checkPermission()) {
                photoSelected = true;
                // The other flags are cleared so the result handler, which checks photoSelected
                // first, fills only the photo slot.
                signSelected = aadharFrontSelected = aadharBackSelected = Boolean.FALSE;
                showImageChooserDialog();
            } else {
                // The tapped view is remembered so that, once the camera permission is granted,
                // performClick repeats this same handler with the check now passing.
                lastSlot = view;
                requestPermission();
                // Storage permission is asked for as well, but the slot only proceeds when the
                // camera permission alone is granted.
                verifyStoragePermissions(this);
            }
        });
        chooseSign.setOnClickListener(view -> {
            if (checkPermission()) {
                signSelected = true;
                photoSelected = aadharFrontSelected = aadharBackSelected = Boolean.FALSE;
                showImageChooserDialog();
            } else {
                lastSlot = view;
                requestPermission();
                verifyStoragePermissions(this);
            }
        });
        // The Aadhaar and guardian slots use the three-option chooser, so these documents may also
        // be PDFs.
        chooseAddharFront.setOnClickListener(view -> {
            if (checkPermission()) {
                photoSelected =  signSelected = aadharBackSelected = Boolean.FALSE;
                aadharFrontSelected = true;
                showChooserDialog();
            } else {
                lastSlot = view;
                requestPermission();
                verifyStoragePermissions(this);
            }
        });
        chooseAddharBack.setOnClickListener(view -> {
            if (checkPermission()) {
                photoSelected = signSelected = aadharFrontSelected = Boolean.FALSE;
                aadharBackSelected = true;
                showChooserDialog();
            } else {
                lastSlot = view;
                requestPermission();
                verifyStoragePermissions(this);
            }
        });
        // The two guardian slots clear each other's flags, because the result handler tests
        // otherDocSelected2 before the final else that fills the first guardian slot.
        guardianDoc.setOnClickListener(view -> {
            if (checkPermission()) {
                photoSelected = signSelected = aadharFrontSelected = aadharBackSelected = Boolean.FALSE;
                // Without this reset, a second guardian doc picked earlier would leave
                // otherDocSelected2 true, and the result would go to the wrong slot.
                otherDocSelected2 = Boolean.FALSE;
                otherDocSelected = true;
                showChooserDialog();
            } else {
                lastSlot = view;
                requestPermission();
                verifyStoragePermissions(this);
            }
        });
        guardianDoc2.setOnClickListener(view -> {
            if (checkPermission()) {
                photoSelected = signSelected = aadharFrontSelected = aadharBackSelected = Boolean.FALSE;
                otherDocSelected = Boolean.FALSE;
                otherDocSelected2 = true;
                showChooserDialog();
            } else {
                lastSlot = view;
                requestPermission();
                verifyStoragePermissions(this);
            }
        });
        submitBtn = findViewById(R.id.submitBtn);
        // The picker starts from the Calendar's current fields, which is today on first use or the
        // last picked date afterwards.
        e_dob.setOnClickListener(view -> {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            // The picker's month is zero-based, the same as Calendar.MONTH, so it is stored
            // without adjustment; a picked month of 2 formats as "03".
            DatePickerDialog dialog = new DatePickerDialog(OfflinePanMinor.this, (view1, year1, month1, dayOfMonth) -> {
                calendar.set(Calendar.YEAR, year1);
                calendar.set(Calendar.MONTH, month1);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Dates are sent as two-digit day, two-digit month and four-digit year separated
                // by slashes, for example "07/03/2010".
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                String dateString = dateFormat.format(calendar.getTime());
                e_dob.setText(dateString);
            }, year, month, day);
            dialog.show();
        });
        e_name = findViewById(R.id.e_name);
        e_middle = findViewById(R.id.e_middle);
        e_last = findViewById(R.id.e_last);
        e_nameoncard = findViewById(R.id.e_nameoncard);
        e_fname = findViewById(R.id.e_fname);
        e_fmiddle = findViewById(R.id.e_fmiddle);
        e_flast = findViewById(R.id.e_flast);
        e_uid = findViewById(R.id.e_uid);
        e_nameaadhar = findViewById(R.id.e_nameaadhar);
        e_mobileno = findViewById(R.id.e_mobileno);
        e_email = findViewById(R.id.e_email);
        address_1 = findViewById(R.id.address1);
        address_2 = findViewById(R.id.address2);
        address_3 = findViewById(R.id.address3);
        address_4 = findViewById(R.id.address4);
        pin_code = findViewById(R.id.pincode);
        re_last = findViewById(R.id.re_last);
        re_name = findViewById(R.id.re_name);
        re_middle = findViewById(R.id.re_middle);
        raddress1 = findViewById(R.id.raddress1);
        raddress2 = findViewById(R.id.raddress2);
        raddress3 = findViewById(R.id.raddress3);
        raddress4 = findViewById(R.id.raddress4);
        re_district = findViewById(R.id.re_district);
        rpincode = findViewById(R.id.rpincode);
        // Submission is two-stage: this handler validates and stores the optional names, and the
        // confirm dialog's OK button shows the wait dialog and then calls submitForm.
        submitBtn.setOnClickListener(view -> {
            // Required: title, last name, name on card, birth date, gender, father's last name,
            // UID, name as on Aadhaar, mobile, email, all four address lines, state and district
            // picks, photo, signature, Aadhaar front and both guardian documents. Not checked:
            // first and middle names, father's first and middle names, pin code, Aadhaar back and
            // every representative field.
            if (!e_title.isEmpty() && !String.valueOf(e_last.getText()).isEmpty() && !String.valueOf(e_nameoncard.getText()).isEmpty() && !String.valueOf(e_dob.getText()).isEmpty() && !String.valueOf(e_gender).isEmpty() && !String.valueOf(e_flast.getText()).isEmpty() && !String.valueOf(e_uid.getText()).isEmpty() && !String.valueOf(e_nameaadhar.getText()).isEmpty() && !String.valueOf(e_mobileno.getText()).isEmpty() && !String.valueOf(e_email.getText()).isEmpty() && !String.valueOf(address_1.getText()).isEmpty() && !String.valueOf(address_2.getText()).isEmpty() && !String.valueOf(address_3.getText()).isEmpty() && !String.valueOf(address_4.getText()).isEmpty() && !userState.isEmpty() && !user_district.isEmpty() && !photoPath.isEmpty() && !signPath.isEmpty() && !aadharFrontPath.isEmpty() && !otherDocPath.isEmpty() && !otherDocPath2.isEmpty()) {
                // Each optional name is copied only when present; otherwise the field keeps its
                // value from initialize or an earlier submit.
                if (!e_name.getText().toString().isEmpty()) {
                    first_name = String.valueOf(e_name.getText());
                }
                if (!e_middle.getText().toString().isEmpty()) {
                    middle_name = e_middle.getText().toString();
                }
                if (!e_fname.getText().toString().isEmpty()) {
                    ffirst_name = e_fname.getText().toString();
                }
                if (!e_fmiddle.getText().toString().isEmpty()) {
                    fmiddle_name = e_fmiddle.getText().toString();
                }
                // The confirm dialog's OK triggers _system_wait(true) and then submitForm, in that
                // order.
                confirmAlert("Are you sure you want to submit the form?", "Confirmation");
            } else {
                showAlert("Please fill all the fields", "Error", Boolean.FALSE);
            }
        });
    }
    /**
     * Asks for both storage permissions only when the write permission is not yet granted; the
     * result arrives with code 1 and is not handled.
     */
    public static void verifyStoragePermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * Copies the content behind a URI into a new file in the cache directory and returns its
     * absolute path, so the upload can read it as a File. Returns null on any exception.
     */
    private String createTempFileFromUri(Uri uri) {
        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
            // The file name ends with "_" plus the source's display name, so a picked "scan.pdf"
            // becomes something like "temp_<digits>_scan.pdf" and keeps the ".pdf" that
            // prepareFilePart looks for.
            File tempFile = File.createTempFile("temp_", "_" + getFileName(uri), getCacheDir());
            OutputStream outputStream = new FileOutputStream(tempFile);

            byte[] buffer = new byte[1024];
            int bytesRead;
            // The loop copies 1024 bytes at a time until read returns -1 at the end of the stream.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }

            outputStream.close();

            // The input stream is closed by try-with-resources, and the output stream has already
            // been closed above.
            return tempFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // A null path makes new File(null) throw in submitForm, which sends control to that
            // method's catch block.
            return null;
        }
    }
    /**
     * Resolves each document path to a local file, builds the file parts and one text part per
     * form field, and hands them to uploadData. If any document cannot be resolved, the method
     * dismisses the wait dialog and returns without uploading.
     */
    private void submitForm() {
        RequestBody titleRequestBody, firstNameRequestBody, middleNameRequestBody, lastNameRequestBody, nameOnCardRequestBody, dobRequestBody, genderRequestBody, fatherFirstNameRequestBody, fatherMiddleNameRequestBody, fatherLastNameRequestBody, uidRequestBody, nameAadharRequestBody, mobileRequestBody, emailRequestBody, address1RequestBody, address2RequestBody, address3RequestBody, address4RequestBody, districtRequestBody, stateRequestBody, pinCodeRequestBody, rPincodeBody, rstateBody, reDistrictBody, raddress4Body, raddress3Body, raddress2Body, raddress1Body, reLastBody, rNameBody, rMiddleBody, rTitleBody;
        MultipartBody.Part photoPart, signPart, aadharFrontPart, aadharBackPart, otherDocPart, otherDocPart2;
        try {
            // Camera captures are saved as plain paths under the app's cache directory and are
            // used directly; any other value is a picked URI string and is copied to a temp file
            // first.
            if(photoPath.contains("/data/user/")) {
                photoFile = new File(photoPath);
            }else {
                photoFile = new File(createTempFileFromUri(Uri.parse(photoPath)));
            }
            if(signPath.contains("/data/user/")) {
                signFile = new File(signPath);
            }else {
                signFile = new File(createTempFileFromUri(Uri.parse(signPath)));
            }
            if(aadharFrontPath.contains("/data/user/")) {
                aadharFrontFile = new File(aadharFrontPath);
            }else {
                aadharFrontFile = new File(createTempFileFromUri(Uri.parse(aadharFrontPath)));
            }
            // The Aadhaar back side is optional
            if (aadharBackPath.isEmpty()) {
                aadharBackFile = null;
            } else if(aadharBackPath.contains("/data/user/")) {
                aadharBackFile = new File(aadharBackPath);
            }else {
                aadharBackFile = new File(createTempFileFromUri(Uri.parse(aadharBackPath)));
            }
            if(otherDocPath.contains("/data/user/")) {
                otherDocFile = new File(otherDocPath);
            }else {
                otherDocFile = new File(createTempFileFromUri(Uri.parse(otherDocPath)));
            }
            if(otherDocPath2.contains("/data/user/")) {
                otherDocFile2 = new File(otherDocPath2);
            }else {
                otherDocFile2 = new File(createTempFileFromUri(Uri.parse(otherDocPath2)));
            }
            Log.i("photo",photoFile.getAbsolutePath());
            Log.i("sign",signFile.getAbsolutePath());
            Log.i("aadharFront", aadharFrontFile.getAbsolutePath());
            if (aadharBackFile != null) {
                Log.i("aadharBack",aadharBackFile.getAbsolutePath());
            }
            Log.i("otherDoc",otherDocFile.getAbsolutePath());
            Log.i("otherDoc2",otherDocFile2.getAbsolutePath());
    } catch (Exception e) {
        _system_wait(false);
        Toast.makeText(OfflinePanMinor.this, "Could not read the chosen files", Toast.LENGTH_LONG).show();
        return;
    }
        // String.valueOf on a File gives its path, which prepareFilePart turns back into a File.
        photoPart = prepareFilePart("photo", String.valueOf(photoFile));
        signPart = prepareFilePart("sign", String.valueOf(signFile));
        aadharFrontPart =prepareFilePart("addhar_front", String.valueOf(aadharFrontFile));
        // The back part stays null when no back side was chosen, and it is passed to the service
        // as null.
        if(!aadharBackPath.isEmpty()){
            aadharBackPart = prepareFilePart("addhar_back", String.valueOf(aadharBackFile));
        }else {
            aadharBackPart = null;
        }
        otherDocPart = prepareFilePart("other_docs", String.valueOf(otherDocFile));
        otherDocPart2 = prepareFilePart("other_docs2", String.valueOf(otherDocFile2));
        // Titles map SHRI to "1", SMT to "2" and KUMARI to "3"; any other value, including an
        // empty one, is sent as "". For example, "SMT" gives "" on the first line and "2" on the
        // second, and stays "2" on the third.
        String title = e_title.equals("SHRI") ? "1": "";
        title = e_title.equals("SMT") ? "2": title;
        title = e_title.equals("KUMARI") ? "3": title;
        // Every text value is sent as a form-data body, so each one becomes a separate multipart
        // field.
        titleRequestBody = RequestBody.create(title,MultipartBody.FORM);
        firstNameRequestBody = RequestBody.create(first_name, MultipartBody.FORM);
        middleNameRequestBody = RequestBody.create(middle_name, MultipartBody.FORM);
        lastNameRequestBody = RequestBody.create(String.valueOf(e_last.getText()), MultipartBody.FORM);
        nameOnCardRequestBody = RequestBody.create(String.valueOf(e_nameoncard.getText()), MultipartBody.FORM);
        dobRequestBody = RequestBody.create(String.valueOf(e_dob.getText()), MultipartBody.FORM);
        genderRequestBody = RequestBody.create(e_gender, MultipartBody.FORM);
        fatherFirstNameRequestBody = RequestBody.create(ffirst_name, MultipartBody.FORM);
        fatherMiddleNameRequestBody = RequestBody.create(fmiddle_name, MultipartBody.FORM);
        fatherLastNameRequestBody = RequestBody.create(String.valueOf(e_flast.getText()), MultipartBody.FORM);
        uidRequestBody = RequestBody.create(String.valueOf(e_uid.getText()), MultipartBody.FORM);
        nameAadharRequestBody = RequestBody.create(String.valueOf(e_nameaadhar.getText()), MultipartBody.FORM);
        mobileRequestBody = RequestBody.create(String.valueOf(e_mobileno.getText()), MultipartBody.FORM);
        emailRequestBody = RequestBody.create(String.valueOf(e_email.getText()), MultipartBody.FORM);
        address1RequestBody = RequestBody.create( String.valueOf(address_1.getText()), MultipartBody.FORM);
        address2RequestBody = RequestBody.create( String.valueOf(address_2.getText()), MultipartBody.FORM);
        address3RequestBody = RequestBody.create( String.valueOf(address_3.getText()), MultipartBody.FORM);
        address4RequestBody = RequestBody.create( String.valueOf(address_4.getText()), MultipartBody.FORM);
        // The district is sent by name and the state by key, matching what the two dropdown
        // listeners stored.
        districtRequestBody = RequestBody.create( String.valueOf(user_district), MultipartBody.FORM);
        stateRequestBody = RequestBody.create( String.valueOf(userState), MultipartBody.FORM);
        pinCodeRequestBody = RequestBody.create( String.valueOf(pin_code.getText()), MultipartBody.FORM);
        // The category is fixed to "Minor" for this screen.
        RequestBody categoryRequestBody = RequestBody.create("Minor", MultipartBody.FORM);
        rTitleBody = RequestBody.create(String.valueOf(rtitle), MultipartBody.FORM);
        rNameBody = RequestBody.create( re_name.getText().toString(), MultipartBody.FORM);
        rMiddleBody = RequestBody.create(re_middle.getText().toString(), MultipartBody.FORM);
        reLastBody = RequestBody.create( re_last.getText().toString(), MultipartBody.FORM);
        raddress1Body = RequestBody.create(String.valueOf(raddress1.getText()), MultipartBody.FORM);
        raddress2Body = RequestBody.create(String.valueOf(raddress2.getText()), MultipartBody.FORM);
        raddress3Body = RequestBody.create(String.valueOf(raddress3.getText()), MultipartBody.FORM);
        raddress4Body = RequestBody.create(String.valueOf(raddress4.getText()), MultipartBody.FORM);
        reDistrictBody = RequestBody.create(String.valueOf(re_district.getText()), MultipartBody.FORM);
        rstateBody = RequestBody.create(String.valueOf(rstate), MultipartBody.FORM);
        rPincodeBody = RequestBody.create(String.valueOf(rpincode.getText()), MultipartBody.FORM);
        // The stored app token goes with every upload, or "" if none is saved.
        RequestBody appToken = RequestBody.create(sp.getString("app_token", ""), MultipartBody.FORM);
        // The order of arguments must match the uploadData signature and the service method
        // exactly, since all body parameters share the same type and a swap would compile.
        uploadData(photoPart, signPart, aadharFrontPart, aadharBackPart, otherDocPart,otherDocPart2, titleRequestBody, firstNameRequestBody, middleNameRequestBody, lastNameRequestBody, nameOnCardRequestBody, dobRequestBody, genderRequestBody, fatherFirstNameRequestBody, fatherMiddleNameRequestBody, fatherLastNameRequestBody, uidRequestBody, nameAadharRequestBody, mobileRequestBody, emailRequestBody, address1RequestBody, address2RequestBody, address3RequestBody, address4RequestBody, districtRequestBody, stateRequestBody, pinCodeRequestBody, categoryRequestBody, rTitleBody, rNameBody, rMiddleBody, reLastBody, raddress1Body,raddress2Body,raddress3Body, raddress4Body, reDistrictBody, rstateBody, rPincodeBody, appToken);
    }
    /**
     * Writes a captured bitmap as a JPEG into the cache directory and returns the file, even if
     * writing failed, in which case the file may be empty or missing.
     */
    public File saveBitmapToCache(Bitmap bitmap) {
        String randomNumber;
        String fileName;
        File imageFile;
        // The number is appended without zero padding, so file names vary in length, for example
        // "...42.jpg" or "...942.jpg".
        Random random = new Random();
        File imageFileFolder = getCacheDir();
        // The time in milliseconds and a number in the range 0 to 999 give names such as
        // "DocsImage170000000000042.jpg" in the cache directory, so no capture writes over another.
        randomNumber = String.valueOf(System.currentTimeMillis()).concat(String.valueOf(random.nextInt(1000)));
        fileName = "DocsImage".concat(randomNumber.concat(".jpg"));
        imageFile = new File(imageFileFolder, fileName);
        // fos starts null so the finally block closes the stream only when it was opened.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            // Quality 100 is the highest JPEG quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return imageFile;
    }   private String getFileName(Uri uri) {
        String result = null;
        // Only content URIs are queried; other schemes go straight to the path fallback.
        if (Objects.equals(uri.getScheme(), "content")) {
            try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
            // When there is no slash, the whole path is returned unchanged.
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return  result;
    }
    /**
     * Builds a file part whose type depends only on the file name: any name containing ".pdf" is
     * sent as application/pdf, and every other name as image/jpeg.
     */
    private MultipartBody.Part prepareFilePart(String partName, String filePath) {
        File file = new File(filePath);
        RequestBody requestFile;
        // This matches ".pdf" anywhere in the name, so "scan.pdf.jpg" would also be sent as a PDF.
        if(file.getName().contains(".pdf")) {
            requestFile = RequestBody.create(file, MediaType.parse("application/pdf"));
        }else{
            requestFile = RequestBody.create(file, MediaType.parse("image/jpeg"));
        }
        // The part carries the local file name, such as the temp name from createTempFileFromUri,
        // not the original name shown on screen.
        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }
    /**
     * Sends the prepared parts asynchronously, then handles the reply on the callback thread,
     * which Retrofit delivers on the main thread on Android, so dialogs and toasts can be shown
     * directly.
     */
    private void uploadData(MultipartBody.Part photoPart, MultipartBody.Part signPart, MultipartBody.Part aadhar_frontPart, MultipartBody.Part aadhar_backPart, MultipartBody.Part otherDocPart,MultipartBody.Part otherDocPart2, RequestBody titleRequestBody, RequestBody firstNameRequestBody, RequestBody middleNameRequestBody, RequestBody lastNameRequestBody, RequestBody nameOnCardRequestBody, RequestBody dobRequestBody, RequestBody genderRequestBody, RequestBody fatherFirstNameRequestBody, RequestBody fatherMiddleNameRequestBody, RequestBody fatherLastNameRequestBody, RequestBody uidRequestBody, RequestBody nameAadharRequestBody, RequestBody mobileRequestBody, RequestBody emailRequestBody, RequestBody address1RequestBody, RequestBody address2RequestBody, RequestBody address3RequestBody, RequestBody address4RequestBody, RequestBody districtRequestBody, RequestBody stateRequestBody, RequestBody pinCodeRequestBody, RequestBody category_typeRequestBody, RequestBody rTitleRequestBody, RequestBody rNameRequestBody, RequestBody rMiddleRequestBody, RequestBody rLastRequestBody, RequestBody raddress1RequestBody, RequestBody raddress2RequestBody, RequestBody raddress3RequestBody, RequestBody raddress4RequestBody, RequestBody rDistrictRequestBody, RequestBody rStateRequestBody, RequestBody rPinCodeRequestBody, RequestBody app_token) {
        Log.i("UploadData", "Uploading data..."    );
        // Arguments pass straight through in the same order to the service method.
        Call<ResponseBody> call = apiService.uploadData(photoPart, signPart, aadhar_frontPart, aadhar_backPart, otherDocPart,otherDocPart2, titleRequestBody, firstNameRequestBody, middleNameRequestBody, lastNameRequestBody, nameOnCardRequestBody, dobRequestBody, genderRequestBody, fatherFirstNameRequestBody, fatherMiddleNameRequestBody, fatherLastNameRequestBody, uidRequestBody, nameAadharRequestBody, mobileRequestBody, emailRequestBody, address1RequestBody, address2RequestBody, address3RequestBody, address4RequestBody, districtRequestBody, stateRequestBody, pinCodeRequestBody, category_typeRequestBody, rTitleRequestBody, rNameRequestBody, rMiddleRequestBody, rLastRequestBody, raddress1RequestBody, raddress2RequestBody, raddress3RequestBody, raddress4RequestBody, rDistrictRequestBody, rStateRequestBody, rPinCodeRequestBody, app_token);
        // Every callback path ends with _system_wait(false), so the wait dialog opened before
        // submitForm is closed whatever the outcome.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                Log.i("Response", response.toString());
                // A reply is read only when the HTTP status is successful and a body exists; other
                // replies show "Upload failed".
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // A JSON reply without a "status" key shows no message at all; only the
                        // wait dialog is dismissed.
                        if (jsonObject.has("status")) {
                            boolean status = jsonObject.getBoolean("status");
                            String message = jsonObject.optString("message");
                            // On true, the uploaded local copies are deleted and the success alert
                            // restarts the activity with a blank form; on false, the server's
                            // message is shown and the files are kept for another attempt.
                            if (status) {
                                deleteFiles();
                                showAlert(message, "Success", Boolean.TRUE);
                            } else {
                                showAlert(message, "Error", Boolean.FALSE);
                            }
                        }
                    } catch (IOException | JSONException e) {
                        Log.e("ResponseError", "Error parsing response", e);
                        Toast.makeText(OfflinePanMinor.this, "Could not read the server's reply", Toast.LENGTH_LONG).show();
                    }
                    Log.d("Upload", "Success");
                } else {
                    // Covers non-2xx replies and successful replies with an empty body.
                    Log.d("Upload", "Failed: " + response.message());
                    Toast.makeText(OfflinePanMinor.this, "Upload failed", Toast.LENGTH_LONG).show();
                }
                // Runs after both the success and the error branches.
                _system_wait(false);
            }
            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Log.e("UploadError", "Error: " + t.getMessage(), t);
                Toast.makeText(OfflinePanMinor.this, "Upload failed", Toast.LENGTH_LONG).show();
                // Network errors and request-building failures arrive here.
                _system_wait(false);
            }
        });
    }

    /**
     * The photo, sign, Aadhaar and guardian files are removed here. The Aadhaar back may be null
     * because it is optional.
     */
    private void deleteFiles(){
        if(photoFile.exists()) {
            if(photoFile.delete()) {
                Log.i("FileDelete", "Photo deleted");
            }
        }
        if(signFile.exists()) {
            if(signFile.delete()) {
                Log.i("FileDelete", "Sign deleted");
            }
        }
        if(aadharFrontFile.exists()) {
            if(aadharFrontFile.delete()) {
                Log.i("FileDelete", "Aadhar Front deleted");
            }
        }
        // The back file is null when no back side was chosen, so it is checked before use.
        if(aadharBackFile != null && aadharBackFile.exists()) {
            if(aadharBackFile.delete()) {
                Log.i("FileDelete", "Aadhar Back deleted");
            }
        }
        // The guardian files are deleted without an existence check; delete simply returns false
        // if a file is gone.
        otherDocFile.delete();
        otherDocFile2.delete();
    }
    /**
     * Only the camera permission gates the document slots.
     */
    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Requests the camera permission with code 100 when it is not already granted.
     */
    private void requestPermission() {
        if (!checkPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION);
        }
    }
    /**
     * Only the camera request code is handled, and only the first result is read, because that
     * request contains a single permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Storage results arrive with code 1 and fall through without any action.
        if (requestCode == REQUEST_PERMISSION) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // After a grant the tapped slot is clicked again, so its own chooser opens.
                    if (lastSlot != null) lastSlot.performClick();
                } else {
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    /**
     * true inflates the loader into a new non-cancelable dialog sized to a 100dp square with a
     * transparent background; false dismisses the last such dialog. A false must follow a true,
     * because adv is only assigned there.
     */
    public void _system_wait(boolean _visibility) {
        if (_visibility) {
            // The size and background are applied after show, because the dialog window's
            // attributes are set once it is displayed.
            View inflate = getLayoutInflater().inflate(R.layout.loader,null);
            d_wait.setView(inflate);
            d_wait.setCancelable(false);
            adv = d_wait.create();
            adv.show();
            // 100dp is converted to pixels for the current screen density before being used as
            // width and height.
            size = SketchwareUtil.getDip(getApplicationContext(), 100);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(Objects.requireNonNull(adv.getWindow()).getAttributes());
            params.width = (int) size;
            params.height = (int) size;
            adv.getWindow().setAttributes(params);
            // Color 0 is fully transparent, so only the loader view is visible.
            adv.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        else {
            // This dismisses only the most recent dialog; opening a second one first would leave
            // the earlier one on screen.
            adv.dismiss();
        }
    }
    /**
     * Chooser for slots that accept PDFs. The selected index starts the matching activity, and the
     * result is routed by the selection flags set just before.
     */
    private void showChooserDialog() {
        final String[] options = {"Take Photo", "Choose from Gallery", "Upload PDF"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose an option");
        builder.setItems(options, (dialog, which) -> {
            switch (which) {
                case 0: // Take Photo
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(cameraIntent, PICK_IMAGE_CAMERA);
                    break;
                case 1: // Choose from Gallery
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(galleryIntent, PICK_IMAGE_GALLERY);
                    break;
                case 2: // Upload PDF
                    // GET_CONTENT with the PDF type returns a content URI, which is handled the
                    // same way as a gallery pick.
                    Intent pdfIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    pdfIntent.setType("application/pdf");
                    startActivityForResult(pdfIntent, PICK_PDF);
                    break;
            }
        });
        builder.show();
    }

    /**
     * Chooser without the PDF option, used for the photo and the signature.
     */
    private void showImageChooserDialog() {
        final String[] options = {"Take Photo", "Choose from Gallery"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose an option");
        builder.setItems(options, (dialog, which) -> {
            switch (which) {
                case 0: // Take Photo
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(cameraIntent, PICK_IMAGE_CAMERA);
                    break;
                case 1: // Choose from Gallery
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(galleryIntent, PICK_IMAGE_GALLERY);
                    break;
            }
        });
        builder.show();
    }

    /**
     * Shows a message with a single OK button. When status is true, OK closes the activity and
     * restarts it from the same intent, which gives an empty form.
     */
    public void showAlert(String message,String title,Boolean status)
    {
        AlertDialog.Builder a_builder = new AlertDialog.Builder(OfflinePanMinor.this);
        a_builder.setMessage(message).setTitle(title)
                .setPositiveButton("OK", (dialog, which) -> {
                    // Passing zero to overridePendingTransition both before and after the restart
                    // suppresses the closing and opening animations.
                    if(status){
                        finish();
                        overridePendingTransition(0, 0);
                        startActivity(getIntent());
                        overridePendingTransition(0, 0);
                    }
                    dialog.dismiss();
                });
        AlertDialog alert = a_builder.create();
        alert.show();
    }
    /**
     * A Cancel tap only closes the dialog; nothing is submitted and no wait dialog appears.
     */
    public void confirmAlert(String message, String title)
    {
        AlertDialog.Builder a_builder = new AlertDialog.Builder(OfflinePanMinor.this);
        a_builder.setMessage(message).setTitle(title)
                .setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();
                    // The wait dialog is shown before submitForm, which dismisses it itself on its
                    // own failure path.
                    _system_wait(true);
                    submitForm();
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        AlertDialog alert = a_builder.create();
        alert.show();
    }
    /**
     * Stores the chosen document for whichever slot's flag is set: photo, then signature, Aadhaar
     * front, Aadhaar back, second guardian document, and otherwise the first guardian document.
     * Cancelled results and results with no intent are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera capture that returns no intent is dropped here, leaving the slot unchanged.
        if (resultCode == RESULT_OK && data != null) {
            // The order of these checks decides the slot when more than one flag is true; the
            // final else receives every case not caught above.
            if (photoSelected) {
                if (requestCode == PICK_IMAGE_CAMERA) {
                    // Without an output URI the camera returns only a small bitmap in the "data"
                    // extra, and that bitmap is what gets saved.
                    Bitmap bitmap = (Bitmap) Objects.requireNonNull(data.getExtras()).get("data");
                    // String.valueOf on the returned File gives its absolute cache path, which
                    // submitForm later uses directly.
                    photoPath = String.valueOf(saveBitmapToCache(bitmap));
                    // The label shows the last path segment, which is the generated file name.
                    String[] photoName = photoPath.split("/");
                    photoMesg.setText(photoName[photoName.length - 1]);
                    Log.i("photoPath", photoPath);
                } else {
                    // Gallery and PDF picks keep the URI string; the content is copied to a file
                    // only at submit time.
                    Uri selectedImage = data.getData();
                    photoPath = String.valueOf(selectedImage);
                    String fileName = getFileName(selectedImage);
                    // Photo and signature picks whose display name contains ".pdf" are rejected by
                    // clearing the path, so the submit check treats the slot as empty.
                    if (fileName.contains(".pdf")) {
                        photoMesg.setText("Only image files are allowed");
                        photoPath = "";
                    } else {
                        if (selectedImage.toString().startsWith("content://")) {
                            photoPath = String.valueOf(selectedImage);
                        }
                        photoMesg.setText(fileName);
                    }
                    Log.i("photoPath", photoPath);
                }
            } else if(signSelected) {
                if (requestCode == PICK_IMAGE_CAMERA) {
                    Bitmap bitmap = (Bitmap) Objects.requireNonNull(data.getExtras()).get("data");
                    signPath = String.valueOf(saveBitmapToCache(bitmap));
                    String[] signName = signPath.split("/");
                    signMesg.setText(signName[signName.length - 1]);
                    Log.i("signPath", signPath);
                } else {
                    Uri selectedImage = data.getData();
                    signPath = String.valueOf(selectedImage);
                    String fileName = getFileName(selectedImage);
                        if (fileName.contains(".pdf")) {
                            signMesg.setText("Only image files are allowed");
                            signPath = "";
                        } else {
                            if (String.valueOf(selectedImage).startsWith("content://")) {
                                signPath = String.valueOf(selectedImage);
                            }
                            signMesg.setText(getFileName(selectedImage));
                        }
                    Log.i("signPath", signPath);
                }
            } else if(aadharFrontSelected) {
                if (requestCode == PICK_IMAGE_CAMERA) {
                    Bitmap bitmap = (Bitmap) Objects.requireNonNull(data.getExtras()).get("data");
                    aadharFrontPath = String.valueOf(saveBitmapToCache(bitmap));
                    String[] aadharFrontName = aadharFrontPath.split("/");
                    aadharFrontMesg.setText(aadharFrontName[aadharFrontName.length - 1]);
                    Log.i("aadharFrontPath", aadharFrontPath);
                } else {
                    Uri selectedImage = data.getData();
                    aadharFrontPath = String.valueOf(selectedImage);
                    // The Aadhaar and guardian slots take any picked file without a PDF check,
                    // because their chooser offers a PDF option.
                    aadharFrontMesg.setText(getFileName(selectedImage));
                    if (String.valueOf(selectedImage).startsWith("content://")) {
                        aadharFrontPath = String.valueOf(selectedImage);
                    }
                    Log.i("aadharFrontPath", aadharFrontPath + "Path");
                }
            }
            else if(aadharBackSelected) {
                if (requestCode == PICK_IMAGE_CAMERA) {
                    Bitmap bitmap = (Bitmap) Objects.requireNonNull(data.getExtras()).get("data");
                    aadharBackPath = String.valueOf(saveBitmapToCache(bitmap));
                    String[] aadharBackName = aadharBackPath.split("/");
                    aadharBackMesg.setText(aadharBackName[aadharBackName.length - 1]);
                    Log.i("aadharBackPath", aadharBackPath);
                } else {
                    Uri selectedImage = data.getData();
                    aadharBackPath = String.valueOf(selectedImage);
                    aadharBackMesg.setText(getFileName(selectedImage));
                    if (String.valueOf(selectedImage).startsWith("content://")) {
                        aadharBackPath = String.valueOf(selectedImage);
                    }
                    Log.i("aadharBackPath", aadharBackPath);
                }
            }
            else if(otherDocSelected2) {
                // The second guardian slot is checked before the final else, which only the first
                // guardian slot should reach.
                if (requestCode == PICK_IMAGE_CAMERA) {
                    Bitmap bitmap = (Bitmap) Objects.requireNonNull(data.getExtras()).get("data");
                    otherDocPath2 = String.valueOf(saveBitmapToCache(bitmap));
                    String[] otherDocName = otherDocPath2.split("/");
                    guardianDocMesg2.setText(otherDocName[otherDocName.length - 1]);
                    Log.i("otherDoc1", otherDocPath2);
                } else {
                    Uri selectedImage = data.getData();
                    otherDocPath2 = String.valueOf(selectedImage);
                    guardianDocMesg2.setText(getFileName(selectedImage));
                    if (String.valueOf(selectedImage).startsWith("content://")) {
                        otherDocPath2 = String.valueOf(selectedImage);
                    }
                    Log.i("otherDoc1", otherDocPath2);
                }
            } else {
                // The first guardian document, and any result that arrives with no selection flag
                // set.
                if (requestCode == PICK_IMAGE_CAMERA) {
                    Bitmap bitmap = (Bitmap) Objects.requireNonNull(data.getExtras()).get("data");
                    otherDocPath = String.valueOf(saveBitmapToCache(bitmap));
                    String[] otherDocName = otherDocPath.split("/");
                    guardianDocMesg.setText(otherDocName[otherDocName.length - 1]);
                    Log.i("otherDoc2", otherDocPath);
                } else {
                    Uri selectedImage = data.getData();
                    otherDocPath = String.valueOf(selectedImage);
                    guardianDocMesg.setText(getFileName(selectedImage));
                    if (String.valueOf(selectedImage).startsWith("content://")) {
                        otherDocPath = String.valueOf(selectedImage);
                    }
                    Log.i("otherDoc2", otherDocPath);
                }
            }
        }
    }
}
