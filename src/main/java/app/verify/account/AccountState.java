/*
 * Holds account, contact, country code, ticket, token and status values, with no behavior of its
 * own.
 */
package app.verify.account;

import app.base.mvp.ContextHolder;

public class AccountState extends ContextHolder<AccountContract> {
    public int status;
    public String ticket;
    public String token;
    public String account;
    public String countryCode;
    public String email;
    public String phone;
}
