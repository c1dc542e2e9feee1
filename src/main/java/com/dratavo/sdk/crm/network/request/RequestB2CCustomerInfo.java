/*
 * Mutable form of a customer's own record, linked to a login server account by loginserver_id and
 * filled through the nested builder. As with the counselor-side customer form, build hands back
 * the single instance the builder writes into, so later builder calls still change it. Unlike that
 * form, this builder can set customer_id, and the name field is customer_name. Fields left out
 * keep 0 or null.
 */
package com.dratavo.sdk.crm.network.request;

/**
 * The form of a customer's own registration or update on the CRM server (a login server
 * account). DratavoCRMAPI fills the register date and program id.
 */
public class RequestB2CCustomerInfo {
    public int customer_id;
    /**
     * Set only through the builder or directly on the field; it is 0 when left out.
     */
    public int loginserver_id;
    public String customer_name;
    public String surname;
    public String phone;
    public String email;
    public int gender;
    public int age;
    public String birth;
    /**
     * The builder cannot set this field, so it stays null until setRegister_date is called.
     */
    public String register_date;
    public int skin_color_group_id;
    public int ethnicity_id;
    public String address;
    public String city;
    public String state;
    public String notes;
    /**
     * No builder method sets this field, so it stays 0 until setProgram_code_id runs.
     */
    public int program_code_id;
    public int license_version_id;

    /**
     * Each call starts a new builder with its own empty form.
     */
    public static RequestB2CCustomerInfoBuilder builder() {
        return new RequestB2CCustomerInfoBuilder();
    }

    public int getCustomer_id() { return customer_id; }
    public int getLoginserver_id() { return loginserver_id; }
    public String getCustomer_name() { return customer_name; }
    public String getSurname() { return surname; }
    public String getPhone() { return phone; }
    public String getEmail() { return email; }
    public int getGender() { return gender; }
    public int getAge() { return age; }
    public String getBirth() { return birth; }
    public String getRegister_date() { return register_date; }
    public int getSkin_color_group_id() { return skin_color_group_id; }
    public int getEthnicity_id() { return ethnicity_id; }
    public String getAddress() { return address; }
    public String getCity() { return city; }
    public String getState() { return state; }
    public String getNotes() { return notes; }
    public int getProgram_code_id() { return program_code_id; }
    public int getLicense_version_id() { return license_version_id; }

    public void setRegister_date(String register_date) { this.register_date = register_date; }
    public void setProgram_code_id(int program_code_id) { this.program_code_id = program_code_id; }

    public static class RequestB2CCustomerInfoBuilder {
        /**
         * Every builder call writes into this one instance.
         */
        private final RequestB2CCustomerInfo info = new RequestB2CCustomerInfo();

        /**
         * A form built without this call keeps customer_id at 0.
         */
        public RequestB2CCustomerInfoBuilder customer_id(int customer_id) { info.customer_id = customer_id; return this; }
        public RequestB2CCustomerInfoBuilder loginserver_id(int loginserver_id) { info.loginserver_id = loginserver_id; return this; }
        public RequestB2CCustomerInfoBuilder customer_name(String customer_name) { info.customer_name = customer_name; return this; }
        public RequestB2CCustomerInfoBuilder surname(String surname) { info.surname = surname; return this; }
        public RequestB2CCustomerInfoBuilder phone(String phone) { info.phone = phone; return this; }
        public RequestB2CCustomerInfoBuilder email(String email) { info.email = email; return this; }
        public RequestB2CCustomerInfoBuilder gender(int gender) { info.gender = gender; return this; }
        public RequestB2CCustomerInfoBuilder age(int age) { info.age = age; return this; }
        public RequestB2CCustomerInfoBuilder birth(String birth) { info.birth = birth; return this; }
        public RequestB2CCustomerInfoBuilder skin_color_group_id(int id) { info.skin_color_group_id = id; return this; }
        public RequestB2CCustomerInfoBuilder ethnicity_id(int id) { info.ethnicity_id = id; return this; }
        public RequestB2CCustomerInfoBuilder address(String address) { info.address = address; return this; }
        public RequestB2CCustomerInfoBuilder city(String city) { info.city = city; return this; }
        public RequestB2CCustomerInfoBuilder state(String state) { info.state = state; return this; }
        public RequestB2CCustomerInfoBuilder notes(String notes) { info.notes = notes; return this; }
        public RequestB2CCustomerInfoBuilder license_version_id(int id) { info.license_version_id = id; return this; }

        /**
         * Returns the same instance the builder has been filling, not a copy.
         */
        public RequestB2CCustomerInfo build() { return info; }
    }
}
