/*
 * Exercises the login and CRM clients against local servers over HTTPS. Each asynchronous request
 * reports to an Outcome callback, and the test blocks until that callback fires. setUp clears the
 * login, CRM and auth singletons and initialises fresh ones, login first, because the CRM client
 * takes its account ID from the login client. Each test signs up a new numbered account, usually
 * logs in, and then checks error codes, token storage, counselor records or the paged customer
 * list. Two tests replace the saved token with an invalid one and check that the request still
 * ends with the same result after the client logs in again.
 */
package com.dratavo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dratavo.sdk.crm.network.DratavoCRMAPI;
import com.dratavo.sdk.crm.network.model.CounselorInfo;
import com.dratavo.sdk.crm.network.model.UserInfo;
import com.dratavo.sdk.crm.network.model.UserList;
import com.dratavo.sdk.crm.network.request.RequestB2BCustomerInfo;
import com.dratavo.sdk.crm.network.request.RequestCounselorInfo;
import com.dratavo.sdk.login.network.DratavoLoginAPI;
import com.dratavo.sdk.login.network.model.CounselorAccount;
import com.dratavo.sdk.login.network.request.RequestLoginInfo;
import com.dratavo.sdk.util.DratavoAuthAPI;
import com.dratavo.sdk.util.JUtility;
import com.dratavo.sdk.util.ResponseBody;
import com.dratavo.sdk.util.ResponseCallback;
import com.dratavo.sdk.util.ServerType;
import com.dratavo.sdk.util.UserType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/** DratavoLoginAPI and DratavoCRMAPI against the login and CRM stand-ins of stubs/, over HTTPS. */
@RunWith(RobolectricTestRunner.class)
public class LoginCrmApiTest {
    /**
     * Static, so the count continues across every test in the class and each signUp uses an email
     * the servers have not seen.
     */
    private static int accounts;
    private Context context;
    private DratavoLoginAPI login;
    private DratavoCRMAPI crm;

    /** Waits for the one outcome of a request: "success", "error" or "failure" with its result. */
    static class Outcome implements ResponseCallback<Object> {
        /**
         * A latch of one: the first callback releases get, and any later callback only overwrites
         * kind and result.
         */
        final CountDownLatch done = new CountDownLatch(1);
        String kind;
        Object result;

        /**
         * Ignored, because only the final outcome matters.
         */
        public void onDidStart() {}
        public void onSuccess(Object result) { end("success", result); }
        public void onFailure(Object result) { end("failure", result); }
        public void onError(Object result) { end("error", result); }

        /**
         * kind and result are set before countDown, so a thread returning from await in get sees
         * both.
         */
        void end(String kind, Object result) {
            this.kind = kind;
            this.result = result;
            done.countDown();
        }

        /**
         * Waits up to 30 s and then fails unless the kind matches; the message shows the actual
         * result, for example "success expected, got 4001".
         */
        Object get(String expected) throws InterruptedException {
            assertTrue("no answer", done.await(30, TimeUnit.SECONDS));
            assertEquals(expected + " expected, got " + result, expected, kind);
            return result;
        }
    }

    @BeforeClass
    public static void startServers() throws Exception {
        StandIns.start();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Clearing the static instances makes getInstance build new clients, so no token or
        // account from an earlier test carries over.
        DratavoLoginAPI.instance = null;
        DratavoCRMAPI.instance = null;
        DratavoAuthAPI.instance = null;
        login = DratavoLoginAPI.getInstance();
        login.initialize(context, 51, UserType.COUNSELOR, ServerType.EUROPE);
        crm = DratavoCRMAPI.getInstance();
        // The CRM client is initialised after login because it receives login's current account
        // ID.
        crm.initialize(context, login.getAccountID(), ServerType.EUROPE);
    }

    private String signUp(String password) throws InterruptedException {
        // The pre-increment makes the first address counselor1, the next counselor2, and so on.
        String email = "counselor" + (++accounts) + "@example.com";
        Outcome signup = new Outcome();
        login.requestSignup(signup, RequestLoginInfo.builder().email(email).password(password).build());
        // A successful sign-up returns the new CounselorAccount, which must carry the same email.
        assertEquals(email, ((CounselorAccount) signup.get("success")).getEmail());
        return email;
    }

    private Outcome login(String email, String password) {
        Outcome outcome = new Outcome();
        // Returns before the answer arrives; the caller decides which kind to expect when it calls
        // get.
        login.requestLogin(outcome, email, password);
        return outcome;
    }

    @Test
    public void signUpThenLoginChecksThePassword() throws Exception {
        String email = signUp("secret1");
        Outcome again = new Outcome();
        // A second sign-up with an email already in use fails with 12001, whatever the password.
        login.requestSignup(again, RequestLoginInfo.builder().email(email).password("other").build());
        assertEquals(12001, again.get("error"));

        // A wrong password gives error 4001. The right one returns the account, whose toString
        // must not contain the token, and the client keeps the email, account ID and token.
        assertEquals(4001, login(email, "wrong").get("error"));
        CounselorAccount account = (CounselorAccount) login(email, "secret1").get("success");
        assertFalse(account.toString().contains(account.getToken()));
        assertEquals(email, login.getAccountEmail());
        assertEquals(account.getAccount_id(), login.getAccountID());
        assertEquals(account.getToken(), JUtility.getUserToken(context));
    }

