/*
 * Collects a form of typed fields, drop-down choices for title, gender, state and district, and up
 * to four documents, then sends it all as one multipart request through ApiService. Tapping a
 * document slot sets one of four selection flags and opens a chooser. onActivityResult then stores
 * either a cache file path (camera) or a content URI string (gallery or PDF) in that slot's path
 * field. Submit checks the required fields and asks for confirmation, which shows the loader
 * before calling submitForm. submitForm turns the paths into files, builds the parts and calls
 * uploadData. uploadData's callback dismisses the loader and shows the outcome, and on success it
 * deletes the files and restarts the screen.
 */
package com.syveza.apps;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import androidx.annotation.Nullable;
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

public class Offlinepan extends AppCompatActivity {

  /**
   * Request codes for startActivityForResult; onActivityResult compares only against
   * PICK_IMAGE_CAMERA, so gallery and PDF results both take the URI branch.
   */
  private static final int PICK_IMAGE_CAMERA = 1;
  private static final int PICK_IMAGE_GALLERY = 2;
  private static final int PICK_PDF = 3;
  /**
   * Code for the camera permission request; it is the only code onRequestPermissionsResult acts
   * on.
   */
  private static final int REQUEST_PERMISSION = 100;
  private AppBarLayout _app_bar;
  private CoordinatorLayout _coordinator;
  private Toolbar _toolbar;
  private LinearLayout chooseAddharBack;
  private ScrollView scrollView;

  private LinearLayout chooseAddharFront;
  private LinearLayout chooseSign;
  private LinearLayout choosePhoto;
  private Button submitBtn;
  /**
   * The slot view tapped while camera permission was missing, clicked again once permission is
   * granted so its flag is set and its chooser opens.
   */
  private View lastSlot;
  private AutoCompleteTextView autoCompleteTextView;
  private AutoCompleteTextView autoCompleteTextView2;
  private AutoCompleteTextView autoCompleteTextView3;
  private AutoCompleteTextView autoCompleteTextView4;
  TextInputLayout  t_zipcode, t_address4, t_address3, t_address2, t_address1, t_state, t_district;
  TextInputEditText   address_1, address_2, address_3, address_4;

ArrayAdapter<String> adapterItems; ArrayAdapter<String> adapterItems2;

  TextInputLayout til_title, t_gender, til_email, til_mobileno, til_nameaadhar, til_uid, til_flname,
          til_fmname, til_ffname, til_dob, til_nameoncard, til_lname, til_mname, til_fname ;

  TextInputEditText e_dob, e_last, e_middle, e_name, e_nameaadhar, e_uid, e_nameoncard , e_flast ,e_fmiddle
          ,e_fname, e_email, e_mobileno, pin_code;
  /**
   * Runs before onCreate, so the title, gender and state arrays exist when initialize builds the
   * adapters. The title order SHRI, SMT, KUMARI matches the codes 1, 2 and 3 sent by submitForm.
   */
  public Offlinepan() {
    getDetails = new GetDetails();
    items = new String[]{"SHRI", "SMT", "KUMARI"};
    genders = new String[]{"Male", "Female"};
    states = getDetails.getStates();
  }File photoFile, signFile, aadharFrontFile, aadharBackFile;
  /**
   * Each path holds an absolute cache file path, a content URI string, or "" when nothing is
   * chosen; submit requires all but aadharBackPath to be non-empty.
   */
  String e_title, e_gender, photoPath, signPath, aadharBackPath, aadharFrontPath,
          userState, user_district;
  private String ffirst_name, fmiddle_name;
  private String first_name, middle_name;
  /**
   * After a slot tap exactly one of these is true, which tells onActivityResult which slot the
   * returned file belongs to.
   */
  Boolean photoSelected, signSelected, aadharFrontSelected, aadharBackSelected;
  private ApiService apiService;
  private SharedPreferences sp;
  private AlertDialog.Builder d_wait;
  /**
   * The loader dialog made by _system_wait(true); _system_wait(false) dismisses it, so a start
   * must come before each stop.
   */
  private AlertDialog adv;
  GetDetails getDetails;
  String[] items, genders, states;
  private int year, month, day;
  private double size = 0;
  TextView photoMesg, signMesg, aadharFrontMesg, aadharBackMesg;

