package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSPasswordPolicyException;
import com.cymelia.docushare.authentication.AuthenticationUtilities;
import com.cymelia.docushare.object.DSPasswordConstraints;

import java.util.Map;

/**
 * Enforces password policies.
 */
public
class PasswordPolicy
{
  /**
   * Enforces the set password policy; throws a DSPasswordPolicyException
   * reporting the violated policy.
   *
   * @param currentPasswordConstraints  the current password policy
   * @param forUser  key/value pairs for the user who will own this
   *            password; must include "username", "first_name", and
   *            "last_name"
   * @param password  the password that will be stored for forUser
   *
   * @throws DSPasswordPolicyException if the password does
   *            not conform to the security policy
   *
   * @see DSPasswordConstraints
   */
  public void
  enforceSetPasswordPolicy(DSPasswordConstraints currentPasswordConstraints,
          Map forUser, String password)
          throws DSPasswordPolicyException
  {
    // Setting a password passes no encoded password, and it skips the reuse check because no
    // current password is compared.
    enforceSetOrChangePasswordPolicy(
            currentPasswordConstraints, forUser, password, null);
  }


  /**
   * Enforces the set password policy when changing a user's username; throws
   * a DSPasswordPolicyException reporting the violated policy.
   *
   * @param currentPasswordConstraints  the current password policy
   * @param forUser  key/value pairs for the user who will own this
   *            password; must include "username", "first_name", and
   *            "last_name"
   * @param password  the (unencoded) password
   * @param encodedPassword  the encoded password, or null if none
   *
   * @throws DSPasswordPolicyException if the password does
   *            not conform to the security policy
   *
   * @see DSPasswordConstraints
   */
  public void
  enforceChangeUsernamePasswordPolicy(
          DSPasswordConstraints currentPasswordConstraints,
          Map forUser, String password, String encodedPassword)
          throws DSPasswordPolicyException
  {
    enforceSetOrChangePasswordPolicy(
            currentPasswordConstraints, forUser, password, encodedPassword);
  }


  /**
   * Enforces the change password policy; throws a
   * DSPasswordPolicyException reporting the violated policy.
   *
   * @param currentPasswordConstraints  the current password policy
   * @param forUser  key/value pairs for the user who will own this
   *            password; must include "username", "first_name",
   *            "last_name" and "password"
   * @param password  the (unencoded) password
   * @param encodedPassword  the encoded password, or null if none
   *
   * @throws DSPasswordPolicyException if the password does
   *            not conform to the security policy
   *
   * @see DSPasswordConstraints
   */
  public void
  enforceChangePasswordPolicy(
          DSPasswordConstraints currentPasswordConstraints,
          Map forUser, String password, String encodedPassword)
          throws DSPasswordPolicyException
  {
    enforceSetOrChangePasswordPolicy(
            currentPasswordConstraints, forUser, password, encodedPassword);
    // Runs only after the shared rules pass, so a reused password that is also too short is
    // reported as a length violation.
    enforceMayReuseCurrentPasswordPolicy(
            currentPasswordConstraints, forUser, password, encodedPassword);
  }



