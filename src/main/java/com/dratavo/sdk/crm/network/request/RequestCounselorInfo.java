/*
 * Mutable form of one counselor record. The nested builder fills the identity and contact fields,
 * the memo and the rank, while most of the remaining fields have plain setters only. The builder
 * writes into one instance and build returns it, not a copy. Fields never set keep Java defaults,
 * 0 for ints and null for strings.
 */
package com.dratavo.sdk.crm.network.request;

/**
 * The form of a counselor registration or update on the CRM server. DratavoCRMAPI fills the
 * register date, company, program and license ids and blanks for the missing optional texts.
 */
public class RequestCounselorInfo {
    public int counselor_id;
    public int loginserver_id;
    public String name;
    public String surname;
    public String phone;
    public String email;
    public int gender;
    /**
     * The builder cannot set register_date, birthdate, address, city or country, so each stays
     * null until its setter runs.
     */
    public String register_date;
    public String birthdate;
    public String address;
    public String city;
    public String country;
    public String memo;
    /**
     * company_id and store_id have neither a builder method nor a setter, so only direct
     * assignment changes them from 0.
     */
    public int company_id;
    /**
     * Set only by setBranch_id or by direct assignment.
     */
    public int branch_id;
    public int store_id;
    public int rank_id;
    public int program_code_id;
    public int license_version_id;

    public static RequestCounselorInfoBuilder builder() {
        return new RequestCounselorInfoBuilder();
    }

    public int getCounselor_id() { return counselor_id; }
    public int getLoginserver_id() { return loginserver_id; }
    public String getName() { return name; }
    public String getSurname() { return surname; }
    public String getPhone() { return phone; }
    public String getEmail() { return email; }
    public int getGender() { return gender; }
    public String getRegister_date() { return register_date; }
    public String getBirthdate() { return birthdate; }
    public String getAddress() { return address; }
    public String getCity() { return city; }
    public String getCountry() { return country; }
    public String getMemo() { return memo; }
    public int getCompany_id() { return company_id; }
    public int getBranch_id() { return branch_id; }
    public int getStore_id() { return store_id; }
    public int getRank_id() { return rank_id; }
    public int getProgram_code_id() { return program_code_id; }
    public int getLicense_version_id() { return license_version_id; }

    /**
     * The setters cover exactly the fields the builder leaves out, except company_id and store_id.
     */
    public void setRegister_date(String register_date) { this.register_date = register_date; }
    public void setBirthdate(String birthdate) { this.birthdate = birthdate; }
    public void setAddress(String address) { this.address = address; }
    public void setCity(String city) { this.city = city; }
    public void setCountry(String country) { this.country = country; }
    public void setBranch_id(int branch_id) { this.branch_id = branch_id; }
    public void setProgram_code_id(int program_code_id) { this.program_code_id = program_code_id; }
    public void setLicense_version_id(int license_version_id) { this.license_version_id = license_version_id; }

    public static class RequestCounselorInfoBuilder {
        private final RequestCounselorInfo info = new RequestCounselorInfo();

        public RequestCounselorInfoBuilder counselor_id(int counselor_id) { info.counselor_id = counselor_id; return this; }
        public RequestCounselorInfoBuilder loginserver_id(int loginserver_id) { info.loginserver_id = loginserver_id; return this; }
        public RequestCounselorInfoBuilder name(String name) { info.name = name; return this; }
        public RequestCounselorInfoBuilder surname(String surname) { info.surname = surname; return this; }
        public RequestCounselorInfoBuilder phone(String phone) { info.phone = phone; return this; }
        public RequestCounselorInfoBuilder email(String email) { info.email = email; return this; }
        public RequestCounselorInfoBuilder gender(int gender) { info.gender = gender; return this; }
        public RequestCounselorInfoBuilder memo(String memo) { info.memo = memo; return this; }
        public RequestCounselorInfoBuilder rank_id(int rank_id) { info.rank_id = rank_id; return this; }

        /**
         * Returns the builder's own instance, so later builder calls still change it.
         */
        public RequestCounselorInfo build() { return info; }
    }
}