  /**
   * This code's result is not acted on, because onRequestPermissionsResult handles only
   * REQUEST_PERMISSION.
   */
  private static final int REQUEST_EXTERNAL_STORAGE = 1;
  private static String[] PERMISSIONS_STORAGE = {
          Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE
  };

  /**
   * Asks for both storage permissions together, but only when write access is not already granted;
   * slot listeners call it right after the camera request.
   */
  public static void verifyStoragePermissions(Activity activity) {
    int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    if (permission != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
    }
  }

  @Override
  protected void onCreate(Bundle _savedInstanceState) {
    super.onCreate(_savedInstanceState);
    setContentView(R.layout.offline_pan);
    initialize(_savedInstanceState);
  }

  private void initialize(Bundle _savedInstanceState) {

    // Calendar Initialization
    Calendar c = Calendar.getInstance();

    _app_bar = findViewById(R.id._app_bar);
    _coordinator = findViewById(R.id._coordinator);
    _toolbar = findViewById(R.id._toolbar);
    setSupportActionBar(_toolbar);
    setTitle("Paperless PAN Form");
    scrollView = findViewById(R.id.scrollView);
    scrollView.fullScroll(View.FOCUS_DOWN);
    scrollView.setSmoothScrollingEnabled(true);
    Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
    _toolbar.setNavigationOnClickListener(v -> onBackPressed());

    // The "data" preferences supply the base "url" for ApiClient here and the "app_token" that
    // submitForm sends; a missing key yields "".
    sp = getSharedPreferences("data", MODE_PRIVATE);
    d_wait = new AlertDialog.Builder(this);
    String url = sp.getString("url", "");

    // Starting all four flags false means no slot is active until one is tapped.
    aadharBackSelected = aadharFrontSelected = signSelected = photoSelected = false;
    apiService = ApiClient.getClient(url).create(ApiService.class);
    e_dob = findViewById(R.id.e_dob);

    // Setting every string to "" lets the isEmpty checks in submit and the RequestBody.create
    // calls in submitForm run without hitting null.
    aadharBackPath=aadharFrontPath=signPath=photoPath=fmiddle_name=ffirst_name=middle_name=first_name=user_district=userState=e_gender=e_title="";

    autoCompleteTextView = findViewById(R.id.auto_complete_select);
    adapterItems = new ArrayAdapter<>(this, R.layout.list_item, items);
    autoCompleteTextView.setAdapter(adapterItems);
    autoCompleteTextView2 = findViewById(R.id.auto_complete_gender);
    adapterItems2 = new ArrayAdapter<>(this, R.layout.list_item, genders);
    autoCompleteTextView2.setAdapter(adapterItems2);
    autoCompleteTextView3 = findViewById(R.id.auto_complete_state);
    ArrayAdapter<String> adapterItems3 = new ArrayAdapter<>(this, R.layout.list_item, states);
    autoCompleteTextView3.setAdapter(adapterItems3);
    autoCompleteTextView4 = findViewById(R.id.auto_complete_district);

    photoMesg = findViewById(R.id.photoMesg);
    signMesg = findViewById(R.id.signMesg);
    aadharFrontMesg = findViewById(R.id.aadharFrontMesg);
    aadharBackMesg = findViewById(R.id.aadharBackMesg);

    choosePhoto = findViewById(R.id.choosePhoto);
    chooseSign = findViewById(R.id.chooseSign);
    chooseAddharFront = findViewById(R.id.chooseAddharFront);
    chooseAddharBack = findViewById(R.id.chooseAddharBack);

    til_title = findViewById(R.id.til_title);
    t_zipcode = findViewById(R.id.t_zipcode);
    t_address4 = findViewById(R.id.t_address4) ;
    t_address3 = findViewById(R.id.t_address3) ;
    t_address2 = findViewById(R.id.t_address2) ;
    t_address1 =findViewById(R.id.t_address1)  ;
    t_state = findViewById(R.id.t_state) ;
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

    // e_title and e_gender change only when a list item is clicked, so text typed into these
    // fields is not what gets submitted.
    autoCompleteTextView.setOnItemClickListener((adapterView, view, i, l) -> e_title = adapterView.getItemAtPosition(i).toString());

    autoCompleteTextView2.setOnItemClickListener((adapterView, view, i, l) -> e_gender = adapterView.getItemAtPosition(i).toString());

    // The state name is turned into a key by GetDetails. The key's text is kept as userState and
    // sent as the state part, and that key's districts fill the district drop-down.
    autoCompleteTextView3.setOnItemClickListener((adapterView, view, i, l) -> {
      String item = adapterView.getItemAtPosition(i).toString();
      Integer stateKey = getDetails.getStateKey(item);
      userState = stateKey.toString();
      if (stateKey != null) {
        String[] districts = getDetails.getDistricts(stateKey);
        ArrayAdapter<String> districtAdapter = new ArrayAdapter<>(Offlinepan.this, R.layout.list_item, districts);
        autoCompleteTextView4.setAdapter(districtAdapter);
      }
    });

    autoCompleteTextView4.setOnItemClickListener((adapterView, view, i, l) -> user_district = adapterView.getItemAtPosition(i).toString());

    // With camera permission, only the photo flag is set and the image-only chooser opens. Without
    // it, the view is remembered for a re-click, camera permission is requested, and storage
    // permission follows.
    choosePhoto.setOnClickListener(v -> {
      if (checkPermission()) {
        photoSelected = true;
        signSelected = false;
        aadharFrontSelected = false;
        aadharBackSelected = false;
        showImageChooserDialog();
      } else {
        lastSlot = v;
        requestPermission();
        verifyStoragePermissions(Offlinepan.this);
      }
    });
    chooseSign.setOnClickListener(v -> {
      if (checkPermission()) {
        photoSelected = false;
        signSelected = true;
        aadharFrontSelected = false;
        aadharBackSelected = false;
        showImageChooserDialog();
      } else {
        lastSlot = v;
        requestPermission();
        verifyStoragePermissions(Offlinepan.this);
      }

    });
    // The two Aadhar slots use showChooserDialog, which adds the PDF option that the photo and
    // sign slots lack.
    chooseAddharFront.setOnClickListener(v -> {
      if (checkPermission()) {
        photoSelected = false;
        signSelected = false;
        aadharFrontSelected = true;
        aadharBackSelected = false;
        showChooserDialog();
      } else {
        lastSlot = v;
        requestPermission();
        verifyStoragePermissions(Offlinepan.this);
      }
    });
    chooseAddharBack.setOnClickListener(v -> {
      if (checkPermission()) {
        photoSelected = false;
        signSelected = false;
        aadharFrontSelected = false;
        aadharBackSelected = true;
        showChooserDialog();
      } else {
        lastSlot = v;
        requestPermission();
        verifyStoragePermissions(Offlinepan.this);
      }
    });
    submitBtn = findViewById(R.id.submitBtn);

    // The Calendar c is shared across picks, so the dialog opens on the last chosen date. For
    // example, picking 5 March 1990 (monthOfYear 2, zero-based) sets c and shows "05/03/1990", and
    // the next opening starts there.
    e_dob.setOnClickListener(v -> {
      year = c.get(Calendar.YEAR);
      month = c.get(Calendar.MONTH);
      day = c.get(Calendar.DAY_OF_MONTH);

      DatePickerDialog d = new DatePickerDialog(Offlinepan.this, (view, pickedYear, monthOfYear, dayOfMonth) -> {
        c.set(Calendar.YEAR, pickedYear);
        c.set(Calendar.MONTH, monthOfYear);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        e_dob.setText(df.format(c.getTime()));
      }, year, month, day);
      d.show();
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

    // Required are title, last name, name on card, dob, gender, e_flast, uid, Aadhar name, mobile,
    // email, four address lines, state, district, photo, sign and Aadhar front. Left optional are
    // e_name, e_middle, e_fname, e_fmiddle, pin code and Aadhar back.
    submitBtn.setOnClickListener(v -> {
      if(!e_title.isEmpty() && !String.valueOf(e_last.getText()).isEmpty() && !String.valueOf(e_nameoncard.getText()).isEmpty()&& !String.valueOf(e_dob.getText()).isEmpty()&&
              !String.valueOf(e_gender).isEmpty() && !String.valueOf(e_flast.getText()).isEmpty()&& !String.valueOf(e_uid.getText()).isEmpty()&& !String.valueOf(e_nameaadhar.getText()).isEmpty()&&
              !String.valueOf(e_mobileno.getText()).isEmpty() &&  !String.valueOf(e_email.getText()).isEmpty() && !String.valueOf(address_1.getText()).isEmpty() && !String.valueOf(address_2.getText()).isEmpty() &&
              !String.valueOf(address_3.getText()).isEmpty() && !String.valueOf(address_4.getText()).isEmpty() && !userState.isEmpty() && !user_district.isEmpty() &&  !photoPath.isEmpty() &&
              !signPath.isEmpty() && !aadharFrontPath.isEmpty()) {
        // Optional names are copied into fields only when filled; otherwise they stay at "" from
        // initialize and are sent empty.
        if(!e_name.getText().toString().isEmpty()){
          first_name = String.valueOf(e_name.getText());
        }
        if(!e_middle.getText().toString().isEmpty()){
          middle_name = e_middle.getText().toString();
        }
        if(!e_fname.getText().toString().isEmpty()){
          ffirst_name = e_fname.getText().toString();
        }
        if(!e_fmiddle.getText().toString().isEmpty()){
          fmiddle_name = e_fmiddle.getText().toString();
        }
        // The form is not sent here; confirmAlert's OK button shows the loader and then calls
        // submitForm.
        confirmAlert("Are you sure you want to submit the form?", "Confirmation");
      } else {
        showAlert("Please fill all the fields", "Error", false);
      }
    });
  }

  @Nullable
  private String createTempFileFromUri(Uri uri) {
    // Copies the URI's stream into a cache temp file in 1024-byte chunks. The name keeps the
    // display name as suffix so prepareFilePart can still see ".pdf". For example, scan.pdf
    // becomes temp_<generated>_scan.pdf and is sent as application/pdf. A stream that fails to
    // open also lands in the catch.
    try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
      File tempFile = File.createTempFile("temp_", "_" + getFileName(uri), getCacheDir());

      try (OutputStream outputStream = new FileOutputStream(tempFile)) {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
          outputStream.write(buffer, 0, read);
        }
      }

      return tempFile.getAbsolutePath();
    } catch (Exception e) {
      e.printStackTrace();
      // Returns null on any failure. The caller wraps the result in a File inside a try block, and
      // any exception from that step closes the loader and tells the user.
      return null;
    }
  }

