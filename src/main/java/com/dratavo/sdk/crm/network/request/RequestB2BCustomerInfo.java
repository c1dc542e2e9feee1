/*
 * Mutable form of one customer record sent by a counselor, filled through the nested builder and
 * read through the getters. The builder writes into one instance and build returns that same
 * object, so calling build twice gives the same form. Builder calls made after build still change
 * the form already handed out. Fields the builder never sets keep Java defaults: 0 for ints and
 * null for strings.
 */
package com.dratavo.sdk.crm.network.request;

/**
 * The form of a customer registration or update by a counselor on the CRM server.
 * DratavoCRMAPI fills the register date and program id.
 */
public class RequestB2BCustomerInfo {
    /**
     * No builder method sets customer_id, so a built form carries 0 here unless the public field
     * is assigned directly.
     */
    public int customer_id;
    public int counselor_id;
    public String name;
    public String surname;
    public String phone;
    public String email;
    public int gender;
    public int age;
    public String birth;
    /**
     * Left null by the builder; only setRegister_date or direct assignment fills it.
     */
    public String register_date;
    public int skin_color_group_id;
    public int ethnicity_id;
    public String address;
    public String city;
    public String state;
    public String notes;
    /**
     * The builder has no method for this field, so it stays 0 until setProgram_code_id runs.
     */
    public int program_code_id;
    public int license_version_id;

    /**
     * Each call gives a fresh builder holding its own new form.
     */
    public static RequestB2BCustomerInfoBuilder builder() {
        return new RequestB2BCustomerInfoBuilder();
    }

    public int getCustomer_id() { return customer_id; }
    public int getCounselor_id() { return counselor_id; }
    public String getName() { return name; }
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

    /**
     * These two are the only setters. Every other field is set through the builder or by assigning
     * the public field.
     */
    public void setRegister_date(String register_date) { this.register_date = register_date; }
    public void setProgram_code_id(int program_code_id) { this.program_code_id = program_code_id; }

    public static class RequestB2BCustomerInfoBuilder {
        /**
         * Created along with the builder, so every builder call writes into the form that build
         * later returns.
         */
        private final RequestB2BCustomerInfo info = new RequestB2BCustomerInfo();

        public RequestB2BCustomerInfoBuilder counselor_id(int counselor_id) { info.counselor_id = counselor_id; return this; }
        public RequestB2BCustomerInfoBuilder name(String name) { info.name = name; return this; }
        public RequestB2BCustomerInfoBuilder surname(String surname) { info.surname = surname; return this; }
        public RequestB2BCustomerInfoBuilder phone(String phone) { info.phone = phone; return this; }
        public RequestB2BCustomerInfoBuilder email(String email) { info.email = email; return this; }
        public RequestB2BCustomerInfoBuilder gender(int gender) { info.gender = gender; return this; }
        public RequestB2BCustomerInfoBuilder age(int age) { info.age = age; return this; }
        public RequestB2BCustomerInfoBuilder birth(String birth) { info.birth = birth; return this; }
        public RequestB2BCustomerInfoBuilder skin_color_group_id(int id) { info.skin_color_group_id = id; return this; }
        public RequestB2BCustomerInfoBuilder ethnicity_id(int id) { info.ethnicity_id = id; return this; }
        public RequestB2BCustomerInfoBuilder address(String address) { info.address = address; return this; }
        public RequestB2BCustomerInfoBuilder city(String city) { info.city = city; return this; }
        public RequestB2BCustomerInfoBuilder state(String state) { info.state = state; return this; }
        public RequestB2BCustomerInfoBuilder notes(String notes) { info.notes = notes; return this; }
        public RequestB2BCustomerInfoBuilder license_version_id(int id) { info.license_version_id = id; return this; }

        /**
         * Returns the builder's own instance, not a copy.
         */
        public RequestB2BCustomerInfo build() { return info; }
    }
}
