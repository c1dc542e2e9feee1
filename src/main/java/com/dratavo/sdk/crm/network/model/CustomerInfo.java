/*
 * Parses a customer record from a response into public fields, taking values from a nested body
 * object when present and otherwise from the top level. Unlike CounselorInfo it writes nothing to
 * a cache, and its getters return the fields directly. The raw JSON is kept in response.
 */
package com.dratavo.sdk.crm.network.model;

import com.dratavo.sdk.util.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerInfo {
  public int customerId;
  public int loginserverId;
  public String customerName;
  public String surname;
  public String phone;
  public String email;
  public int gender;
  public int age;
  public String birth;
  public String registerDate;
  public int skinColorGroupId;
  public int ethnicityId;
  public String address;
  public String city;
  public String state;
  public String notes;
  public int counselorId;
  public int programCodeId;
  public int licenseVersionId;
  public JSONObject response;

  public CustomerInfo(ResponseBody resBody) {
      JSONObject json;
      // Only JSONException is caught; fields read before a failing getInt or getString keep their
      // values and those after it keep their defaults.
      try {
          // body is checked only for customer_id and the top level only for id, so for instance a
          // top-level {"customer_id": 5} leaves customerId at 0.
          if (resBody.has("body")) {
              json = resBody.getJSONObject("body");
              if(json.has("customer_id")){
                  this.customerId = json.getInt("customer_id");
              }
          } else {
              json = resBody.getJson();
              if(json.has("id")){
                  this.customerId = json.getInt("id");
              }
          }
          // isNull is checked first because getInt throws on a JSON null, which would stop parsing
          // of every later field; both null and absent give 0.
          if(json.has("loginserver_id")){
              if(json.isNull("loginserver_id")) this.loginserverId = 0;
              else this.loginserverId = json.getInt("loginserver_id");
          } else this.loginserverId = 0;
          // customer_name takes priority and name is used only when customer_name is missing; if
          // both are missing customerName stays null.
          if(json.has("customer_name")){
              this.customerName = json.getString("customer_name");
          } else if(json.has("name")){
              this.customerName = json.getString("name");
          }
          if(json.has("surname")){
              this.surname = json.getString("surname");
          }
          if(json.has("phone")){
              this.phone = json.getString("phone");
          }
          if(json.has("email")){
              this.email = json.getString("email");
          }
          // gender is read as an int here, whereas CounselorInfo reads it as a string; a value
          // that cannot become an int aborts the remaining fields.
          if(json.has("gender")){
              this.gender = json.getInt("gender");
          }
          if(json.has("age")){
              this.age = json.getInt("age");
          }
          if(json.has("birth")){
              this.birth = json.getString("birth");
          }
          if(json .has("register_date")){
              this.registerDate = json.getString("register_date");
          }
          if(json.has("skin_color_group_id")){
              this.skinColorGroupId = json.getInt("skin_color_group_id");
          }
          if(json.has("ethnicity_id")){
              this.ethnicityId = json.getInt("ethnicity_id");
          }
          if(json.has("address")){
              this.address = json.getString("address");
          }
          if(json.has("city")){
              this.city = json.getString("city");
          }
          if(json.has("state")){
              this.state = json.getString("state");
          }
          if(json.has("notes")){
              this.notes = json.getString("notes");
          }
          // Read from the same object as customer_id; when absent, counselorId stays 0.
          if(json.has("counselor_id")){
              this.counselorId = json.getInt("counselor_id");
          }
          if(json.has("program_code_id")){
              this.programCodeId = json.getInt("program_code_id");
          }
          if(json.has("license_version_id")){
              this.licenseVersionId = json.getInt("license_version_id");
          }
      } catch (JSONException e) {
          e.printStackTrace();
      }

      // Assigned after the try, so even a failed parse leaves response set to getJson().
      response=resBody.getJson();
  }

  /**
   * Getters return the parsed fields, so 0 or null can mean the key was absent or parsing stopped
   * before reaching it.
   */
  public int getCustomer_id() {
      return customerId;
  }
  public int getLoginserver_id() {
      return loginserverId;
  }
  public String getCustomer_name() {
      return customerName;
  }
  public String getSurname() {
      return surname;
  }
  public String getPhone() {
      return phone;
  }
  public String getEmail() {
      return email;
  }
  public int getGender() {
      return gender;
  }
  public int getAge() {
      return age;
  }
  public String getBirth() {
      return birth;
  }
  public String getRegister_date() {
      return registerDate;
  }
  public int getSkin_color_group_id() {
      return skinColorGroupId;
  }

  public int getEthnicity_id() {
      return ethnicityId;
  }

  public String getAddress() {
      return address;
  }
  public String getCity() {
      return city;
  }
  public String getState() {
      return state;
  }

  public String getNotes() {
      return notes;
  }
  public int getCounselor_id() {
      return counselorId;
  }

  public int getProgram_code_id() {
    return programCodeId;
  }

  public int getLicense_version_id() {
    return licenseVersionId;
  }

  public JSONObject getResponse() {
    return response;
  }
}