  private void submitForm() {
    try {
      // A path containing "/data/user/" is used as a local file, as with camera captures saved
      // under getCacheDir. Anything else is parsed as a URI and copied into the cache first.
      photoFile = photoPath.contains("/data/user/") ? new File(photoPath) : new File(createTempFileFromUri(Uri.parse(photoPath)));
      signFile = signPath.contains("/data/user/") ? new File(signPath) : new File(createTempFileFromUri(Uri.parse(signPath)));
      aadharFrontFile = aadharFrontPath.contains("/data/user/") ? new File(aadharFrontPath) : new File(createTempFileFromUri(Uri.parse(aadharFrontPath)));
      // The back side of the Aadhar card is optional
      aadharBackFile = aadharBackPath.isEmpty() ? null : aadharBackPath.contains("/data/user/") ? new File(aadharBackPath) : new File(createTempFileFromUri(Uri.parse(aadharBackPath)));
      Log.i("photo", photoFile.getAbsolutePath());
      Log.i("sign", signFile.getAbsolutePath());
      Log.i("aadharFront", aadharFrontFile.getAbsolutePath());
      if (aadharBackFile != null) {
        Log.i("aadharBack", aadharBackFile.getAbsolutePath());
      }
    } catch (Exception e) {
      _system_wait(false);
      Toast.makeText(Offlinepan.this, "Could not read the chosen files", Toast.LENGTH_LONG).show();
      return;
    }

    // String.valueOf of a File gives its path, which prepareFilePart turns back into a File. The
    // part names photo, sign, addhar_front and addhar_back are the keys the request carries.
    MultipartBody.Part photoPart = prepareFilePart("photo", String.valueOf(photoFile));
    MultipartBody.Part signPart = prepareFilePart("sign", String.valueOf(signFile));
    MultipartBody.Part aadharFrontPart = prepareFilePart("addhar_front", String.valueOf(aadharFrontFile));
    MultipartBody.Part aadharBackPart = aadharBackPath.isEmpty() ? null : prepareFilePart("addhar_back", String.valueOf(aadharBackFile));

    // Maps the chosen title to its code; for example, SMT gives "2". A title outside the three
    // stays "".
    String title = "";
    if (e_title.equals("SHRI")) {
      title = "1";
    }
    if (e_title.equals("SMT")) {
      title = "2";
    }
    if (e_title.equals("KUMARI")) {
      title = "3";
    }

    // Each text value becomes its own form part in the order uploadData passes to
    // ApiService.uploadData.
    RequestBody titlePart = RequestBody.create(title, MultipartBody.FORM);
    RequestBody f_namePart = RequestBody.create(first_name, MultipartBody.FORM);
    RequestBody m_namePart = RequestBody.create(middle_name, MultipartBody.FORM);
    RequestBody l_namePart = RequestBody.create(String.valueOf(e_last.getText()), MultipartBody.FORM);
    RequestBody namecardPart = RequestBody.create(String.valueOf(e_nameoncard.getText()), MultipartBody.FORM);
    RequestBody dobPart = RequestBody.create(String.valueOf(e_dob.getText()), MultipartBody.FORM);
    RequestBody genderPart = RequestBody.create(e_gender, MultipartBody.FORM);
    RequestBody ff_namePart = RequestBody.create(ffirst_name, MultipartBody.FORM);
    RequestBody fm_namePart = RequestBody.create(fmiddle_name, MultipartBody.FORM);
    RequestBody fl_namePart = RequestBody.create(String.valueOf(e_flast.getText()), MultipartBody.FORM);
    RequestBody uidPart = RequestBody.create(String.valueOf(e_uid.getText()), MultipartBody.FORM);
    RequestBody aadharNamePart = RequestBody.create(String.valueOf(e_nameaadhar.getText()), MultipartBody.FORM);
    RequestBody mobilePart = RequestBody.create(String.valueOf(e_mobileno.getText()), MultipartBody.FORM);
    RequestBody emailPart = RequestBody.create(String.valueOf(e_email.getText()), MultipartBody.FORM);
    RequestBody address1Part = RequestBody.create(String.valueOf(address_1.getText()), MultipartBody.FORM);
    RequestBody address2Part = RequestBody.create(String.valueOf(address_2.getText()), MultipartBody.FORM);
    RequestBody address3Part = RequestBody.create(String.valueOf(address_3.getText()), MultipartBody.FORM);
    RequestBody address4Part = RequestBody.create(String.valueOf(address_4.getText()), MultipartBody.FORM);
    RequestBody districtPart = RequestBody.create(String.valueOf(user_district), MultipartBody.FORM);
    RequestBody statePart = RequestBody.create(String.valueOf(userState), MultipartBody.FORM);
    RequestBody pinPart = RequestBody.create(String.valueOf(pin_code.getText()), MultipartBody.FORM);
    // The type part is always the constant "Normal"; the app token comes from preferences, "" if
    // never stored.
    RequestBody typePart = RequestBody.create("Normal", MultipartBody.FORM);
    RequestBody appTokenPart = RequestBody.create(sp.getString("app_token", ""), MultipartBody.FORM);

    uploadData(photoPart, signPart, aadharFrontPart, aadharBackPart, titlePart, f_namePart, m_namePart, l_namePart, namecardPart, dobPart,
            genderPart, ff_namePart, fm_namePart, fl_namePart, uidPart, aadharNamePart, mobilePart, emailPart, address1Part, address2Part,
            address3Part, address4Part, districtPart, statePart, pinPart, typePart, appTokenPart);
  }

