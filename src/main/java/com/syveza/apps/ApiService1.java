/*
 * Declares a second multipart POST to the same "panUpload" path. Its parts are those of ApiService
 * plus two more file parts and the representative's fields prefixed "r_". The path, applicant
 * field names and app token part are otherwise the same as in ApiService, so the two requests
 * differ only in these added parts.
 */
package com.syveza.apps;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/** The minor PAN form's upload (OfflinePanMinor): the form's files and fields plus the representative's. */
public interface ApiService1 {
	
	@Multipart
	@POST("panUpload")
	Call<ResponseBody> uploadData(@Part MultipartBody.Part photo, @Part MultipartBody.Part sign, @Part MultipartBody.Part aadharFront, @Part MultipartBody.Part aadharBack,
	@Part MultipartBody.Part otherDoc, @Part MultipartBody.Part otherDoc2,
	@Part("title") RequestBody title, @Part("first_name") RequestBody firstName, @Part("middle_name") RequestBody middleName, @Part("last_name") RequestBody lastName,
	@Part("name_on_card") RequestBody nameOnCard, @Part("dob") RequestBody dob, @Part("gender") RequestBody gender,
	@Part("father_first_name") RequestBody fatherFirstName, @Part("father_middle_name") RequestBody fatherMiddleName, @Part("father_last_name") RequestBody fatherLastName,
	@Part("aadhar_number") RequestBody uid, @Part("aadhar_name") RequestBody aadharName, @Part("mobile_no") RequestBody mobile, @Part("email_id") RequestBody email,
	@Part("address1") RequestBody address1, @Part("address2") RequestBody address2, @Part("address3") RequestBody address3, @Part("address4") RequestBody address4,
	@Part("district") RequestBody district, @Part("state") RequestBody state, @Part("pin_code") RequestBody pinCode, @Part("type") RequestBody categoryType,
	@Part("r_title") RequestBody rTitle, @Part("r_first_name") RequestBody rName, @Part("r_middle_name") RequestBody rMiddle, @Part("r_last_name") RequestBody rLast,
	@Part("r_address1") RequestBody rAddress1, @Part("r_address2") RequestBody rAddress2, @Part("r_address3") RequestBody rAddress3, @Part("r_address4") RequestBody rAddress4,
	@Part("r_district") RequestBody rDistrict, @Part("r_state") RequestBody rState, @Part("r_pin_code") RequestBody rPinCode,
	@Part("app_token") RequestBody appToken);
}
