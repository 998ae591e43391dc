/*
 * Writes password policy settings to a temp properties file, loads them into a DSCommonPropsBean,
 * and runs PasswordPolicy against a user map whose stored password is a hash of the old password.
 * Each broken rule comes back as its own error code in DSPasswordPolicyException, and the helper
 * code maps acceptance to 0.
 */
package com.cymelia.docushare.impl.server;

import static org.junit.Assert.*;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSPasswordPolicyException;
import com.cymelia.docushare.authentication.AuthenticationUtilities;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class PasswordPolicyTest {

    /**
     * Each call writes a new temp file, deleted on exit, with one setting per line.
     */
    static DSCommonPropsBean policy(String settings) throws Exception {
        File f = File.createTempFile("common", ".properties");
        f.deleteOnExit();
        try (FileWriter w = new FileWriter(f)) {
            w.write(settings);
        }
        DSCommonPropsBean b = new DSCommonPropsBean();
        b.load(f.getPath());
        return b;
    }

    static Map user() {
        Map m = new HashMap();
        m.put("username", "jsmith");
        m.put("first_name", "John");
        m.put("last_name", "Smith");
        // The stored value is hashed with the username, so the reuse check can recognise
        // Old-pass1.
        m.put("password", AuthenticationUtilities.hashPassword("Old-pass1", "jsmith"));
        return m;
    }

    /**
     * Returns 0 when the policy accepts the password, else the exception's error code.
     */
    static int code(DSCommonPropsBean b, String password) {
        try {
            new PasswordPolicy().enforceChangePasswordPolicy(b, user(), password, null);
            return 0;
        } catch (DSPasswordPolicyException e) {
            return e.errorCode;
        }
    }

    @Test
    public void eachRuleHasItsCode() throws Exception {
        DSCommonPropsBean strict = policy("minimumPasswordLength=6\nmustContainAlpha=true\n"
            + "mustContainNumeric=true\nmustContainPunctuation=true\nmustContainMixedCase=true\n"
            + "mayUseUsernameVariants=false\nmayReuseCurrentPassword=false\n");
        // A 4-character or null password fails the minimum length of 6 first; the next asserts
        // each break one rule: no letter 45, no digit 46, no punctuation 47, no mixed case 48.
        assertEquals(44, code(strict, "Ab1-"));
        assertEquals(44, code(strict, null));
        assertEquals(45, code(strict, "123456-"));
        assertEquals(46, code(strict, "Abcdef-"));
        assertEquals(47, code(strict, "Abcdef1"));
        assertEquals(48, code(strict, "abcdef1-"));
        // The username in another case gives 49, the username reversed 50, and the first name also
        // 49.
        assertEquals(49, code(strict, "X-jSmith9"));
        assertEquals(50, code(strict, "X-htimsj9"));
        assertEquals(49, code(strict, "Ab1-john"));
        // The current password gives 52, since reuse is off.
        assertEquals(52, code(strict, "Old-pass1"));
        assertEquals(0, code(strict, "New-pass2"));
    }

    @Test
    public void lenientPolicyAndSetSkipsReuse() throws Exception {
        DSCommonPropsBean lenient = policy("minimumPasswordLength=3\n");
        // With only the length rule set, even the username is accepted.
        assertEquals(0, code(lenient, "jsmith"));
        assertEquals(44, code(lenient, "ab"));
        DSCommonPropsBean noReuse = policy("mayReuseCurrentPassword=false\n");
        // setting a password (not changing it) never compares with the current one
        new PasswordPolicy().enforceSetPasswordPolicy(noReuse, user(), "Old-pass1");
        try {
            // checkConfig refuses a minimum length of 0 with code 9.
            new PasswordPolicy().checkConfig(policy("minimumPasswordLength=0\n"));
            fail();
        } catch (DSException e) {
            assertEquals(9, e.errorCode);
        }
    }
}