  /**
   * Enforces the rules shared by setting and changing a password; throws
   * a DSPasswordPolicyException reporting the violated policy.
   *
   * @param currentPasswordConstraints  the current password policy
   * @param forUser  key/value pairs for the user who will own this
   *            password; must include "username", "first_name", and
   *            "last_name"
   * @param password  the (unencoded) password
   * @param encodedPassword  the encoded password, or null if none
   *
   * @throws DSPasswordPolicyException if the password does
   *            not conform to the security policy
   *
   * @see DSPasswordConstraints
   */
  private void
  enforceSetOrChangePasswordPolicy(
          DSPasswordConstraints currentPasswordConstraints,
          Map forUser, String password, String encodedPassword)
          throws DSPasswordPolicyException
  {
    // examine password for:
    // - password length
    // - missing characters, etc.
    if (password == null ||
            password.length() < currentPasswordConstraints.
                    getMinimumPasswordLength())
    {
      // A null password is reported as a length violation, so the later regex calls never see
      // null.
      throw new DSPasswordPolicyException(
              44,
              String.valueOf(currentPasswordConstraints.
                      getMinimumPasswordLength()));
    }

    // String.matches must match the whole string, hence the leading and trailing ".*"; \p{L}
    // accepts a letter from any script, not just ASCII.
    if (currentPasswordConstraints.getMustContainAlpha() &&
            !password.matches(".*\\p{L}+.*"))
    {
      throw new DSPasswordPolicyException(45, "");
    }

    // In java.util.regex \p{Digit} is ASCII 0-9 only, so digits from other scripts do not satisfy
    // this rule.
    if (currentPasswordConstraints.getMustContainNumeric() &&
            !password.matches(".*\\p{Digit}+.*"))
    {
      throw new DSPasswordPolicyException(46, "");
    }

    // \p{Punct} is ASCII punctuation only; the second alternative also accepts the Unicode General
    // Punctuation, CJK Symbols and Punctuation, CJK Compatibility Forms and Small Form Variants
    // blocks.
    if (currentPasswordConstraints.getMustContainPunctuation() &&
            !password.matches(
                    ".*\\p{Punct}+.*|" +
                            ".*[\\u2000-\\u206F\\u3000-\\u303F\\uFE30-" +
                            "\\uFE4F\\uFE50-\\uFE6F].*"))
    {
      throw new DSPasswordPolicyException(47, "");
    }

    // Needs at least one lowercase and one uppercase letter; letters without case, such as CJK,
    // satisfy neither.
    if (currentPasswordConstraints.getMustContainMixedCase() &&
            (!password.matches(".*\\p{Ll}+.*") ||
                    !password.matches(".*\\p{Lu}+.*")))
    {
      throw new DSPasswordPolicyException(48, "");
    }

    if (!currentPasswordConstraints.getMayUseUsernameVariants())
    {
      // Both sides are lowercased so matching ignores case; toLowerCase uses the default locale.
      String pw = password.toLowerCase();
      // "username" is required: a missing value throws NullPointerException in toLowerCase below.
      String username = (String)forUser.get("username");
      String firstName = (String)forUser.get("first_name");
      String lastName = (String)forUser.get("last_name");

      String un = username.toLowerCase();
      // Empty or missing names become null and are skipped, because indexOf("") returns 0 and
      // would reject every password.
      String fn = (firstName != null && firstName.length() != 0)
              ?firstName.toLowerCase()
              :null;
      String ln = (lastName != null && lastName.length() != 0)
              ?lastName.toLowerCase()
              :null;

      // Substring match, e.g. username "jsmith" rejects "Xjsmith9".
      if (pw.indexOf(un) != -1 ||
              fn != null && pw.indexOf(fn) != -1 ||
              ln != null && pw.indexOf(ln) != -1)
      {
        throw new DSPasswordPolicyException(49, "");
      }

      // Catches reversed names, e.g. "htimsj1" reverses to "1jsmith", which contains "jsmith".
      String pwr = stringReverse(pw);
      if (pwr.indexOf(un) != -1 ||
              fn != null && pwr.indexOf(fn) != -1 ||
              ln != null && pwr.indexOf(ln) != -1)
      {
        throw new DSPasswordPolicyException(50, "");
      }
    }
  }


  /**
   * Enforces the "may reuse current password" rule; throws a
   * DSPasswordPolicyException reporting the violated policy.
   *
   * @param currentPasswordConstraints  the current password policy
   * @param forUser  key/value pairs for the user who will own this
   *            password; must include "username" and "password"
   * @param password  the (unencoded) password
   * @param encodedPassword  the encoded password, or null if none
   *
   * @throws DSPasswordPolicyException if the password does
   *            not conform to the security policy
   *
   * @see DSPasswordConstraints
   */
  private void
  enforceMayReuseCurrentPasswordPolicy(
          DSPasswordConstraints currentPasswordConstraints,
          Map forUser, String password, String encodedPassword)
          throws DSPasswordPolicyException
  {
    // may reuse current password
    if (!currentPasswordConstraints.getMayReuseCurrentPassword())
    {
      // "password" in forUser is the stored current password it is compared against.
      String currentPassword = (String)forUser.get("password");
      String userName = (String)forUser.get("username");
      if (AuthenticationUtilities.passwordEquals(
              password, currentPassword, userName))
      {
        throw new DSPasswordPolicyException(52, "");
      }
    }
  }


  /**
   * Reverses a string.
   *
   * @param string  the string to be reversed
   *
   * @return  the string reversed
   */
  private String
  stringReverse(String string)
  {
    StringBuffer result = new StringBuffer();

    // Reverses char by char; an empty string gives an empty result.
    int i = string.length() - 1;
    while (i >= 0)
    {
      result.append(string.charAt(i));
      i--;
    }

    return result.toString();
  }


  /**
   * Checks minimum password length.
   *
   * @param passwordConstraints  the password policy
   *
   * @throws DSException exception indicating a configuration problem
   */
  public void
  checkConfig(DSPasswordConstraints passwordConstraints)
          throws DSException
  {
    // A minimum of 0 would let an empty password pass the length check.
    if (passwordConstraints.getMinimumPasswordLength() < 1)
    {
      throw new DSException(9,
              "Invalid minimum password length (must be > 0)");
    }
  }
}