  /**
   * Writes the camera thumbnail as JPEG at quality 100 into the cache and returns the File. A
   * write failure is only printed, so the returned File may be missing or partial.
   */
  public File saveBitmapToCache(Bitmap bitmap) {
    File file;
    FileOutputStream out = null;
    Random r2 = new Random();
    File cacheDir = getCacheDir();
    // The name gets the time in milliseconds and a random number from 0 to 999, so a later capture
    // does not reuse a name and overwrite an earlier image in the cache.
    file = new File(cacheDir, "DocsImage" + System.currentTimeMillis() + r2.nextInt(1000) + ".jpg");

    try {
      out = new FileOutputStream(file);
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (out != null) {
          out.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return file;
  }

  /**
   * For content URIs, reads the provider's DISPLAY_NAME column. Otherwise, or if none is found, it
   * takes the URI path after its last slash; for example, /storage/pics/a.jpg gives a.jpg.
   */
  private String getFileName(Uri uri) {
    String result = null;
    if (Objects.equals(uri.getScheme(), "content")) {
      try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
        if (cursor != null && cursor.moveToFirst()) {
          result = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
        }
      }
    }
    if (result == null) {
      result = uri.getPath();
      int cut = result.lastIndexOf('/');
      if (cut != -1) {
        result = result.substring(cut + 1);
      }
    }
    return result;
  }

  /**
   * Chooses the part's media type only by whether the file name contains ".pdf". Every other file,
   * a PNG included, is labelled image/jpeg.
   */
  private MultipartBody.Part prepareFilePart(String partName, String fileUri) {
    File file = new File(fileUri);
    RequestBody requestFile;
    if (file.getName().contains(".pdf")) {
      requestFile = RequestBody.create(file, MediaType.parse("application/pdf"));
    } else {
      requestFile = RequestBody.create(file, MediaType.parse("image/jpeg"));
    }
    return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
  }

  /**
   * Sends the request asynchronously with enqueue; Retrofit on Android runs the callbacks on the
   * main thread, where the toasts and dialogs below are shown.
   */
  private void uploadData(MultipartBody.Part photo, MultipartBody.Part sign, MultipartBody.Part aadharFront, MultipartBody.Part aadharBack,
                          RequestBody title, RequestBody f_name, RequestBody m_name, RequestBody l_name, RequestBody namecard, RequestBody dob, RequestBody gender,
                          RequestBody ff_name, RequestBody fm_name, RequestBody fl_name, RequestBody uid, RequestBody aadharName, RequestBody mobile,
                          RequestBody email, RequestBody address1, RequestBody address2, RequestBody address3, RequestBody address4,
                          RequestBody district, RequestBody state, RequestBody pin, RequestBody type, RequestBody appToken) {
    Log.i("UploadData", "Uploading data...");
    Call<ResponseBody> call = apiService.uploadData(photo, sign, aadharFront, aadharBack, title, f_name, m_name, l_name, namecard, dob,
            gender, ff_name, fm_name, fl_name, uid, aadharName, mobile, email, address1, address2, address3, address4,
            district, state, pin, type, appToken);
    call.enqueue(new Callback<ResponseBody>() {
      @Override
      public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
        Log.i("Response", String.valueOf(response));
        if (response.isSuccessful() && response.body() != null) {
          try {
            JSONObject jsonObject = new JSONObject(response.body().string());
            // A true status deletes the uploaded files and shows an alert that restarts the
            // screen, and a false status shows the server message as an error. A reply without
            // "status" shows nothing beyond dismissing the loader.
            if (jsonObject.has("status")) {
              boolean status = jsonObject.getBoolean("status");
              String message = jsonObject.optString("message");
              if (status) {
                deleteFiles();
                showAlert(message, "Success", true);
              } else {
                showAlert(message, "Error", false);
              }
            }
          } catch (IOException | JSONException e) {
            Log.e("ResponseError", "Error parsing response", e);
            Toast.makeText(Offlinepan.this, "Could not read the server's reply", Toast.LENGTH_LONG).show();
          }
          Log.d("Upload", "Success");
        } else {
          Log.d("Upload", "Failed: " + response.message());
          Toast.makeText(Offlinepan.this, "Upload failed", Toast.LENGTH_LONG).show();
        }

        // Reached on every onResponse path, so the loader shown by confirmAlert is closed however
        // the reply turns out.
        _system_wait(false);
      }
      @Override
      public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
        Log.e("UploadError", "Error: " + t.getMessage(), t);
        Toast.makeText(Offlinepan.this, "Upload failed", Toast.LENGTH_LONG).show();
        _system_wait(false);
      }
    });
  }

  /**
   * Deletes the File objects built by submitForm, so it depends on submitForm having set them. For
   * content URIs these are cache copies, so the picked originals are left alone.
   */
  private void deleteFiles() {
    if (photoFile.exists()) {
      if (photoFile.delete()) {
        Log.i("FileDelete", "Photo deleted");
      }
    }
    if (signFile.exists()) {
      if (signFile.delete()) {
        Log.i("FileDelete", "Sign deleted");
      }
    }
    if (aadharFrontFile.exists()) {
      if (aadharFrontFile.delete()) {
        Log.i("FileDelete", "Aadhar Front deleted");
      }
    }
    if (aadharBackFile != null && aadharBackFile.exists()) {
      if (aadharBackFile.delete()) {
        Log.i("FileDelete", "Aadhar Back deleted");
      }
    }
  }

  /**
   * Checks only the camera permission; slot taps are gated on it alone.
   */
  private boolean checkPermission() {
    int result = ContextCompat.checkSelfPermission(Offlinepan.this, android.Manifest.permission.CAMERA);
    return result == PackageManager.PERMISSION_GRANTED;
  }

  private void requestPermission() {
    if (!checkPermission()) {
      ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, REQUEST_PERMISSION);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only the camera request code is handled. When permission is granted, the tapped slot is
    // clicked again, so its own flag is set and its own chooser opens (a screen rebuilt meanwhile
    // has no tapped slot, and the user taps it again).
    if (requestCode == REQUEST_PERMISSION) {
      // Only the first result is read, since this request code asks for the camera permission
      // alone.
      if (grantResults.length > 0) {
        boolean cameraAllowed = grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (cameraAllowed) {
          if (lastSlot != null) lastSlot.performClick();
        } else {
          Toast.makeText(Offlinepan.this, "Permission Denied", Toast.LENGTH_LONG).show();
        }
      }
    }
  }

  /**
   * Each start inflates the loader into the shared builder, creates a new non-cancelable dialog
   * and stores it in adv. A stop dismisses whatever adv currently holds.
   */
  public void _system_wait(boolean _start) {
    if (_start) {
      View inflate = getLayoutInflater().inflate(R.layout.loader, null);
      d_wait.setView(inflate);
      d_wait.setCancelable(false);

      adv = d_wait.create();
      adv.show();

      // The loader window is made square, using the size getDip returns for 100 as both width and
      // height. A transparent background leaves only the loader layout visible.
      size = SketchwareUtil.getDip(getApplicationContext(), 100);
      WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
      lp.copyFrom(Objects.requireNonNull(adv.getWindow()).getAttributes());
      lp.width = (int) size;
      lp.height = (int) size;
      adv.getWindow().setAttributes(lp);
      adv.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
    } else {
      adv.dismiss();
    }
  }

  /**
   * This chooser is used for the Aadhaar sides and adds the PDF option. showImageChooserDialog
   * offers images only, for the photo and signature.
   */
  private void showChooserDialog() {
    final String[] options = {"Take Photo", "Choose from Gallery", "Upload PDF"};

    AlertDialog.Builder builder = new AlertDialog.Builder(Offlinepan.this);
    builder.setTitle("Choose an option");
    // which is the index into options. Index 0 starts a capture whose thumbnail Bitmap arrives in
    // the "data" extra, 1 picks from the image gallery, and 2 asks any app that serves
    // application/pdf content.
    builder.setItems(options, (dialog, which) -> {
      switch (which) {
        case 0:
          Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
          startActivityForResult(cameraIntent, PICK_IMAGE_CAMERA);
          break;
        case 1:
          Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
          startActivityForResult(galleryIntent, PICK_IMAGE_GALLERY);
          break;
        case 2:
          Intent pdfIntent = new Intent(Intent.ACTION_GET_CONTENT);
          pdfIntent.setType("application/pdf");
          startActivityForResult(pdfIntent, PICK_PDF);
          break;
      }
    });
    builder.show();
  }

  /**
   * Offers only camera and gallery; onActivityResult also rejects gallery picks whose name
   * contains ".pdf" for the photo and sign slots.
   */
  private void showImageChooserDialog() {
    final String[] options = {"Take Photo", "Choose from Gallery"};
    AlertDialog.Builder builder = new AlertDialog.Builder(Offlinepan.this);
    builder.setTitle("Choose an option");
    builder.setItems(options, (dialog, which) -> {
      switch (which) {
        case 0:
          Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
          startActivityForResult(cameraIntent, PICK_IMAGE_CAMERA);
          break;
        case 1:
          Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
          startActivityForResult(galleryIntent, PICK_IMAGE_GALLERY);
          break;
      }
    });
    builder.show();
  }

  /**
   * With reload true, OK finishes the screen and starts it again with the same intent, with no
   * transition animation either way, which clears the form after a successful upload.
   */
  public void showAlert(String message, String title, Boolean reload) {
      new AlertDialog.Builder(this)
              .setMessage(message)
              .setTitle(title)
              .setPositiveButton("OK", (dialog, id) -> {
                  if (reload) {
                      finish();
                      overridePendingTransition(0, 0);
                      startActivity(getIntent());
                      overridePendingTransition(0, 0);
                  }
                  dialog.dismiss();
              }).create().show();

  }

  /**
   * The loader must be shown before submitForm, because submitForm's error path and both upload
   * callbacks call _system_wait(false), which dismisses adv.
   */
  public void confirmAlert(String message, String title) {
    new AlertDialog.Builder(this)
            .setMessage(message)
            .setTitle(title)
            .setPositiveButton("OK", (dialog, id) -> {
              dialog.dismiss();
              _system_wait(true);
                submitForm();
            }).setNegativeButton("Cancel", (dialog, id) -> dialog.dismiss()).create().show();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      if (data != null) {
        if (photoSelected) {
          if (requestCode == PICK_IMAGE_CAMERA) {
            photoPath = String.valueOf(saveBitmapToCache((Bitmap) Objects.requireNonNull(data.getExtras()).get("data")));
            String[] fileName = photoPath.split("/");
            photoMesg.setText(fileName[fileName.length - 1]);
            Log.i("photoPath", photoPath);
          } else {
            Uri uri = data.getData();
            photoPath = String.valueOf(uri);
            String fileName = getFileName(uri);

            // The photo and sign slots refuse names containing ".pdf" and clear the path, so
            // submit fails until an image is chosen; the Aadhar slots accept PDFs.
            if (fileName.contains(".pdf")) {
              showAlert("Only image files are allowed", "Error", false);
              photoPath = "";
            } else {
              if (uri.toString().startsWith("content://")) {
                photoPath = String.valueOf(uri);
              }
              photoMesg.setText(fileName);
            }
            Log.i("photoPath", photoPath);
          }
        } else if (signSelected) {
          if (requestCode == PICK_IMAGE_CAMERA) {
            signPath = String.valueOf(saveBitmapToCache((Bitmap) Objects.requireNonNull(data.getExtras()).get("data")));
            String[] fileName = signPath.split("/");
            signMesg.setText(fileName[fileName.length - 1]);
            Log.i("signPath", signPath);
          } else {
            Uri uri = data.getData();
            signPath = String.valueOf(uri);
            String fileName = getFileName(uri);
            if (fileName.contains(".pdf")) {
              showAlert("Only image files are allowed", "Error", false);
              signPath = "";
            } else {
              if (String.valueOf(uri).startsWith("content://")) {
                signPath = String.valueOf(uri);
              }
              signMesg.setText(getFileName(uri));
            }
            Log.i("signPath", signPath);
          }
        } else if (aadharFrontSelected) {
          if (requestCode == PICK_IMAGE_CAMERA) {
            aadharFrontPath = String.valueOf(saveBitmapToCache((Bitmap) Objects.requireNonNull(data.getExtras()).get("data")));
            String[] fileName = aadharFrontPath.split("/");
            aadharFrontMesg.setText(fileName[fileName.length - 1]);
            Log.i("aadharFrontPath", aadharFrontPath);
          } else {
            Uri uri = data.getData();
            aadharFrontPath = String.valueOf(uri);
            aadharFrontMesg.setText(getFileName(uri));
            if (String.valueOf(uri).startsWith("content://")) {
              aadharFrontPath = String.valueOf(uri);
            }
            Log.i("aadharFrontPath", aadharFrontPath + "Path");
          }
        } else {
          if (requestCode == PICK_IMAGE_CAMERA) {
            aadharBackPath = String.valueOf(saveBitmapToCache((Bitmap) Objects.requireNonNull(data.getExtras()).get("data")));
            String[] fileName = aadharBackPath.split("/");
            aadharBackMesg.setText(fileName[fileName.length - 1]);
            Log.i("aadharBackPath", aadharBackPath);
          } else {
            Uri uri = data.getData();
            aadharBackPath = String.valueOf(uri);
            aadharBackMesg.setText(getFileName(uri));
            if (String.valueOf(uri).startsWith("content://")) {
              aadharBackPath = String.valueOf(uri);
            }
            Log.i("aadharBackPath", aadharBackPath);
          }
        }
      }
    }
  }
}
