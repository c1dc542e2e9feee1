/*
 * Parses a customer-list response into paging numbers and a list of UserInfo objects. The
 * constructor accepts two layouts: a "body" object holding "customer_list", or a top-level object
 * holding "data". Each customer is read into this object's own scalar fields, which are then
 * copied into a new UserInfo. After construction those fields and their getters therefore hold the
 * last customer's values, or stay empty for an empty list. A JSONException stops parsing but keeps
 * the users already added, and the raw JSON is stored afterwards either way.
 */
package com.dratavo.sdk.crm.network.model;

import com.dratavo.sdk.util.ResponseBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserList {
	
	public JSONObject response;
	
	public int page;
	public int per;
	public int rest;
	public ArrayList<UserInfo> userList;
	
	public int customer_id;
	public String customer_name;
	public String surname;
	public String phone;
	public String email;
	public String gender;
	public int age;
	public String birth;
	public String skin_color_group_id;
	public String ethnicity_id;
	
	public UserList(ResponseBody response) {
		try {			
			JSONArray customer_list;
			JSONObject json;
			// The "body" layout is checked first, so a response holding both "body" and "data" is
			// read only from "body".
			if (response.has("body")) {
				json = response.getJSONObject("body");
				customer_list = json.getJSONArray("customer_list");
			} else {
				json = response.getJson();
				customer_list = json.getJSONArray("data");
			}
			
			// page, per and rest stay 0 when their key is absent.
			if (json.has("page")) {
				this.page = json.getInt("page");
			}
			
			if (json.has("per")) {
				this.per = json.getInt("per");
			}
			
			if (json.has("rest")) {
				this.rest = json.getInt("rest");
			}
			
			// read but not stored
			if (json.has("total_size")) {
				json.getInt("total_size");
			}
			if (json.has("current_page_size")) {
				json.getInt("current_page_size");
			}
			if (json.has("current_page")) {
				json.getInt("current_page");
			}
			if (json.has("total_pages")) {
				json.getInt("total_pages");
			}
			
			// Created only after the list and paging keys were read without error, so an exception
			// before this line leaves userList null.
			userList = new ArrayList<>();
			if (customer_list.length() > 0) {
				for (int i = 0 ; i < customer_list.length() ; i++) {
					JSONObject customerJson = customer_list.getJSONObject(i);
					// a key this customer lacks leaves its value empty, not the one before
					this.customer_name = this.surname = this.phone = this.email = this.gender = this.birth = this.skin_color_group_id = this.ethnicity_id = null;
					this.age = 0;
					// customer_id is not reset with the other fields because one of these two
					// lookups either assigns it or throws. A customer with neither key ends the
					// whole loop in the catch below.
					if (customerJson.has("customer_id")) {
						this.customer_id = customerJson.getInt("customer_id");
					} else {
						this.customer_id = customerJson.getInt("id");
					}
					if (customerJson.has("name")) {
						this.customer_name = customerJson.getString("name");
					}
					if (customerJson.has("surname")) {
						this.surname = customerJson.getString("surname");
					}
					if (customerJson.has("phone")) {
						this.phone = customerJson.getString("phone");
					}
					if (customerJson.has("email")) {
						this.email = customerJson.getString("email");
					}
					if (customerJson.has("gender")) {
						this.gender = customerJson.getString("gender");
					}
					if (customerJson.has("age")) {
						// An explicit JSON null for age maps to 0, the same as a missing key.
						if(customerJson.isNull("age")) {
							this.age = 0;
						}else {
							this.age = customerJson.getInt("age");
						}
					}
					if (customerJson.has("birth")) {
						this.birth = customerJson.getString("birth");
					}
					// The plain keys are read before the *_id keys. When a customer has both, for
					// example "ethnicity":"a" and "ethnicity_id":"b", the field ends as "b".
					if (customerJson.has("skin_color_group")) {
						this.skin_color_group_id = customerJson.getString("skin_color_group");
					}
					if (customerJson.has("ethnicity")) {
						this.ethnicity_id = customerJson.getString("ethnicity");
					}
					if (customerJson.has("skin_color_group_id")) {
						this.skin_color_group_id = customerJson.getString("skin_color_group_id");
					}
					if (customerJson.has("ethnicity_id")) {
						this.ethnicity_id = customerJson.getString("ethnicity_id");
					}
					
					userList.add(new UserInfo(this.customer_id, this.customer_name, this.surname, this.phone, this.email, this.gender, this.age, this.birth, this.skin_color_group_id, this.ethnicity_id));
				}
			}
		} catch (JSONException e) { e.printStackTrace(); }

		// Runs after the catch, so the raw JSON is kept even when parsing stopped part way.
		this.response = response.getJson();
	}

	public int getAge() {
		return age;
	}

	public String getBirth() {
		return birth;
	}

	public int getCustomer_id() {
		return customer_id;
	}

	public String getCustomer_name() {
		return customer_name;
	}

	public String getEmail() {
		return email;
	}

	public String getEthnicity_id() {
		return ethnicity_id;
	}

	public String getGender() {
		return gender;
	}

	public int getPage() {
		return page;
	}

	public int getPer() {
		return per;
	}

	public String getPhone() {
		return phone;
	}

	public JSONObject getResponse() {
		return response;
	}

	public int getRest() {
		return rest;
	}

	public String getSkin_color_group_id() {
		return skin_color_group_id;
	}

	public String getSurname() {
		return surname;
	}

	public ArrayList<UserInfo> getUserList() {
		return userList;
	}

}