    @Test
    public void forgotAndChangePassword() throws Exception {
        String email = signUp("old-pw");
        login(email, "old-pw").get("success");
        Outcome wrong = new Outcome();
        // Changing the password requires the current one: a wrong current password gives 4015 and
        // the right one gives 202, after which only the new password logs in.
        login.requestChangePassword(wrong, "not-it", "new-pw");
        assertEquals(4015, wrong.get("error"));
        Outcome change = new Outcome();
        login.requestChangePassword(change, "old-pw", "new-pw");
        assertEquals(202, change.get("success"));
        assertEquals(4001, login(email, "old-pw").get("error"));
        login(email, "new-pw").get("success");

        Outcome forgot = new Outcome();
        // A password reset answers 201 for a known email and error 4001 for an unknown one.
        login.requestFindPassword(forgot, email);
        assertEquals(201, forgot.get("success"));
        Outcome unknown = new Outcome();
        login.requestFindPassword(unknown, "nobody@example.com");
        assertEquals(4001, unknown.get("error"));
    }

    @Test
    public void productRegistrationIsAlwaysRefused() throws Exception {
        String email = signUp("pw");
        login(email, "pw").get("success");
        Outcome enter = new Outcome();
        // Entering a product code ends in error 2.
        login.onRequestProductEnter(enter, "CNDP0001");
        assertEquals(2, enter.get("error"));

        // a refused token logs in again with the saved credentials and sends the registration again
        JUtility.setUserToken(context, "expired");
        // After the client logs in again, the retry must end the same way, with error 2, not a
        // token error.
        Outcome retried = new Outcome();
        login.onRequestProductEnter(retried, "CNDP0001");
        assertEquals(2, retried.get("error"));
    }

    @Test
    public void counselorRegisteredAfterSignUpIsUpdatedAndRead() throws Exception {
        String email = signUp("pw");
        Outcome register = new Outcome();
        // Registration is keyed to the login account ID, and success returns the new counselor ID.
        crm.requestRegisterCounselor(register, RequestCounselorInfo.builder().loginserver_id(login.getAccountID())
                .email(email).name("Name").surname("Surname").phone("000").gender(1).memo("memo").build());
        int counselorId = (Integer) register.get("success");

        Outcome update = new Outcome();
        // The update names the record by counselor ID, while the lookup below uses the login
        // account ID; both must reach the same record.
        crm.requestUpdateCounselor(update, RequestCounselorInfo.builder().counselor_id(counselorId)
                .name("Ada").surname("Lovelace").memo("memo").phone("").gender(1).rank_id(1).build());
        assertEquals(200, update.get("success"));

        Outcome get = new Outcome();
        crm.requestGetCounselor(get, login.getAccountID());
        CounselorInfo info = (CounselorInfo) get.get("success");
        assertEquals(counselorId, info.getCounselor_id());
        assertEquals("Ada", info.getName());
        assertEquals("Lovelace", info.getSurname());
        assertEquals(email, info.getEmail());
        // Gender is sent as the number 1 but read back as the string "1".
        assertEquals("1", info.getGender());
    }

    @Test
    public void registeredCustomersAreAllListed() throws Exception {
        String email = signUp("pw");
        login(email, "pw").get("success");
        List<String> logged = new ArrayList<>();
        // A java.util.logging handler on OkHttp's logger collects every message logged while the
        // three customers are registered.
        Handler log = new Handler() {
            public void publish(LogRecord record) { logged.add(record.getMessage()); }
            public void flush() {}
            public void close() {}
        };
        Logger okhttp = Logger.getLogger(OkHttpClient.class.getName());
        okhttp.addHandler(log);
        List<Integer> ids = new ArrayList<>();
        // Customers are registered in the order Ann, Bob, Cyd, and each success returns the new
        // customer ID.
        for (String name : new String[] {"Ann", "Bob", "Cyd"}) {
            Outcome register = new Outcome();
            crm.requestB2BRegisterCustomer(register, RequestB2BCustomerInfo.builder().license_version_id(6)
                    .counselor_id(login.getAccountID()).name(name).surname("Doe").email(name + "@example.com")
                    .gender(2).birth("1990-01-02").age(30).ethnicity_id(1).skin_color_group_id(2).phone("123")
                    .address("").city("").state("").notes("").build());
            ids.add((Integer) register.get("success"));
        }
        // The handler is removed before the check, so later requests are not collected.
        okhttp.removeHandler(log);
        // the customers' details stay out of the log
        assertFalse(logged.toString().contains("Ann@example.com"));

        // a refused token logs in again with the saved credentials and sends the request again
        JUtility.setUserToken(context, "expired");
        Outcome list = new Outcome();
        // With 1 and 1000 as the last two arguments, the list must hold exactly the three new
        // customers in registration order, each with gender returned as the string "2".
        crm.requestUserList(list, login.getAccountID(), 5, 1, 1000);
        List<String> names = new ArrayList<>();
        for (UserInfo user : ((UserList) list.get("success")).getUserList()) {
            assertTrue(ids.contains(user.customer_id));
            assertEquals("2", user.gender);
            names.add(user.customer_name);
        }
        assertEquals("[Ann, Bob, Cyd]", names.toString());

        Outcome page = new Outcome();
        // With 2 and 1 the answer is one entry, Bob, the second customer registered, so the last
        // two arguments act as a page number counted from 1 and a page size.
        crm.requestUserList(page, login.getAccountID(), 5, 2, 1);
        List<UserInfo> second = ((UserList) page.get("success")).getUserList();
        assertEquals(1, second.size());
        assertEquals("Bob", second.get(0).customer_name);

        // a customer without a name or an email has none of the one before
        UserList parsed = new UserList(new ResponseBody("{\"data\": [{\"id\": 1, \"name\": \"Ann\", \"email\": \"ann@example.com\"}, {\"id\": 2}]}"));
        // The JSON is parsed directly, without a request; index 1 is the entry that holds only an
        // id.
        assertNull(parsed.getUserList().get(1).customer_name);
        assertNull(parsed.getUserList().get(1).email);
    }
}
