/*
 * Plain holder of one customer's fields. The constructor takes them in declaration order and
 * stores them as given, with no checks. Unlike the request forms, gender, skin_color_group_id and
 * ethnicity_id are strings here.
 */
package com.dratavo.sdk.crm.network.model;

/**
 * One customer of a counselor's customer list.
 */
public class UserInfo {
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

	public UserInfo(int customer_id, String customer_name, String surname, String phone, String email,
			String gender, int age, String birth, String skin_color_group_id, String ethnicity_id) {
		this.customer_id = customer_id;
		this.customer_name = customer_name;
		this.surname = surname;
		this.phone = phone;
		this.email = email;
		this.gender = gender;
		this.age = age;
		this.birth = birth;
		this.skin_color_group_id = skin_color_group_id;
		this.ethnicity_id = ethnicity_id;
	}
}
